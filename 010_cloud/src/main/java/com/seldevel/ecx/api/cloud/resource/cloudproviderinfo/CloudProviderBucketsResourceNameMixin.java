package com.seldevel.ecx.api.cloud.resource.cloudproviderinfo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Interface used only for MixIn to serialize the collection elements as "buckets"
 *
 */
public interface CloudProviderBucketsResourceNameMixin {
    /**
     * Jackson matches mixin methods by signature, so this must mirror
     * CollectionResource.getElements.
     */
    @JsonProperty("buckets")
    List<CloudProviderBucketResource> getElements();
}
