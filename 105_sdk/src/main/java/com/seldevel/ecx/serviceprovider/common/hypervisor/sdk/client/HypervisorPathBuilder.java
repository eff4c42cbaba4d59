/*
 * Builds request paths that start with "hypervisor" and the id given at construction, then append
 * fixed segments through chained calls. Each method adds to the path built so far, so the order of
 * calls is the order of segments, and the caller finishes with toString().
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.client;

import com.seldevel.ecx.serviceprovider.common.sdk.PathBuilder;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.stream.Collectors;

public class HypervisorPathBuilder extends PathBuilder<HypervisorPathBuilder> {
	public HypervisorPathBuilder(String providerId) {
		segment("hypervisor").segment(providerId);
	}
	
	public HypervisorPathBuilder vm() {
		return segment("vm");
	}

	public HypervisorPathBuilder vmQuery() {
		return segment("vm")
				.segment("query");
	}
	
	/**
	 * Declared as Object, so no further builder calls can be chained after it; callers take
	 * toString().
	 */
	public Object vm(String vmId) {
		return segment("vm").segment(vmId);
	}
	
	/**
	 * isCloud picks "zone" over "datacenter"; the clients here always pass true.
	 */
	public HypervisorPathBuilder datacenter(boolean isCloud) {
		if (isCloud) {
			return segment("zone");
		} else {
			return segment("datacenter");
		}
	}
	
	public HypervisorPathBuilder datacenter(String dcId, boolean isCloud) {
		if (isCloud) {
			return segment("zone").segment(dcId);
		} else {
			return segment("datacenter").segment(dcId);
		}
	}
	
	public HypervisorPathBuilder network() {
		return segment("network");
	}
	
	public Object network(String networkId) {
		return segment("network").segment(networkId);
	}
	
	public HypervisorPathBuilder tag() {
		return segment("tag");
	}
	
	public HypervisorPathBuilder tagCondensed() {
		return segment("tag-condensed");
	}
	
	/**
	 * Adds tag and then the given id, e.g. tag("v1") adds the segments tag, v1.
	 */
	public HypervisorPathBuilder tag(String vmId) {
		return segment("tag")
				.segment(vmId);
	}
	
	public Object tag(String vmId, String tagId) {
		return segment("tag")
				.segment(vmId)
				.segment(tagId);
	}
	
	public HypervisorPathBuilder tagCategory() {
		return segment("tag-category");
	}
	
	public HypervisorPathBuilder tagCategory(String vmId) {
		return segment("tag-category")
				.segment(vmId);
	}
	
	public HypervisorPathBuilder snapshot(String vmId) {
		return segment("vm")
				.segment(vmId)
				.segment("snapshot");
	}
	
	public HypervisorPathBuilder snapshot(List<String> snapIds) {
		try {
			// Joins ids with commas: [s1, s2] becomes "s1,s2", and an empty list gives an empty
			// value.
			String snapIdsString = snapIds.stream().collect(Collectors.joining(","));
			return (HypervisorPathBuilder) segment("vm")
				.segment("snapshot")
				.query("snapshotIds", snapIdsString);
		} catch (UnsupportedEncodingException e) {
			return segment("vm").segment("snapshot");
		}
	}
	
	public HypervisorPathBuilder deviceNames(String vmId) {
		return segment("vm").segment(vmId).segment("devicenames");
	}
}
