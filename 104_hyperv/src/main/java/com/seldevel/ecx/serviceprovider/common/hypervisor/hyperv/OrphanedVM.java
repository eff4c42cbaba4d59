/*
 * Presents a VM that is known only as a failover-cluster resource (MSCluster_Resource) as a
 * HypervisorVirtualMachine. The constructor takes the key from the resource's
 * PrivateProperties.VmID and the name from its Name, and keeps the owning HypervCluster and the
 * raw resource. delete is the only method that acts: it asks the cluster's HyperVClient to remove
 * the resource's owner group and wraps any failure in HypervisorVMDeleteException. getUniqueId and
 * getParent read the stored state, and the other members return fixed null, false, zero or empty
 * values, or do nothing.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Resource;
import com.seldevel.dp.xsb.hyperv.HyperVClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmResult;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmUpdater;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorMigrateTask;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineConfigInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineSnapshot;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualNic;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMDeleteException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.storage.StorageVolumeInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class OrphanedVM extends HypervObject implements HypervisorVirtualMachine {

	/**
	 * Supplies the HyperVClient that delete uses and is the value getParent returns, even though
	 * getCluster reports no cluster.
	 */
	private HypervCluster cluster;
	/**
	 * Raw cluster resource. It is read for the key and name at construction and for the owner
	 * group name in delete.
	 */
	private MSCluster_Resource resource;

	/**
	 * resource and its PrivateProperties must be non-null, since both are dereferenced in the
	 * super call before any field is assigned.
	 */
	public OrphanedVM(HypervCluster cluster, MSCluster_Resource resource) {
		super(resource.PrivateProperties.VmID, resource.Name);
		this.cluster = cluster;
		this.resource = resource;
	}

	@Override
	public String getPathKey() {
		// Returns null, consistent with isInPath() returning false.
		return null;
	}

	@Override
	public String getParentPathKey() {
		return null;
	}

	@Override
	public HypervisorPathObject getPathParent() {
		return null;
	}

	@Override
	public boolean isInPath() {
		return false;
	}

	/**
	 * These child-type getters return null rather than an empty collection, so callers that
	 * iterate the result must check for null first. OrphanedVolume returns empty lists for the
	 * same methods.
	 */
	@Override
	public Collection<String> getTagContentChildTypes() {
		return null;
	}

	@Override
	public Collection<String> getVmContentChildTypes() {
		return null;
	}

	@Override
	public Collection<String> getStorageContentChildTypes() {
		return null;
	}

	@Override
	public Collection<String> getHostContentChildTypes() {
		return null;
	}

	@Override
	public Object getNativeObject() {
		return null;
	}

	/**
	 * Returns false even though this object is built from a cluster resource.
	 */
	@Override
	public boolean isClustered() {
		return false;
	}

	@Override
	public boolean isEncrypted() {
		return false;
	}

	/**
	 * The destroy flag is not read, so a call with true behaves the same as a call with false.
	 */
	@Override
	public void delete(boolean destroy) {
		// getClient() is called outside the try, so an exception it throws reaches the caller
		// unwrapped.
		HyperVClient client = cluster.getClient();
		try {
			// The argument is the group that owns the resource, not the resource itself.
			client.removeResourceGroup(this.resource.OwnerGroup);
		} catch (Exception e) {
			// Catches every Exception, including runtime ones, and rethrows it with the cause's
			// message and the cause attached.
			throw new HypervisorVMDeleteException(getServer(), e.getMessage(), e);
		}
	}

	@Override
	public HypervisorVirtualMachineConfigInfo getConfig() {
		return null;
	}

	@Override
	public Collection<HypervisorVirtualMachineSnapshot> getSnapshots() {
		return null;
	}

	@Override
	public HypervisorVirtualMachineSnapshot getSnapshot(String snapshotKey) {
		return null;
	}

	@Override
	public HypervisorVirtualMachineSnapshot createSnapshot(String name, String description, boolean memory,
			boolean quiesce) {
		return null;
	}

	/**
	 * Does nothing, and getSnapshots returns null, so callers can't list snapshots on this object.
	 */
	@Override
	public void removeAllSnapshots() {

	}

	@Override
	public Collection<HypervisorVirtualDisk> getDisks(boolean scsiOnly) {
		return null;
	}

	@Override
	public HypervisorVirtualDisk getDisk(String diskKey) {
		return null;
	}

	@Override
	public Collection<HypervisorVirtualNic> getNics() {
		return null;
	}

	@Override
	public HypervisorVirtualMachineReconfig reconfig() {
		return null;
	}

	@Override
	public HypervisorVolume getVolume() {
		return null;
	}

	@Override
	public Collection<HypervisorVolume> getVolumes() {
		return null;
	}

	@Override
	public boolean supportsMigrateSnapshots() {
		return false;
	}

	@Override
	public boolean supportsPoweredOnMigrate() {
		return false;
	}

	/**
	 * Empty even though a cluster is held; the cluster is reachable only through getParent.
	 */
	@Override
	public Optional<HypervisorCluster> getCluster() {
		return Optional.empty();
	}

	@Override
	public HypervisorMigrateTask migrate(HypervisorManagementServer remoteManagementServer, HypervisorHost host,
			HypervisorResourcePool pool, HypervisorFolder folder, MigrateVolumeInfo confVolume,
			Collection<MigrateDiskInfo> disks) {
		return null;
	}

	@Override
	public boolean isTemplate() {
		return false;
	}

	@Override
	public HypervisorVirtualMachine markAsTemplate() {
		return null;
	}

	@Override
	public HypervisorVirtualMachine markAsVirtualMachine(String hostKey) {
		return null;
	}

	/**
	 * Power state is null rather than an enum value, so switches on it must guard against null.
	 */
	@Override
	public VmPowerState getPowerState() {
		return null;
	}

	/**
	 * The timing getters return 0L, not null, while the size getters below return null.
	 */
	@Override
	public Long getLastPowerOnTime() {
		return 0L;
	}

	@Override
	public Long getLastPowerOffTime() {
		return 0L;
	}

	@Override
	public Long getLastSuspendTime() {
		return 0L;
	}

	@Override
	public Long getUptime() {
		return 0L;
	}

	@Override
	public Long getLastRefreshTime() {
		return 0L;
	}

	@Override
	public Long getLastRefreshTime(boolean isCachedObjectUsageEnabled) {
		return 0L;
	}

	/**
	 * Backup is reported as unsupported, and both backup overloads return null without using their
	 * arguments.
	 */
	@Override
	public boolean supportsBackup() {
		return false;
	}

	@Override
	public void powerOff() {

	}

	@Override
	public void powerOn() {

	}

	/**
	 * Same value as the key passed to the constructor, which is resource.PrivateProperties.VmID.
	 */
	@Override
	public String getUniqueId() {
		return getKey();
	}

	@Override
	public HypervisorHost getHost() {
		return null;
	}

	@Override
	public String getConfigFilePath() {
		return null;
	}

	/**
	 * The size getters return null, unlike getTotalSize, which returns primitive 0.
	 */
	@Override
	public Long getCommitedSize() {
		return null;
	}

	@Override
	public Long getUncommitedSize() {
		return null;
	}

	@Override
	public Long getSharedSize() {
		return null;
	}

	@Override
	public String getIpAddress() {
		return null;
	}

	@Override
	public Options getOptions() {
		return null;
	}

	@Override
	public void setOptions(Options snapshotOptions) {

	}

	/**
	 * Returns null whatever arguments it is given. No session, updater or observer is touched.
	 */
	@Override
	public HypervisorBackupVmResult backup(String timestamp, String sessionId,
			HypervisorBackupVmResult previousBackup, HypervisorManagementServer destinationManagementServer,
			String destinationFolderKey, String destinationResourcePoolKey, String destinationVmName,
			Map<String, String> volumeKeys, Options options, int concurrent, String policyName,
			HypervisorBackupVmUpdater updater, ResourceSummaryObserver vmummaryObserver, String vmKey,
			List<String> excludeVirtualDisks) {
		return null;
	}

	@Override
	public HypervisorFolder getFolder() {
		return null;
	}

	@Override
	public HypervisorVirtualDatacenter getDatacenter() {
		return null;
	}

	@Override
	public HypervisorResourcePool getResourcePool() {
		return null;
	}

	@Override
	public HypervisorVirtualMachineGroup getVirtualMachineGroup() {
		return null;
	}

	@Override
	public String getVmGroupChildConfigKey() {
		return null;
	}

	@Override
	public String getProfileId() {
		return null;
	}

	@Override
	public String getKeyId() {
		return null;
	}

	@Override
	public String getKeyProviderId() {
		return null;
	}

	@Override
	public boolean supportsChangeUniqueId() {
		return false;
	}

	@Override
	public boolean hasExtraConfig(String key, String value) {
		return false;
	}

	@Override
	public boolean isEcxCreatedVmByExtraConfig(String key, String value) {
		return false;
	}

	@Override
	public String getFileDirPath(HypervisorVolume volume) {
		return null;
	}

	@Override
	public Integer getCpu() {
		return null;
	}

	@Override
	public Integer getCoresPerCpu() {
		return null;
	}

	@Override
	public Long getMemory() {
		return null;
	}

	@Override
	public void postSetVDiskId() {
	}

	@Override
	public Boolean hasGuestToolsInstalled() {
		return null;
	}

	@Override
	public String getVersion() {
		return null;
	}

	/**
	 * Links this VM to the cluster it was built from; getParent is the only member here that
	 * returns that cluster.
	 */
	@Override
	HypervObject getParent() {
		return this.cluster;
	}

	@Override
	public Map<String, String> getCustomAttributes() {
		return null;
	}

	@Override
	public void setCustomAttributes(Map<String, String> map) {
	}

	@Override
	public void disableCBT(String sessionId) {
	}

	@Override
	public String getSshValidIpAddress(String identityName, String identityPass) {
		return null;
	}

	@Override
	public boolean checkIADiskNameConflict(String diskPath) {
		return false;
	}

	@Override
	public boolean hasReplication() {
		return false;
	}

	@Override
	public boolean isPrimary() {
		return false;
	}

	@Override
	public boolean isReplica() {
		return false;
	}

	/**
	 * Primitive return, so 0 stands in for the unknown size where the boxed size getters use null.
	 */
	@Override
	public long getTotalSize() {
		return 0;
	}

	@Override
	public Long getCommitedSizeExcludingDisk(List<String> excludeDisks) {
		return null;
	}

	@Override
	public boolean supportsDiskExclusion() {
		return false;
	}

	/**
	 * Second backup overload, also returning null without using its arguments.
	 */
	@Override
	public HypervisorBackupVmResult backup(String hypervisorSessionId, long jobSessionId,
			HypervisorBackupVmResult previousBackup, Map<String, StorageVolumeInfo> volumeMap,
			com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine.Options options, int concurrent,
			String snapshotName, List<String> excludedVirtualDisks, HypervisorBackupVmUpdater updater,
			String policyName, String vmGroup, ResourceSummaryObserver vmSummaryObserver, String uuid, String name,
			String vmKey) {
		return null;
	}
}
