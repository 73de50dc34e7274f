package com.tencent.tmsecure.dksdk.listener;

/**
 * 唤醒回调
 */

public interface TrialPlayloadListener {

    /**
     * 唤醒
     */
    void onAwaken(int Id);
}
