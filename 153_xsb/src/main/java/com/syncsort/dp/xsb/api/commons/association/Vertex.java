package com.syncsort.dp.xsb.api.commons.association;

import java.util.Objects;

/**
 * A resource in the usage graph: its type (e.g. "script"), the resource's id and a display name;
 * the vertex's own id is given when the graph stores it.
 */
public class Vertex {

	private String id;
	private String type;
	private String resourceId;
	private String name;

	public Vertex() {
	}

	public Vertex(String type, String resourceId) {
		this(type, resourceId, null);
	}

	public Vertex(String type, String resourceId, String name) {
		this.type = type;
		this.resourceId = resourceId;
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Vertices are the same resource when type and resource id match. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Vertex)) {
			return false;
		}
		Vertex v = (Vertex) o;
		return Objects.equals(type, v.type) && Objects.equals(resourceId, v.resourceId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, resourceId);
	}

	@Override
	public String toString() {
		return type + ":" + resourceId;
	}
}
