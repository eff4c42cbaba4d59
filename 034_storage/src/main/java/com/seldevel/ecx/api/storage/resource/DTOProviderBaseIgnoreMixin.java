/*
 * Jackson annotations for the base provider getters. Each getter marked @JsonIgnore is left out of
 * serialized output, and getPrimaryKey is written under the name "id". Nothing here implements the
 * interface; the recovery point resources name it in @ECMixIn next to the types whose getters it
 * annotates.
 */
package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public interface DTOProviderBaseIgnoreMixin {

	@JsonIgnore
	public Long getSessionId();

	@JsonIgnore
	public String getObjectType();

	@JsonIgnore
	public String getJobId();

	@JsonIgnore
	public String getHost();

	@JsonIgnore
	public String getParentPrimaryKey();

	@JsonIgnore
	public String getProviderNodeId();

	@JsonIgnore
	public String getProviderUniqueId();

	@JsonIgnore
	public Long getId();

	@JsonIgnore
	public String getUUID();

	@JsonIgnore
	public String getComment();

	@JsonIgnore
	public Long getCreatorId();

	@JsonIgnore
	public Date getCreationTime();

	@JsonIgnore
	public Long getFlags();

	@JsonIgnore
	public boolean isAutoAddedEntity();

	@JsonIgnore
	public boolean isLogicalDelete();

	@JsonProperty("id")
	public String getPrimaryKey();

}
