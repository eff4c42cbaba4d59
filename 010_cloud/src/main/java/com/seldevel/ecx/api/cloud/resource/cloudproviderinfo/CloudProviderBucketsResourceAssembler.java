/*
 * Converts a provider's list of CloudContainer objects into a bucket collection resource. Each
 * container goes through CloudProviderBucketResourceAssembler in list order. With no provider id
 * the result is a plain collection holding all elements and their count; with one, collection
 * links and page links are built by ResourceUtility from the element count and the query options.
 */
package com.seldevel.ecx.api.cloud.resource.cloudproviderinfo;

import com.seldevel.ecx.api.cloud.controller.CloudController;
import com.seldevel.ecx.cloud.types.CloudContainer;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Cloud Provider Buckets Collection Resource Assembler
 *
 */
public class CloudProviderBucketsResourceAssembler {
    /**
     * Filled in by Spring injection; an instance made with new leaves it null, and toResource then
     * fails with NullPointerException on the first container.
     */
    @Autowired
    private CloudProviderBucketResourceAssembler cloudProviderBucketResourceAssembler;

    public CloudProviderBucketsResource toResource(String cloudProviderId, List<CloudContainer> source, BaseQueryOptions queryOptions) {

    	CloudProviderBucketsResource cloudProviderBucketsResource = new CloudProviderBucketsResource();
        List<CloudProviderBucketResource> bucketResources = new ArrayList<CloudProviderBucketResource>();
        // A null source throws NullPointerException here; an empty list gives an empty collection,
        // with total 0 in the null-id branch.
        for (CloudContainer item : source) {
            CloudProviderBucketResource cloudProviderBucketResource = cloudProviderBucketResourceAssembler.toResource(cloudProviderId, item);
            bucketResources.add(cloudProviderBucketResource);
        }

        if (cloudProviderId == null) {
            CollectionResource<CloudProviderBucketResource> cRes = new CollectionResource<CloudProviderBucketResource>();
            cRes.setElements(bucketResources);
            cRes.setTotal(bucketResources.size());
            cloudProviderBucketsResource.setCloudProviderBuckets(cRes);
        }
        else {
            // add paging links
            CloudProviderBucketsResourceLinks links = new CloudProviderBucketsResourceLinks();
            links.buildLinks(cloudProviderId);
            // The total given is the number of converted buckets, so 25 containers give a total of
            // 25.
            ResourceUtility.addPageLinksWithTotal(links, CloudController.class, bucketResources.size(), queryOptions);

            cloudProviderBucketsResource
                .setCloudProviderBuckets((ResourceUtility.buildCollectionResource(bucketResources, links, queryOptions, CloudController.class)));
        }
        return cloudProviderBucketsResource;
    }
}
