/*
 * Turns the copy sites of a version into a collection resource. toResource fetches the sites,
 * builds the collection's self and up links, and hands off to toSitesResource. toSitesResource
 * converts each site through the injected per-site assembler and wraps the list with the links and
 * query options via ResourceUtility. Because toSitesResource is public and accepts any links
 * object, other callers can reuse the wrapping with their own links.
 */
package com.seldevel.ecx.api.applicationserver.resource.versioncopy;

import com.seldevel.ecx.api.application.versioncopy.VersionCopySiteResource;
import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerCatalogController;
import com.seldevel.ecx.api.applicationserver.domain.ApplicationServerVersionCopy;
import com.seldevel.ecx.api.application.query.ApplicationAssociatedArgs;
import com.seldevel.ecx.api.application.versioncopy.VersionCopySite;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class VersionCopySitesResourceAssembler {

    @Autowired
    private VersionCopySiteResourceAssembler applicationCopyResourceAssembler;

    @Autowired
    ApplicationServerVersionCopy applicationVersionCopy;

    public VersionCopySitesResource toResource(String versionId, BaseQueryOptions queryOptions) {
        // The first argument is passed as null, so only the version id selects the sites.
        List<VersionCopySite> copieSites = applicationVersionCopy.getVersionCopySites(null, versionId);
    
        VersionCopySitesResourceLinks links = new VersionCopySitesResourceLinks();
        links.buildLinks(versionId, queryOptions);
        
        // null is passed as associateLinks, and it is handed unchanged to every per-site
        // conversion.
        VersionCopySitesResource resource = toSitesResource(copieSites.toArray(new VersionCopySite[0]), links, null, queryOptions);
        
        return resource;
    }

    public VersionCopySitesResource toSitesResource(VersionCopySite[] sites, BaseResourceLinks links, Map<ApplicationAssociatedArgs, String> associateLinks, BaseQueryOptions queryOptions) {
    	
    	VersionCopySitesResource resource = new VersionCopySitesResource();
    	
    	List<VersionCopySiteResource> resources = new ArrayList<>();
        // An empty array gives an empty list, which is still wrapped with the links; sites keep
        // their array order.
        for (VersionCopySite site: sites) {
            resources.add(applicationCopyResourceAssembler.toResource(site, associateLinks));
        }

        // The controller class is passed so the collection resource is built against the same
        // controller as the links.
        resource.setSites(ResourceUtility.buildCollectionResource(resources, links, queryOptions,
                ApplicationServerCatalogController.class));
    	
      
        return resource;
    }

}
