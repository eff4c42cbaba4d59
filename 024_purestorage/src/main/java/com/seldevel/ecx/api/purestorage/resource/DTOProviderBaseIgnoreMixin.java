/*
 * Jackson mix-in that hides the bookkeeping getters of provider DTOs from JSON output.
 */
package com.seldevel.ecx.api.purestorage.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public interface DTOProviderBaseIgnoreMixin {

	@JsonIgnore
	Long getSessionId();

	@JsonIgnore
	String getObjectType();

	@JsonIgnore
	String getJobId();

	@JsonIgnore
	String getHost();

	@JsonIgnore
	String getParentPrimaryKey();

	@JsonIgnore
	String getProviderNodeId();

	@JsonIgnore
	String getProviderUniqueId();

	@JsonIgnore
	Long getId();

	@JsonIgnore
	String getUUID();

	@JsonIgnore
	String getComment();

	@JsonIgnore
	Long getCreatorId();

	@JsonIgnore
	Date getCreationTime();

	@JsonIgnore
	Long getFlags();

	@JsonIgnore
	boolean isAutoAddedEntity();

	@JsonIgnore
	boolean isLogicalDelete();

	/**
	 * Publishes the primary key under the name id, while the numeric getId value above is ignored.
	 */
	@JsonProperty(value = "id")
	String getPrimaryKey();
}
