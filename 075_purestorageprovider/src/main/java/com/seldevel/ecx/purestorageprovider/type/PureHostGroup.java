/*
 * Carries the member host names of one host group as read from the array; a null list is left out
 * of the JSON written from it, but an empty list is kept as [].
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

/**
 * A host group and the names of its member hosts.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureHostGroup extends DTOProviderBase {
	private List<String> hosts;

	public List<String> getHosts() {
		return hosts;
	}

	public void setHosts(List<String> hosts) {
		this.hosts = hosts;
	}

}
