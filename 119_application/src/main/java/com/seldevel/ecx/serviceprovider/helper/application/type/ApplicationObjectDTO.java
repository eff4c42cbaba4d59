/*
 * An abstract persistence DTO for application objects that adds an application type, the owning
 * instance key and a list of alternate paths to DTOProviderBase.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.Collections;
import java.util.List;

public abstract class ApplicationObjectDTO extends DTOProviderBase {

	private String applicationType;
	private String instancePk;
	private List<String> alternatePaths;



	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(final String type) {
		this.applicationType = type;
	}

	public String getInstancePk() {
		return instancePk;
	}

	public void setInstancePk(final String instancePk) {
		this.instancePk = instancePk;
	}

	/**
	 * Returns an immutable empty list instead of null when no paths were set, so callers can
	 * iterate without a null check but cannot add to the result in that case.
	 */
	public List<String> getAlternatePaths() {
		if (alternatePaths == null) {
			return Collections.emptyList();
		}
		return alternatePaths;
	}

	/**
	 * Stores the given list as is, null included; a null makes the getter fall back to the empty
	 * list.
	 */
	public void setAlternatePaths(final List<String> alternatePaths) {
		this.alternatePaths = alternatePaths;
	}
	
}
