/*
 * Jackson mix-in that puts a collection's getElements list under the JSON key "purestorages".
 */
package com.seldevel.ecx.api.purestorage.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface PureStoragesResourceNameMixin
{
    @JsonProperty("purestorages")
    public List<PureStorageResource> getElements();
}
