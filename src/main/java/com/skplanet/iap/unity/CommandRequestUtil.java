/*
 * Serializes the four command fields into one JSON object text. A null string argument leaves its
 * key out, because JSONObject.put with a null value removes the key, and any JSONException comes
 * back as IllegalArgumentException.
 */
package com.skplanet.iap.unity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the text of a command request for IapPlugin.sendCommandRequest.
 */
public class CommandRequestUtil {

	public String makeCommandRequest(String appId, String productId, String method, int cancelFlag) {
		try {
			return new JSONObject().put("appId", appId).put("productId", productId).put("method", method)
					.put("cancelFlag", cancelFlag).toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
