package com.syncsort.dp.xsb.serviceprovider.commons.concurrent;

/** A resource (e.g. a VM) that only one job may work on at a time. */
public interface ConcurrentResource {

	/** Whether this and the given resource are the same resource. */
	boolean matches(ConcurrentResource resource);
}
