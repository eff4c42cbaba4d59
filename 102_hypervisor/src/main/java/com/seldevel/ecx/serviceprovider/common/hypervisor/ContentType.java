package com.seldevel.ecx.serviceprovider.common.hypervisor;

/**
 * Types of content an object can contain.
 */
public enum ContentType {
	/**
	 * Contains VMs
	 */
	VM,
	/**
	 * Contains storage volumes
	 */
	STORAGE,
	/**
	 * Contains tags
	 */
	TAG,
	/**
	 * Contains hosts
	 */
	HOST,
}
