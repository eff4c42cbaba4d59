/*
 * Wraps a map of options in an AssociatedOptionsResource. Its links are derived from the given
 * path objects under the ApplicationCatalogController mapping, with fromParam passed on to the
 * catalog link builder.
 */
package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.api.application.controller.ApplicationCatalogController;
import com.syncsort.dp.xsb.api.commons.resource.AssociatedOptionsResource;
import com.syncsort.dp.xsb.api.commons.resource.AssociationResourceLinks;

import java.util.List;
import java.util.Map;

public class ApplicationCALCommonResourceAssembler  {
    public AssociatedOptionsResource toResource(List<String> pathObjects, Map<String, Object> options, String fromParam) {
        AssociatedOptionsResource resource = new AssociatedOptionsResource();
        resource.setOptions(options);

        AssociationResourceLinks links = new AssociationResourceLinks();
        // buildSubPath turns the path objects into a sub path under the controller before
        // buildCatalogLinks adds the catalog links on top of it.
        links.buildCatalogLinks(links.buildSubPath(pathObjects, ApplicationCatalogController.class), fromParam);

        resource.setLinks(links);

        return resource;
    }

}
