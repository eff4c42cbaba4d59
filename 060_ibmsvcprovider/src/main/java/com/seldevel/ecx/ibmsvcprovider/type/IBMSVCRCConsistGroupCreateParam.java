/*
 * Holds two Strings, name and clusterIdOrName; nothing here marks whether the second is an id or a
 * name, so the reader must work that out.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCRCConsistGroupCreateParam {

	private String name;
	private String clusterIdOrName;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getClusterIdOrName() {
		return clusterIdOrName;
	}
	public void setClusterIdOrName(String clusterIdOrName) {
		this.clusterIdOrName = clusterIdOrName;
	}
	
}
