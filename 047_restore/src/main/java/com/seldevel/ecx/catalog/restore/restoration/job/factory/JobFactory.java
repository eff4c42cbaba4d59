/*
 * Builds a Job from a job name and policy ID.
 */
package com.seldevel.ecx.catalog.restore.restoration.job.factory;

import com.syncsort.dp.xsb.job.domain.Job;

public interface JobFactory {
	Job create(String name, String policyId);
}
