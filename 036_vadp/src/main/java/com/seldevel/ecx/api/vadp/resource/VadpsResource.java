/*
 * Holds the response for a list of Vadps. The same resources can appear in the state-specific
 * lists (enabled, suspended, available) and again in the combined vadps set. Fields that are null
 * are left out of the JSON.
 */
package com.seldevel.ecx.api.vadp.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class VadpsResource extends BaseResourceSupport {
	/**
	 * Because vadps is a HashSet, entries that are equal collapse into one, and the JSON order
	 * does not follow the order in which they were added.
	 */
	private Set<VadpResource> vadps = new HashSet<VadpResource>();
	private List<VadpResource> enabled = new ArrayList<VadpResource>();
	private List<VadpResource> suspended = new ArrayList<VadpResource>();
	private List<VadpResource> available = new ArrayList<VadpResource>();

	/**
	 * The getters return the live lists, so callers that change them change this resource.
	 */
	public List<VadpResource> getEnabled() {
		return enabled;
	}

	public void addEnabled(VadpResource resource) {
		this.enabled.add(resource);
	}

	public List<VadpResource> getAvailable() {
		return available;
	}

	/**
	 * This replaces the whole list, while the add methods append to the list already held.
	 */
	public void setAvailable(List<VadpResource> available) {
		this.available = available;
	}

	public Set<VadpResource> getVadps() {
		return vadps;
	}

	public void addAllVadps(List<VadpResource> resources) {
		this.vadps.addAll(resources);
	}

	public List<VadpResource> getSuspended() {
		return suspended;
	}

	public void addSuspended(VadpResource resource) {
		this.suspended.add(resource);
	}
}
