/*
 * One resource of a resource pool as the API sees it, with its RBAC path, an include or exclude
 * flag and its metadata. It is built from the persistence DTO by fromDTO, and the display name is
 * filled in separately.
 */
package com.seldevel.ecx.api.security.domain;

import java.util.HashMap;
import java.util.Map;

import com.syncsort.dp.xsb.persistence.dto.PoolEntityDTO;

/**
 * A resource of a resource pool: its RBAC path, whether it is included or excluded, and its
 * metadata (name, href, ...).
 */
public class PoolEntity {

	private String path;
	/**
	 * Defaults to included, so an entity created without the flag counts as an include.
	 */
	private boolean include = true;
	private Map<String, String> metadata;
	private String displayName;

	/**
	 * Copies path, include and metadata from the DTO; displayName is not set here and stays null
	 * until a caller fills it.
	 */
	public static PoolEntity fromDTO(PoolEntityDTO dto) {
		PoolEntity entity = new PoolEntity();
		entity.setPath(dto.getPath());
		entity.setInclude(dto.isInclude());
		// Copies into a new HashMap so later edits to either map don't reach the other; a null map
		// stays null instead of becoming empty.
		entity.setMetadata(dto.getMetadata() == null ? null : new HashMap<String, String>(dto.getMetadata()));
		return entity;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isInclude() {
		return include;
	}

	public void setInclude(boolean include) {
		this.include = include;
	}

	public Map<String, String> getMetadata() {
		return metadata;
	}

	public void setMetadata(Map<String, String> metadata) {
		this.metadata = metadata;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
