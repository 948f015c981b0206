// Stand-in for the Getui push SDK (com.igexin.sdk, a push service): the "action" values of its broadcast.
package com.igexin.sdk;

public class PushConsts {

	public static final int GET_MSG_DATA = 10001;
	public static final int GET_CLIENTID = 10002;
}
