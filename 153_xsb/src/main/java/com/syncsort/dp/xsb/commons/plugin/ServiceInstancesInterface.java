package com.syncsort.dp.xsb.commons.plugin;

/** Named instances of a plugin service. */
public interface ServiceInstancesInterface<T> {

	/** The instance registered under the name (e.g. "IMPL", "CATALOG"), or null. */
	T getSvcInstance(String name);
}
