package com.tencent.tmsecure.dksdk.util;

/**
 * Callbacks for ad clicks, downloads, installs, awakening, display, load failure and video
 * playback, each keyed by the ad ID.
 */
public interface DkAppDownloadListener {
    /**
     * 广告点击事件
     *
     * @param pkgName 包名
     * @param adkey   广告ID
     *
     */
    void onAdClick(String pkgName ,String adkey);

    /**
     * 广告下载完成的事件
     *
     * @param pkgName 包名
     * @param adkey   广告ID
     */
 void onDownloadFinished(String pkgName, String adkey );

    /**
     * 广告安装完成事件
     *
     * @param pkgName 包名
     * @param adkey   广告ID
     */
 void onInstalled(String pkgName, String adkey);

    /**
     * 广告唤醒事件
     *
     * @param successCount  唤醒成功的广告数
     */
    void onAwakened(int successCount);

    /**
     * 广告视图加载出来后回调
     * @param adkey 广告ID
     * @param type 广告类型
     */
    void onShow(String adkey, String type);
    /**
     * 当广告加载失败的时候会调用改接口
     * @param mes 错误信息
     * @param adkey 广告ID
     */
    void onLoadFail(String mes,String adkey);

    /**
     * 视频广告监听
     * @param adkey 当前点击的视屏广告id
     * @param isPlay true 播放完成 false 没有播放完成
     * @param mes 错误信息
     * @param type 广告类型
     */
    void onClosed(String adkey,boolean isPlay,String mes,String type);
    /**
     *  视频广告开始播放监听
     * @param adkey 广告ID
     */
    void onPlayed(String adkey);
}
