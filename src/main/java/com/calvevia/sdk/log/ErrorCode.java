/*
 * Pairs each log error with a numeric code and an English message; the only constant,
 * DataFormatError, carries code 1000.
 */
package com.calvevia.sdk.log;

/**
 * <p>
 * 日志错误编号
 */
public enum ErrorCode {

	/**
	 * 数据格式错误
	 */
	DataFormatError(1000, "data format error");

	private int code;
	private String mssage;

	private ErrorCode(int code, String mssage) {
		this.code = code;
		this.mssage = mssage;
	}

	public final int getCode() {
		return code;
	}

	public final String getMssage() {
		return mssage;
	}
}
