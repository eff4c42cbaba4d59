/*
 * Describes one database entry from a JSON reply as three text values, and can print them to
 * standard output for inspection.
 */
package com.seldevel.ecx.application.saphana.impl.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keys with no matching field are skipped instead of failing deserialization, and a missing key
 * leaves its field null.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class DatabaseDTO {
	@JsonProperty
	private String DATABASE_NAME;
	@JsonProperty
	private String DESCRIPTION;
	@JsonProperty
	private String ACTIVE_STATUS;
	public String getDATABASE_NAME() {
		return DATABASE_NAME;
	}
	public void setDATABASE_NAME(String dATABASE_NAME) {
		DATABASE_NAME = dATABASE_NAME;
	}
	public String getDESCRIPTION() {
		return DESCRIPTION;
	}
	public void setDESCRIPTION(String dESCRIPTION) {
		DESCRIPTION = dESCRIPTION;
	}
	public String getACTIVE_STATUS() {
		return ACTIVE_STATUS;
	}
	public void setACTIVE_STATUS(String aCTIVE_STATUS) {
		ACTIVE_STATUS = aCTIVE_STATUS;
	}
	
	/**
	 * A null field prints as the text "null", for example "DB1 -----null-----YES".
	 */
	public void printme() {
		System.out.println(DATABASE_NAME+" -----"+DESCRIPTION+"-----"+ACTIVE_STATUS);
	}
}
