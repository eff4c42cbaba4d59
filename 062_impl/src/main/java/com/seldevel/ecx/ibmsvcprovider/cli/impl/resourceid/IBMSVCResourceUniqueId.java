/*
 * Base for parsed resource identifiers, holding the cluster id that each subclass constructor
 * passes in.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid;

public abstract class IBMSVCResourceUniqueId {
	private String	clusterId;
	
	public String getClusterId() {
		return this.clusterId;
	}
	
	protected IBMSVCResourceUniqueId(String clusterId) {
		this.clusterId = clusterId;
	}
}
