package com.syncsort.dp.xsb.commons.policy;

/**
 * Status of a job session, task or chunk.
 */
public enum XSBStatus {
	UNKNOWN, PENDING, ACTIVE, RUNNING, SCANNING, SCANNED, COMPLETED, PARTIAL, FAILED, CANCELLING, CANCELLED, STOPPED, SKIPPED
}
