/*
 * Holds the text, image, link and type data for one styled ad as a mutable, Java-serializable
 * bean. All fields are public, so callers can use the fields directly or go through the accessors.
 * In this bean the style id and the task type are strings. Nothing is checked or derived: each
 * setter stores its argument as given, null included, and each getter returns the stored value.
 */
package com.tencent.tmsecure.dksdk.Bean;

import com.tmsdk.module.ad.StyleAdEntity;

import java.io.Serializable;

public class GameStyleAdEntityList implements Serializable  {

	/**
	 * The id is fixed, so adding fields keeps older serialized objects readable. Changing an
	 * existing field's type, such as making mStyleId an int, would make those objects fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 2L;
	public String mStyleId;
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
	/**
	 * mAdStyle and mAdType are typed by nested types of the ad module's StyleAdEntity. Java
	 * serialization of this bean only succeeds if those types are serializable too.
	 */
	public StyleAdEntity.AD_STYLE mAdStyle; //广告样式
	public StyleAdEntity.AD_TYPE mAdType; //广告类型
	public String mTaskType; // 任务类型
	public String mUniqueKey;

	/**
	 * Reads and writes the same public mAdType field under an accessor name that differs from the
	 * others.
	 */
	public StyleAdEntity.AD_TYPE getAD_TYPE() {
		return mAdType;
	}

	public void setAD_TYPE(StyleAdEntity.AD_TYPE mAdType) {
		this.mAdType = mAdType;
	}
	//Getter & Setter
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

	public void setpackageName(String packageName) {
		this.packageName = packageName;
	}

}
