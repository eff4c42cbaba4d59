/*
 * Holds the constant strings for hypervisor audit logging: the resource type name and the message
 * keys, each built by adding a shared prefix.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.logger;

public final class Messages {

    /**
     * Plural resource type name, separate from the prefixed message keys below.
     */
    public static final String RESOURCE_TYPE = "hypervisors";

    private Messages() {}

    public static final class Keys {
        public static final String RETRIEVE_SUCCESS = prefix("RETRIEVE_SUCCESS");

        public static final String REGISTER_SUCCESS = prefix("REGISTER_SUCCESS");

        public static final String UPDATE_SUCCESS = prefix("UPDATE_SUCCESS");

        public static final String DELETE_SUCCESS = prefix("DELETE_SUCCESS");

        public static final String UPDATED_ASSOCIATED_POLICIES_SUCCESS = prefix("UPDATED_ASSOCIATED_POLICIES_SUCCESS");

        private Keys() {}

        /**
         * Adds the shared prefix to every key, so DELETE_SUCCESS becomes
         * "AUDIT_LOG_HYPERVISOR_DELETE_SUCCESS"; a key only matches its message if this prefix is
         * kept.
         */
        private static String prefix(final String value) {
            return "AUDIT_LOG_HYPERVISOR_" + value;
        }

    }
}
