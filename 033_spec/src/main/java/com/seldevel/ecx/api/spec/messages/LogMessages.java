/*
 * Enum of log message keys that holds a single placeholder constant.
 */
package com.seldevel.ecx.api.spec.messages;

public enum LogMessages {
    // Unused
    UM_UNUSED_MESSAGE;
}
