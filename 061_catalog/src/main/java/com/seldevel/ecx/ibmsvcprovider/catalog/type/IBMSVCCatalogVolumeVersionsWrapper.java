/*
 * Jackson target for a volume-versions response, where the entries sit in "contents". Each wraps
 * an IBMSVCVolume together with its catalog pk and parentPk; unknown fields are ignored.
 */
package com.seldevel.ecx.ibmsvcprovider.catalog.type;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IBMSVCCatalogVolumeVersionsWrapper {
	private List<IBMSVCCatalogObjectWrapper<IBMSVCVolume>> contents;

	public List<IBMSVCCatalogObjectWrapper<IBMSVCVolume>> getContents() {
		return contents;
	}

	public void setContents(List<IBMSVCCatalogObjectWrapper<IBMSVCVolume>> contents) {
		this.contents = contents;
	}
}
