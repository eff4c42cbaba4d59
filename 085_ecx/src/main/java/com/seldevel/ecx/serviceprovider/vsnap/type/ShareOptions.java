/*
 * Holds share access settings, a read-only flag plus host, user and group lists, each field bound
 * by @JsonProperty to the JSON key of the same name.
 */
package com.seldevel.ecx.serviceprovider.vsnap.type;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ShareOptions {
	/**
	 * A missing read_only leaves this null, not false.
	 */
	@JsonProperty("read_only")
	Boolean read_only;
	/**
	 * Setters keep the caller's list reference and getters return it, so later changes to that
	 * list show through this object.
	 */
	@JsonProperty("allowed_hosts")
	List<String> allowed_hosts;
	@JsonProperty("allowed_users")
	List<String> allowed_users;
	@JsonProperty("allowed_groups")
	List<String> allowed_groups;
	
	public Boolean getRead_only() {
		return read_only;
	}

	public List<String> getAllowed_hosts() {
		return allowed_hosts;
	}

	public void setRead_only(Boolean read_only) {
		this.read_only = read_only;
	}

	public void setAllowed_hosts(List<String> allowed_hosts) {
		this.allowed_hosts = allowed_hosts;
	}

	public List<String> getAllowed_users() {
		return allowed_users;
	}

	public void setAllowed_users(List<String> allowed_users) {
		this.allowed_users = allowed_users;
	}

	public List<String> getAllowed_groups() {
		return allowed_groups;
	}

	public void setAllowed_groups(List<String> allowed_groups) {
		this.allowed_groups = allowed_groups;
	}
}
