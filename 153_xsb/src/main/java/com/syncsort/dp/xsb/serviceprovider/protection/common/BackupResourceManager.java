package com.syncsort.dp.xsb.serviceprovider.protection.common;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The source objects that running backup jobs hold, by id, so that a job can see which of its
 * objects another run is already backing up. One instance is shared by all runs of a kind.
 */
public class BackupResourceManager {

	private final Map<String, ActiveResource> activeResources = new HashMap<String, ActiveResource>();

	public synchronized boolean anyResourcesAlreadyActive(Collection<? extends ManageableResource> resources) {
		return resources.stream().anyMatch(r -> activeResources.containsKey(r.getId()));
	}

	/** The given resources that some run (this job's other runs included) already holds. */
	public synchronized OverlappingResources findOverlappingResources(Collection<? extends ManageableResource> resources,
			String jobName) {
		Set<ActiveResource> overlapping = resources.stream().map(r -> activeResources.get(r.getId()))
				.filter(Objects::nonNull).collect(Collectors.toSet());
		return new OverlappingResources(overlapping);
	}

	public synchronized ActiveResource addActiveResource(ManageableResource resource, String jobName) {
		ActiveResource active = ActiveResource.from(resource, jobName);
		activeResources.put(active.getId(), active);
		return active;
	}

	public synchronized Set<ActiveResource> addAllActiveResources(Collection<? extends ManageableResource> resources,
			String jobName) {
		Set<ActiveResource> added = new HashSet<ActiveResource>();
		for (ManageableResource resource : resources) {
			added.add(addActiveResource(resource, jobName));
		}
		return added;
	}

	/** Releases the given resources, each only while it is still held by the same job. */
	public synchronized void removeAllActiveResources(Collection<ActiveResource> resources) {
		if (resources == null) {
			return;
		}
		for (ActiveResource resource : resources) {
			ActiveResource held = activeResources.get(resource.getId());
			if (held != null && Objects.equals(held.getJobName(), resource.getJobName())) {
				activeResources.remove(resource.getId());
			}
		}
	}

	/** A resource held by a job; equal to any other entry of the same resource id. */
	public static class ActiveResource {

		private final String id;
		private final String name;
		private final String jobName;

		public ActiveResource(String id, String name, String jobName) {
			this.id = id;
			this.name = name;
			this.jobName = jobName;
		}

		public static ActiveResource from(ManageableResource resource, String jobName) {
			return new ActiveResource(resource.getId(), resource.getName(), jobName);
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getJobName() {
			return jobName;
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(id);
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof ActiveResource && Objects.equals(id, ((ActiveResource) obj).id);
		}

		@Override
		public String toString() {
			return name + " (" + jobName + ")";
		}
	}

	/** The resources of a run that other runs already hold. */
	public static class OverlappingResources {

		private final Set<ActiveResource> resources;

		public OverlappingResources(Set<ActiveResource> resources) {
			this.resources = resources == null ? Collections.<ActiveResource>emptySet() : resources;
		}

		public Set<ActiveResource> getResources() {
			return resources;
		}

		public boolean contains(ActiveResource resource) {
			return resources.contains(resource);
		}

		/** The names of the held resources, or null when there are none. */
		public Set<String> getNames() {
			if (resources.isEmpty()) {
				return null;
			}
			return resources.stream().map(ActiveResource::getName).collect(Collectors.toSet());
		}
	}
}
