package com.seldevel.ecx.catalog.catalogprovider.vmfiles.resource;

import com.syncsort.dp.xsb.persistence.dto.DTOBase;

/**
 * Placeholder DTO, only passed to the filter processing to satisfy FilterCriteria requirements.
 */
public class FileTemp extends DTOBase {

	/**
	 * Ignores the type; this DTO carries no state of its own.
	 */
	public void setType(String dummyString) {
	}
}
