package com.seldevel.ecx.api.ibmsvc.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/**
 * One copy of a version as the API shows it: its id, the server id, and the copy time and name
 * taken from its protection info where it has one.
 */
@JsonInclude(Include.NON_NULL)
public class VersionCopyResource extends BaseResourceSupport {
	private String id;
	private String name;
	private String ibmSvcId;
	private Long copyTime;
	private boolean primary;
	private List<Object> mappings;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIbmSvcId() {
		return ibmSvcId;
	}

	public void setIbmSvcId(String ibmSvcId) {
		this.ibmSvcId = ibmSvcId;
	}

	public Long getCopyTime() {
		return copyTime;
	}

	public void setCopyTime(Long copyTime) {
		this.copyTime = copyTime;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public List<Object> getMappings() {
		return mappings;
	}

	public void setMappings(List<Object> mappings) {
		this.mappings = mappings;
	}
}
