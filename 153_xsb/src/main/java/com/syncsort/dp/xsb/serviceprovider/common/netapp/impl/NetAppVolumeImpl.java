/*
 * Wraps one provider volume and runs volume-level operations for it. Each operation opens a new
 * session through context(), which names this volume, makes one provider call, and turns an
 * XSBException into the exception named for that operation. The getters read the NetappVolume held
 * since construction and make no provider call, and setSizeTotal changes only that held record.
 * LUNs, snapshots and clones come back as wrappers that share this system and vserver.
 */
package com.syncsort.dp.xsb.serviceprovider.common.netapp.impl;

import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.netappprovider.type.NetappLun;
import com.syncsort.dp.xsb.netappprovider.type.NetappProvCtx;
import com.syncsort.dp.xsb.netappprovider.type.NetappSnapshot;
import com.syncsort.dp.xsb.netappprovider.type.NetappVolume;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppLun;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppSnapshot;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppVolume;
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

import java.util.ArrayList;
import java.util.List;

/** A volume of a vserver; every call works on a context narrowed to this volume. */
public class NetAppVolumeImpl implements NetAppVolume {

	private final NetAppImpl netApp;
	private final String vserver;
	private final NetappVolume volume;

	public NetAppVolumeImpl(NetAppImpl netApp, String vserver, NetappVolume volume) {
		this.netApp = netApp;
		this.vserver = vserver;
		this.volume = volume;
	}

	/**
	 * Every provider-facing operation starts here, so each opens its own session, and a session
	 * failure stops the call before any provider request.
	 */
	private NetappProvCtx context() throws NetAppCreateSessionException {
		NetappProvCtx ctx = netApp.createNetappProvCtx(vserver);
		ctx.setVolume(volume.getName());
		return ctx;
	}

	@Override
	public String getName() {
		return volume.getName();
	}

	@Override
	public NetappVolume getVolume() {
		return volume;
	}

	@Override
	public String getVServer() {
		// This is the vserver given at construction, used for every session this wrapper opens.
		return vserver;
	}

	@Override
	public String getVFiler() {
		// Comes from the volume record, unlike getVServer, which returns the constructor's
		// vserver.
		return volume.getOwningVfiler();
	}

	@Override
	public String getAggr() {
		return volume.getAggregate();
	}

	@Override
	public long getSizeTotal() {
		return volume.getSizeTotal();
	}

	@Override
	public void setSizeTotal(long sizeTotal) {
		// Only the held record changes; no provider call is made, so the size on the storage
		// system stays the same. NetAppImpl.resizeVolume is the call that resizes.
		volume.setSizeTotal(sizeTotal);
	}

	@Override
	public long getSizeUsed() {
		return volume.getSizeUsed();
	}

	@Override
	public boolean isClone() {
		// A volume counts as a clone when its record carries clone info, and splitCloneStatus
		// relies on this test.
		return volume.getVolumeClone() != null;
	}

	@Override
	public boolean isSpaceReserveEnabled() {
		return volume.isSpaceReserveEnabled();
	}

	@Override
	public NetAppVolume clone(String snapshotName, String cloneName) throws NetAppCreateSessionException, NetAppCloneVolumeException,
			NetAppGetVolumeException, NetAppVolumeNotFoundException, NetAppAlreadyExistsException, NetAppGetSnaspshotException {
		// The same context, naming this volume, serves both the existence check and the clone
		// request.
		NetappProvCtx ctx = context();
		try {
			// Checking first means an existing name yields NetAppAlreadyExistsException rather
			// than a provider clone error, and a failed lookup becomes NetAppGetVolumeException.
			if (netApp.getProvider().getVolume(ctx, cloneName) != null) {
				// This is not an XSBException, so the catch below lets it through to the caller
				// unchanged.
				throw new NetAppAlreadyExistsException(netApp.getName(), "Volume " + cloneName + " already exists", null);
			}
		} catch (XSBException e) {
			throw new NetAppGetVolumeException(netApp.getName(), e.getMessage(), e);
		}
		try {
			// The new volume is wrapped with this system and vserver, so its own calls open
			// sessions on the same vserver.
			return new NetAppVolumeImpl(netApp, vserver, netApp.getProvider().cloneVolume(ctx, snapshotName, cloneName));
		} catch (XSBException e) {
			throw new NetAppCloneVolumeException(netApp.getName(), e.getMessage(), e);
		}
	}

	@Override
	public void destroy() throws NetAppCreateSessionException, NetAppDestroyVolumeException {
		NetappProvCtx ctx = context();
		try {
			// The volume to remove is the one named in the context.
			netApp.getProvider().destroyVolume(ctx);
		} catch (XSBException e) {
			throw new NetAppDestroyVolumeException(netApp.getName(), e.getMessage(), e);
		}
	}

	@Override
	public String mount(String path) throws NetAppCreateSessionException, NetAppMountVolumeException {
		NetappProvCtx ctx = context();
		try {
			// Mounts this volume at the given path and returns the provider's string unchanged.
			return netApp.getProvider().mountVolume(ctx, path);
		} catch (XSBException e) {
			throw new NetAppMountVolumeException(netApp.getName(), e.getMessage(), e);
		}
	}

