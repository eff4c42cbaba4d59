/*
 * Request body for changing a host group's membership, with host names to add, host names to
 * remove, or a full host list. Under NON_NULL only the lists that were set are serialized, and the
 * class does not stop several of them being sent together.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureHostGroupModifyParam {
	List<String> addhostlist;
	List<String> remhostlist;
	List<String> hostlist;
	
	public List<String> getAddhostlist() {
		return addhostlist;
	}
	public void setAddhostlist(List<String> addhostlist) {
		this.addhostlist = addhostlist;
	}
	public List<String> getRemhostlist() {
		return remhostlist;
	}
	public void setRemhostlist(List<String> remhostlist) {
		this.remhostlist = remhostlist;
	}
	public List<String> getHostlist() {
		return hostlist;
	}
	public void setHostlist(List<String> hostlist) {
		this.hostlist = hostlist;
	}

}
