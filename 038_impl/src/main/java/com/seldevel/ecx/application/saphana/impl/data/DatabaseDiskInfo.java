/*
 * Describes one disk entry from a JSON reply as seven text values. Each field takes the JSON key
 * of exactly the same name, since @JsonProperty with no value uses the field name. Missing keys
 * leave fields null, and extra keys are dropped.
 */
package com.seldevel.ecx.application.saphana.impl.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class DatabaseDiskInfo {
	@JsonProperty
	private String DISK_ID;
	@JsonProperty
	private String DEVICE_ID;
	@JsonProperty
	private String HOST;
	@JsonProperty
	private String PATH;
	@JsonProperty
	private String SUBPATH;
	@JsonProperty
	private String FILESYSTEM_TYPE;
	@JsonProperty
	private String USAGE_TYPE;
	public String getDISK_ID() {
		return DISK_ID;
	}
	public void setDISK_ID(String dISK_ID) {
		DISK_ID = dISK_ID;
	}
	public String getDEVICE_ID() {
		return DEVICE_ID;
	}
	public void setDEVICE_ID(String dEVICE_ID) {
		DEVICE_ID = dEVICE_ID;
	}
	public String getHOST() {
		return HOST;
	}
	public void setHOST(String hOST) {
		HOST = hOST;
	}
	public String getPATH() {
		return PATH;
	}
	public void setPATH(String pATH) {
		PATH = pATH;
	}
	public String getSUBPATH() {
		return SUBPATH;
	}
	public void setSUBPATH(String sUBPATH) {
		SUBPATH = sUBPATH;
	}
	public String getFILESYSTEM_TYPE() {
		return FILESYSTEM_TYPE;
	}
	public void setFILESYSTEM_TYPE(String fILESYSTEM_TYPE) {
		FILESYSTEM_TYPE = fILESYSTEM_TYPE;
	}
	public String getUSAGE_TYPE() {
		return USAGE_TYPE;
	}
	public void setUSAGE_TYPE(String uSAGE_TYPE) {
		USAGE_TYPE = uSAGE_TYPE;
	}
	
	/**
	 * Prints the seven fields in declaration order, separated by "::: ", so an entry with only
	 * DISK_ID "1" set prints "1::: null::: null::: null::: null::: null::: null".
	 */
	public void printme() {
		System.out.println(DISK_ID+"::: "+DEVICE_ID+"::: "+HOST+"::: "+PATH+"::: "+SUBPATH+"::: "+FILESYSTEM_TYPE+"::: "+USAGE_TYPE);
	}
	
}
