/*
 * Stand-in for the external ad SDK's ad entity (an ad service that is not rebuilt here): the
 * public fields the project's code reads and writes, and the two enums it names.
 */
package com.tmsdk.module.ad;

import java.io.Serializable;

public class StyleAdEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum AD_TYPE { APP, H5 }

    public enum AD_STYLE { }

    public int mStyleId;
    public String mMainTitle;
    public String mSubTitle;
    public String mBtnText;
    public String mIconUrl;
    public String mJumpUrl;
    public String mDownloadUrl;
    public String mVideoUrl;
    public String mPkgName;
    public AD_STYLE mAdStyle;
    public AD_TYPE mAdType;
}
