/*
 * Builds the regions response for one provider. It reads the region list from the injected
 * CloudProviderSchema, wraps it in a CloudProviderRegionsResource, and attaches self and up links
 * plus paging links.
 */
package com.seldevel.ecx.api.cloud.resource.cloudproviderschema;

import com.seldevel.ecx.api.cloud.controller.CloudController;
import com.seldevel.ecx.api.cloud.domain.CloudProviderSchema;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class CloudProviderRegionsResourceAssembler {

    @Autowired
    private CloudProviderSchema cloudProviderSchema;
    

    public CloudProviderRegionsResource toResource(String type, String cloudProvider, BaseQueryOptions queryOptions) {
        // The full region list from the schema is placed on the resource as is.
        List<CloudProviderSchema.CloudRegion> regions = cloudProviderSchema.getRegionList(cloudProvider);
        CloudProviderRegionsResource resource = new CloudProviderRegionsResource();

        resource.setRegions(regions);

        CloudProviderRegionsResourceLinks links = new CloudProviderRegionsResourceLinks();
        links.buildLinks(queryOptions);
        // Paging links are computed from the full region count, the same number set as total
        // below.
        ResourceUtility.addPageLinksWithTotal(links, CloudController.class, regions.size(), queryOptions);
        resource.setLinks(links);
        resource.setTotal(regions.size());
        
        return resource;
    }

}
