/*
 * Holds only the result code that Converter.fromJson reads.
 */
package com.skplanet.dev.guide.pdu;

/**
 * The T store's answer to a payment or command request.
 */
public class Response {

	public Result result;

	public static class Result {
		public String code;
	}
}
