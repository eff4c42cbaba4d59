package com.seldevel.ecx.serviceprovider.common.audit.logger.system;

/**
 * Defines all constants used by the SystemAuditLogger.
 *
 */
public final class SystemAuditConstants {

    /**
     * Defines all User constants for system auditing.
     * 
     */
    public static final class User {

        /**
         * Defines all constants for system-triggered events.
         *
         */
        public static final class SystemEvent {

            /**
             * These are compile-time constants inlined into callers, so changing them takes effect
             * only once the callers are recompiled.
             */
            public static final long ID = 1000000;
            public static final String NAME = "SystemEventUser";
        }
    }
}
