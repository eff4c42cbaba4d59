/*
 * Jackson target for a catalog response whose "children" array holds flash-copy entries. Each
 * child keeps its catalog pk and parentPk beside the flash copy, and unknown fields are ignored.
 */
package com.seldevel.ecx.ibmsvcprovider.catalog.type;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IBMSVCCatalogFlashCopiesWrapper {
	private List<IBMSVCCatalogObjectWrapper<IBMSVCFlashCopy>> children;

	public List<IBMSVCCatalogObjectWrapper<IBMSVCFlashCopy>> getChildren() {
		return children;
	}

	public void setChildren(List<IBMSVCCatalogObjectWrapper<IBMSVCFlashCopy>> children) {
		this.children = children;
	}
}
