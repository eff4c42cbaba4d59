package com.syncsort.dp.xsb.vsphereprovider.backup;

import java.util.List;

/**
 * Told by the vSphere provider how one VM's backup or copy goes; the hypervisor side's
 * HypervisorBackupVmUpdater in vSphere terms.
 */
public interface VsphereBackupVmUpdater {

	boolean isCancelled();

	void updateStatus(VsphereBackupVmResult result);

	void updateAccess(List<String> ipAddresses);

	default Object getResourceToken() {
		return null;
	}

	default void releaseResourceToken(Object token) {
	}

	default void removeVMfromProxy(String jobSessionId, String vmName, String vmUniqueId) {
	}

	default void releaseProxy(String requesterId) {
	}

	default void verifyVMMetadata(String vmName, String uniqueId) {
	}

	default void setProxy(String name, String ipAddress) {
	}
}
