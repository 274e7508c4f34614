/*
 * Carries a method name, time, auth value and content, and toString joins them as
 * method=...&time=...&auth=...&content=... without encoding any value; a null time prints as null.
 */
package com.jallatra.heart.model.upload;

public class SignedRequest {
	private String method;
	private String auth;
	private String content;
	private Long time;

	public SignedRequest() {
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "method=" + method + "&time=" + time + "&auth=" + auth + "&content=" + content;
	}
}
