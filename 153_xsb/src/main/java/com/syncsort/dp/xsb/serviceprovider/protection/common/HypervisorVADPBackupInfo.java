/*
 * Holds the catalog record of one VM backup to backup storage, on top of the persistence base
 * DTOProviderBase. Callers fill in the policy and sub-policy names, add one
 * HypervisorVolumeDestination per source volume and storage volume to the destination set, and map
 * each VM's primary key to its backup result. Destinations are told apart only by their source
 * volume key and storage volume key, through equals and hashCode. So a set holds at most one
 * destination per pair, whatever their other fields say.
 */
package com.syncsort.dp.xsb.serviceprovider.protection.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmResult;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Recovery catalog record of a VM backup to backup storage: the policy and sub-policy, and the
 * storage volumes (destinations) the VM's disks went to, each with its storage and how the
 * backup storage was presented (NFS, CIFS, iSCSI or FC).
 */
public class HypervisorVADPBackupInfo extends DTOProviderBase {

	/**
	 * How the backup storage was presented to the host. Each destination stores it through
	 * setStorageProviderProtocol, and it is null until that is called.
	 */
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
		private String hypervisorSrcVolumePk;
		private String hypervisorDstVolumePk;
		private String hypervisorHostPk;
		private List<String> hypervisorScsiDiskSerials;
		private String hypervisorVolumeName;
		/**
		 * This is a Boolean, not a boolean, so it stays null when never set, and unboxing it then
		 * throws a NullPointerException.
		 */
		private Boolean isSingleTarget;
		private Set<String> mappedHost;
		private String nodeHref;
		private String storageVendor;
		private String storageVolumeName;
		private String storageVolumePrimaryKey;
		private String vmGroupId;
		/**
		 * The getter and setter names differ, so JavaBeans-style introspection sees a read-only
		 * storageProvider and a write-only storageProviderProtocol instead of one property.
		 */
		private StorageProviderType storageProvider;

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

		public String getHypervisorSrcVolumePk() {
			return hypervisorSrcVolumePk;
		}

		public void setHypervisorSrcVolumePk(String hypervisorSrcVolumePk) {
			this.hypervisorSrcVolumePk = hypervisorSrcVolumePk;
		}

		public String getHypervisorDstVolumePk() {
			return hypervisorDstVolumePk;
		}

		public void setHypervisorDstVolumePk(String hypervisorDstVolumePk) {
			this.hypervisorDstVolumePk = hypervisorDstVolumePk;
		}

		public String getHypervisorHostPk() {
			return hypervisorHostPk;
		}

		public void setHypervisorHostPk(String hypervisorHostPk) {
			this.hypervisorHostPk = hypervisorHostPk;
		}

		public List<String> getHypervisorScsiDiskSerials() {
			return hypervisorScsiDiskSerials;
		}

		public void setHypervisorScsiDiskSerials(List<String> hypervisorScsiDiskSerials) {
			this.hypervisorScsiDiskSerials = hypervisorScsiDiskSerials;
		}

		public String getHypervisorVolumeName() {
			return hypervisorVolumeName;
		}

		public void setHypervisorVolumeName(String hypervisorVolumeName) {
			this.hypervisorVolumeName = hypervisorVolumeName;
		}

		public Boolean getIsSingleTarget() {
			return isSingleTarget;
		}

		public void setIsSingleTarget(Boolean isSingleTarget) {
			this.isSingleTarget = isSingleTarget;
		}

		public Set<String> getMappedHost() {
			return mappedHost;
		}

		public void setMappedHost(Set<String> mappedHost) {
			this.mappedHost = mappedHost;
		}

		public String getNodeHref() {
			return nodeHref;
		}

		public void setNodeHref(String nodeHref) {
			this.nodeHref = nodeHref;
		}

		public String getStorageVendor() {
			return storageVendor;
		}

		public void setStorageVendor(String storageVendor) {
			this.storageVendor = storageVendor;
		}

