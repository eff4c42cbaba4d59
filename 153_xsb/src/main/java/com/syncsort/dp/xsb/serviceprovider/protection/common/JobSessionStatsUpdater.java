package com.syncsort.dp.xsb.serviceprovider.protection.common;

import java.util.Map;

import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

/**
 * Applies the outcomes of several resources to the job session statistics at once (one entry per
 * resource name), through the task's status updater. Callers pass the map they keep adding to, so an
 * entry already applied is not counted again.
 */
public class JobSessionStatsUpdater {

	private final CommonProtectionUtils commonProtectionUtils;
	private TaskStatusUpdater statusUpdater;
	private final Map<String, JobStatsParam> applied = new java.util.HashMap<String, JobStatsParam>();

	public JobSessionStatsUpdater(CommonProtectionUtils commonProtectionUtils) {
		this.commonProtectionUtils = commonProtectionUtils;
	}

	public void init(TaskStatusUpdater statusUpdater) {
		this.statusUpdater = statusUpdater;
		applied.clear();
	}

	public void updateJobSessionStats(Map<String, JobStatsParam> jobStatsParamMap) {
		if (jobStatsParamMap == null) {
			return;
		}
		for (Map.Entry<String, JobStatsParam> entry : jobStatsParamMap.entrySet()) {
			if (applied.get(entry.getKey()) != entry.getValue()) {
				applied.put(entry.getKey(), entry.getValue());
				commonProtectionUtils.setJobStatsForTheProtectionPolicy(statusUpdater, entry.getValue());
			}
		}
	}
}
