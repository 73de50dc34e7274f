/*
 * Carries one ad's type, product and channel ids, order id, package names, coin count and name as
 * a serializable bean. Every field is private and is reached through a getter and setter that
 * store or return the value unchanged. The int fields read 0 until set and the strings read null.
 */
package com.tencent.tmsecure.dksdk.Bean;

import java.io.Serializable;

public class TxAdInfo implements Serializable{
	private static final long serialVersionUID = 1L;
			
	private String AdType;
	private   int  productId;
	private   String orderId;
	private   String appPackName;
	private   String AdPackageName;
	private   int  channelId;
	/**
	 * Exposed as getCoinNum and setCoinNum. Any int is accepted, including negative values.
	 */
	private   int  coin_num;
	private   String ad_name;
	
	public String getAdType() {
		return AdType;
	}
	public void setAdType(String _AdType) {
		AdType = _AdType;
	}	
	
	public int getProductId() {
		return productId;
	}
	public void setProductId(int _productId) {
		productId = _productId;
	}
	
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String _orderId) {
		orderId = _orderId;
	}
	
	public String getAppPackName() {
		return appPackName;
	}
	public void setAppPackName(String _AppPackName) {
		appPackName = _AppPackName;
	}	
	
	public String getAdPackageName() {
		return AdPackageName;
	}
	public void setAdPackageName(String _AdPackageName) {
		AdPackageName = _AdPackageName;
	}	
	
	public int getChannelId() {
		return channelId;
	}
	public void setChannelId(int _channelId) {
		channelId = _channelId;
	}
	
	public int getCoinNum() {
		return coin_num;
	}
	public void setCoinNum(int _coin_num) {
		coin_num = _coin_num;
	}	
	
	/**
	 * ad_name is reached as getADname and setADname, so callers must use this capitalisation.
	 */
	public String getADname() {
		return ad_name;
	}
	public void setADname(String _ad_name) {
		ad_name = _ad_name;
	}	
}
