/*
 * Enumerates log message keys; only one is defined.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.util;

public enum LogMessage {

	NO_RESOLVABLE_FQDN_OR_GUEST_TOOLS_DOES_NOT_RETURN_VALID_IPV4_ADDRESS
}
