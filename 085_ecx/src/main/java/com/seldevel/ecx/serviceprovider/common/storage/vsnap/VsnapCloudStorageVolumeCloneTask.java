/*
 * Tracks one asynchronous cloud clone by holding the most recently fetched cloud session for it.
 * Callers poll update, which replaces the session with a fresh copy from the server. Once the
 * session names a clone volume, update fetches that volume a single time. isRunning, isError and
 * the message getters all read the session that the last update stored, so their results change
 * only after update is called again.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCloneTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapCloudSession;

public class VsnapCloudStorageVolumeCloneTask  implements StorageVolumeCloneTask{

	private final VsnapStorageVolume volume;
	private final StorageSnapshot snapshot;
	/**
	 * Not final because update swaps in each newly fetched session.
	 */
	private   VsnapCloudSession session;
	/**
	 * Stays null until a session reports a clone volume id; after that the volume is cached and
	 * not fetched again.
	 */
	private  StorageVolume clone;
	public static final String PENDING ="PENDING";
	public static final String ACTIVE ="ACTIVE";
	public static final String COMPLETED ="COMPLETED";
	public static final String FAILED ="FAILED";


	public VsnapCloudStorageVolumeCloneTask(VsnapCloudStorageVolume volume, StorageSnapshot snapshot, VsnapCloudSession session) {
		this.volume = volume;
		this.snapshot = snapshot;
		this.session = session;
	} 

	/**
	 * Any status other than COMPLETED or FAILED, compared without case, counts as running, so
	 * PENDING, ACTIVE and unknown values all keep the caller polling.
	 */
	@Override
	public boolean isRunning() {
		return (!COMPLETED.equalsIgnoreCase(session.getStatus()) && !FAILED.equalsIgnoreCase(session.getStatus()));
	}

	@Override
	public void update() throws StorageConnectionException, StorageTaskUpdateException {
		VsnapStorageServer server  = volume.getVsnapStorageServer();
		try {
			session = server.getCloudSession(this.session.getSession_id(),this.session.getPartner_type());

			// The clone == null check stops later polls from fetching the volume again; the lookup
			// carries the source volume's partner id and type so the server resolves the clone on
			// the same cloud partner.
			if (session.getClone_vol_id() != null && clone == null ) {
				StorageVolumeParams params = new StorageVolumeParams();
				params.setCloudPartnerId(volume.getOffloadPartnerId());
				params.setPartnerType(volume.getOffloadPartnerType());
				clone = server.getVolume(session.getClone_vol_id(), params);
			}
		} catch (Exception e) {
			// If the session fetch itself fails, the previous session is kept; if only the clone
			// lookup fails, the new session is already stored.
			throw new StorageTaskUpdateException(server.getStorage(), server, e.getMessage(), e);
		}
	}

	/**
	 * Asks the server to cancel the session but does not refresh it; the status changes only on
	 * the next update.
	 */
	@Override
	public void cancel() throws StorageConnectionException, StorageTaskUpdateException {
		VsnapStorageServer server  = volume.getVsnapStorageServer();
		try {
			server.cancelCloudSession(session.getSession_id(),session.getPartner_type());
		} catch (Exception e) {
			throw new StorageTaskUpdateException(server.getStorage(), server, e.getMessage(), e);
		}
	}

	@Override
	public boolean isError() {
		return FAILED.equalsIgnoreCase(session.getStatus());
	}

	/**
	 * Returns null unless the last fetched session is FAILED.
	 */
	@Override
	public String getErrorMessage() {
		if (!isError()) {
			return null;
		}
		return session.getMessage();
	}

	@Override
	public Integer getPercentageComplete() {
		return null;
	}

	@Override
	public StorageSnapshot getSnapshot() {
		return snapshot;
	}

	@Override
	public StorageVolume getSourceVolume() {
		return volume;
	}

	@Override
	public StorageVolume getCloneVolume() {
		return clone;
	}

	@Override
	public String getSessionId() {
		return session.getSession_id();
	}

	public String getStatusMessage() {
		return session.getMessage();
	}
	public String getTransferred() {
		return session.getSize_sent();
	}

}
