/*
 * Keeps a single callback, replaced by setListener and invoked by setServicesListener with an open
 * flag; a call made while no callback is set does nothing.
 */
package com.tencent.tmsecure.dksdk.util;

/**
 * Lazily created singleton that tells one registered SerVicesListener when the trial service ends.
 */
public class ServiceReceiverListener {
    private static ServiceReceiverListener mInstance;
    private SerVicesListener listener;

    private ServiceReceiverListener() {
    }

    /**
     * The first check skips locking once the instance exists; the second, inside the lock, keeps
     * two threads from both creating one.
     */
    public static ServiceReceiverListener getInstance() {
        if (mInstance == null) {
            synchronized (ServiceReceiverListener.class) {
                if (mInstance == null) {
                    mInstance = new ServiceReceiverListener();
                }
            }
        }
        return mInstance;
    }

    /**
     * Passes the flag on synchronously, on the caller's thread.
     */
    public void setServicesListener(boolean isopen) {
        if (listener != null) {
            listener.listener(isopen);
        }
    }

    /**
     * A later listener replaces the earlier one; only one is held.
     */
    public void setListener(SerVicesListener _listener) {
        this.listener = _listener;
    }

    public interface SerVicesListener {
        void listener(boolean isopen);
    }
}
