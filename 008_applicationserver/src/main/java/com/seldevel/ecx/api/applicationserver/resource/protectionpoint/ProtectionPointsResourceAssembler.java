/*
 * Builds the JSON for the list of protection points under one type and id. toResource reads site
 * and storage profile filters from the query options and fetches the matching version copies. It
 * passes them to buildProtectionPointsResource, which converts each copy with the single-item
 * assembler and wraps the results with collection links. The collection is then turned into a
 * JsonNode by a mapper that renames the collection's elements.
 */
package com.seldevel.ecx.api.applicationserver.resource.protectionpoint;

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

public class ProtectionPointsResourceAssembler {
    @Autowired
    private ProtectionPointResourceAssembler protectionPointResourceAssembler;
    
    @Autowired 
    ApplicationServerVersionCopy applicationVersionCopy;
    
    private ObjectMapper mapper;
    
    /**
     * init runs after injection, so the mapper exists before toResource uses it; the mix-in makes
     * the collection's elements serialize under the name "protectionpoint".
     */
    @PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		mapper.addMixIn(CollectionResource.class, ProtectionPointsResourceNameMixIn.class);
	}

    public JsonNode toResource(String appServerId, String type, String id, BaseQueryOptions queryOptions) {
        // siteId and storageProfileId are taken from the query options and passed to the lookup as
        // filters.
        String siteId = ApplicationServerUtil.getSiteIdFromQueryOptions(queryOptions);
        String storageProfileId = ApplicationServerUtil.getFilterValueFromQueryOptions("storageProfileId",queryOptions);
        List<VersionCopy> versionCopies = applicationVersionCopy.getProtectionPoints(type, id, storageProfileId, siteId);
        CollectionResource<ProtectionPointResource> resourceProtectionPoints = buildProtectionPointsResource(appServerId, versionCopies, type, id, queryOptions);
		return mapper.valueToTree(resourceProtectionPoints);
    }
    
    public CollectionResource<ProtectionPointResource> buildProtectionPointsResource(String appServerId, List<VersionCopy> versioncopies, String type, String id, BaseQueryOptions queryOptions) {
        // The request parameters are computed once here and reused for every item's links.
        String requestParam = ApplicationServerUtil.getCatalogRelatedRequestParams(queryOptions);
        List<ProtectionPointResource> protectionPoints = new ArrayList<ProtectionPointResource>();
        // Items keep the order of the returned list; an empty list still yields a collection that
        // carries its own links.
        for (VersionCopy versioncopy : versioncopies) {
            protectionPoints.add(protectionPointResourceAssembler.toResource(appServerId, versioncopy, type, id, requestParam));
        }
        ProtectionPointsResourceLinks links = new ProtectionPointsResourceLinks();
        links.buildLinks(appServerId, type, id, queryOptions);
        return ResourceUtility.buildCollectionResource(protectionPoints, links, queryOptions, ApplicationServerCatalogController.class);
    }

}
