package com.wl.sips.inapp.sdk.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the responses that keep the server's JSON reply: the text as received, and the parsed
 * object that the subclasses' getters read.
 */
public class PaymentResponse {

	JSONObject responseJsonObject;
	private String jsonResponseString;

	public PaymentResponse(String jsonResponseString) throws JSONException {
		this.jsonResponseString = jsonResponseString;
		this.responseJsonObject = new JSONObject(jsonResponseString);
	}

	public String getJsonResponseString() {
		return jsonResponseString;
	}
}
