package com.syncsort.dp.xsb.commons.parser.processor;

/** An error reported in the output ("#ERROR key text"). */
public class Error {

	private final String errorKey;
	private final String errorValue;

	Error(String errorKey, String errorValue) {
		this.errorKey = errorKey;
		this.errorValue = errorValue;
	}

	public String getErrorKey() {
		return errorKey;
	}

	public String getErrorValue() {
		return errorValue;
	}
}
