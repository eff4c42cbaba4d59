/*
 * Describes one volume of a NetApp vserver as callers use it: facts such as name, aggregate and
 * sizes, plus operations that each declare NetAppCreateSessionException besides their own failure
 * type. A clone is made from a named snapshot and comes back as a new volume. splitClone starts
 * separating a clone from its parent, and splitCloneStatus is then polled for progress.
 */
package com.syncsort.dp.xsb.serviceprovider.common.netapp;

import com.syncsort.dp.xsb.netappprovider.type.NetappVolume;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppAlreadyExistsException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCloneVolumeException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSnaspshotException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppDestroySnaspshotException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppDestroyVolumeException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetLunException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetSnaspshotException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetVolumeException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppMountVolumeException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppSnapshotNotFoundException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppSplitCloneVolumeException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppSplitCloneVolumeNotCloneException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppSplitCloneVolumeStatusException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppVolumeNotFoundException;

import java.util.List;

/** A volume of a vserver of a NetApp system. */
public interface NetAppVolume {

	/** How far the split of a clone volume from its parent has come. */
	class SplitCloneStatusInfo {

		/**
		 * Boxed, so null means no progress figure was set.
		 */
		private Integer inodePercentageComplete;

		public Integer getInodePercentageComplete() {
			return inodePercentageComplete;
		}

		public void setInodePercentageComplete(Integer inodePercentageComplete) {
			this.inodePercentageComplete = inodePercentageComplete;
		}
	}

	String getName();

	NetappVolume getVolume();

	String getVServer();

	String getVFiler();

	/** The aggregate the volume lives on. */
	String getAggr();

	/**
	 * Sizes are longs, the same type resizeVolume on NetApp takes and returns.
	 */
	long getSizeTotal();

	void setSizeTotal(long sizeTotal);

	long getSizeUsed();

	boolean isClone();

	boolean isSpaceReserveEnabled();

	/**
	 * Cloning declares failures in reading the source volume or its snapshot, as well as in the
	 * clone itself.
	 */
	NetAppVolume clone(String snapshotName, String cloneName) throws NetAppCreateSessionException, NetAppCloneVolumeException,
			NetAppGetVolumeException, NetAppVolumeNotFoundException, NetAppAlreadyExistsException, NetAppGetSnaspshotException;

	void destroy() throws NetAppCreateSessionException, NetAppDestroyVolumeException;

	String mount(String path) throws NetAppCreateSessionException, NetAppMountVolumeException;

	void splitClone() throws NetAppCreateSessionException, NetAppSplitCloneVolumeException;

	/**
	 * Returns an array, so a split may report several progress entries; a volume that is no clone
	 * has its own declared exception instead of a result.
	 */
	SplitCloneStatusInfo[] splitCloneStatus()
			throws NetAppCreateSessionException, NetAppSplitCloneVolumeStatusException, NetAppSplitCloneVolumeNotCloneException;

	/**
	 * LUNs come back as a list, unlike the arrays used for snapshots and split status.
	 */
	List<NetAppLun> getLuns() throws NetAppCreateSessionException, NetAppGetLunException;

	/** The snapshots of the given name, or all snapshots of the volume for null. */
	NetAppSnapshot[] getSnapshots(String name) throws NetAppCreateSessionException, NetAppGetSnaspshotException;

	/**
	 * Finds one snapshot by its version UUID rather than its name, with its own not-found
	 * exception, whereas getSnapshots by name returns an array.
	 */
	NetAppSnapshot getSnapshotByVersionId(String versionUuid)
			throws NetAppCreateSessionException, NetAppGetSnaspshotException, NetAppSnapshotNotFoundException;

	/**
	 * Snapshots are created and destroyed by name; destroySnapshot returns nothing, so callers
	 * learn of a failure only through its exception.
	 */
	NetAppSnapshot createSnapshot(String name) throws NetAppCreateSessionException, NetAppCreateSnaspshotException;

	void destroySnapshot(String name) throws NetAppCreateSessionException, NetAppDestroySnaspshotException;
}
