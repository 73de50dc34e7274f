package com.tencent.tmsecure.dksdk.util;

import com.tmsdk.module.ad.StyleAdEntity;

/**
 * Reports ad lifecycle steps by an integer ad ID, from display through click, download, install,
 * activation and awakening.
 */
public interface ReportListener {
    /**
     * 上报广告显示事件
     * @param value 广告id
     */
    void onShow(int value);
    /**
     * 上报广告点击事件
     * @param value 广告id
     */
    void onAdClick(int value );
    /**
     * 上报下载事件
     * @param value 广告id
     */
    void onDown(int value);
    /**
     * 上报APK完成事件
     * @param value 广告id
     * @param  ApkInstallPath  ApkInstallPath
     */
    void onDownloadFinished(int value ,String ApkInstallPath);
    /**
     * 上报APK安装事件
     * @param value 广告id
     */
    void onInstalled(int value);

    /**
     * 上报APK激活事件
     * @param value 广告id
     */
    void onAppActive(int value);

    /**
     * 上报广告唤醒事件
     * @param mAdEntity 广告实体
     * @param value 广告id
     */
    void onAwakened(StyleAdEntity mAdEntity, int value);
}
