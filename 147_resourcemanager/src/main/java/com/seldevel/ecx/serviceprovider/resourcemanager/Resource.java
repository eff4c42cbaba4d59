package com.seldevel.ecx.serviceprovider.resourcemanager;

import java.util.Objects;

/**
 * A resource a resource manager queues requests for: its id and display name. Two resources are
 * the same when their ids and names are.
 */
public class Resource {

	private final String id;
	private final String name;

	public Resource(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Resource)) {
			return false;
		}
		Resource other = (Resource) obj;
		return Objects.equals(id, other.id) && Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name);
	}
}
