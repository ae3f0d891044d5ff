/*
 * Serializes the five payment fields into one JSON object text. A null string argument leaves its
 * key out, because JSONObject.put with a null value removes the key, and any JSONException is
 * rethrown as IllegalArgumentException.
 */
package com.skplanet.iap.unity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the text of a payment request for IapPlugin.sendPaymentRequest.
 */
public class PaymentRequestUtil {

	public String makePaymentRequest(String appId, String productId, String productName, String tid, String bpInfo) {
		try {
			return new JSONObject().put("appId", appId).put("productId", productId).put("productName", productName)
					.put("tid", tid).put("bpInfo", bpInfo).toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
