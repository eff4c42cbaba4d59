/*
 * Builds per-resource lockers that all share one LockMap, so locks on the same name from any
 * caller contend. Each public method picks a timeout from configuration and joins a type prefix
 * with the resource identifiers into the lock name, then wraps name and timeout in a
 * ResourceObjectLockerImpl; no lock is taken until its lock() is called.
 */
package com.seldevel.ecx.serviceprovider.common.resourcelocker.impl;

import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLocker;
import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceObjectLocker;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class ResourceLockerImpl implements ResourceLocker {

	private final LockMap lockMap;

	@Autowired
	@Value("${resourcelock.timeout.vm}")
	private int vmTimeout;

	@Autowired
	@Value("${resourcelock.timeout.vmfsds}")
	private int vmfsDsTimeout;

	@Autowired
	@Value("${resourcelock.timeout.storagevolume}")
	private int storageVolumeTimeout;

	public static final String LOCK_NAME_HYPERVISOR_VM = "HypervisorVm";
	public static final String LOCK_NAME_VM = "VM";
	public static final String LOCK_NAME_VMFSDS = "VMFSDS";
	public static final String LOCK_NAME_HYPERVISOR_VOLUME = "MountHypervisorVolume";
	public static final String LOCK_NAME_STORAGE_VOLUME = "StorageVolume";

	public ResourceLockerImpl() {
		lockMap = new LockMap();
	}

	@Override
	public ResourceObjectLocker vm(String nodeId, String vmUuid, String vmInstanceUuid) {
		return getResourceObjectLocker(vmTimeout, LOCK_NAME_HYPERVISOR_VM, nodeId, vmUuid, vmInstanceUuid);
	}

	@Override
	public ResourceObjectLocker vm(String key) {
		return getResourceObjectLocker(vmTimeout, LOCK_NAME_VM, key);
	}

	@Override
	public ResourceObjectLocker mountVmfsDatastore(String nodeId, String hostName, String dsVmfsUuid) {
		return getResourceObjectLocker(vmfsDsTimeout, LOCK_NAME_VMFSDS, nodeId, hostName, dsVmfsUuid);
	}

	@Override
	public ResourceObjectLocker mountHypervisorVolume(String hostKey, String fsId) {
		// Hypervisor volume mounts use the VMFS datastore timeout but their own prefix, so their
		// names never equal datastore names.
		return getResourceObjectLocker(vmfsDsTimeout, LOCK_NAME_HYPERVISOR_VOLUME, hostKey, fsId);
	}

	@Override
	public ResourceObjectLocker storageVolume(String key) {
		return getResourceObjectLocker(storageVolumeTimeout, LOCK_NAME_STORAGE_VOLUME, key);
	}

	public ResourceObjectLocker getResourceObjectLocker(int defaultTimeout, String... strings) {
		String name = getName(strings);
		return new ResourceObjectLockerImpl(lockMap, name, defaultTimeout);
	}

	/**
	 * Joins the parts with ':' in order, e.g. ("VM", "abc") gives "VM:abc" and vm("n1", "u1",
	 * "i1") gives "HypervisorVm:n1:u1:i1"; with no parts it returns null.
	 */
	public static String getName(String... strings) {
		String name = null;
		for (String string : strings) {
			if (name == null) {
				name = new String(string);
			} else {
				name += ':' + string;
			}
		}
		return name;
	}

}
