/*
 * Holds one vsnap network interface decoded from JSON, with its id renamed from the JSON id key,
 * hw_addr, two address lists, and two service lists. It extends DTOProviderBase and ignores
 * unknown JSON keys.
 */
package com.seldevel.ecx.serviceprovider.vsnap.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

/**
 * POJO class representation of vSnap Network interface.
 *
 */

@JsonIgnoreProperties(ignoreUnknown=true)
public class VsnapNetInterface extends DTOProviderBase {
    
	@JsonProperty(value="id")
	private String netInterfaceId;
	private String name;
	private String hw_addr;
	/**
	 * All list fields are stored and returned by reference, and stay null when their key is absent
	 * from the JSON.
	 */
	private List<String> ip4_addrs;
	private List<String> ip6_addrs;
	private List<String> services;
	/**
	 * service_types binds like services through its own getter and setter pair; nothing here keeps
	 * the two lists the same length or order.
	 */
	private List<String> service_types;
	
	public String getNetInterfaceId() {
		return netInterfaceId;
	}

	@Override
    public String getName() {
        return name;
    }

	public String getHw_addr() {
		return hw_addr;
	}

	public List<String> getIp4_addrs() {
		return ip4_addrs;
	}

	public List<String> getIp6_addrs() {
		return ip6_addrs;
	}
	
	public List<String> getServices() {
		return services;
	}	

	public void setNetInterfaceId(String netInterfaceId) {
		this.netInterfaceId = netInterfaceId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHw_addr(String hw_addr) {
		this.hw_addr = hw_addr;
	}

	public void setIp4_addrs(List<String> ip4_addrs) {
		this.ip4_addrs = ip4_addrs;
	}

	public void setIp6_addrs(List<String> ip6_addrs) {
		this.ip6_addrs = ip6_addrs;
	}

	public void setServices(List<String> services) {
		this.services = services;
	}

	public List<String> getService_types() {
		return service_types;
	}

	public void setService_types(List<String> service_types) {
		this.service_types = service_types;
	}

}
