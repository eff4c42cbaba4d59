/*
 * Wraps a page of preference resources for JSON output; @JsonUnwrapped lifts the collection's own
 * properties to the top level instead of nesting them under a preferences object.
 */
package com.seldevel.ecx.api.storage.resource.management.preference;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * Pairs CollectionResource with the name mix-in so the unwrapped element list appears under the
 * key preferences.
 */
@ECDefaultVisibility
@ECMixIn( classes = { CollectionResource.class, StorageManagementPreferenceNameMixIn.class } )
public class StorageManagementPreferencesResource
{

    //@formatter:off
    @JsonUnwrapped
    private CollectionResource<StorageManagementPreferenceResource> preferences;
    
    //@formatter:on

    public CollectionResource<StorageManagementPreferenceResource> getPreferences()
    {
        return preferences;
    }

    public void setPreferences( CollectionResource<StorageManagementPreferenceResource> preferences )
    {
        this.preferences = preferences;
    }
}
