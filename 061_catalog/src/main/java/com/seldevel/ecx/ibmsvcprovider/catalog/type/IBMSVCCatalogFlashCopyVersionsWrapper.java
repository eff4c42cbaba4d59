/*
 * Jackson target for a versions response: here the "contents" array, not "children", carries the
 * flash-copy entries, each with its catalog keys and the unwrapped flash copy.
 */
package com.seldevel.ecx.ibmsvcprovider.catalog.type;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IBMSVCCatalogFlashCopyVersionsWrapper {
	private List<IBMSVCCatalogObjectWrapper<IBMSVCFlashCopy>> contents;

	public List<IBMSVCCatalogObjectWrapper<IBMSVCFlashCopy>> getContents() {
		return contents;
	}

	public void setContents(List<IBMSVCCatalogObjectWrapper<IBMSVCFlashCopy>> contents) {
		this.contents = contents;
	}
}
