/*
 * An enum with no constants, so it has no values to refer to.
 */
package com.seldevel.ecx.api.ibmfcm.messages;

public enum Messages {
}
