/*
 * Jackson fills tag_id, tag_category_id and name from JSON keys of the same names and ignores any
 * other key. A field stays null when its key is absent.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A provider tag: its id, its category and its name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tag {

    @JsonProperty
    private String tag_id;

    /**
     * Category id kept as received; nothing here resolves it to a category object.
     */
    @JsonProperty
    private String tag_category_id;

    @JsonProperty
    private String name;

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(final String tag_id) {
        this.tag_id = tag_id;
    }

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
