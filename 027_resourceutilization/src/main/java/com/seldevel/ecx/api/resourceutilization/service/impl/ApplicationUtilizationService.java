/*
 * Builds application utilization by running three levels of REST lookups in order: the set of
 * application types, the instances of each type, and the database total of each instance.
 * getUtilization drives the loop, getApplicationTypeUtilizationResource handles one type, and the
 * two private fetch methods turn missing payload fields into empty Optionals. Each request creates
 * its own CustomRestTemplate and uses headers built from the caller's session id.
 * RestClientExceptions from the instance and database lookups are logged and rethrown as
 * ApplicationUtilizationException.
 */
package com.seldevel.ecx.api.resourceutilization.service.impl;

import com.seldevel.ecx.api.resourceutilization.exception.ApplicationUtilizationException;
import com.seldevel.ecx.api.resourceutilization.resource.ApplicationDatabasesResource;
import com.seldevel.ecx.api.resourceutilization.resource.ApplicationInstanceResource;
import com.seldevel.ecx.api.resourceutilization.resource.ApplicationInstancesResource;
import com.seldevel.ecx.api.resourceutilization.resource.application.ApplicationInstanceUtilizationResource;
import com.seldevel.ecx.api.resourceutilization.resource.application.ApplicationTypeUtilizationResource;
import com.seldevel.ecx.api.resourceutilization.resource.application.ApplicationsUtilizationResource;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;

public class ApplicationUtilizationService {
	private static final Logger logger = LoggerFactory.getLogger(ApplicationUtilizationService.class);

	/**
	 * Sums the per-type counts into the top-level result. Example: take types A and B, where A
	 * returns two instances with totals 3 and 4 and B returns no instance list. A contributes 7
	 * databases and 2 instances, B's counts stay null and are skipped, and the result is databases
	 * 7 and instances 2.
	 */
	public ApplicationsUtilizationResource getUtilization(String sessionId) {
		Long instances =0L;
		Long databases = 0L;

		ApplicationsUtilizationResource applicationsUtilizationResource= new ApplicationsUtilizationResource();
		List<ApplicationTypeUtilizationResource> applicationTypeUtilizationResourceList = new ArrayList<>();

		// An empty set skips the loop, so the result carries zero totals and an empty list rather
		// than nulls.
		Set<String> appTypesInDB = getApplicationTypesFromRecovery(sessionId);
		applicationsUtilizationResource.setApplicationTypes(appTypesInDB);

		if(!appTypesInDB.isEmpty()) {
			for (String appType: appTypesInDB) {
				ApplicationTypeUtilizationResource applicationTypeUtilizationResource = getApplicationTypeUtilizationResource(sessionId,appType);
				// The null checks are needed because a type whose instance lookup yields no list
				// keeps null counts, and unboxing those would throw.
				if (applicationTypeUtilizationResource.getProtectedDatabases() != null) {
					databases = databases + applicationTypeUtilizationResource.getProtectedDatabases();
				}
				if (applicationTypeUtilizationResource.getProtectedInstances() != null) {
					instances = instances + applicationTypeUtilizationResource.getProtectedInstances();
				}
				applicationTypeUtilizationResourceList.add(applicationTypeUtilizationResource);
			}
		}

		applicationsUtilizationResource.setDatabases(databases);
		applicationsUtilizationResource.setInstances(instances);
		applicationsUtilizationResource.setApplicationTypeUtilizationResourceList(applicationTypeUtilizationResourceList);
		return applicationsUtilizationResource;
	}

	/**
	 * Counts are set only when the instance list is present; otherwise the returned object holds
	 * just the type. An instance whose database total is absent still counts toward
	 * protectedInstances but gets no per-instance entry, so that count can exceed the size of the
	 * list.
	 */
	private ApplicationTypeUtilizationResource getApplicationTypeUtilizationResource(String sessionId, String appType) {
		int totalProtectedDatabaseCountByType = 0;
		ApplicationTypeUtilizationResource applicationTypeUtilizationResource = new ApplicationTypeUtilizationResource();
		applicationTypeUtilizationResource.setType(appType);
		List<ApplicationInstanceUtilizationResource> applicationInstanceUtilizationResourceList = new ArrayList<>();
		Optional<List<ApplicationInstanceResource>> appInstResListOptional= getInstances(sessionId, appType);
		if(appInstResListOptional.isPresent()) {
			List<ApplicationInstanceResource> applicationInstanceResourceList = appInstResListOptional.get();
			for(ApplicationInstanceResource applicationInstanceResource:applicationInstanceResourceList) {
				Optional<Integer> dbTotalOptional = getProtectedDatabasesCount(sessionId,applicationInstanceResource);
				if(dbTotalOptional.isPresent()) {
					int databaseCount = dbTotalOptional.get();
					totalProtectedDatabaseCountByType+=databaseCount;
					applicationInstanceUtilizationResourceList.add(new ApplicationInstanceUtilizationResource(applicationInstanceResource.getId(),appType,databaseCount));	
				}		
			}			
			// The int running sum is widened to Long to match the resource's setters.
			applicationTypeUtilizationResource.setProtectedDatabases((long)totalProtectedDatabaseCountByType);
			applicationTypeUtilizationResource.setProtectedInstances((long)applicationInstanceResourceList.size());
			applicationTypeUtilizationResource.setApplicationInstanceUtilizationResourceList(applicationInstanceUtilizationResourceList);	
		}
		return applicationTypeUtilizationResource;
	}

