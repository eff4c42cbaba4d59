/*
 * Supplies the endpoint URL string for each REST operation the restore client performs.
 */
package com.seldevel.ecx.catalog.restore.restoration.rest.auth;

public interface EndpointUrlFactory {
	String holdAllJobs();
	String createPolicy();
	String deletePolicy(String policyId);
	String createJob();
	String deleteJob(String jobId);
	String startJob(String jobId);
}
