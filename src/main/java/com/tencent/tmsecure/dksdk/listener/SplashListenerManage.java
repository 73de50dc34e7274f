/*
 * Keeps one process-wide SplashInteractionListener and relays splash ad events to it. The single
 * instance is created when the class loads, and whichever listener was set last receives the
 * events. Each relay checks for null, so events raised before a listener is set, or after it is
 * set to null, are dropped.
 */
package com.tencent.tmsecure.dksdk.listener;

import android.view.View;

import com.tmsdk.module.ad.StyleAdEntity;

/**
 * 管理类
 */

public class SplashListenerManage {

    private SplashListenerManage() {
    }

    private static SplashListenerManage manager = new SplashListenerManage();

    public static SplashListenerManage getInstance() {
        return manager;
    }

    /**
     * Public as well as settable through setDownStateListener; either way, a new value replaces
     * the previous listener.
     */
    public SplashInteractionListener mListener;

    public void setDownStateListener(SplashInteractionListener downStateListener) {
        this.mListener = downStateListener;
    }

    /**
     * 广告展现
     */
    public void onAdShow() {
        if (mListener != null) {
            mListener.onAdShow();
        }
    }

    /**
     * 用户点击了广告主体
     */
    public void onAdClicked() {
        if (mListener != null) {
            mListener.onAdClicked();
        }
    }

    /**
     * 用户点击“跳过”按钮
     */
    public void onAdSkip() {
        if (mListener != null) {
            mListener.onAdSkip();
        }
    }

    /**
     * 加载成功
     *
     * @param adList 广告资源对象
     */
    public void onLoadSuccess(StyleAdEntity adList, View mTimeCount) {
        // adList and mTimeCount are handed to the listener as they are.
        if (mListener != null) {
            mListener.onLoadSuccess(adList, mTimeCount);
        }
    }

    /**
     * 加载失败
     *
     * @param msg 回调原因
     */
    public void onLoadFail(String msg) {
        if (mListener != null) {
            mListener.onLoadFail(msg);
        }
    }

    /**
     * 加载为空
     */
    public void onLoadEmpty() {
        if (mListener != null) {
            mListener.onLoadEmpty();
        }
    }


    /**
     * 广告关闭
     */
    public void onAdClose() {
        if (mListener != null) {
            mListener.onAdClose();
        }
    }


}
