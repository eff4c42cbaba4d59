package com.syncsort.dp.xsb.commons;

/** Names of the alerts raised by jobs. */
public enum XSBAlert {
	JOB_FAILED, SERVER_DOWN, VSNAP_DEDUP_DISABLE
}
