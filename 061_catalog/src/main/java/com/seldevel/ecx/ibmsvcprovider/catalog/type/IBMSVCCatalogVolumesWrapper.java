/*
 * Jackson target for a volume listing whose "children" array holds IBMSVCVolume entries with their
 * catalog keys; any other field is dropped while reading.
 */
package com.seldevel.ecx.ibmsvcprovider.catalog.type;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IBMSVCCatalogVolumesWrapper {
	private List<IBMSVCCatalogObjectWrapper<IBMSVCVolume>> children;

	public List<IBMSVCCatalogObjectWrapper<IBMSVCVolume>> getChildren() {
		return children;
	}

	public void setChildren(List<IBMSVCCatalogObjectWrapper<IBMSVCVolume>> children) {
		this.children = children;
	}
}
