package com.syncsort.dp.xsb.serviceprovider.commons.concurrent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Keeps the resources jobs are working on, so that two jobs do not work on the same resource at once.
 */
@Component
public class ConcurrentResourceManager {

	private final List<ConcurrentResource> activeResources = new ArrayList<ConcurrentResource>();

	/**
	 * Whether another job works on the resource; when none does, the resource is taken for the caller
	 * (who gives it back with removeActiveResource).
	 */
	public synchronized boolean isResourceActive(ConcurrentResource resource) {
		for (ConcurrentResource active : activeResources) {
			if (active.matches(resource)) {
				return true;
			}
		}
		activeResources.add(resource);
		return false;
	}

	public synchronized void removeActiveResource(ConcurrentResource resource) {
		Iterator<ConcurrentResource> it = activeResources.iterator();
		while (it.hasNext()) {
			if (it.next().matches(resource)) {
				it.remove();
				return;
			}
		}
	}
}
