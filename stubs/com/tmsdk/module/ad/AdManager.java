/*
 * Stand-in for the external ad SDK's AdManager (an ad service that is not rebuilt here): it only
 * logs the downloads it is told about.
 */
package com.tmsdk.module.ad;

import android.util.Log;

public class AdManager {
    public void onAdAppDownloadSucceed(StyleAdEntity entity, String apkPath) {
        Log.i("AdManager", "download succeeded: " + entity.mPkgName + " at " + apkPath);
    }
}
