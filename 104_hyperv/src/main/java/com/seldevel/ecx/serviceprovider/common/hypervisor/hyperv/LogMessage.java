/*
 * Declares log message identifiers; the only one concerns retrying snapshot creation.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

public enum LogMessage {
    PROBLEM_CREATING_SNAPSHOT_WILL_RETRY;
}
