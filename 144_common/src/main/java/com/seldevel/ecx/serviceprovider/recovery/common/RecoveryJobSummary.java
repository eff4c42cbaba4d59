/*
 * One entry of a recovery job summary: an item name, an optional new name, and whether it
 * succeeded or was skipped, written through LogUtil.jobLogSummary with a success or failure
 * message code.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.syncsort.dp.xsb.commons.LogUtil;

import org.slf4j.Logger;

public class RecoveryJobSummary {
	
	private final String name;
	private final String newName;
	private final boolean isSuccess;
	/**
	 * False unless the four-argument constructor sets it.
	 */
	private boolean isSkipped = false;
	
	public RecoveryJobSummary(String name, boolean isSuccess) {
		this(name, null, isSuccess);
	}

	public RecoveryJobSummary(String name, String newName, boolean isSuccess) {
		this.name = name;
		this.newName = newName;
		this.isSuccess = isSuccess;
	}
	
	public RecoveryJobSummary(String name, String newName, boolean isSuccess, boolean isSkipped) {
		this.name = name;
		this.newName = newName;
		this.isSuccess = isSuccess;
		this.isSkipped = isSkipped;
	}
	
	
	/**
	 * Skipped entries print nothing; the message always gets two arguments, so without a new name
	 * an item "db1" logs ("db1", "db1").
	 */
	public void print(Logger logger, RecoveryJobSummaryMessage summaryMessage) {
		// Add this message to the console log
		String code = isSuccess ? summaryMessage.getSuccessMessage() : summaryMessage.getFailedMessage();	
		if (!isSkipped) {
			if (newName != null) {
				LogUtil.jobLogSummary(logger, code, new Object[] {name, newName});
			} else {
				LogUtil.jobLogSummary(logger, code, new Object[] {name, name});
			}
		}
	}

}
