/*
 * Holds one page of tags from the JSON "tags" array; getList returns that list so
 * Pageable.collateLists can join pages, as TagClient does in getTags and getTagsForVm.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource;

import com.seldevel.ecx.serviceprovider.common.sdk.Pageable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Object representing a list of {@link Tag}s
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tags extends Pageable<Tag> {

    @JsonProperty
    private List<Tag> tags;

    public List<Tag> getTags() {
        return tags;
    }

    @Override
    public List<Tag> getList() {
        return this.getTags();
    }
}
