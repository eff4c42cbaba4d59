/*
 * Holds the criteria for an application resource search, parsed from a request body map by
 * fromSearchApiParams, which routes known keys to their own fields and keeps every other key in
 * otherParams. Getters hand out the live sets and map, so callers that add to them change this
 * object.
 */
package com.seldevel.ecx.api.application.search;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class ApplicationResourceSearchParams.java. represents the search params
 * for application resources
 */

public class ApplicationResourceSearchParams {

	/**
	 * Not set by either constructor or by fromSearchApiParams, so it stays null until
	 * setResourceType names the type currently being searched.
	 */
	private String resourceType;

	private Set<String> resourceTypes;
	
	private Set<String> applicationTypes;

	private String resourceSubType;

	private String providerId;

	private Map<String, String> otherParams;

	/**
	 * Leaves applicationTypes null, unlike the five-argument constructor.
	 */
	public ApplicationResourceSearchParams(Set<String> resourceTypes,
										   String resourceSubType, String providerId,
										   Map<String, String> otherParams) {
		super();
		this.resourceTypes = resourceTypes;
		this.resourceSubType = resourceSubType;
		this.providerId = providerId;
		this.otherParams = otherParams;
	}

	public ApplicationResourceSearchParams(Set<String> resourceTypes,
										   String resourceSubType, String providerId,Set<String> applicationTypes,
										   Map<String, String> otherParams) {
		super();
		this.resourceTypes = resourceTypes;
		this.resourceSubType = resourceSubType;
		this.providerId = providerId;
		this.otherParams = otherParams;
		this.applicationTypes = applicationTypes;
	}

	public static ApplicationResourceSearchParams fromSearchApiParams(
			Map<String, Object> queryBody) {
		String resourceType = null;
		String resourceSubType = null;
		String providerId = null;
		Map<String, String> otherParams = new HashMap<String, String>();
		Set<String> resourceTypes = new HashSet<String>();
		Set<String> applicationTypes = new HashSet<String>();

		// Each value is cast without checks, so a non-string value under a plain key, or a
		// non-list under resourceTypes or applicationTypes, raises ClassCastException.
		for (Map.Entry<String, Object> entry : queryBody.entrySet()) {
			if (entry.getKey().equals("resourceType")) {
				resourceType = (String) entry.getValue();
				// Both resourceType and resourceTypes feed one set, so duplicates merge:
				// resourceType folder with resourceTypes [folder, database] gives {folder,
				// database}.
				resourceTypes.add(resourceType);
			} else if (entry.getKey().equals("resourceSubType")) {
				resourceSubType = (String) entry.getValue();
			} else if (entry.getKey().equals("providerID")) {
				providerId = (String) entry.getValue();
			} else if (entry.getKey().equals("resourceTypes")) {
				List<String> types = (List<String>) entry.getValue();
				for (String type : types) {
					resourceTypes.add(type);
				}
			} else if (entry.getKey().equals("applicationTypes")) {
				List<String> types = (List<String>) entry.getValue();
				for (String type : types) {
					applicationTypes.add(type);
				}
			} else {
				// Key matching is exact and case-sensitive, so providerId with a lowercase d ends
				// up here rather than in the providerId field.
				otherParams.put(entry.getKey(), (String) entry.getValue());
			}
		}
		return new ApplicationResourceSearchParams(resourceTypes,
				resourceSubType, providerId, applicationTypes, otherParams);
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public Set<String> getResourceTypes() {
		return resourceTypes;
	}

	public void setResourceTypes(Set<String> resourceTypes) {
		this.resourceTypes = resourceTypes;
	}

	/**
	 * Adds to the set in place; a null set from a constructor or setter raises
	 * NullPointerException.
	 */
	public void addResourceType(String resourceType) {
		this.resourceTypes.add(resourceType);
	}

	public String getResourceSubType() {
		return resourceSubType;
	}

	public void setResourceSubType(String resourceSubType) {
		this.resourceSubType = resourceSubType;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public Map<String, String> getOtherParams() {
		return otherParams;
	}

	public void setOtherParams(Map<String, String> otherParams) {
		this.otherParams = otherParams;
	}

	public Set<String> getApplicationTypes() {
		return applicationTypes;
	}

	public void setApplicationTypes(Set<String> applicationTypes) {
		this.applicationTypes = applicationTypes;
	}
}
