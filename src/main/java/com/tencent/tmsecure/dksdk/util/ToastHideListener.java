/*
 * Lazily created singleton that forwards a boolean hide flag from any caller to the single most
 * recently registered ToastListener.
 */
package com.tencent.tmsecure.dksdk.util;

public class ToastHideListener {
    private static  ToastHideListener mInstance = null;
    private ToastListener listener;
    private ToastHideListener(){}
    public static ToastHideListener getInstance(){
        if (mInstance == null){
            synchronized (ToastHideListener.class){
                // Checking again inside the lock stops two threads that both passed the first
                // check from creating two instances.
                if (mInstance==null){
                    mInstance=new ToastHideListener();
                }
            }
        }
        return mInstance;
    }
    /**
     * Does nothing while no listener is set, and runs the callback on the caller's thread.
     */
    public void sendToastHide(boolean data){
        if (listener!=null){
            listener.listener(data);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops delivery.
     */
    public void setListener(ToastListener listener) {
        this.listener = listener;
    }

    public interface ToastListener{
        public void listener(boolean hide);
    }
}
