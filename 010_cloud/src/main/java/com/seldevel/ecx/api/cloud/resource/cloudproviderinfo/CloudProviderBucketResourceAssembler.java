/*
 * Turns one CloudContainer into a bucket resource by copying its id, name, protection
 * configuration and both lifecycle flags, then attaching HATEOAS links built from the provider id
 * and the bucket id.
 */
package com.seldevel.ecx.api.cloud.resource.cloudproviderinfo;

import com.seldevel.ecx.cloud.types.CloudContainer;

public class CloudProviderBucketResourceAssembler {

    public CloudProviderBucketResource toResource(String cloudProviderId, CloudContainer cloudContainer) {

    	CloudProviderBucketResource cloudProviderBucketResource = new CloudProviderBucketResource();
    	
    	// The id must be copied before the links are built, because buildLinks below reads it back
    	// from the resource.
    	cloudProviderBucketResource.setId(cloudContainer.getContainerId());
    	cloudProviderBucketResource.setName(cloudContainer.getName());
    	cloudProviderBucketResource.setProtectionConfiguration(cloudContainer.getProtectionConfiguration());
    	cloudProviderBucketResource.setHaslifecycleRules(cloudContainer.getHasLifecycleConfiguration());
    	cloudProviderBucketResource.setHasBucketArchiveLifecycleRules(cloudContainer.getHasArchiveLifecycleConfiguration());
    	
        CloudProviderBucketResourceLinks bucketLinks = new CloudProviderBucketResourceLinks();
        // Links are built only when a provider id is given; with null the resource still gets a
        // links object, but this code sets no links in it.
        if (cloudProviderId != null) {
            bucketLinks.buildLinks(cloudProviderId, cloudProviderBucketResource.getId());
        }
        
      

        cloudProviderBucketResource.setLinks(bucketLinks);
        return cloudProviderBucketResource;
    }
}
