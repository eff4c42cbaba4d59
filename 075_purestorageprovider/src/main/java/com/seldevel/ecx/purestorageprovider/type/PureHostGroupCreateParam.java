package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

/**
 * Creates a host group with the given member hosts. name is sent only in the path.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureHostGroupCreateParam {
	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private String name;
	private List<String> hostlist;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getHostlist() {
		return hostlist;
	}

	public void setHostlist(List<String> hostlist) {
		this.hostlist = hostlist;
	}

}
