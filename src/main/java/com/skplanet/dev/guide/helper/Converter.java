/*
 * Parses JSON replies into the pdu classes; each method fills a new object and returns null
 * instead of throwing when the text is not JSON or lacks a required key.
 */
package com.skplanet.dev.guide.helper;

import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dev.guide.pdu.VerifyReceipt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON texts that the T store answers with.
 */
public class Converter {

	/** @return the response, or null where the text is no response. */
	public Response fromJson(String json) {
		try {
			Response response = new Response();
			response.result = new Response.Result();
			// Only result.code is kept; a text without a result object, such as {"status":0},
			// makes getJSONObject throw, so null comes back.
			response.result.code = new JSONObject(json).getJSONObject("result").getString("code");
			return response;
		} catch (JSONException e) {
			return null;
		}
	}

	/** @return the receipt check, or null where the text is none. */
	public VerifyReceipt fromJson2VerifyReceipt(String json) {
		try {
			JSONObject object = new JSONObject(json);
			VerifyReceipt receipt = new VerifyReceipt();
			receipt.status = object.getInt("status");
			receipt.detail = object.getString("detail");
			return receipt;
		} catch (JSONException e) {
			return null;
		}
	}
}
