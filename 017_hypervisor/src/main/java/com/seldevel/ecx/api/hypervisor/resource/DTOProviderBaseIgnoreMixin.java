/*
 * Jackson mix-in interface in which every getter carries @JsonIgnore, so once it is applied as a
 * mix-in to a type with matching getter signatures, those properties are left out of that type's
 * JSON. HypervisorContentResource names it in @ECMixIn next to HypervisorObjectDTO, whose fields
 * it serializes unwrapped.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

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
