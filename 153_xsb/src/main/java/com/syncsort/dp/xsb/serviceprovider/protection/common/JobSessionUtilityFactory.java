package com.syncsort.dp.xsb.serviceprovider.protection.common;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.job.executor.JobStore;

/** Gives the maintenance jobs a {@link JobSessionUtility} over the job engine's store. */
@Component
public class JobSessionUtilityFactory {

	@Autowired
	private JobStore jobStore;

	public JobSessionUtility getJobSessionUtility() {
		return new JobSessionUtility(jobStore);
	}
}
