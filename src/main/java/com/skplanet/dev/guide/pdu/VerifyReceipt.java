/*
 * Holds the status and detail that Converter.fromJson2VerifyReceipt reads; toString shows both.
 */
package com.skplanet.dev.guide.pdu;

/**
 * The T store's answer to a receipt check.
 */
public class VerifyReceipt {

	public int status;
	public String detail;

	@Override
	public String toString() {
		return "VerifyReceipt [status=" + status + ", detail=" + detail + "]";
	}
}
