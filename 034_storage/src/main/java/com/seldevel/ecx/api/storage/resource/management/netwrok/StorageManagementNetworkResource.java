/*
 * Carries one network of a managed storage server in an API response. Id, name and hardware
 * address are plain text, and the address, service and current-request entries stay raw JsonNode
 * subtrees, so their shape reaches the response as it came in.
 * StorageManagementNetworkResourceAssembler fills every field through the setters and then
 * attaches links through the setLinks method inherited from BaseResourceSupport.
 */
package com.seldevel.ecx.api.storage.resource.management.netwrok;

import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;

@ECDefaultVisibility
public class StorageManagementNetworkResource extends BaseResourceSupport {
	private String id;
	private String name;
	private String hw_addr;
	/**
	 * Holds whatever JSON the source had under this key, whether array, object or scalar; null
	 * when the key was absent.
	 */
	private JsonNode ip4_addrs;
	private JsonNode ip6_addrs;
	private JsonNode services;
	private JsonNode service_types;
	/**
	 * The source node is passed through by reference, so a later change to that node shows in this
	 * resource.
	 */
	private JsonNode  current_request;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getHw_addr() {
		return hw_addr;
	}

	public JsonNode getIp4_addrs() {
		return ip4_addrs;
	}

	public JsonNode getIp6_addrs() {
		return ip6_addrs;
	}

	public JsonNode getServices() {
		return services;
	}

	public JsonNode getService_types() {
		return service_types;
	}

	public JsonNode getCurrent_request() {
		return current_request;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHw_addr(String hw_addr) {
		this.hw_addr = hw_addr;
	}

	public void setIp4_addrs(JsonNode ip4_addrs) {
		this.ip4_addrs = ip4_addrs;
	}

	public void setIp6_addrs(JsonNode ip6_addrs) {
		this.ip6_addrs = ip6_addrs;
	}

	public void setServices(JsonNode services) {
		this.services = services;
	}

	public void setService_types(JsonNode service_types) {
		this.service_types = service_types;
	}

	public void setCurrent_request(JsonNode current_request) {
		this.current_request = current_request;

	}

	
	
}
