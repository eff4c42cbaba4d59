/*
 * Holds string constants for query parameter names and partner type values; private constructors
 * keep every holder class from being instantiated.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

public final class StorageConstants {
    
    private StorageConstants() {
        
    }

    public static final class QueryParameter {
        public static final String CLOUD_PARTNER_ID = "cloudPartnerId";
        public static final String PARTNER_TYPE = "partnerType";

        private QueryParameter() {}
    }

    public static final class PartnerType {
        public static final String ARCHIVE = "archive";
        public static final String CLOUD = "cloud";

        private PartnerType() {}
    }

}
