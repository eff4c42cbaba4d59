package com.seldevel.ecx.catalog.restore.restoration.rest;

import com.seldevel.ecx.catalog.restore.restoration.job.IdentifiableResource;
import com.syncsort.dp.xsb.job.domain.Job;
import com.syncsort.dp.xsb.service.policy.domain.Policy;

import org.springframework.http.ResponseEntity;

/** Wraps REST invocation to endeavour services and provides error handling. */
public interface RestoreRestClient {
	/** Suspends all running Jobs. */
	ResponseEntity<Object> suspendAllJobs();
	/**
	 * Create and start calls map the response body to IdentifiableResource; the others leave it
	 * untyped.
	 */
	ResponseEntity<IdentifiableResource> createPolicy(Policy policy);
	ResponseEntity<Object> deletePolicy(String policyId);
	ResponseEntity<IdentifiableResource> createJob(Job job);
	ResponseEntity<Object> deleteJob(String jobId);
	ResponseEntity<IdentifiableResource> startJob(String jobId);
}