	@Override
	public void splitClone() throws NetAppCreateSessionException, NetAppSplitCloneVolumeException {
		NetappProvCtx ctx = context();
		try {
			// Starts the split on the volume named in the context; splitCloneStatus reports its
			// progress.
			netApp.getProvider().splitClone(ctx);
		} catch (XSBException e) {
			throw new NetAppSplitCloneVolumeException(netApp.getName(), e.getMessage(), e);
		}
	}

	@Override
	public SplitCloneStatusInfo[] splitCloneStatus()
			throws NetAppCreateSessionException, NetAppSplitCloneVolumeStatusException, NetAppSplitCloneVolumeNotCloneException {
		// Checked on the held record before any session opens, so a volume that is not a clone
		// never reaches the provider.
		if (!isClone()) {
			throw new NetAppSplitCloneVolumeNotCloneException(netApp.getName(), "Volume " + getName() + " is not a clone", null);
		}
		NetappProvCtx ctx = context();
		try {
			SplitCloneStatusInfo status = new SplitCloneStatusInfo();
			// Only the inode completion percentage is filled in, and on success the result is a
			// one-element array.
			status.setInodePercentageComplete(netApp.getProvider().getSplitClonePercentage(ctx));
			return new SplitCloneStatusInfo[] { status };
		} catch (XSBException e) {
			throw new NetAppSplitCloneVolumeStatusException(netApp.getName(), e.getMessage(), e);
		}
	}

	@Override
	public List<NetAppLun> getLuns() throws NetAppCreateSessionException, NetAppGetLunException {
		NetappProvCtx ctx = context();
		try {
			List<NetAppLun> luns = new ArrayList<NetAppLun>();
			for (NetappLun lun : netApp.getProvider().getLuns(ctx)) {
				// Each LUN is wrapped with this volume's owning vfiler, and its later calls use
				// the volume name stored in the LUN record.
				luns.add(new NetAppLunImpl(netApp, vserver, volume.getOwningVfiler(), lun));
			}
			return luns;
		} catch (XSBException e) {
			throw new NetAppGetLunException(netApp.getName(), e.getMessage(), e);
		}
	}

	@Override
	public NetAppSnapshot[] getSnapshots(String name) throws NetAppCreateSessionException, NetAppGetSnaspshotException {
		NetappProvCtx ctx = context();
		try {
			List<NetAppSnapshot> snapshots = new ArrayList<NetAppSnapshot>();
			for (NetappSnapshot snapshot : netApp.getProvider().getSnapshots(ctx)) {
				// A null name keeps every snapshot; otherwise only exact, case-sensitive name
				// matches are kept. For example, the name "daily" keeps a snapshot named daily but
				// not one named Daily.
				if (name == null || name.equals(snapshot.getName())) {
					snapshots.add(new NetAppSnapshotImpl(netApp, vserver, snapshot));
				}
			}
			// When nothing matches, the result is an empty array, not an exception.
			return snapshots.toArray(new NetAppSnapshot[snapshots.size()]);
		} catch (XSBException e) {
			throw new NetAppGetSnaspshotException(netApp.getName(), e.getMessage(), e);
		}
	}

	@Override
	public NetAppSnapshot getSnapshotByVersionId(String versionUuid)
			throws NetAppCreateSessionException, NetAppGetSnaspshotException, NetAppSnapshotNotFoundException {
		// Lists every snapshot through getSnapshots, so each lookup opens one session and scans
		// the list linearly, and the first match wins.
		for (NetAppSnapshot snapshot : getSnapshots(null)) {
			// A null versionUuid never matches, so such a lookup ends in
			// NetAppSnapshotNotFoundException.
			if (versionUuid != null && versionUuid.equals(snapshot.getVersionUuid())) {
				return snapshot;
			}
		}
		// The message names the searched UUID and this volume, and there is no cause.
		throw new NetAppSnapshotNotFoundException(netApp.getName(), "Snapshot " + versionUuid + " not found on volume " + getName(), null);
	}

	@Override
	public NetAppSnapshot createSnapshot(String name) throws NetAppCreateSessionException, NetAppCreateSnaspshotException {
		NetappProvCtx ctx = context();
		try {
			// The created snapshot is wrapped directly from the provider's reply, with no second
			// listing.
			return new NetAppSnapshotImpl(netApp, vserver, netApp.getProvider().createSnapshot(ctx, name));
		} catch (XSBException e) {
			throw new NetAppCreateSnaspshotException(netApp.getName(), e.getMessage(), e);
		}
	}

	@Override
	public void destroySnapshot(String name) throws NetAppCreateSessionException, NetAppDestroySnaspshotException {
		NetappProvCtx ctx = context();
		try {
			// The snapshot is removed by name from the volume named in the context.
			netApp.getProvider().destroySnapshot(ctx, name);
		} catch (XSBException e) {
			throw new NetAppDestroySnaspshotException(netApp.getName(), e.getMessage(), e);
		}
	}
}
