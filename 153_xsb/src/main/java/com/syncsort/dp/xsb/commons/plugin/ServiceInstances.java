package com.syncsort.dp.xsb.commons.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The instances of a plugin service type, each registered under a name; the bean wiring gives the
 * name-to-instance map.
 */
public class ServiceInstances<T> implements ServiceInstancesInterface<T> {

	private final Map<String, T> instances;

	public ServiceInstances(Map<String, T> instances) {
		this.instances = new LinkedHashMap<String, T>(instances);
	}

	@Override
	public T getSvcInstance(String name) {
		return instances.get(name);
	}

	public List<T> getAvailableSvcInstances() {
		return new ArrayList<T>(instances.values());
	}
}
