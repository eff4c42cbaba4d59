package com.syncsort.dp.xsb.restclient.filter;

/** Operators of a query filter; toString gives the text sent in the "op" of a filter. */
public enum FilterOperator {
	EQUAL("="), NOT_EQUAL("<>"), IN("IN"), NOT_IN("NOT IN"), EXISTS("EXISTS");

	private final String text;

	FilterOperator(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
