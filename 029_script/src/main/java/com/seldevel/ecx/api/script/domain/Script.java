/*
 * Holds a script's metadata as a plain bean with no logic; every field is a reference type, so any
 * field not set is null.
 */
package com.seldevel.ecx.api.script.domain;

/**
 * A pre/post script: its metadata as kept in the blob store (ScriptStore) and returned by the API.
 */
public class Script {

	private String id;
	/**
	 * Kept apart from id; nothing in this class ties the two together or checks either.
	 */
	private String storeId;
	private String type;
	private String name;
	private String description;
	private String comment;
	/**
	 * Boxed Long, so it is null until set; the class sets no unit for it.
	 */
	private Long lastUpdated;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Long getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(Long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
}
