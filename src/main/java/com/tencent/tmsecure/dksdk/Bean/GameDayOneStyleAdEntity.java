/*
 * Holds one advertisement's display data as a plain serializable bean, for handing between
 * components or storing. It has two groups of fields. The first is a layout type plus time-window
 * variants, each with its own title, subtitle, icon, download link and package name, and
 * per-window hide flags. The second is generic ad data: type, style, titles, button text, URLs and
 * keys. Values are stored exactly as given, with no parsing, validation or links between fields,
 * so callers must keep related fields consistent themselves.
 */
package com.tencent.tmsecure.dksdk.Bean;

import com.tmsdk.module.ad.StyleAdEntity;

import java.io.Serializable;

public class GameDayOneStyleAdEntity implements Serializable {

    /**
     * Java serialization compares this value when reading a stored instance back, so a mismatch
     * makes deserialization fail. Changing the fields without changing this value can still load
     * older data, with any new fields left at their defaults.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Defaults to 0 until set. No range is checked here, so any int a caller supplies is kept.
     */
    public int mLayoutType;
    /**
     * Kept as raw text. Nothing in this class parses or checks the period, so its format is agreed
     * only between the code that writes it and the code that reads it.
     */
    public String mThreeTime;//三点后刷新时间段
    public String mThreeMainTitle;//三点后大图主标题
    public String mThreeSubTitle;//三点后大图二级标题
    public String mThreeIconUrl;//三点后大图icon更换链接
    public String mThreeDownloadUrl;//三点后大图下载链接
    public String mThreePkgName;//三点后大图包名
    public String mSevenTime;//七点后刷新时间段
    public String mSevenMainTitle;//七点后大图主标题
    public String mSevenSubTitle;//七点后大图二级标题
    public String mSevenIconUrl;//七点后大图icon更换链接
    public String mSevenDownloadUrl;//七点后大图下载链接
    public String mSevenPkgName;//七点后大图包名
    /**
     * These hide flags are Strings, not booleans, and are null until set. Which text means hidden
     * is decided only by whatever reads them.
     */
    public String mSevenGone;//七点前大图隐藏显示
    public String mThreeGone;//三点前大图隐藏显示
    public String mOneGone;//1点前大图隐藏显示
    /**
     * Stored independently of the two time-window fields above. Setting one never updates the
     * others.
     */
    public String mTime;//大图显示时间

    public int getmLayoutType() {
        return mLayoutType;
    }

    /**
     * Like every setter here, it assigns without checks, so null or empty values pass straight
     * through.
     */
    public void setmLayoutType(int mLayoutType) {
        this.mLayoutType = mLayoutType;
    }

    public String getmThreeTime() {
        return mThreeTime;
    }

    public void setmThreeTime(String mThreeTime) {
        this.mThreeTime = mThreeTime;
    }

    public String getmThreeMainTitle() {
        return mThreeMainTitle;
    }

    public void setmThreeMainTitle(String mThreeMainTitle) {
        this.mThreeMainTitle = mThreeMainTitle;
    }

    public String getmThreeSubTitle() {
        return mThreeSubTitle;
    }

    public void setmThreeSubTitle(String mThreeSubTitle) {
        this.mThreeSubTitle = mThreeSubTitle;
    }

    public String getmThreeIconUrl() {
        return mThreeIconUrl;
    }

    public void setmThreeIconUrl(String mThreeIconUrl) {
        this.mThreeIconUrl = mThreeIconUrl;
    }

    public String getmThreeDownloadUrl() {
        return mThreeDownloadUrl;
    }

    public void setmThreeDownloadUrl(String mThreeDownloadUrl) {
        this.mThreeDownloadUrl = mThreeDownloadUrl;
    }

    public String getmThreePkgName() {
        return mThreePkgName;
    }

    public void setmThreePkgName(String mThreePkgName) {
        this.mThreePkgName = mThreePkgName;
    }

    public String getmSevenTime() {
        return mSevenTime;
    }

    public void setmSevenTime(String mSevenTime) {
        this.mSevenTime = mSevenTime;
    }

    public String getmSevenMainTitle() {
        return mSevenMainTitle;
    }

    public void setmSevenMainTitle(String mSevenMainTitle) {
        this.mSevenMainTitle = mSevenMainTitle;
    }

    public String getmSevenSubTitle() {
        return mSevenSubTitle;
    }

    public void setmSevenSubTitle(String mSevenSubTitle) {
        this.mSevenSubTitle = mSevenSubTitle;
    }

    public String getmSevenIconUrl() {
        return mSevenIconUrl;
    }

    public void setmSevenIconUrl(String mSevenIconUrl) {
        this.mSevenIconUrl = mSevenIconUrl;
    }

