package com.tencent.tmsecure.dksdk.listener;

import android.view.View;

import com.tmsdk.module.ad.StyleAdEntity;

/**
 * The splash ad callbacks. SplashListenerManage forwards them to the one registered
 * implementation.
 */
public interface SplashInteractionListener {
    /**
     * 加载成功
     *
     * @param adList 广告资源对象
     */
    void onLoadSuccess(StyleAdEntity adList, View mTimeCount);

    /**
     * 加载为空
     */
    void onLoadEmpty();

    /**
     * 加载失败
     *
     * @param msg 回调原因
     */
    void onLoadFail(String msg);

    /**
     * 用户点击了广告主体
     */
    void onAdClicked();

    /**
     * 广告展现
     */
    void onAdShow();

    /**
     * 用户点击“跳过”按钮
     */
    void onAdSkip();

    /**
     * 广告展示完毕
     */
    void onAdTimeOver();

    /**
     * 关闭
     */
    void onAdClose();
}
