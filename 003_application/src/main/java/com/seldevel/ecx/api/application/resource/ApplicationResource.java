package com.seldevel.ecx.api.application.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * One application type as the API lists it: its display name, type and RBAC path, with its links.
 */
public class ApplicationResource extends BaseResourceSupport {

	private String name;
	private String type;
	private String rbacPath;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}
}
