/*
 * Stores the data for one styled ad as a mutable, Java-serializable bean whose public fields can
 * be used directly or through accessors. In this bean the style id is an int, which reads 0 when
 * unset, while the task type is a string, which reads null when unset. The setters store their
 * arguments unchanged and the getters return them, with no checks.
 */
package com.tencent.tmsecure.dksdk.Bean;

import com.tmsdk.module.ad.StyleAdEntity;

import java.io.Serializable;

public class StyleAdEntityList implements Serializable  {

	/**
	 * The fixed id keeps older streams loadable when fields are added, but not when an existing
	 * field changes type.
	 */
	private static final long serialVersionUID = 2L;
	public int mStyleId;//默认为0
	public String mMainTitle;//主标题
	public String mSubTitle;//副标题
	public String mBtnText;//按钮文字
	public String mIconUrl;//链接图片
	public String mJumpUrl;//跳转链接
	public String mDownloadUrl;//下载链接
	public String mVideoUrl;//视频地址
	public String mBigPicUrl;//大图地址
	public String mThreePicUrl;//三图地址
	public String mFullScreenPicUrl;//全屏图地址
	
	public String mPkgName;//包名
	public String packageName;//广告包名
	public StyleAdEntity.AD_STYLE mAdStyle; //广告样式
	public StyleAdEntity.AD_TYPE mAdType; //广告类型
	/**
	 * A String here, unlike the int mStyleId, so code moving values between the ad beans must
	 * convert it.
	 */
	public String mTaskType; // 任务类型
	public String mUniqueKey;

	/**
	 * Accessor pair for the public mAdType field, named differently from the other accessors.
	 */
	public StyleAdEntity.AD_TYPE getAD_TYPE() {
		return mAdType;
	}

	public void setAD_TYPE(StyleAdEntity.AD_TYPE mAdType) {
		this.mAdType = mAdType;
	}
	//Getter & Setter
	public int getmStyleId() {
		return mStyleId;
	}

	public void setmStyleId(int mStyleId) {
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

	public void setpackageName(String packageName) {
		this.packageName = packageName;
	}

}
