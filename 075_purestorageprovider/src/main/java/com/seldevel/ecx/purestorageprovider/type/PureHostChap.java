/*
 * Carries CHAP credentials for one host: a user and password for the host side and for the target
 * side, plus the host name. There is no class-level NON_NULL here, so under default mapper
 * settings unset credentials are written as JSON nulls.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class PureHostChap {
	/**
	 * JsonIgnore keeps name out of the JSON both when reading and when writing, so it identifies
	 * the host only in code.
	 */
	@JsonIgnore
	private String name;
	private String host_user;
	private String host_password;
	private String target_user;
	private String target_password;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHost_user() {
		return host_user;
	}
	public void setHost_user(String host_user) {
		this.host_user = host_user;
	}
	public String getHost_password() {
		return host_password;
	}
	public void setHost_password(String host_password) {
		this.host_password = host_password;
	}
	public String getTarget_user() {
		return target_user;
	}
	public void setTarget_user(String target_user) {
		this.target_user = target_user;
	}
	public String getTarget_password() {
		return target_password;
	}
	public void setTarget_password(String target_password) {
		this.target_password = target_password;
	}
	
	
}
