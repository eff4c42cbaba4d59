/*
 * Carries three Boolean requirements a provider reports, read from JSON by field name with unknown
 * keys ignored; a missing key yields null, so read each with a null check rather than unboxing it
 * directly.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Specifies provider-specific requirements that must be observed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SupportSummary {

    @JsonProperty
    private Boolean vm_create_requires_existing_storage;

    @JsonProperty
    private Boolean vm_change_id;

    @JsonProperty
    private Boolean vm_set_id;

    public Boolean getVm_create_requires_existing_storage() {
        return vm_create_requires_existing_storage;
    }

    public Boolean getVm_change_id() {
        return vm_change_id;
    }

    public Boolean getVm_set_id() {
        return vm_set_id;
    }
}
