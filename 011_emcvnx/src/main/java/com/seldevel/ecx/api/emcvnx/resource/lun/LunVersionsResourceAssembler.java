/*
 * Assembles the list of versions of one LUN from catalog records. The public toResource turns the
 * query options into a request-parameter string once, builds the list links with it, and hands
 * both to the private overload. That overload converts each LUN through
 * LunResourceAssembler.toVersionResource with the same string and wraps the results in a
 * collection via ResourceUtility. Because one string is shared, the item links and the list links
 * point at the same catalog query.
 */
package com.seldevel.ecx.api.emcvnx.resource.lun;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXLunController;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXProviderHelper;
import com.seldevel.ecx.emcvnxprovider.EMCVNXProviderCatalog;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class LunVersionsResourceAssembler {
      
      @Autowired
      private AuthorizationLib authorizationLib;
      
      @Autowired
      private LunResourceAssembler lunResourceAssembler;
      
      @Autowired
    	private SecurityHelper securityHelper;
      
      @Autowired
      private EMCVNXProviderCatalog emcvnxProviderCatalog;

    
      public LunVersionsResource toResource(String emcvnxId, String lunId,EMCVNXLun[] luns, BaseQueryOptions queryOptions ){
            String requestParams = EMCVNXProviderHelper.getCatalogRelatedRequestParams(queryOptions);
            LunVersionsResourceLinks links = new LunVersionsResourceLinks(emcvnxId);
            links.buildLinks(emcvnxId, lunId, requestParams);
            
            return toResource(emcvnxId, luns, queryOptions, requestParams, links);
      }
      
      /**
       * Version resources keep the order of the luns array. The array must be non-null, since the
       * for-each would throw NullPointerException. An empty array gives an empty collection that
       * still carries the list links.
       */
      private LunVersionsResource toResource(String emcvnxId, EMCVNXLun[] luns, BaseQueryOptions queryOptions, String requestParams, LunVersionsResourceLinks links){
            List<LunResource> resources = new ArrayList<LunResource>();
            
            for(EMCVNXLun lun : luns){
                  resources.add(lunResourceAssembler.toVersionResource(emcvnxId, lun, requestParams));
            }
            
            LunVersionsResource resource = new LunVersionsResource();
            resource.setVersions(ResourceUtility.buildCollectionResource(resources, links, queryOptions,
					EMCVNXLunController.class));
            return resource;
      }
      
}
