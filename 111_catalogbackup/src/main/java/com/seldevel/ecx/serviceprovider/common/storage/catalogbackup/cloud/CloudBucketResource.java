package com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.cloud;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Pojo for jackson decoding of one bucket in the json response from platform services
 * listing the buckets of a cloud provider.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudBucketResource {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