	/**
	 * Returns empty when the response's instance list is null. A RestClientException is logged and
	 * rethrown as ApplicationUtilizationException carrying that exception's cause.
	 */
	private Optional<List<ApplicationInstanceResource>> getInstances(String sessionId, String appType) {
		ApplicationInstancesResource applicationInstancesResource;		
		String applicationInstanceUrl = String.format("http://localhost:8082/api/application/%s/instance?from=recovery", appType);
		try {
			ResponseEntity<ApplicationInstancesResource> response = new CustomRestTemplate().exchange(applicationInstanceUrl,HttpMethod.GET, HttpUtil.getHttpRequestWithHeaders(sessionId),ApplicationInstancesResource.class);
			applicationInstancesResource = response.getBody();
			return Optional.ofNullable(applicationInstancesResource.getInstances());
		} catch (RestClientException re) {
			logger.error("ApplicationUtilizationService ==> getInstances() ==> " + re) ;
			throw new ApplicationUtilizationException("RestClientException", re.getCause());
		}		
	}


	/**
	 * Builds the request path from the instance's own type and id, then returns the response's
	 * total, or empty when that total is null; errors are handled as in getInstances.
	 */
	private Optional<Integer> getProtectedDatabasesCount(String sessionId, ApplicationInstanceResource applicationInstanceResource) {
		ApplicationDatabasesResource applicationDatabasesResource;
		String appInstDatabaseUrl = String.format("http://localhost:8082/api/application/%s/instance/%s/database?from=recovery", applicationInstanceResource.getType(), applicationInstanceResource.getId());
		try {
			ResponseEntity<ApplicationDatabasesResource> response = new CustomRestTemplate().exchange(appInstDatabaseUrl,HttpMethod.GET, HttpUtil.getHttpRequestWithHeaders(sessionId),ApplicationDatabasesResource.class);
			applicationDatabasesResource  = response.getBody();
			return Optional.ofNullable(applicationDatabasesResource.getTotal());
		} catch (RestClientException re) {
			logger.error("ApplicationUtilizationService ==> getProtectedDatabasesCount() ==> " + re);
			throw new ApplicationUtilizationException("RestClientException", re.getCause());
		}
	}

	/**
	 * Reads the body as a raw string and parses it with a new ObjectMapper, collecting the name
	 * text of each element in its applications array. The HashSet drops duplicate names, and when
	 * applications is not an array the set stays empty. The exchange call sits outside the try, so
	 * a REST failure here propagates without being wrapped.
	 */
	private Set<String> getApplicationTypesFromRecovery(String sessionId) {
		Set<String> appSet=new HashSet<>();	
		ResponseEntity<String> response = new CustomRestTemplate().exchange("http://localhost:8082/api/application?from=recovery",HttpMethod.GET, HttpUtil.getHttpRequestWithHeaders(sessionId),String.class);
		String body = response.getBody();
		ObjectMapper mapper = new ObjectMapper();
		JsonNode jsonNode = null;
		try {
			jsonNode = mapper.readTree(body).get("applications");
		} catch (JsonProcessingException e) {
			logger.error("ApplicationUtilizationService ==> getApplicationTypesFromRecovery() JsonProcessingException ==> " + e);
			throw new ApplicationUtilizationException("JsonProcessingException",e.getCause() );
		} catch (IOException e) {
			logger.error("ApplicationUtilizationService ==> getApplicationTypesFromRecovery() IOException ==> " + e);
			throw new ApplicationUtilizationException("IOException", e.getCause());
		}		
		if(jsonNode.isArray()) {
			for (JsonNode objNode : jsonNode) {
				appSet.add(objNode.get("name").textValue());
			}
		}
		return appSet;

	}

}
