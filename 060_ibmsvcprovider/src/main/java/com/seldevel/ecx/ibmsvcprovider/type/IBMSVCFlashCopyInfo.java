/*
 * Record holding a flash copy id on top of the imported DTO base class.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

public class IBMSVCFlashCopyInfo extends DTOProviderBase {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
