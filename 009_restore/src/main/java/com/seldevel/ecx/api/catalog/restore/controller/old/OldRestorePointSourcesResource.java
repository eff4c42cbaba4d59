/*
 * Wraps the collection of old source resources returned by the deprecated /cloud list endpoint,
 * with the ECMixIn annotation naming CollectionResource and a name mixin for it.
 */
package com.seldevel.ecx.api.catalog.restore.controller.old;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {CollectionResource.class, OldRestorePointSourcesResourceNameMixin.class })
public class OldRestorePointSourcesResource extends BaseResourceSupport {

    // JsonUnwrapped writes the collection's own fields at the top level of this JSON object
    // instead of under a sources key.
    @JsonUnwrapped
    private CollectionResource<OldRestorePointSourceResource> sources;

    public OldRestorePointSourcesResource() {}

    public OldRestorePointSourcesResource(CollectionResource<OldRestorePointSourceResource> sources) {
        this.sources = sources;
    }

    public CollectionResource<OldRestorePointSourceResource> getSources() {
        return sources;
    }

    public void setSources(CollectionResource<OldRestorePointSourceResource> sources) {
        this.sources = sources;
    }

}
