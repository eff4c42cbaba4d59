/*
 * Holds one application instance's id, its application type and the protected database count
 * reported for it; all three are fixed at construction and read only through getters.
 */
package com.seldevel.ecx.api.resourceutilization.resource.application;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class ApplicationInstanceUtilizationResource extends BaseResourceSupport {
	private String id;
	private String type;
	private int protectedDatabases;
	
	public ApplicationInstanceUtilizationResource(String id, String type, int protectedDatabases) {
		this.id=id;
		this.type=type;
		this.protectedDatabases=protectedDatabases;		
	}
	
	public String getId() {
		return id;
	}
	public String getType() {
		return type;
	}	
	public int getProtectedDatabases() {
		return protectedDatabases;
	}
		
}
