/*
 * Jackson mix-in that keeps internal bookkeeping getters, such as session, job, host, provider,
 * creator, flags and extension info, out of JSON output, and exposes the string primary key as
 * "id".
 */
package com.seldevel.ecx.api.application.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.Map;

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
     * The numeric id is hidden here; the "id" key that clients see comes from getPrimaryKey at the
     * bottom.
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
    
    @JsonIgnore
    Map<String, Object> getExtInfo();
    
    /**
     * Renamed so the string primary key takes the place of the numeric identifier in serialized
     * output.
     */
    @JsonProperty("id")
    String getPrimaryKey();
}
