/*
 * Wraps one page of tag categories, read from the JSON key "tags" rather than a categories key;
 * getList returns that list so TagClient can join pages with Pageable.collateLists.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource;

import com.seldevel.ecx.serviceprovider.common.sdk.Pageable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Object representing a list of {@link TagCategory}s
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TagCategories extends Pageable<TagCategory> {

    @JsonProperty
    private List<TagCategory> tags;

    public List<TagCategory> getTagCategories() {
        return tags;
    }

    @Override
    public List<TagCategory> getList() {
        return this.getTagCategories();
    }
}
