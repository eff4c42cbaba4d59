/*
 * Adds path-tree behaviour to SdkObject: the path key is the object key, and the path parent is
 * the SDK parent when that parent is itself a path object, otherwise null. The content child type
 * lists default to empty or null and are overridden by the management server.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathObject;

import java.util.Collection;
import java.util.Collections;

public abstract class SdkPathObject extends SdkObject implements HypervisorPathObject {

	public SdkPathObject(String key, String name, String type) {
		super(key, name, type);
	}

	public Object getNativeObject() {
		return null;
	}
	
	
	@Override
	public String getNativeKey() {
		return null;
	}

	public String getPathKey() {
		return getKey();
	}

	/**
	 * Null for the root server, whose getParent returns null; for an SdkTag it is the server's
	 * key.
	 */
	public String getParentPathKey() {
		HypervisorPathObject parent = getPathParent();
		return parent == null ? null : parent.getKey();
	}

	public HypervisorPathObject getPathParent() {
		SdkObject parent = getParent();
		// The instanceof check also fails for a null parent, so the root needs no separate null
		// check.
		if (!(parent instanceof SdkPathObject)) {
			return null;
		}
		return (HypervisorPathObject) parent;
	}

	public boolean isInPath() {
		return true;
	}

	/**
	 * The tag and host lists default to empty while the VM and storage lists below default to
	 * null, so callers must handle both.
	 */
	public Collection<String> getTagContentChildTypes() {
		return Collections.emptyList();
	}

	public Collection<String> getHostContentChildTypes() {
		return Collections.emptyList();
	}

	public Collection<String> getVmContentChildTypes() {
		return null;
	}

	public Collection<String> getStorageContentChildTypes() {
		return null;
	}

}
