/*
 * Holds the region list for one cloud provider. The assembler fills in the inherited total and
 * links from BaseResourcesSupport.
 */
package com.seldevel.ecx.api.cloud.resource.cloudproviderschema;

import com.seldevel.ecx.api.cloud.domain.CloudProviderSchema;
import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;

import java.util.List;

public class CloudProviderRegionsResource extends BaseResourcesSupport {
    
    /**
     * Regions for cloud provider.
     */
    private List<CloudProviderSchema.CloudRegion> regions;

    public List<CloudProviderSchema.CloudRegion> getRegions() {
        return regions;
    }

    public void setRegions(List<CloudProviderSchema.CloudRegion> regions) {
        this.regions = regions;
    }

}
