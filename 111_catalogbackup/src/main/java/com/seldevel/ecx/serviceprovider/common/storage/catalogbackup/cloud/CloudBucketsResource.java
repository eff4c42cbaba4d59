package com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.cloud;

import java.util.List;

/**
 * Pojo for jackson decoding of the json response from platform services
 * listing the buckets of a cloud provider.
 */
public class CloudBucketsResource {

    /**
     * Total as reported by the response; the bucket list alone drives which names are returned.
     */
    private long total;

    private List<CloudBucketResource> buckets;

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public List<CloudBucketResource> getBuckets() {
        return buckets;
    }

    public void setBuckets(List<CloudBucketResource> buckets) {
        this.buckets = buckets;
    }
}
