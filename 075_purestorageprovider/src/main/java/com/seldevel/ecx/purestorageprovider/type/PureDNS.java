/*
 * Holds the array's DNS domain and its list of name server entries as a plain bean; any field left
 * null is dropped when the object is written back out as JSON.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

/**
 * The array's DNS settings.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureDNS {
	private String domain;
	private List<String> nameservers;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public List<String> getNameservers() {
		return nameservers;
	}

	public void setNameservers(List<String> nameservers) {
		this.nameservers = nameservers;
	}

}
