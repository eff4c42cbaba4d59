package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A volume or, through PureSnapshot, a snapshot as the array reports it. usage and sourceVolId are
 * filled in by the provider, not read from the array's JSON.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureVolume extends DTOProviderBase {
	private String serial;
	private Long size;
	private String created;
	private String source;
	private PureUsage usage;
	@JsonIgnore
	private String sourceVolId;

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public PureUsage getUsage() {
		return usage;
	}

	public void setUsage(PureUsage usage) {
		this.usage = usage;
	}

	public String getSourceVolId() {
		return sourceVolId;
	}

	public void setSourceVolId(String sourceVolId) {
		this.sourceVolId = sourceVolId;
	}

}
