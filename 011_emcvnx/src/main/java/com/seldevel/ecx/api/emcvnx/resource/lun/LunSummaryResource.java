/*
 * Plain data holder on BaseResourceSupport: each getter returns what its setter last stored,
 * unchecked, so id, name and rbacPath stay null until set, and nothing here builds or validates
 * the RBAC path.
 */
package com.seldevel.ecx.api.emcvnx.resource.lun;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A LUN in short: id, name and RBAC path.
 */
public class LunSummaryResource extends BaseResourceSupport {

	private String id;
	private String name;
	private String rbacPath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

}
