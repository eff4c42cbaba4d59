package com.seldevel.ecx.serviceprovider.vsnap.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The vSnap tunnel user (GET /api/tunneluser): its name and password, used to create the SSH
 * identity user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VsnapSshUser {
	String name;
	String pwd;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
