/*
 * Holds one page of condensed tags read from the JSON "tags" array; getList exposes it so
 * TagClient.getCondensedTags can join all pages with Pageable.collateLists.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource;

import com.seldevel.ecx.serviceprovider.common.sdk.Pageable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Object representing a list of {@link TagCondensed}s
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TagsCondensed extends Pageable<TagCondensed> {

    @JsonProperty
    private List<TagCondensed> tags;

    public List<TagCondensed> getTags() {
        return tags;
    }

    @Override
    public List<TagCondensed> getList() {
        return this.getTags();
    }
}
