/*
 * Request body for a restore call. It holds an optional configuration block of two boolean flags,
 * which RestoreRequestMapper copies into RestoreOptions.
 */
package com.seldevel.ecx.api.catalog.restore.resource.restore;

public class RestoreRequestResource {

    /**
     * May be null when the body omits the block; the mapper then leaves both options untouched.
     */
    private Configuration config;

    public Configuration getConfig() {
        return config;
    }

    public void setConfig(Configuration config) {
        this.config = config;
    }

    public static class Configuration {

        /**
         * Primitive booleans, so a flag left out of the configuration block reads as false, not
         * null.
         */
        private boolean suspendAllJobs;
        private boolean expireInPlaceContainerSnapshots;

        public boolean isSuspendAllJobs() {
            return suspendAllJobs;
        }

        public void setSuspendAllJobs(boolean suspendAllJobs) {
            this.suspendAllJobs = suspendAllJobs;
        }

        public boolean isExpireInPlaceContainerSnapshots() {
            return expireInPlaceContainerSnapshots;
        }

        public void setExpireInPlaceContainerSnapshots(boolean expireInPlaceContainerSnapshots) {
            this.expireInPlaceContainerSnapshots = expireInPlaceContainerSnapshots;
        }

    }

}
