/*
 * Holds one tag category as exchanged in JSON, with its id, its name and a VM id, each read from
 * and written to the key matching its field name; setters let callers build instances as well as
 * read them.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Tag category, used for grouping related tags together.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TagCategory {

    /**
     * Serialized and read under the snake_case key tag_category_id, the same as the field name.
     */
    @JsonProperty
    private String tag_category_id;

    @JsonProperty
    private String name;

    @JsonProperty
    private String vm_id;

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

    public String getVm_id() {
        return vm_id;
    }

    public void setVm_id(final String vm_id) {
        this.vm_id = vm_id;
    }
}
