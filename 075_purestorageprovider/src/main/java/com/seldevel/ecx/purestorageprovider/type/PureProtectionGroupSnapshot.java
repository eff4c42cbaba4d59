package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A protection group snapshot. sourceGroupId, the key of the group it was taken from, is filled in
 * by the provider.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureProtectionGroupSnapshot extends DTOProviderBase {
	private String source;
	private String created;
	@JsonIgnore
	private String sourceGroupId;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getSourceGroupId() {
		return sourceGroupId;
	}

	public void setSourceGroupId(String sourceGroupId) {
		this.sourceGroupId = sourceGroupId;
	}

}
