package com.syncsort.dp.xsb.serviceprovider.protection.common;

import java.util.Map;

import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

/**
 * Applies the outcomes of several resources to the job session statistics at once (one entry per
 * resource name), through the task's status updater.
 */
public class JobSessionStatsUpdater {

	private final CommonProtectionUtils commonProtectionUtils;
	private TaskStatusUpdater statusUpdater;

	public JobSessionStatsUpdater(CommonProtectionUtils commonProtectionUtils) {
		this.commonProtectionUtils = commonProtectionUtils;
	}

	public void init(TaskStatusUpdater statusUpdater) {
		this.statusUpdater = statusUpdater;
	}

	public void updateJobSessionStats(Map<String, JobStatsParam> jobStatsParamMap) {
		if (jobStatsParamMap == null) {
			return;
		}
		for (JobStatsParam param : jobStatsParamMap.values()) {
			commonProtectionUtils.setJobStatsForTheProtectionPolicy(statusUpdater, param);
		}
	}
}
