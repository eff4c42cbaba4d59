/*
 * Jackson-bindable wrapper around a list of SlaSubPolicy entries under subpolicy; unrecognised
 * JSON properties are ignored during deserialisation.
 */
package com.seldevel.ecx.service.jobcatalogbridge.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SlaPolicyInfo {
	
	/**
	 * Stays null, not empty, when the JSON has no subpolicy.
	 */
	private List<SlaSubPolicy> subpolicy;

	/**
	 * @return the subpolicy
	 */
	public List<SlaSubPolicy> getSubpolicy() {
		return subpolicy;
	}

	/**
	 * @param subpolicy the subpolicy to set
	 */
	public void setSubpolicy(List<SlaSubPolicy> subpolicy) {
		this.subpolicy = subpolicy;
	}

}
