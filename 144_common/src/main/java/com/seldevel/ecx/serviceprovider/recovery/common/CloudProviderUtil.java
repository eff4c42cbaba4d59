package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.serviceprovider.common.storage.StorageCloudPartnerInfo;
import com.syncsort.dp.xsb.commons.UserContext;

/**
 * Reads a registered cloud provider and turns it into the partner information a storage server
 * needs to reach that cloud.
 */
public interface CloudProviderUtil {

    CloudProviderInfo getCloudProviderInfo(UserContext userContext, String providerId, String partnerId, String partnerType);

    /**
     * A cloud provider's id and name with the partner information built from it.
     */
    class CloudProviderInfo {
        private final String id;
        private final String name;
        private final StorageCloudPartnerInfo storageCloudPartnerInfo;

        public CloudProviderInfo(String id, String name, StorageCloudPartnerInfo storageCloudPartnerInfo) {
            this.id = id;
            this.name = name;
            this.storageCloudPartnerInfo = storageCloudPartnerInfo;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public StorageCloudPartnerInfo getStorageCloudPartnerInfo() {
            return storageCloudPartnerInfo;
        }
    }
}
