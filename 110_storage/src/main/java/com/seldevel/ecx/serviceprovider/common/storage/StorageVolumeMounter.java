/*
 * Configures and performs an NFS export or CIFS share of a volume. Callers set paths,
 * descriptions, share options and per-client access through the setters and add methods, then call
 * mount(). Afterwards they read the mounted path, the mounted and unmounted clients and the CIFS
 * share. The access enums carry a NONE and a DEFAULT value alongside the concrete levels, so a
 * client entry can leave the access level to the backend. updateShare changes client and share
 * lists afterwards. The storage-proxy mount and unmount calls do nothing by default.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;

import java.util.List;

public interface StorageVolumeMounter {
	public enum NfsAccess {
		READ_ONLY, READ_WRITE, READ_WRITE_ROOT, NONE, DEFAULT
	};

	public enum CifsAccess {
		READ_ONLY, READ_WRITE, READ_WRITE_ROOT, NONE, DEFAULT
	};

	public enum CifsOfflineAvailability {
		MANUAL, DOCUMENTS, PROGRAMS
	}

	void setNfsPath(String mountPoint);

	void setNfsDescription(String nfsdescription);

	void addNfsClientAccess(String clientAddresses, NfsAccess access);

	void setCifsShareName(String mountshareName);

	void setCifsDescription(String cifsdescription);

	void setCifsContinousAvailbility(Boolean continuousAvailbility);

	void setCifsProtocolEncryption(Boolean protocolEncryption);

	void setCifsAccessBasedEnumeraion(Boolean ablEnumeraion);

	void setCifsBranchCacheEnabled(Boolean branchCacheEnabled);

	void addCifsClientAccess(String clientAddresses, CifsAccess access);

	void setCifsOfflineAvailability(CifsOfflineAvailability offlineAvailability);

	void mount() throws StorageConnectionException, StorageVolumeMountException;

	/*
	 * A successful mount will return the network path for the created NFS/CIFS
	 * server.
	 */
	String getMountedPath();

	String[] getMountedClients();

	String[] getUnmountedClients();
	
	String getMountedCifsShare();

	public void updateShare(List<String> mountClients, List<String> mountShares, List<String> unmountClients) throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException;

	/**
	 * Version reported when an implementation does not override it.
	 */
	default int getNfsVersion() {
		return 3;
	}
	/**
	 * No-op by default, and so is the unmount below, so proxy mounting only happens on
	 * implementations that override both.
	 */
	default void mountForStorageProxy(List<String> allowedHosts) {
	}
	
	default void unmountForStorageProxy() {
	}
}
