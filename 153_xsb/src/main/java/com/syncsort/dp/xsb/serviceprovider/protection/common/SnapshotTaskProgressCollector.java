package com.syncsort.dp.xsb.serviceprovider.protection.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects, across the snapshot tasks of a job session (kept in the session under
 * "snapshotTaskProgressCollectionObject"), the snapshots each task made by its resource id and
 * which tasks are done, so that the step running after the snapshots (e.g. the post-snapshot step
 * of an application) can wait for them and report them.
 */
public class SnapshotTaskProgressCollector {

	/** One snapshot a task made: the storage (or group) it was made on, the volume and the snapshot name. */
	public static class SnapshotInfo {
		private final String storageName;
		private final String volumeName;
		private final String snapshotName;

		public SnapshotInfo(String storageName, String volumeName, String snapshotName) {
			this.storageName = storageName;
			this.volumeName = volumeName;
			this.snapshotName = snapshotName;
		}

		public String getStorageName() {
			return storageName;
		}

		public String getVolumeName() {
			return volumeName;
		}

		public String getSnapshotName() {
			return snapshotName;
		}
	}

	private final Map<String, List<SnapshotInfo>> snapshots = new ConcurrentHashMap<String, List<SnapshotInfo>>();
	private final Set<String> completed = ConcurrentHashMap.newKeySet();

	public void addSnapshotInfo(String resourceId, SnapshotInfo info) {
		List<SnapshotInfo> list = snapshots.computeIfAbsent(resourceId, k -> new ArrayList<SnapshotInfo>());
		synchronized (list) {
			list.add(info);
		}
		synchronized (this) {
			notifyAll();
		}
	}

	public void snapshotTaskCompleted(String resourceId) {
		completed.add(resourceId);
		synchronized (this) {
			notifyAll();
		}
	}

	public boolean isSnapshotTaskCompleted(String resourceId) {
		return completed.contains(resourceId);
	}

	/** The snapshots the task of the resource made so far. */
	public List<SnapshotInfo> getSnapshotInfos(String resourceId) {
		List<SnapshotInfo> list = snapshots.get(resourceId);
		if (list == null) {
			return new ArrayList<SnapshotInfo>();
		}
		synchronized (list) {
			return new ArrayList<SnapshotInfo>(list);
		}
	}

	/** Waits up to the timeout for the task of the resource to complete; whether it did. */
	public synchronized boolean waitForSnapshotTask(String resourceId, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!completed.contains(resourceId)) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return false;
			}
			wait(left);
		}
		return true;
	}
}
