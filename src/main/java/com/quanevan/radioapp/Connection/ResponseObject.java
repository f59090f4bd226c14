package com.quanevan.radioapp.Connection;

public class ResponseObject {

	private String responseString;

	public ResponseObject(String responseString) {
		this.responseString = responseString;
	}

	/**
	 * @return the body of the answer, or null when the request failed
	 */
	public String getResponseString() {
		return responseString;
	}
}
