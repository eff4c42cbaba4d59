package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.util.Collections;
import java.util.Map;

/**
 * The schedule of a data masking job: the "trigger" of the policy spec (else its "schedule").
 */
public class MaskingSchedule extends Schedule {

	private final Map<String, Object> spec;

	public MaskingSchedule(Map<String, Object> spec, String sessionId, String jobId) {
		super(sessionId, jobId);
		this.spec = spec;
	}

	@Override
	protected Map<String, Object> getScheduleSpec() {
		if (spec == null) {
			return null;
		}
		Map<String, Object> trigger = asMap(spec.get("trigger"));
		return trigger != null ? trigger : asMap(spec.get("schedule"));
	}

	@Override
	protected Map<String, Object> getMetadata() {
		return Collections.<String, Object>emptyMap();
	}
}
