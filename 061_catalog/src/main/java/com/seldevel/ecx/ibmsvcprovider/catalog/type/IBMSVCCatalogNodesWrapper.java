/*
 * Jackson target for a node listing: the "children" array maps to IBMSVCSystemInfo entries wrapped
 * with their catalog keys, and every other response field is ignored.
 */
package com.seldevel.ecx.ibmsvcprovider.catalog.type;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IBMSVCCatalogNodesWrapper {
	private List<IBMSVCCatalogObjectWrapper<IBMSVCSystemInfo>> children;

	public List<IBMSVCCatalogObjectWrapper<IBMSVCSystemInfo>> getChildren() {
		return children;
	}

	public void setChildren(List<IBMSVCCatalogObjectWrapper<IBMSVCSystemInfo>> children) {
		this.children = children;
	}
}
