// Stand-in for xUtils' ResponseInfo (com.lidroid.xutils, served by no registry): the answer body of a request.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
