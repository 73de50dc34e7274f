package com.tencent.tmsecure.dksdk.Bean;

/**
 * The report server's answer; ret 0 means accepted.
 */
public class ReporGdtInfo {
	/**
	 * Stays 0 until set, so a fresh instance reads as accepted.
	 */
	private int ret;

	public int getRet() {
		return ret;
	}

	public void setRet(int _ret) {
		ret = _ret;
	}
}
