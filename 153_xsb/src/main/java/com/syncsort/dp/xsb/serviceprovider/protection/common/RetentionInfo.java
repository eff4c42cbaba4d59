package com.syncsort.dp.xsb.serviceprovider.protection.common;

/** How long a sub-policy keeps its copies: a number of snapshots or a number of days. */
public class RetentionInfo {

	public enum RetentionType {
		NUMBER_OF_SNAPSHOTS, NUMBER_OF_DAYS
	}

	private final RetentionType retentionType;
	private final int retentionCount;

	public RetentionInfo(RetentionType retentionType, int retentionCount) {
		this.retentionType = retentionType;
		this.retentionCount = retentionCount;
	}

	public RetentionType getRetentionType() {
		return retentionType;
	}

	public int getRetentionCount() {
		return retentionCount;
	}
}
