package com.syncsort.dp.xsb.commons;

/** Category of an alert. */
public enum XSBCategory {
	SERVER, STORAGE
}
