/*
 * Base for holders that expose their state as a context wrapper.
 */
package com.seldevel.ecx.serviceprovider.recovery.common.context;

public abstract class ContextObjectRepository<ContextType> {
	
	public abstract ContextType getContext();
}
