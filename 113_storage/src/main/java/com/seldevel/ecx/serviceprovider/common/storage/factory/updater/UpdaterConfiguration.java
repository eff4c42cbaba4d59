/*
 * Supplies fixed updater settings: 20 pool threads, a 45 s per-storage timeout, a 600 s update
 * period and a 60 s retry period.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.updater;

public class UpdaterConfiguration {

	public int getThreadPoolSize() {
		return 20;
	}

	public long getUpdateAttempTimeoutInSeconds() {
		return 45;
	}

	public long getUpdatePeriodInSeconds() {
		return 60 * 10;
	}

	public long getUpdatePeriodIfFailedToRetrieveStoragesInSeconds() {
		return 60;
	}

}
