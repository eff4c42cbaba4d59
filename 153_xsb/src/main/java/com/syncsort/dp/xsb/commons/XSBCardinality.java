package com.syncsort.dp.xsb.commons;

/** How many of a set an operation concerns: none, some or all of them. */
public enum XSBCardinality {
	NONE, SOME, ALL
}
