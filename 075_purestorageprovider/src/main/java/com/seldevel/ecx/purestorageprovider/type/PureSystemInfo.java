/*
 * Carries one array's identity and usage as a DTOProviderBase record. Two of the setters also fill
 * inherited fields, so the record's key and name follow the array's id and array_name.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Array attributes returned by Pure: id, array_name, version and revision,
 * plus the array's usage.
 */
public class PureSystemInfo extends DTOProviderBase {
	
	@JsonProperty(value = "id")
	private String systemId;
	
	private String array_name;
	private String version;
	private String revision;
	private PureSystemUsage systemUsage;
	public String getSystemId() {
		return systemId;
	}
	public void setSystemId(String systemId) {
		this.systemId = systemId;
		// Sets the inherited primary key from the same id, so the two never differ after this
		// call.
		this.setPrimaryKey(systemId);
	}
	public String getArray_name() {
		return array_name;
	}
	public void setArray_name(String array_name) {
		this.array_name = array_name;
		// Copies array_name into the inherited name, so both read the same value after this call.
		this.setName(array_name);
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getRevision() {
		return revision;
	}
	public void setRevision(String revision) {
		this.revision = revision;
	}
	public PureSystemUsage getSystemUsage() {
		return systemUsage;
	}
	public void setSystemUsage(PureSystemUsage systemUsage) {
		this.systemUsage = systemUsage;
	}
	

}
