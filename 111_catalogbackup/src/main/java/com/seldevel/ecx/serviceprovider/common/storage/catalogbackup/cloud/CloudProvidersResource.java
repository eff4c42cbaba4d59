package com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.cloud;

import java.util.List;

/**
 * Pojo for jackson decoding of the json response from platform services
 * listing the cloud providers.
 */
public class CloudProvidersResource {

    private int total;

    private List<CloudProviderResource> clouds;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<CloudProviderResource> getClouds() {
        return clouds;
    }

    public void setClouds(List<CloudProviderResource> clouds) {
        this.clouds = clouds;
    }
}
