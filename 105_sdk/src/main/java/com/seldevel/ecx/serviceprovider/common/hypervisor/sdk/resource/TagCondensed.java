/*
 * Maps one tag to the VMs carrying it, as a category id, a tag id and a list of VM ids, read from
 * JSON by field name with unknown keys ignored.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Condensed view of a tag used by a VM.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TagCondensed {

    @JsonProperty
    private String tag_category_id;

    @JsonProperty
    private String tag_id;

    @JsonProperty
    private List<String> vm_ids;

    public String getTag_category_id() {
        return tag_category_id;
    }

    public void setTag_category_id(final String tag_category_id) {
        this.tag_category_id = tag_category_id;
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(final String tag_id) {
        this.tag_id = tag_id;
    }

    /**
     * Despite the singular accessor name, returns the whole vm_ids list, which stays null when the
     * key is absent from the response.
     */
    public List<String> getVm_id() {
        return vm_ids;
    }

    public void setVm_id(final List<String> vm_ids) {
        this.vm_ids = vm_ids;
    }
}
