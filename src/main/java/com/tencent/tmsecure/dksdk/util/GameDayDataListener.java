/*
 * Process-wide relay that holds one GameListener: whoever last called setListener receives each
 * boolean passed to sendData, and sendData does nothing while no listener is set.
 */
package com.tencent.tmsecure.dksdk.util;

public class GameDayDataListener {

    private GameListener listener;

    private static GameDayDataListener mInstance;

    private GameDayDataListener() {
    }

    public static GameDayDataListener getInstance() {
        if (mInstance == null) {
            synchronized (GameDayDataListener.class) {
                if (mInstance == null) {
                    mInstance = new GameDayDataListener();
                }
            }
        }
        return mInstance;
    }

    public void sendData(boolean isTrue) {
        if(listener != null){
            listener.listener(isTrue);
        }
    }

    public void setListener(GameListener listener) {
        // A new listener replaces the previous one, and passing null stops delivery.
        this .listener = listener;
    }

    public interface GameListener{
        void listener(boolean isTrue);
    }
}
