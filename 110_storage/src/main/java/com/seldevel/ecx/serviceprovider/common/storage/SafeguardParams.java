/*
 * Mutable holder for a single nullable retention-day count; unset means null, not zero.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

public class SafeguardParams {
	private Integer retentiondays;

	public Integer getRetentiondays() {
		return retentiondays;
	}

	public void setRetentiondays(Integer retentiondays) {
		this.retentiondays = retentiondays;
	}
}
