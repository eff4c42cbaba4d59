/*
 * Returns the copies of a version as a JSON tree. toResource reads a site id from the query
 * options, fetches the matching copies, and converts each one through
 * VersionCopyResourceAssembler. It then wraps them with collection links and serializes the result
 * with its own ObjectMapper. That mapper applies VersionCopysResourceNameMixIn to
 * CollectionResource, and the mixin takes effect only because the method returns the mapper's
 * JsonNode rather than the resource object.
 */
package com.seldevel.ecx.api.applicationserver.resource.versioncopy;

import com.seldevel.ecx.api.application.versioncopy.VersionCopyResource;
import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerCatalogController;
import com.seldevel.ecx.api.applicationserver.domain.ApplicationServerVersionCopy;
import com.seldevel.ecx.api.application.versioncopy.VersionCopy;
import com.seldevel.ecx.api.applicationserver.util.ApplicationServerUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class VersionCopysResourceAssembler {

    @Autowired
    private VersionCopyResourceAssembler versionCopyResourceAssembler;

    @Autowired
    ApplicationServerVersionCopy applicationVersionCopy;
    
    private ObjectMapper mapper;

    /**
     * Runs once after injection; toResource depends on mapper being set here, so the class only
     * works as a container-managed bean.
     */
    @PostConstruct
    private void init() {
        mapper = new ObjectMapper();
        // The mixin affects only this mapper, which otherwise keeps the default ObjectMapper
        // settings.
        mapper.addMixIn(CollectionResource.class, VersionCopysResourceNameMixIn.class);
    }



    public JsonNode toResource(String appServerId, String versionId, BaseQueryOptions queryOptions) {
    
        String siteId = ApplicationServerUtil.getSiteIdFromQueryOptions(queryOptions);
        // The first argument is null, so only the version and site ids select the copies;
        // appServerId only shapes the per-copy resources and links.
        List<VersionCopy> copies = applicationVersionCopy.getVersionCopies(null, versionId, siteId);
    
        CollectionResource<VersionCopyResource> resource = buildVersionCopysResource(appServerId, copies, versionId, queryOptions);
        return mapper.valueToTree(resource);
    }

    /**
     * Works on copies already fetched, so it can be called without the remote lookup; resources
     * keep the list's order, and an empty list gives an empty collection that still has links.
     */
    public CollectionResource<VersionCopyResource> buildVersionCopysResource(String appServerId, List<VersionCopy> versioncopies, String versionId, BaseQueryOptions queryOptions) {

        List<VersionCopyResource> resources = new ArrayList<>();
        for (VersionCopy versioncopy : versioncopies) {
            resources.add(versionCopyResourceAssembler.toResource(appServerId, versioncopy, versionId, queryOptions));
        }

        VersionCopysResourceLinks links = new VersionCopysResourceLinks();
        links.buildLinks(appServerId, versionId, queryOptions);

        return ResourceUtility.buildCollectionResource(resources, links, queryOptions, ApplicationServerCatalogController.class);
    }

}
