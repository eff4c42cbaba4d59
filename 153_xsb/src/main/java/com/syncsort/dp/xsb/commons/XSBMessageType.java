package com.syncsort.dp.xsb.commons;

/** Type (severity) of an alert. */
public enum XSBMessageType {
	WARN
}
