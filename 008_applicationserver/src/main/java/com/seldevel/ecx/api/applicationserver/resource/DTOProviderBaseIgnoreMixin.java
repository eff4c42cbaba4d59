/*
 * Jackson mix-in that leaves internal bookkeeping getters out of the JSON and writes the primary
 * key as "id".
 */
package com.seldevel.ecx.api.applicationserver.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public interface DTOProviderBaseIgnoreMixin {
    @JsonIgnore
    String getObjectType();

    @JsonIgnore
    String getParentPrimaryKey();

    @JsonIgnore
    String getProviderUniqueId();

    /**
     * Ignoring the numeric getter keeps its default "id" name from clashing with getPrimaryKey.
     */
    @JsonIgnore
    Long getId();

    @JsonIgnore
    String getUUID();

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
    
    @JsonProperty(value="id")
    String getPrimaryKey();
}
