package com.syncsort.dp.xsb.serviceprovider.protection.common;

import java.util.ArrayList;
import java.util.List;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Recovery catalog record of a VM backup to backup storage: the policy and sub-policy, and the
 * storage volumes (destinations) the VM's disks went to, each with its storage and how the
 * backup storage was presented (NFS, CIFS, iSCSI or FC).
 */
public class HypervisorVADPBackupInfo extends DTOProviderBase {

	public enum StorageProviderType {
		NFS, CIFS, ISCSI, FC
	}

	/** One storage volume the backup went to. */
	public static class HypervisorVolumeDestination {
		private String storageId;
		private String storageServerId;
		private String volumeId;
		private String volumeName;
		private String path;

		public String getStorageId() {
			return storageId;
		}

		public void setStorageId(String storageId) {
			this.storageId = storageId;
		}

		public String getStorageServerId() {
			return storageServerId;
		}

		public void setStorageServerId(String storageServerId) {
			this.storageServerId = storageServerId;
		}

		public String getVolumeId() {
			return volumeId;
		}

		public void setVolumeId(String volumeId) {
			this.volumeId = volumeId;
		}

		public String getVolumeName() {
			return volumeName;
		}

		public void setVolumeName(String volumeName) {
			this.volumeName = volumeName;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}
	}

	private String policyName;
	private String subPolicyName;
	private List<HypervisorVolumeDestination> volumeDestinations = new ArrayList<HypervisorVolumeDestination>();

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getSubPolicyName() {
		return subPolicyName;
	}

	public void setSubPolicyName(String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}

	public List<HypervisorVolumeDestination> getVolumeDestinations() {
		return volumeDestinations;
	}

	public void setVolumeDestinations(List<HypervisorVolumeDestination> volumeDestinations) {
		this.volumeDestinations = volumeDestinations;
	}
}
