/*
 * Builds the HATEOAS links for a single bucket under CloudController's base path: a self link to
 * the bucket, an up link to the provider's bucket list, and a link to the provider itself.
 */
package com.seldevel.ecx.api.cloud.resource.cloudproviderinfo;

import com.seldevel.ecx.api.cloud.controller.CloudController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * HATEOAS links class for cloud provider bucket resource.
 *
 */
public class CloudProviderBucketResourceLinks extends BaseResourceLinks {

    private Link cloud;

    public Link getCloud() {
        return cloud;
    }

    public void setCloud(Link cloud) {
        this.cloud = cloud;
    }

    public void buildLinks(String cloudProvider, String bucketId) {
        WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(CloudController.class);

        // Each link starts again from the controller base, so for provider p1 and bucket b7 self
        // ends in /p1/bucket/b7, up in /p1/bucket and the cloud link in /p1.
        Link self = builder.slash(cloudProvider).slash("bucket").slash(bucketId).withSelfRel();

        Link up = builder.slash(cloudProvider).slash("bucket").withRel("up");

        Link linkCloud = builder.slash(cloudProvider).withRel("rel");

        setSelf(self);
        setUp(up);

        setCloud(linkCloud);
    }

}
