/*
 * Message keys for job-log entries; UPDATED_DYNAMIC_THROTTLE is logged after a server's throttle
 * rate is set.
 */
package com.seldevel.ecx.resource.manager.throttle.log;

public enum LogMessage {

    UPDATED_DYNAMIC_THROTTLE,
}
