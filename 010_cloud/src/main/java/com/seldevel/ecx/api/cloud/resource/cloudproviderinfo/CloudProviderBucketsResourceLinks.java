/*
 * Builds the links for a provider's bucket collection under CloudController's base path: self
 * points to the provider's bucket list, while up and the cloud link both point to the provider
 * itself.
 */
package com.seldevel.ecx.api.cloud.resource.cloudproviderinfo;

import com.seldevel.ecx.api.cloud.controller.CloudController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * HATEOAS links class for cloud provider bucket collection resource.
 *
 */
public class CloudProviderBucketsResourceLinks extends BaseResourceLinks {

    private Link cloud;

    public Link getCloud() {
        return cloud;
    }

    public void setCloud(Link repo) {
        this.cloud = repo;
    }

    /**
     * Package-private and called by CloudProviderBucketsResourceAssembler before it adds page
     * links; for provider p1, self ends in /p1/bucket and the other two in /p1.
     */
    void buildLinks(String cloudProviderId) {
        WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(CloudController.class);

        Link self = builder.slash(cloudProviderId).slash("bucket").withSelfRel();
        Link up = builder.slash(cloudProviderId).withRel("up");
        Link repo = builder.slash(cloudProviderId).withRel("up");

        setSelf(self);
        setUp(up);
        setCloud(repo);
    }

}
