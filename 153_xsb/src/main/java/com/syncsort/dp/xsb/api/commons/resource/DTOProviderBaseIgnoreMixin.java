package com.syncsort.dp.xsb.api.commons.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.Map;

/**
 * When applied as a mixin, this hides provider bookkeeping getters from JSON and publishes the
 * primary key as "id".
 */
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

    @JsonIgnore
    Map<String, Object> getExtInfo();

    @JsonProperty("id")
    String getPrimaryKey();
}
