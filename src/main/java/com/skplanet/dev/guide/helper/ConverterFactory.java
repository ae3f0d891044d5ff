/*
 * Gives every caller the single Converter created when the class loads.
 */
package com.skplanet.dev.guide.helper;

public final class ConverterFactory {

	private static final Converter CONVERTER = new Converter();

	private ConverterFactory() {
	}

	public static Converter getConverter() {
		return CONVERTER;
	}
}
