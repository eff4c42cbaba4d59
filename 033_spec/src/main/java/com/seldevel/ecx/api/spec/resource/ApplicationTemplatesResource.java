/*
 * Collection resource that holds application template resources for JSON output. Its
 * CollectionResource is unwrapped into the top-level object. The ECMixIn annotation names
 * CollectionResource together with ApplicationTemplatesResourceNameMixin, whose getElements
 * mapping carries the JSON name applicationtemplates.
 */
package com.seldevel.ecx.api.spec.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, ApplicationTemplatesResourceNameMixin.class })
public class ApplicationTemplatesResource extends BaseResourcesSupport {

    // Unwrapped, so the collection's properties appear inline rather than under a resources key.
    @JsonUnwrapped
    private CollectionResource<ApplicationTemplateResource> resources;

    public CollectionResource<ApplicationTemplateResource> getResources() {
        return resources;
    }

    public void setResources(CollectionResource<ApplicationTemplateResource> resources) {
        this.resources = resources;
    }
}
