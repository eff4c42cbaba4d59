package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The schedule of one sub-policy of a protection job: its trigger starts the job for that sub-policy
 * (metadata subpolicy_id and subpolicy_name).
 */
public class ProtectionJobSchedule extends Schedule {

	private final Object schedule;
	private final String subPolicyId;
	private final String subPolicyName;

	public ProtectionJobSchedule(Object schedule, String sessionId, String jobId, String subPolicyId, String subPolicyName) {
		super(sessionId, jobId);
		this.schedule = schedule;
		this.subPolicyId = subPolicyId;
		this.subPolicyName = subPolicyName;
	}

	@Override
	protected Map<String, Object> getScheduleSpec() {
		return asMap(schedule);
	}

	@Override
	protected Map<String, Object> getMetadata() {
		Map<String, Object> metadata = new LinkedHashMap<String, Object>();
		metadata.put("subpolicy_id", subPolicyId);
		metadata.put("subpolicy_name", subPolicyName);
		return metadata;
	}
}
