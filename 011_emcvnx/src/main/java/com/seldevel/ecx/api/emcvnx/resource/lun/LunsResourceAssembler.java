/*
 * Builds LUN collection resources in two ways. toResource fetches LUNs live from the array
 * provider for a client and pool, converts the non-null ones with LunResourceAssembler, and adds
 * paging links. It returns the collection already written to a JSON string by a private
 * ObjectMapper. toCatalogResource instead receives catalog LUNs, gives them links that carry the
 * query options, and returns a LunsResource object.
 */
package com.seldevel.ecx.api.emcvnx.resource.lun;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXLunController;
import com.seldevel.ecx.api.emcvnx.controller.EMCVNXUtil;
import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXProviderHelper;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXUtils;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class LunsResourceAssembler {

    @Autowired
	private EMCVNXUtils emcvnxUtils;

    @Autowired
    private LunResourceAssembler lunResourceAssembler;
    
    @Autowired
	private AuthorizationLib authorizationLib;

    private ObjectMapper mapper;

    /**
     * Registers mixins for CollectionResource and EMCVNXLun on this mapper only. Until init sets
     * the field, mapper is null, so JSON output in toResource depends on init having run after
     * injection.
     */
    @PostConstruct
    private void init() {
        this.mapper = new ObjectMapper();
        this.mapper.addMixInAnnotations(CollectionResource.class, LunsResourceNameMixin.class);
        this.mapper.addMixInAnnotations(EMCVNXLun.class, DTOProviderBaseIgnoreMixin.class);
    }

    public String toResource(EMCVNXClient client, String emcvnxId, String poolId, BaseQueryOptions queryOptions) {
        EMCVNXLun[] luns = emcvnxUtils.getImplEmcvnxProvider().getLuns(client, poolId);
        CollectionResource<LunResource> resource = buildLunsResource(client, luns, emcvnxId, queryOptions);
        return EMCVNXUtil.jsonToString(mapper, resource);
    }

    private CollectionResource<LunResource> buildLunsResource(EMCVNXClient client, EMCVNXLun[] luns, String emcvnxId, BaseQueryOptions queryOptions) {
        List<LunResource> resources = new ArrayList<LunResource>();

        for (EMCVNXLun lun : luns) {
            // Null entries from the provider are skipped, so the resource count can be smaller
            // than the array length.
            if (lun != null) {
                resources.add(lunResourceAssembler.toResource(client, lun, emcvnxId));
            }
        }

        LunsResourceLinks links = new LunsResourceLinks(emcvnxId);
        links.buildLinks(emcvnxId);

        // The total used for paging is the number of built resources, which means only the
        // non-null LUNs; for example, 5 entries with 1 null give a total of 4.
        ResourceUtility.addPageLinksWithTotal(links, EMCVNXLunController.class, resources.size(), queryOptions);

        return ResourceUtility.buildCollectionResource(resources, links, queryOptions,
				EMCVNXLunController.class);
    }
    
    public LunsResource toCatalogResource(String emcvnxId, EMCVNXLun[] luns, BaseQueryOptions queryOptions){
    	  // The query options become one request-parameter string, shared by the catalog links of
    	  // every item and by the list links.
    	  String requestParams = EMCVNXProviderHelper.getCatalogRelatedRequestParams(queryOptions);
          List<LunResource> resources = new ArrayList<LunResource>();
          for(EMCVNXLun lun: luns){
                resources.add(lunResourceAssembler.toCatalogResource(emcvnxId, lun, requestParams));
          }
          
          LunsResourceLinks links = new LunsResourceLinks(emcvnxId);
          links.buildCatalogLinks(emcvnxId, requestParams);
          
          // Delegates to the private overload, which wraps the resources and links with
          // ResourceUtility and copies the outcome into a LunsResource.
          return toResource(emcvnxId, resources, queryOptions, links);
    }
    
	private LunsResource toResource(String emcvnxId, List<LunResource> resources, BaseQueryOptions queryOptions, LunsResourceLinks links){
        LunsResource resource = new LunsResource(
                ResourceUtility.buildCollectionResource(resources, links, queryOptions,
                EMCVNXLunController.class));
        return resource;
    }

}
