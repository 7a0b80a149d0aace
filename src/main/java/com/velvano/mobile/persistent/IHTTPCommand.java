/*
 * HTTPProcessor resolves getUrlPath(user) against the server URL and uses getMethod as the request
 * method.
 */
package com.velvano.mobile.persistent;

public interface IHTTPCommand extends IMaxCommand{
	String METHOD_GET = "GET";
	String METHOD_POST = "POST";
	String METHOD_PUT = "PUT";
	String METHOD_DELETE = "DELETE";

	String getMethod();
	
	String getUrlPath(String user);
}
