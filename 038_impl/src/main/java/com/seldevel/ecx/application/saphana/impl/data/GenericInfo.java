/*
 * Holds one name, value and status row from a JSON reply.
 */
package com.seldevel.ecx.application.saphana.impl.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class GenericInfo {
	
	@JsonProperty
	private String NAME;
	
	/**
	 * Typed as Object, so Jackson keeps whatever JSON value arrives: a string, number, boolean,
	 * map, list or null.
	 */
	@JsonProperty
	private Object VALUE;
	
	@JsonProperty
	private String STATUS;

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		NAME = nAME;
	}

	public Object getVALUE() {
		return VALUE;
	}

	public void setVALUE(Object vALUE) {
		VALUE = vALUE;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}
	
	public void printme() {
		System.out.println(NAME+" -----"+VALUE+"-----"+STATUS);
	}
	
}
