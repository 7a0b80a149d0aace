/*
 * Integer results for mobility requests. Success codes are zero or positive, and most failures are
 * HTTP status numbers negated, so -404 means not found where HTTP would use 404.
 */
package com.velvano.mobile.persistent.mobility;

public class ResponseCode
{
	/**
	 * 成功
	 */
	public static final int OK = 0;
	/**
	 * HTTP-style success status, distinct from OK, which is 0.
	 */
	public static final int HTTP_OK = 200;
	/**
	 * 创建成功
	 */
	public static final int CREATED = 201;
	/**
	 * 已接受
	 */
	public static final int ACCEPTED = 202;
	
	/**
	 * Positive like the success codes, though not one of them.
	 */
	public static final int CALL_BACK	= 41;

	/**
	 * 重定向
	 */
	public static final int REDIRECTED = -301;
	/**
	 * 请求错误
	 */
	public static final int BAD_REQUEST = -400;
	/**
	 * 未被授权
	 */
	public static final int UNAUTHORIZED = -401;
	/**
	 * 越权
	 */
	public static final int FORBIDDEN = -403;
	/**
	 * 请求的资源不存在
	 */
	public static final int NOT_FOUND = -404;
	/**
	 * 指定的资源类型未被支持
	 */
	public static final int NOT_ACCEPTABLE = -406;
	/**
	 * 请求超时
	 */
	public static final int REQ_TIMEOUT = -408;
	/**
	 * 请求的media type不支持
	 */
	public static final int UNSUPPORTED_TYPE = -415;
	/**
	 * 未实现
	 */
	public static final int NOT_IMPLEMENTED = -501;
	/**
	 * 版本不支持
	 */
	public static final int VERSION_NOT_SUPPORT = -505;
	
	/**
	 * Negative like the failures, but unlike them not a negated HTTP status.
	 */
	public static final int NETWORK_ERROR = -61;
}
