/*
 * Stores the three identity strings given at construction and returns them unchanged. Every
 * content and path query answers null or false, so a subclass overrides only the ones it supports.
 * Hash-based collections identify these objects by the key alone.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.util;

import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathObject;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;

import java.util.Collection;

/**
 * Base for a plug-in's hypervisor objects: holds the key, name and hypervisor type, and answers
 * "none" for contents and path placement until a subclass says otherwise. Two objects are equal
 * when their keys are.
 */
public abstract class HypervisorObjectImpl implements HypervisorPathObject {

	/**
	 * Sole basis of equals and hashCode, so two objects with different names or types but the same
	 * key count as one in a set or map.
	 */
	private final String key;

	private final String name;

	private final String hypervisorType;

	public HypervisorObjectImpl(String key, String name, String hypervisorType) {
		this.key = key;
		this.name = name;
		this.hypervisorType = hypervisorType;
	}

	/**
	 * Source of the texts of this object's messages.
	 */
	public abstract EnumMessageSource getMessageSource();

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getHypervisorType() {
		return hypervisorType;
	}

	/**
	 * Null rather than an empty collection, so a caller must check for null before iterating.
	 */
	@Override
	public Collection<HypervisorObject> getVmContents() {
		return null;
	}

	@Override
	public Collection<HypervisorObject> getStorageContents() {
		return null;
	}

	@Override
	public boolean hasContents(ContentType type) {
		return false;
	}

	/**
	 * False by default, and getPathKey, getParentPathKey and getPathParent then answer null; a
	 * subclass that places itself in a path should override all four together.
	 */
	public boolean isInPath() {
		return false;
	}

	public String getPathKey() {
		return null;
	}

	public String getParentPathKey() {
		return null;
	}

	public HypervisorPathObject getPathParent() {
		return null;
	}

	public Collection<String> getTagContentChildTypes() {
		return null;
	}

	public Collection<String> getVmContentChildTypes() {
		return null;
	}

	public Collection<String> getStorageContentChildTypes() {
		return null;
	}

	public Collection<String> getHostContentChildTypes() {
		return null;
	}

	/**
	 * Uses the key alone, to match equals; a null key hashes to 0.
	 */
	@Override
	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}

	/**
	 * Matches any HypervisorObject with the same key, even one of another class. An object whose
	 * key is null equals only itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof HypervisorObject)) {
			return false;
		}
		return key != null && key.equals(((HypervisorObject) obj).getKey());
	}
}
