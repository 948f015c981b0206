/*
 * Carries one string command to EventBus subscribers; the text is fixed when the event is built.
 */
package com.prisatix.help;

/**
 * EventBus message; msg names what the receiver should do, e.g. "refresh" or "mo_refresh".
 */
public class HandleEvent {

	private String msg;

	public HandleEvent(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
