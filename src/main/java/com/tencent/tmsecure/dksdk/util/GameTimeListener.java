/*
 * Lazily created singleton that forwards an integer time to one registered GameListener;
 * MyAppService calls sendTime with the target seconds when a trial finishes counting, and calls
 * made with no listener set are dropped.
 */
package com.tencent.tmsecure.dksdk.util;

public class GameTimeListener    {


    private static GameTimeListener mInstance;
    /**
     * Single slot that setListener replaces.
     */
    private GameListener listener;

    private GameTimeListener() {
    }

    // 单例模式，加上同步锁，保证其线程安全
    public static GameTimeListener getInstance() {

        if (mInstance == null) {
            synchronized (GameTimeListener.class) {
                if (mInstance == null) {
                    mInstance = new GameTimeListener();
                }
            }
        }
        return mInstance;
    }

    public  void sendTime(int time) {

        if (listener != null) {
            listener.listener(time);
        }
    }

    public void setListener(GameListener _listener) {

            this.listener = _listener;

    }
    public interface GameListener {
        void listener(int time);
    }
}
