package com.syncsort.dp.xsb.commons;

/** Names of the MDC entries that tie a log line to a job. */
public enum XSBLogMarker {
	JOBSESSIONID, TASKID, POLICYID, JOBID
}
