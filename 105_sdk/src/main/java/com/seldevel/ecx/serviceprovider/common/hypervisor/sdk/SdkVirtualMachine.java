/*
 * Wraps one SDK virtual machine record as a hypervisor virtual machine that sits directly under
 * its management server. Name, power state, volume size, datacenter, interfaces, attachments and
 * metadata are read from the held record. Snapshot creation and device-name lookup go to the
 * server through a new VirtualMachineClient on each call, and SdkExceptionHandler turns any
 * failure into a typed hypervisor exception. Reconfiguration goes through
 * SdkVirtualMachineReconfig, which returns a new wrapper around the updated record rather than
 * changing this one. Many other members return fixed false, null or empty values or do nothing.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk;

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
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineSnapshot;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualNic;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.client.VirtualMachineClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.VirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.VmStorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.hypervisor.storage.StorageVolumeInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class SdkVirtualMachine extends SdkPathObject implements HypervisorVirtualMachine {
	/**
	 * The owning management server supplies the connection for client calls and also serves as
	 * this object's parent.
	 */
	private final SdkManagementServer server;
	/**
	 * This is the record all reads come from; the wrapper never replaces it, so values reflect the
	 * record it was built with.
	 */
	private final VirtualMachine vm;

	public SdkVirtualMachine(SdkManagementServer server, VirtualMachine vm) {
		// The key is the server key, "VM" plus the hypervisor type, then the raw VM id, for
		// example ms1.VMsdk.i-1. SdkUtils.getObjectIdFromPk turns this back into i-1 for server
		// key ms1.
		super(server.getKey() + "." + "VM" + server.getHypervisorType() + "." + vm.getVm_id(),
				vm.getName(), server.getHypervisorType());

		this.server = server;
		this.vm = vm;
	}

	@Override
	public boolean isClustered() {
		return false;
	}

	@Override
	public boolean isEncrypted() {
		return false;
	}

	@Override
	public void delete(boolean destroy) {

	}

	@Override
	public HypervisorVirtualMachineConfigInfo getConfig() {
		return null;
	}

	@Override
	public Collection<HypervisorVirtualMachineSnapshot> getSnapshots() {
		return Collections.emptyList();
	}

	@Override
	public HypervisorVirtualMachineSnapshot getSnapshot(String snapshotKey) {
		return null;
	}

	@Override
	public HypervisorVirtualMachineSnapshot createSnapshot(String name, String description, boolean memory,
			boolean quiesce) {
		try {
			// Only the name and the VM id reach the client; the description, memory and quiesce
			// arguments are not passed on.
			VirtualMachineClient client = new VirtualMachineClient(server.getConnection());
			List<VmStorageSnapshot> storageSnaps = client.takeVmSnapshot(name, vm.getVm_id());
			List<Object> genericSnaps = new ArrayList<>();
			// Each storage-level snapshot returned by the client is wrapped, and the list is
			// handed to the VM snapshot together with this server and record.
			for (VmStorageSnapshot snap : storageSnaps) {
				genericSnaps.add(new SdkVirtualMachineStorageSnapshot(snap));
			}
			SdkVirtualMachineSnapshot vmSnap = new SdkVirtualMachineSnapshot(server, vm, genericSnaps);

			return vmSnap;
		} catch (Exception e) {
			// Any exception, checked or unchecked, is rethrown as the hypervisor exception type
			// for snapshot creation.
			throw SdkExceptionHandler.getHypervisorException(this, e, HypervisorSnapshotCreateException.class);
		}

	}

	@Override
	public List<String> getValidDeviceNames() {
		try {
			// A new client is created on the server connection for each call.
			VirtualMachineClient client = new VirtualMachineClient(server.getConnection());
			// The server is asked which device names this VM may use, keyed by its native VM id.
			// SdkVirtualMachineReconfig caches this list to pick free names.
			List<String> validNames = client.getValidDeviceNames(this.getNativeKey());
			return validNames;
		} catch (Exception e) {
			// Failures surface as the VM-get hypervisor exception.
			throw SdkExceptionHandler.getHypervisorException(this, e, HypervisorVMGetException.class);
		}
	}

	@Override
	public void removeAllSnapshots() {

	}

	@Override
	public void disableCBT(String sessionId) {

	}

	@Override
	public Collection<HypervisorVirtualDisk> getDisks(boolean scsiOnly) {
		return Collections.emptyList();
	}

	@Override
	public HypervisorVirtualDisk getDisk(String diskKey) {
		return null;
	}

	@Override
	public Collection<HypervisorVirtualNic> getNics() {
		// Every call builds a fresh wrapper for each interface, and each wrapper is linked back to
		// this VM.
		List<HypervisorVirtualNic> nics = new ArrayList<>(vm.getInterfaces().size());

		for (VirtualMachine.Interface nic : vm.getInterfaces()) {
			nics.add(new SdkVirtualNic(server, nic, this));
		}
		return nics;
	}

	@Override
	public SdkVirtualMachineReconfig reconfig() {
		// Each call starts a separate reconfig session, with its own pending request and its own
		// set of used device names.
		return new SdkVirtualMachineReconfig(this);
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

	@Override
	public HypervisorMigrateTask migrate(HypervisorManagementServer remoteManagementServer, HypervisorHost host,
			HypervisorResourcePool pool, HypervisorFolder folder, MigrateVolumeInfo confVolume,
			Collection<MigrateDiskInfo> disks) {
		return null;
	}

	@Override
	public Optional<HypervisorCluster> getCluster() {
		return Optional.empty();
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
		// The host key is ignored, and this same wrapper is returned unchanged.
		return this;
	}

	@Override
	public VmPowerState getPowerState() {
		// The comparisons start from the literal, so a null power state falls through to OTHER.
		// For example, "on" and "running" both map to ON, while "poweredOff" maps to OTHER.
		if ("off".equals(vm.getPower_state())) {
			return VmPowerState.OFF;
		} else if ("on".equals(vm.getPower_state()) || "running".equals(vm.getPower_state())) {
			return VmPowerState.ON;
		} else if ("suspended".equals(vm.getPower_state())) {
			return VmPowerState.SUSPENDED;
		} else {
			return VmPowerState.OTHER;
		}
	}

	@Override
	public Long getLastPowerOnTime() {
		return null;
	}

	@Override
	public Long getLastPowerOffTime() {
		return null;
	}

	@Override
	public Long getLastSuspendTime() {
		return null;
	}

	@Override
	public Long getUptime() {
		return null;
	}

	@Override
	public Long getLastRefreshTime() {
		// Returns the current clock time on each call, not a stored refresh time.
		return System.currentTimeMillis();
	}

	@Override
	public Long getLastRefreshTime(boolean isCachedObjectUsageEnabled) {
		// The cache flag has no effect on the result.
		return getLastRefreshTime();
	}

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

	@Override
	public String getUniqueId() {
		return null;
	}

	@Override
	public HypervisorHost getHost() {
		// A new host object is created from the server on each call.
		return new SdkHost(getServer());
	}

	@Override
	public String getConfigFilePath() {
		return null;
	}

	@Override
	public Long getCommitedSize() {
		// The committed size is the record's volume size; getCommitedSizeExcludingDisk returns the
		// same value.
		return vm.getVol_size();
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
	public String getSshValidIpAddress(String identityName, String identityPass) {
		return null;
	}

	@Override
	public Options getOptions() {
		return null;
	}

	@Override
	public void setOptions(Options snapshotOptions) {

	}

	@Override
	public HypervisorBackupVmResult backup(String timestamp, String sessionId,
			HypervisorBackupVmResult previousBackup, HypervisorManagementServer destinationManagementServer,
			String destinationFolderKey, String destinationResourcePoolKey, String destinationVmName,
			Map<String, String> volumeKeys, Options options, int concurrent, String policyName,
			HypervisorBackupVmUpdater updater, ResourceSummaryObserver resourceSummaryObserver, String vmKey,
			List<String> excludeVirtualDisks) {

		return null;
	}

	@Override
	public HypervisorFolder getFolder() {
		return null;
	}

	@Override
	public HypervisorVirtualDatacenter getDatacenter() {
		// Looks up the datacenter on the server by the record's datacenter id.
		return server.getDatacenter(vm.getVm_datacenter());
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

	@Override
	public Map<String, String> getCustomAttributes() {
		return null;
	}

	@Override
	public void setCustomAttributes(Map<String, String> map) {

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

	@Override
	SdkObject getParent() {
		return server;
	}

	@Override
	public HypervisorManagementServer getManagementServer() {
		return server;
	}

	@Override
	public List<Attachment> getAttachments() {
		// Each attachment in the record is wrapped with this VM as its owner;
		// SdkVirtualMachineReconfig reads their device names to learn which names are taken.
		List<Attachment> attachments = new ArrayList<>(vm.getAttachment().size());
		for (VirtualMachine.Attachment attachment : vm.getAttachment()) {
			attachments.add(new SdkAttachment(this, attachment));
		}

		return attachments;
	}

	@Override
	public Object getVmMetadata() {
		// The metadata is returned untyped, exactly as the record holds it.
		return vm.getVm_metadata();
	}

	@Override
	public String getParentPathKey() {
		return super.getParentPathKey();
	}

	@Override
	public HypervisorPathObject getPathParent() {
		return super.getPathParent();
	}

	@Override
	public boolean isInPath() {
		// The VM always counts as part of the path hierarchy.
		return true;
	}

	@Override
	public String getPathKey() {
		// The path key is the same object key built in the constructor.
		return this.getKey();
	}

	@Override
	public Object getNativeObject() {
		return vm;
	}

	@Override
	public String getNativeKey() {
		// The native key is the raw VM id used for client calls, unlike getKey, which carries the
		// server and type prefix.
		return vm.getVm_id();
	}

	@Override
	public long getTotalSize() {
		// The total size is fixed at zero, separate from the committed size read from the record.
		return 0;
	}

	@Override
	public Long getCommitedSizeExcludingDisk(List<String> excludeDisks) {
		// The exclusion list does not affect the result, which is the full volume size.
		return vm.getVol_size();
	}

	@Override
	public boolean supportsDiskExclusion() {
		return false;
	}

	@Override
	public HypervisorBackupVmResult backup(String hypervisorSessionId, long jobSessionId,
			HypervisorBackupVmResult previousBackup, Map<String, StorageVolumeInfo> volumeMap, Options options,
			int concurrent, String snapshotName, List<String> excludedVirtualDisks, HypervisorBackupVmUpdater updater,
			String policyName, String vmGroup, ResourceSummaryObserver vmSummaryObserver, String uuid,
			String name, String vmKey) {

		return null;
	}
}
