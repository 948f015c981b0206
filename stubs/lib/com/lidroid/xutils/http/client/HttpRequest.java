// Stand-in for xUtils' HttpRequest (com.lidroid.xutils, served by no registry): only the method names used.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
