package com.syncsort.dp.xsb.commons.env;

import java.util.Locale;

/** Environment of the server process. */
public final class XSBEnv {

	private XSBEnv() {
	}

	/** Locale that job and server log messages are written in. */
	public static Locale getLogLocale() {
		return Locale.getDefault();
	}
}
