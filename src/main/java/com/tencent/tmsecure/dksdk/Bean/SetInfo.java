/*
 * Groups display settings into one serializable object: integer switches, two alert texts, a
 * preferred-ad string, a float point value, a play time, a credit name and a nested ShowAdInfo.
 * Every field is private and reached through a plain getter and setter that store or return the
 * value unchanged. Unset ints and the float read 0, and unset objects read null.
 */
package com.tencent.tmsecure.dksdk.Bean;

import java.io.Serializable;

public class SetInfo implements Serializable {
	/**
	 * Fixed version id, so changing a field's type breaks reading objects serialized earlier.
	 */
	private static final long serialVersionUID = 2L;

	/**
	 * Serialized together with this object, so ShowAdInfo must stay Serializable.
	 */
	private ShowAdInfo adInfo;
	private int show_ad;
	private int show_transfer_dialog;
	private String AlertTxtOne;
	private String AlertTxtSecond;
	private String show_ad_detail;  //每次优先展示的广告
	private String ipOverSize;
	private float point;
	private int playTime;
	private String creditName;

	/**
	 * Returns the stored reference, or null until setShowAdInfo is called. Changes made through it
	 * show up in this SetInfo.
	 */
	public ShowAdInfo getShowAdInfo() {
		return adInfo;
	}
	/**
	 * Keeps the caller's ShowAdInfo instance itself rather than a copy.
	 */
	public void setShowAdInfo(ShowAdInfo _AdInfo) {
		adInfo = _AdInfo;
	}

	public String getShowAdDetail() {
		return show_ad_detail;
	}
	public void setShowAdDetail(String _show_ad_detail) {
		show_ad_detail = _show_ad_detail;
	}

	public String getAlertTxtOne() {
		return AlertTxtOne;
	}
	public void setAlertTxtOne(String _AlertTxtOne) {
		AlertTxtOne = _AlertTxtOne;
	}

	public int getShowAd() {
		return show_ad;
	}
	public void setShowAd(int _show_ad) {
		show_ad = _show_ad;
	}

	public String getAlertTxtSecond() {
		return AlertTxtSecond;
	}
	public void setAlertTxtSecond(String _AlertTxtSecond) {
		AlertTxtSecond = _AlertTxtSecond;
	}

	public int getShow_transfer_dialog() {
		return show_transfer_dialog;
	}
	public void setShow_transfer_dialog(int _show_transfer_dialog) {
		show_transfer_dialog = _show_transfer_dialog;
	}
	public float getPoint() {
		return point;
	}

	public void setPoint(float _point) {
		point = _point;
	}

	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int _playTime) {
		playTime = _playTime;
	}

	public String getCreditName() {
		return creditName;
	}

	public void setCreditName(String _creditName) {
		creditName = _creditName;
	}
}
