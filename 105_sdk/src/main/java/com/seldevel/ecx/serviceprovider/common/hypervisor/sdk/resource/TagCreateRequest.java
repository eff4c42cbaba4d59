/*
 * Request body that TagClient.createTagForVm posts to create a tag on a VM; callers set the
 * category id and name through the setters, and each field is written under its own snake_case
 * key.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Describes parameters for creating a tag under a category.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TagCreateRequest {

    @JsonProperty
    private String tag_category_id;

    @JsonProperty
    private String name;

    public String getTag_category_id() {
        return tag_category_id;
    }

    public void setTag_category_id(final String tag_category_id) {
        this.tag_category_id = tag_category_id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }
}
