/*
 * Request body for an old-style restore. The only content is an optional configuration with two
 * flags, which OldRestoreRequestMapper copies into RestoreOptions.
 */
package com.seldevel.ecx.api.catalog.restore.controller.old;

public class OldRestoreRequestResource {

    private Configuration config;

    public Configuration getConfig() {
        return config;
    }

    public void setConfig(Configuration config) {
        this.config = config;
    }

    /**
     * Nested configuration block. It is reached through getConfig and may be null when the body
     * does not supply it.
     */
    public static class Configuration {

        /**
         * Primitive booleans default to false when a field is not set.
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
