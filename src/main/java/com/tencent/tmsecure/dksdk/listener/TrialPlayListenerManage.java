/*
 * Holds one process-wide TrialPlayloadListener, replaced by each setTrialPlayListener call, and
 * forwards onAwakened ids to its onAwaken; with no listener set, the id is dropped.
 */
package com.tencent.tmsecure.dksdk.listener;

/**
 * 管理类
 */

public class TrialPlayListenerManage {

    private TrialPlayListenerManage() {
    }

    private static TrialPlayListenerManage manager = new TrialPlayListenerManage();

    public static TrialPlayListenerManage getInstance() {
        return manager;
    }

    public TrialPlayloadListener mListener;

    public void setTrialPlayListener(TrialPlayloadListener trialPlayListener) {
        this.mListener = trialPlayListener;
    }

    /**
     * 唤醒成功
     */
    public void onAwakened(int Id) {
        if (mListener != null) {
            mListener.onAwaken(Id);
        }
    }
}
