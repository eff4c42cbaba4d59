package com.syncsort.dp.xsb.commons;

/** Filter operators, compared (ignoring case) with a filter's op by their text. */
public enum XSBFilterOperator {
	NOT_EQUAL("<>"), IN("IN"), NOT_IN("NOT IN");

	private final String text;

	XSBFilterOperator(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
