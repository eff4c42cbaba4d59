/*
 * Holds where hypervisor data is stored: a map from storage type to storage names for the site,
 * plus optional cloud offload details. getSiteStorages(types) merges the lists of the requested
 * types into one list.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class HypervisorStorageLocation {
    private Map<String, List<String>> siteStorages;
    /**
     * Stays null when the four-argument constructor receives all three cloud values as null.
     */
    public CloudLocation cloudLocation;

    public static class CloudLocation {
        private String cloudId;
        private String offloadPartnerType;
        private String offloadProvider;

        public CloudLocation(String cloudId, String offloadPartnerType, String offloadProvider) {
            this.cloudId = cloudId;
            this.offloadPartnerType = offloadPartnerType;
            this.offloadProvider = offloadProvider;
        }

        public String getCloudId() {
            return cloudId;
        }

        public void setCloudId(String cloudId) {
            this.cloudId = cloudId;
        }

        public String getOffloadPartnerType() {
            return offloadPartnerType;
        }

        public void setOffloadPartnerType(String offloadPartnerType) {
            this.offloadPartnerType = offloadPartnerType;
        }

        public String getOffloadProvider() {
            return offloadProvider;
        }

        public void setOffloadProvider(String offloadProvider) {
            this.offloadProvider = offloadProvider;
        }

    }

    public HypervisorStorageLocation(Map<String, List<String>> siteStorages, CloudLocation cloudLocation) {
        this.siteStorages = siteStorages;
        this.cloudLocation = cloudLocation;
    }

    public HypervisorStorageLocation(Map<String, List<String>> siteStorages, String cloudId, String offloadPartnerType, String offloadProvider) {
        this.siteStorages = siteStorages;
        // Any one non-null value is enough to create a CloudLocation; the other values stay null
        // inside it.
        if(cloudId != null || offloadPartnerType != null || offloadProvider != null) {
            this.cloudLocation = new CloudLocation(cloudId, offloadPartnerType, offloadProvider);
        }
    }

    public Map<String, List<String>> getSiteStorages() {
        return siteStorages;
    }

    public void setSiteStorages(Map<String, List<String>> siteStorages) {
        this.siteStorages = siteStorages;
    }

    public CloudLocation getCloudLocation() {
        return cloudLocation;
    }

    public void setCloudLocation(CloudLocation cloudLocation) {
        this.cloudLocation = cloudLocation;
    }

    /**
     * Returns null, not an empty list, when either the map or types is null. For example, the map
     * {"a": ["s1","s2"], "b": ["t1"]} with types ["a"] gives ["s1","s2"]. Types that are not keys
     * in the map contribute nothing, and the result follows the map's entry iteration order.
     */
    public List<String> getSiteStorages(List<String> types) {
        if (siteStorages == null || types == null) {
            return null;
        }

        List<String> storages;
        storages = siteStorages.entrySet().stream()
                .filter(entry -> types.contains(entry.getKey()))
                .flatMap(type -> type.getValue().stream())
                .collect(Collectors.toList());

        return storages;
    }
}