    public String getmSevenDownloadUrl() {
        return mSevenDownloadUrl;
    }

    public void setmSevenDownloadUrl(String mSevenDownloadUrl) {
        this.mSevenDownloadUrl = mSevenDownloadUrl;
    }

    public String getmSevenPkgName() {
        return mSevenPkgName;
    }

    public void setmSevenPkgName(String mSevenPkgName) {
        this.mSevenPkgName = mSevenPkgName;
    }

    public String getmThreeGone() {
        return mThreeGone;
    }

    public void setmThreeGone(String mThreeGone) {
        this.mThreeGone = mThreeGone;
    }

    public String getmOneGone() {
        return mOneGone;
    }

    public void setmOneGone(String mOneGone) {
        this.mOneGone = mOneGone;
    }

    public String getmSevenGone() {
        return mSevenGone;
    }

    public void setmSevenGone(String mSevenGone) {
        this.mSevenGone = mSevenGone;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    /** AD_TYPE */
    public StyleAdEntity.AD_TYPE mAdType;

    /** 广告样式Id */
    public String mStyleId;

    /** 广告主标题 */
    public String mMainTitle;

    /** 广告次级标题 */
    public String mSubTitle;

    /** 按钮上的文字 */
    public String mBtnText;

    /** 图标的URL */
    public String mIconUrl;

    /** 广告要跳转的目标URL */
    public String mJumpUrl;

    /** 广告apk的下载链接 */
    public String mDownloadUrl;

    /** 视频ad的视频链接 */
    public String mVideoUrl;

    /**
     * Separate from mPkgName, mThreePkgName and mSevenPkgName. Each package-name field is set and
     * read on its own, and none falls back to another.
     */
    public String packageName;

    /**
     * No getter or setter exists for this, mThreePicUrl, mFullScreenPicUrl, mAdStyle, mTaskType or
     * mUniqueKey. Code reaches them only through the public fields.
     */
    public String mBigPicUrl;

    public String mThreePicUrl;

    public String mFullScreenPicUrl;

    /** 广告样式, 背景图2图3图全屏图 */
    public StyleAdEntity.AD_STYLE mAdStyle;

    /** 不同job上报不同的,上报时采用 */
    public String mTaskType;


    /**
     * Reached through getmPkgName and setmPkgName. It is a separate field from packageName, which
     * has its own accessors.
     */
    public String mPkgName;

    /** 唯一标识 */
    public String mUniqueKey;

    /**
     * The accessor name does not follow the field name. Reflection tools that derive property
     * names from getters and setters will therefore see a property called AD_TYPE rather than
     * mAdType.
     */
    public StyleAdEntity.AD_TYPE getAD_TYPE() {
        return mAdType;
    }

    /**
     * To serialize this object, the stored value must itself be serializable or null. Otherwise
     * writing the object throws NotSerializableException.
     */
    public void setAD_TYPE(StyleAdEntity.AD_TYPE mAdType) {
        this.mAdType = mAdType;
    }

    public String getmStyleId() {
        return mStyleId;
    }

    public void setmStyleId(String mStyleId) {
        this.mStyleId = mStyleId;
    }

    public String getmMainTitle() {
        return mMainTitle;
    }

    public void setmMainTitle(String mMainTitle) {
        this.mMainTitle = mMainTitle;
    }

    public String getmSubTitle() {
        return mSubTitle;
    }

    public void setmSubTitle(String mSubTitle) {
        this.mSubTitle = mSubTitle;
    }

    public String getmBtnText() {
        return mBtnText;
    }

    public void setmBtnText(String mBtnText) {
        this.mBtnText = mBtnText;
    }

    public String getmIconUrl() {
        return mIconUrl;
    }

    public void setmIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    public String getmJumpUrl() {
        return mJumpUrl;
    }

    public void setmJumpUrl(String mJumpUrl) {
        this.mJumpUrl = mJumpUrl;
    }

    public String getmDownloadUrl() {
        return mDownloadUrl;
    }

    public void setmDownloadUrl(String mDownloadUrl) {
        this.mDownloadUrl = mDownloadUrl;
    }

    public String getmVideoUrl() {
        return mVideoUrl;
    }

    public void setmVideoUrl(String mVideoUrl) {
        this.mVideoUrl = mVideoUrl;
    }

    public String getmPkgName() {
        return mPkgName;
    }

    public void setmPkgName(String mPkgName) {
        this.mPkgName = mPkgName;
    }

    public String getpackageName() {
        return packageName;
    }

    /**
     * Writes only packageName. A caller that needs both package-name fields to agree must also
     * call setmPkgName.
     */
    public void setpackageName(String packageName) {
        this.packageName = packageName;
    }
}
