/*
 * Tracks one set of datastores, stored as keys, that are mounted together, plus the resource locks
 * held for them until the mount state is set. getVolumes turns the keys into datastores through
 * the job context and can append the job's raw volumes. Setting the mount state releases every
 * held lock.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLock;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VmfsGroup {

	private static final Logger logger = LoggerFactory.getLogger(VmfsGroup.class);

	boolean isMounted;
	/**
	 * Keys built by Datastore.getKey from URI and protection method; getDatastores resolves them
	 * in this order.
	 */
	List<String> datastoreKeys = new ArrayList<String>();
	boolean isAllNonDatastoreVolumes = false; // when set, getVolumes also returns all raw (non-datastore) volumes
	List<ResourceLock> locks = new ArrayList<ResourceLock>();

	public boolean isMounted() {
		return isMounted;
	}

	/**
	 * Locks are released whether true or false is passed.
	 */
	public void setMounted(HypervisorJobContext vnajc, boolean isMounted) {
		this.isMounted = isMounted;
		this.unlock(vnajc);
	}

	public List<Datastore> getDatastores(HypervisorJobContext jc) {
		List<Datastore> list = new ArrayList<Datastore>(datastoreKeys.size());
		for (String datastoreKey : datastoreKeys) {
			list.add(jc.getDatastoreByKey(datastoreKey));
		}
		return list;
	}

	public List<String> getDatastoreKeys() {
		return datastoreKeys;
	}

	/**
	 * Keeps the caller's list itself, so later addDatastore calls append to it.
	 */
	public void setDatastoreKeys(List<String> datastoreKeys) {
		this.datastoreKeys = datastoreKeys;
	}

	public void addDatastore(Datastore ds) {
		String key = Datastore.getKey(ds.getUri(), ds.getProtectionMethod());
		datastoreKeys.add(key);
	}

	/**
	 * Datastores come first, in key order, followed by the job's raw volumes when the flag is set.
	 */
	public List<HypervisorJobContext.VolumeBacked> getVolumes(HypervisorJobContext jc) {
		List<HypervisorJobContext.VolumeBacked> volumes = new ArrayList<HypervisorJobContext.VolumeBacked>();
		volumes.addAll(getDatastores(jc));
		if (isAllNonDatastoreVolumes) {
			volumes.addAll(jc.getRawVolumes());
		}
		return volumes;
	}

	public boolean isAllNonDatastoreVolumes() {
		return isAllNonDatastoreVolumes;
	}

	public void setAllNonDatastoreVolumes(boolean isAllNonDatastoreVolumes) {
		this.isAllNonDatastoreVolumes = isAllNonDatastoreVolumes;
	}

	public void addLock(ResourceLock lock) {
		locks.add(lock);
	}

	/**
	 * Because the list is cleared after release and the log line is written only when locks were
	 * held, a second call does nothing and logs nothing.
	 */
	public void unlock(HypervisorJobContext vnajc) {
		for (ResourceLock lock : locks) {
			lock.release();
		}
		if (!locks.isEmpty()) {
			locks.clear();
			LogUtil.jobLogDetail(logger, LogMessages.INFO_UNLOCK_VMFSDS);
		}
	}

}
