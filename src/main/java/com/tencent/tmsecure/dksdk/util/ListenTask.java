/*
 * Plain holder that ties one tracked download to its ad: a timestamp, a download id, the apk file
 * name, the StyleAdEntity and its CoinTask, each read and written through getters and setters.
 */
package com.tencent.tmsecure.dksdk.util;

import com.stmsdk.module.ad.StyleAdEntity;
import com.stmsdk.module.coin.CoinTask;

public class ListenTask {


    /**
     * Left at 0 until setUnixTime is called.
     */
    private long unixTime;
    /**
     * Until they are set, the id is 0 and the file name is empty rather than null, so
     * getApkFileName never returns null unless null is set explicitly.
     */
    private long downloadId = 0;
    private String apkFileName = "";
    private StyleAdEntity styleAdEntity;
    private CoinTask coinTask;


    public long getUnixTime() {
        return unixTime;
    }

    public void setUnixTime(long unixTime) {
        this.unixTime = unixTime;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public String getApkFileName() {
        return apkFileName;
    }

    public void setApkFileName(String apkFileName) {
        this.apkFileName = apkFileName;
    }

    public StyleAdEntity getStyleAdEntity() {
        return styleAdEntity;
    }

    public void setStyleAdEntity(StyleAdEntity styleAdEntity) {
        this.styleAdEntity = styleAdEntity;
    }

    public CoinTask getCoinTask() {
        return coinTask;
    }

    public void setCoinTask(CoinTask coinTask) {
        this.coinTask = coinTask;
    }
}
