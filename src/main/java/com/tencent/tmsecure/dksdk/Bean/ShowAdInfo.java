/*
 * Holds four integer display switches, one each for app, H5, coupon and video ads, as a
 * serializable bean nested inside SetInfo. Each getter returns the stored int, 0 when never set,
 * and each setter overwrites it.
 */
package com.tencent.tmsecure.dksdk.Bean;

import java.io.Serializable;

public class ShowAdInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private int appshow;
	private int h5show;
	private int couponshow;
	private int videoshow;

	public int getAppshow() {
		return appshow;
	}
	public void setAppshow(int _appshow) {
		appshow = _appshow;
	}
	
	public int getCouponshow() {
		return couponshow;
	}
	public void setCouponshow(int _couponshow) {
		couponshow = _couponshow;
	}
	
	public int getH5show() {
		return h5show;
	}
	public void setH5show(int _h5show) {
		h5show = _h5show;
	}

	public int getVideoshow() {
		return videoshow;
	}
	public void setVideoshow(int _videoshow) {
		videoshow = _videoshow;
	}
}
