/*
 * Spring component that holds one RestoreRestClient and builds a JobRestorer for each
 * PolicyFactory, so each restorer gets the default name generator and job factory.
 */
package com.seldevel.ecx.catalog.restore.restoration.job;

import com.seldevel.ecx.catalog.restore.restoration.Restorer;
import com.seldevel.ecx.catalog.restore.restoration.job.factory.PolicyFactory;
import com.seldevel.ecx.catalog.restore.restoration.rest.RestoreRestClient;

import java.util.Objects;

import org.springframework.stereotype.Component;

@Component("jobRestorerFactory")
public class JobRestorerFactory {
	private final RestoreRestClient restClient;
	
	public JobRestorerFactory(RestoreRestClient restClient){
		this.restClient = Objects.requireNonNull(restClient);
	}
	
	/**
	 * Each call returns a new restorer, and all of them share the one client.
	 */
	public Restorer create(PolicyFactory policyFactory){
		Objects.requireNonNull(policyFactory);
		
		return new JobRestorer(restClient, policyFactory);
	}
}
