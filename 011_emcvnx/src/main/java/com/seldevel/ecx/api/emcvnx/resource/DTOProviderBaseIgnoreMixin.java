/*
 * Supplies Jackson annotations that, once registered as a mix-in for a DTO, drop its bookkeeping
 * getters from JSON output. The same registration publishes getPrimaryKey under the name id.
 */
package com.seldevel.ecx.api.emcvnx.resource;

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

	/**
	 * With the numeric id hidden, the only id property in the output comes from getPrimaryKey.
	 */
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
       
        
        @JsonProperty(value = "id")
        String getPrimaryKey();

}
