package com.syncsort.dp.xsb.commons;

/** Subtype of a raised message. */
public enum XSBSubtype {
	ALERT
}
