/*
 * Callbacks that report each stage a styled ad entity goes through, from being shown and clicked
 * to its app being downloaded, installed and activated, plus load-failure, close and awaken events
 * that carry no entity.
 */
package com.tencent.tmsecure.dksdk.util;

import com.tencent.tmsecure.dksdk.Bean.MyStyleAdEntity;

public interface AdStateListener {

    void onAdDisplay(MyStyleAdEntity myStyleAdEntity); // 展示
    void onAdClick(MyStyleAdEntity myStyleAdEntity); // 点击
    void onDownloadStart(MyStyleAdEntity myStyleAdEntity); // 下载
    void onDownloadFinished(MyStyleAdEntity myStyleAdEntity,String pkgName); // 下载完成
    void onInstalled(MyStyleAdEntity myStyleAdEntity,String pkgName); // 安装
    void onAppActive(MyStyleAdEntity adEntity); // 激活
    void onLoadFail(String failMsg);
    void onClosed(TaskStatus taskStatus);
    void onAwakened();
}
