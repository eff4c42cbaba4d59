/*
 * Jackson mix-in declarations: a class that takes this mix-in and has a matching getter leaves
 * each getter marked @JsonIgnore out of its JSON. ProgressSummariesResource and
 * ResourceSummaryResource name this interface in their ECMixIn annotation alongside
 * ResourceSummaryDTO.
 */
package com.seldevel.ecx.api.progress.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * Mixin for inheriting classes that extend DTOProviderBase
 */
public interface DTOProviderBaseIgnoreMixin {

	@JsonIgnore
	public abstract Long getSessionId();

	@JsonIgnore
	public abstract String getObjectType();

	@JsonIgnore
	public abstract String getJobId();

	@JsonIgnore
	public abstract String getHost();

	@JsonIgnore
	public abstract String getParentPrimaryKey();

	@JsonIgnore
	public abstract String getProviderNodeId();

	@JsonIgnore
	public abstract String getProviderUniqueId();

	@JsonIgnore
	public abstract Long getId();

	/**
	 * This is the only getter kept. The string primary key is written under the JSON name "id",
	 * while the numeric getId above is hidden, so clients see the string key as id.
	 */
	@JsonProperty("id")
	public abstract String getPrimaryKey();

	@JsonIgnore
	public abstract String getUUID();

	@JsonIgnore
	public abstract String getComment();

	@JsonIgnore
	public abstract Long getCreatorId();

	@JsonIgnore
	public abstract Date getCreationTime();

	@JsonIgnore
	public abstract Long getFlags();

	@JsonIgnore
	public abstract boolean isAutoAddedEntity();

	@JsonIgnore
	public abstract boolean isLogicalDelete();

}
