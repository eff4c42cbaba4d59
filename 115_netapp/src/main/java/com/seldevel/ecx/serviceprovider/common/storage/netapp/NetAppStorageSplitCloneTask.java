/*
 * Tracks a NetApp clone-split job on one volume as a storage split task. update polls the volume's
 * NetApp handle and stores the first status record. isRunning and getPercentageComplete read that
 * record's inode completion percentage. The task counts as running until the percentage reaches
 * 100, or until NetApp reports that the volume is no longer a clone.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSplitTask;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageObjectImpl;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppVolume;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppSplitCloneVolumeNotCloneException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppSplitCloneVolumeStatusException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetAppStorageSplitCloneTask extends StorageObjectImpl implements StorageSplitTask {
	private static final Logger logger = LoggerFactory.getLogger(NetAppStorageSplitCloneTask.class);

	private NetAppStorageVolume volume;

	private NetAppVolume.SplitCloneStatusInfo status;

	/**
	 * Incremented on every update call, whether it succeeds or fails.
	 */
	private int updateCount;	// Number of update attempts

	/**
	 * Reset to 0 when a status arrives; incremented only when the status array comes back null or
	 * empty.
	 */
	private int statusErrorCount;	// How many consecutive number of times did we get an error in the update

	public NetAppStorageSplitCloneTask (NetAppStorageVolume volume, NetAppVolume.SplitCloneStatusInfo status) {
		super(volume.getKey() + ":split_clone", volume.getId(), volume.getName(), "netapp");
		this.volume = volume;
		this.status = status;
	}

	/**
	 * The task counts as running unless the percentage is known and at least 100: 99 means
	 * running, 100 means done. A missing status or percentage also counts as running.
	 */
	public boolean isRunning() {
		if (status != null) {
			Integer percentage = status.getInodePercentageComplete();
			if (percentage != null) {
				int value = percentage.intValue();
				if (value >= 100) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Gives 0 when there is no status yet, and passes through a null percentage unchanged.
	 */
	public Integer getPercentageComplete() {
		if (status != null) {
			return status.getInodePercentageComplete();
		}
		return 0;
	}

	public String getVolumeName() {
		return volume.getName();
	}

	public String getVolumeKey() {
		return volume.getKey();
	}

	public void update() throws StorageConnectionException, StorageTaskUpdateException {
		try {
			updateCount++;
			// Clearing the status first means a failed poll leaves the task reported as running
			// with 0 percent, rather than showing a stale value.
			status = null;

			// This local array shadows the field; only element 0 is kept as the new status.
			NetAppVolume.SplitCloneStatusInfo[] status = volume.getNetAppVolume().splitCloneStatus();
			if (status == null || status.length == 0) {
				statusErrorCount++;
				throw new StorageTaskUpdateException(volume.getServer().getStorage(), volume.getServer(),
						"Could not get status info", null);
			}
			statusErrorCount = 0;	// We finally got a valid status
			this.status = status[0];
		} catch (NetAppCreateSessionException e) {
			logger.debug("SplitCloneTask update(): Exception({})", e.toString());
			throw new StorageConnectionException(volume.getServer().getStorage(), volume.getServer(), e.getMessage(), e);
		} catch (NetAppSplitCloneVolumeStatusException e) {
			logger.debug("SplitCloneTask update(): Exception({})", e.toString());
			throw new StorageTaskUpdateException(volume.getServer().getStorage(), volume.getServer(), e.getMessage(), e);
		} catch (NetAppSplitCloneVolumeNotCloneException e) {
			logger.debug("SplitCloneTask update(): Exception({})", e.toString());
			// Assume that since this is not a clone anymore, the split-clone process must have completed since it was
			// asked to be started.
			if (status == null) {
				status = new NetAppVolume.SplitCloneStatusInfo();
			}
			status.setInodePercentageComplete(new Integer(100));
		}
	}

	public String getStorageId() {
		return volume.getStorageId();
	}

	public String getStorageServerId() {
		return volume.getStorageServerId();
	}

	public String getSiteId() {
		return volume.getSiteId();
	}

}
