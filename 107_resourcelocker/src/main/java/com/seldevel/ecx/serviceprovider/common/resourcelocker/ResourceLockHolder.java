package com.seldevel.ecx.serviceprovider.common.resourcelocker;

import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.LinkedList;
import java.util.List;

/**
 * 
 * This class is used to keep track of resource locks. One holder is kept per
 * job session in the job session context, so that all locks acquired inside a
 * job can be released together. Locks are released in the order they were
 * added.
 *
 */
public class ResourceLockHolder {

	private final List<ResourceLock> locks;

	private ResourceLockHolder() {
		locks = new LinkedList<>();
	}

	/**
	 * Add a lock to the holder
	 * 
	 * @param lock
	 */
	public synchronized void add(ResourceLock lock) {
		locks.add(lock);
	}

	/**
	 * Release the locks in the order they were added
	 */
	public synchronized void release() {
		locks.stream().forEach(lock -> lock.release());
		// Clearing after release means a second call releases nothing again.
		locks.clear();
	}

	/**
	 * Get holder instance
	 * 
	 * @param jc Jobsession context
	 * @return holder
	 */
	public static ResourceLockHolder get(JobsessionContext jc) {
		// The key carries the session id, so each job session gets its own holder, created on the
		// first call and reused after that.
		String key = "ResourceLockHolder-" + jc.getSessionId();
		ResourceLockHolder rlh = (ResourceLockHolder) jc.getProperty(key);
		if (rlh == null) {
			rlh = new ResourceLockHolder();
			jc.setProperty(key, rlh);
		}
		return rlh;
	}
}
