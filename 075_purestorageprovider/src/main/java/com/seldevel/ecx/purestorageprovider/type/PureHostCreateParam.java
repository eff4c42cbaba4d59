/*
 * Request body for creating a host: a name with optional iqn and wwn initiator lists. NON_NULL
 * leaves out any list that was never set, so a body built with only iqnlist carries no wwnlist
 * key.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureHostCreateParam {
	private String name;
	private List<String> iqnlist;
	private List<String> wwnlist;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<String> getIqnlist() {
		return iqnlist;
	}
	public void setIqnlist(List<String> iqnlist) {
		this.iqnlist = iqnlist;
	}
	public List<String> getWwnlist() {
		return wwnlist;
	}
	public void setWwnlist(List<String> wwnlist) {
		this.wwnlist = wwnlist;
	}

}
