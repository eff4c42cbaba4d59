package com.syncsort.dp.xsb.commons;

/** Filter operators with the name they carry in a filter. */
public enum XSBFilterOp {
	EQUAL("="), GREATER_THAN_OR_EQUAL(">="), LESS_THAN_OR_EQUAL("<="), IN("IN"), NOT_EXISTS("NOT EXISTS");

	private final String name;

	XSBFilterOp(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
