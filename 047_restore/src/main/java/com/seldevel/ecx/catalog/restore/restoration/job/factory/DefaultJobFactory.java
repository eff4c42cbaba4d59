/*
 * Builds a new Job bound to a policy, rejecting a null name or policy ID with a
 * NullPointerException and starting the job with an empty, mutable trigger list.
 */
package com.seldevel.ecx.catalog.restore.restoration.job.factory;

import com.syncsort.dp.xsb.job.domain.Job;

import java.util.ArrayList;
import java.util.Objects;

public class DefaultJobFactory implements JobFactory {
	@Override
	public Job create(String name, String policyId) {
		Objects.requireNonNull(name, "Job name cannot be null.");
		Objects.requireNonNull(policyId, "Job policy ID cannot be null.");
		
		Job job = new Job();
		job.setName(name);
		job.setDescription("Auto-generated job for Policy " + name);
		job.setPolicyId(policyId);
		job.setTriggerIds(new ArrayList<>());
		
		return job;
	}
}