		public String getStorageVolumeName() {
			return storageVolumeName;
		}

		public void setStorageVolumeName(String storageVolumeName) {
			this.storageVolumeName = storageVolumeName;
		}

		public String getStorageVolumePrimaryKey() {
			return storageVolumePrimaryKey;
		}

		public void setStorageVolumePrimaryKey(String storageVolumePrimaryKey) {
			this.storageVolumePrimaryKey = storageVolumePrimaryKey;
		}

		public String getVmGroupId() {
			return vmGroupId;
		}

		public void setVmGroupId(String vmGroupId) {
			this.vmGroupId = vmGroupId;
		}

		public StorageProviderType getStorageProvider() {
			return storageProvider;
		}

		/** How the backup storage was presented; read back with getStorageProvider. */
		public void setStorageProviderProtocol(StorageProviderType storageProvider) {
			this.storageProvider = storageProvider;
		}

		/** One destination per source volume and storage volume. */
		@Override
		public int hashCode() {
			// Hashes the same two fields that equals compares, so equal destinations hash alike.
			// Objects.hash accepts nulls, so a destination with both keys null still hashes, to
			// 961.
			return Objects.hash(hypervisorSrcVolumePk, storageVolumePrimaryKey);
		}

		@Override
		public boolean equals(Object obj) {
			// The instanceof test also returns false for null, and it lets a subclass instance
			// compare equal.
			if (!(obj instanceof HypervisorVolumeDestination)) {
				return false;
			}
			HypervisorVolumeDestination other = (HypervisorVolumeDestination) obj;
			// Objects.equals counts two nulls as equal, so two destinations that both lack the
			// source volume key and the storage volume key are one entry in volumeDestinations.
			return Objects.equals(hypervisorSrcVolumePk, other.hypervisorSrcVolumePk)
					&& Objects.equals(storageVolumePrimaryKey, other.storageVolumePrimaryKey);
		}
	}

	private String policyName;
	private String subPolicyName;
	/**
	 * Starts as an empty concurrent key set, so several threads can add to it. Adding a
	 * destination equal to one already present returns false and keeps the first. Set a
	 * destination's two key fields before adding it, since changing them afterwards leaves it
	 * filed under the old hash.
	 */
	private Set<HypervisorVolumeDestination> volumeDestinations = ConcurrentHashMap.newKeySet();
	/** The backup result (CBT metadata) of each VM, by VM primary key. */
	private Map<String, HypervisorBackupVmResult> vdapMetadata = new HashMap<String, HypervisorBackupVmResult>();

	/**
	 * Leaves the default empty destination set and metadata map in place.
	 */
	public HypervisorVADPBackupInfo() {
	}

	public HypervisorVADPBackupInfo(Set<HypervisorVolumeDestination> volumeDestinations,
			Map<String, HypervisorBackupVmResult> vdapMetadata) {
		// Both arguments are stored as given, without copying, so the caller and this record share
		// them. A null argument leaves its field null.
		this.volumeDestinations = volumeDestinations;
		this.vdapMetadata = vdapMetadata;
	}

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

	/**
	 * Returns the live set, so adding to it changes this record.
	 */
	public Set<HypervisorVolumeDestination> getVolumeDestinations() {
		return volumeDestinations;
	}

	/**
	 * Replaces the set with the caller's own object, and that object then decides whether
	 * concurrent adds are supported.
	 */
	public void setVolumeDestinations(Set<HypervisorVolumeDestination> volumeDestinations) {
		this.volumeDestinations = volumeDestinations;
	}

	public Map<String, HypervisorBackupVmResult> getVdapMetadata() {
		return vdapMetadata;
	}

	/**
	 * Replaces the map with the caller's own object, without copying.
	 */
	public void setVdapMetadata(Map<String, HypervisorBackupVmResult> vdapMetadata) {
		this.vdapMetadata = vdapMetadata;
	}
}
