package com.seldevel.ecx.catalog.restore.restoration.rest.auth;

import com.syncsort.dp.xsb.commons.utility.HttpUtil;

import org.springframework.stereotype.Component;

@Component
public class ProductionEndpointUrlFactory implements EndpointUrlFactory {
	private final String jobBaseUrl = "https://localhost/api/endeavour/job";
	private final String policyBaseUrl = "https://localhost/api/endeavour/policy";
	
	@Override
	public String holdAllJobs() {
		// Holding all jobs uses the job control path with action=hold rather than a per-job URL.
		return HttpUtil.stripTrailingSlash(jobBaseUrl) + "/control?action=hold";
	}

	@Override
	public String createPolicy() {
		return HttpUtil.stripTrailingSlash(policyBaseUrl);
	}

	@Override
	public String deletePolicy(String policyId) {
		// The ID is joined by plain concatenation, so a null ID yields a URL ending in /null.
		return HttpUtil.stripTrailingSlash(policyBaseUrl) + '/' + policyId;
	}
	
	@Override
	public String createJob() {
		return HttpUtil.stripTrailingSlash(jobBaseUrl);
	}

	@Override
	public String deleteJob(String jobId) {
		return HttpUtil.stripTrailingSlash(jobBaseUrl) + '/'+ jobId;
	}
	
	@Override
	public String startJob(String jobId) {
		return HttpUtil.stripTrailingSlash(jobBaseUrl) + '/' + jobId + "?action=start";
	}
}
