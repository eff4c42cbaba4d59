/*
 * Request body for a new protection group. name and pod are read from incoming JSON but never
 * written out, so the serialized body carries only source and whichever member and target lists
 * are non-null.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

/**
 * Creates a protection group with one kind of member. name and pod are sent only in the path; the
 * provider puts the pod into the group's name.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureProtectionGroupCreateParam {
	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private String name;
	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private String pod;
	private String source;
	/**
	 * Null lists are dropped but empty ones are not: with vollist ["v1"] and the other lists null
	 * the body is {"vollist":["v1"]}, while an empty hostlist would add "hostlist":[].
	 */
	private List<String> hgrouplist;
	private List<String> hostlist;
	private List<String> vollist;
	/**
	 * Names of the arrays the group replicates to; null leaves the key out of the body.
	 */
	private List<String> targetlist;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPod() {
		return pod;
	}

	public void setPod(String pod) {
		this.pod = pod;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public List<String> getHgrouplist() {
		return hgrouplist;
	}

	public void setHgrouplist(List<String> hgrouplist) {
		this.hgrouplist = hgrouplist;
	}

	public List<String> getHostlist() {
		return hostlist;
	}

	public void setHostlist(List<String> hostlist) {
		this.hostlist = hostlist;
	}

	public List<String> getVollist() {
		return vollist;
	}

	public void setVollist(List<String> vollist) {
		this.vollist = vollist;
	}

	public List<String> getTargetlist() {
		return targetlist;
	}

	public void setTargetlist(List<String> targetlist) {
		this.targetlist = targetlist;
	}

}
