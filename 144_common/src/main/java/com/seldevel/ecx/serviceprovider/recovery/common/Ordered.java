package com.seldevel.ecx.serviceprovider.recovery.common;

/**
 * An interface to define order for task and steps.
 */
public interface Ordered {
	/**
	 * Boxed Integer, so an implementation may return null.
	 */
	Integer getOrder();
}
