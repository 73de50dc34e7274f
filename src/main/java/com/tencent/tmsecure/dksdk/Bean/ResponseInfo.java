/*
 * Serializable holder for one server answer, read and written only through its getters and
 * setters; until set, status is 0 and message and result are null.
 */
package com.tencent.tmsecure.dksdk.Bean;

import java.io.Serializable;

/**
 * A server answer: its code, message and data text.
 */
public class ResponseInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int status;
	private String message;
	private String result;

	public int getStatus() {
		return status;
	}

	public void setStatus(int _status) {
		status = _status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String _message) {
		message = _message;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String _result) {
		result = _result;
	}
}
