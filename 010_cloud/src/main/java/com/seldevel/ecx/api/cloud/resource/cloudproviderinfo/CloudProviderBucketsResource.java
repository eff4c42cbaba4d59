/*
 * Wraps a bucket collection for JSON output; @JsonUnwrapped puts the collection's fields directly
 * in this object, and the mixin named in @ECMixIn renames the element list to buckets.
 */
package com.seldevel.ecx.api.cloud.resource.cloudproviderinfo;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * Cloud Provider Bucket Collection Resource
 *
 */
@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, CloudProviderBucketsResourceNameMixin.class })
public class CloudProviderBucketsResource {

    @JsonUnwrapped
    private CollectionResource<CloudProviderBucketResource> cloudProviderBuckets;

    public CollectionResource<CloudProviderBucketResource> getCloudProviderBuckets() {
        return cloudProviderBuckets;
    }

    public void setCloudProviderBuckets(CollectionResource<CloudProviderBucketResource> cloudProviderBuckets) {
        this.cloudProviderBuckets = cloudProviderBuckets;
    }
}
