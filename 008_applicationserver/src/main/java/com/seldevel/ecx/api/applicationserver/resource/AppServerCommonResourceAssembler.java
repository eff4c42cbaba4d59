/*
 * Wraps an AssociatedOptions result as an AssociatedOptionsResource whose options are the result's
 * map form. Its links are catalog links: a subpath is built from the given path relative to
 * ApplicationServerCatalogController, and the suffix (request parameters) is passed along when
 * building them.
 */
package com.seldevel.ecx.api.applicationserver.resource;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerCatalogController;
import com.seldevel.ecx.resource.association.option.AssociatedOptions;
import com.syncsort.dp.xsb.api.commons.resource.AssociatedOptionsResource;
import com.syncsort.dp.xsb.api.commons.resource.AssociationResourceLinks;

import java.util.List;

public class AppServerCommonResourceAssembler {

    
    public AssociatedOptionsResource toResource(List<String>path, AssociatedOptions response,
            String suffix) {
        AssociatedOptionsResource resource = new AssociatedOptionsResource();
        resource.setOptions(response.toMap());
        
        AssociationResourceLinks links = new AssociationResourceLinks();        
        
        links.buildCatalogLinks(links.buildSubPath(path,
                ApplicationServerCatalogController.class),suffix);   
        
        resource.setLinks(links);
        return resource;
    }

}
