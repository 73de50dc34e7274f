/*
 * Passes a package string from callers of setBootReceiverListener to the single BootListener
 * registered through setListener, using a lazily created singleton; strings sent while no listener
 * is set are dropped.
 */
package com.tencent.tmsecure.dksdk.util;

public class BootReceiverListener {


    private static BootReceiverListener mInstance;
    /**
     * Only one listener is held: each setListener call replaces the previous one, and null turns
     * forwarding off.
     */
    private BootListener listener;

    private BootReceiverListener() {
    }

    // 单例模式，加上同步锁，保证其线程安全
    public static BootReceiverListener getInstance() {

        if (mInstance == null) {
            synchronized (BootReceiverListener.class) {
                if (mInstance == null) {
                    mInstance = new BootReceiverListener();
                }
            }
        }
        return mInstance;
    }

    public void setBootReceiverListener( String packageData) {

        if (listener != null) {
            listener.listener( packageData);
        }
    }

    public void setListener(BootListener _listener) {

        this.listener = _listener;

    }

    public interface BootListener {
        void listener(String packageData);
    }
}
