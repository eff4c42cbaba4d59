/*
 * Wraps one vSphere virtual machine behind the generic HypervisorVirtualMachine interface, serving
 * read-only queries from a cached property set and live operations through the vSphere API. Most
 * live methods share one pattern: open a ServiceInstance from the owning management server,
 * resolve the VirtualMachine managed object, act (often waiting on a task through TaskHelper),
 * turn any failure into a typed hypervisor exception and log out in a finally block. Overloads
 * that take a ServiceInstance let callers chain several lookups on one session without opening
 * more. Disks, NICs, hosts, clusters, volumes and datacenters are resolved through the management
 * server's cache with a loader as fallback, and in cached mode devices, runtime and datastore
 * references come from stored properties. The two backup methods prepare source and destination
 * descriptions and hand the work to the vSphere provider, with VsphereBackupVmUpdaterImpl
 * converting results and progress in both directions.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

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
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorClusterGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorDiskGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorGuestException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorHostGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorNicGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorSnapshotRemoveException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMBackupException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMBackupNoStatusFromProxyException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMBackupQueryCbtException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMConfigGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMDeleteException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGroupGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMPowerOffException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMPowerOnException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMReconfException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVersionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.storage.StorageVolumeInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.CommonUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.event.EventFilter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.event.EventLoader;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.event.EventMap;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxy;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpProxyInfo;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VdiskInfo;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VmInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;
import com.syncsort.dp.xsb.vsphereprovider.backup.VsphereBackupVmUpdater;
import com.syncsort.dp.xsb.vsphereprovider.exception.VsphereCBTQueryException;
import com.syncsort.dp.xsb.vsphereprovider.exception.VsphereNoStatusFromProxy;
import com.syncsort.dp.xsb.vsphereprovider.type.VsphereClient;
import com.vmware.vim25.CustomFieldDef;
import com.vmware.vim25.CustomFieldStringValue;
import com.vmware.vim25.CustomFieldValue;
import com.vmware.vim25.GuestInfo;
import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachineFileLayoutExDiskLayout;
import com.vmware.vim25.VirtualMachineFileLayoutExFileInfo;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineQuickStats;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.VirtualMachineSnapshotInfo;
import com.vmware.vim25.VirtualMachineSnapshotTree;
import com.vmware.vim25.VirtualMachineStorageSummary;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.CustomFieldsManager;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VMwareVirtualMachine extends VMwareManagedObject implements HypervisorVirtualMachine {

	/**
	 * Property paths read from the cached Properties object handed to the constructor; getters
	 * such as getUuid, getCpu and getMemory read these keys rather than calling the server.
	 */
	public static final String PROPERTY_UUID = "config.uuid";
	public static final String PROPERTY_INSTANCEUUID = "config.instanceUuid";
	public static final String PROPERTY_TEMPLATE = "config.template";
	public static final String PROPERTY_VERSION = "config.version";
	public static final String PROPERTY_CONFIG_FILE = "config.files.vmPathName";
	public static final String PROPERTY_NUMCPU = "config.hardware.numCPU";
	public static final String PROPERTY_NUMCORES = "config.hardware.numCoresPerSocket";
	public static final String PROPERTY_MEMORYMB = "config.hardware.memoryMB";
	public static final String PROPERTY_KEYID = "config.keyId.keyId";
	public static final String PROPERTY_KEY_PROVIDER_ID = "config.keyId.providerId.id";

	public static final String PROPERTY_PARENTVAPP = "parentVApp";
	public static final String PROPERTY_FILE = "layoutEx.file";
	public static final String PROPERTY_DISK = "layoutEx.disk";
	public static final String PROPERTY_RUNTIME = "runtime";
	public static final String PROPERTY_SUMMARY_STORAGE = "summary.storage";
	public static final String PROPERTY_SUMMARY_QUICKSTATS = "summary.quickStats";
	public static final String PROPERTY_RESOURCEPOOL = "resourcePool";
	public static final String PROPERTY_DATASTORE = "datastore";
	public static final String PROPERTY_CUSTOM_VALUE = "customValue";

	/**
	 * Hardware versions below this fail supportsBackup. The host major/minor pair (6.5) is the
	 * floor checked by checkSupportedHostVersion at the start of both backup methods.
	 */
	public static final int MINIMUM_VM_HARDWARE_VERSION = 7;
	public static final int MINIMUM_HOST_VERSION_MAJOR = 6;
	public static final int MINIMUM_HOST_VERSION_MINOR = 5;

	public static final String FILE_TYPE_CONFIG = "config";

	/**
	 * Event type names used to filter the event map. getEventTypes requests all nine at load time,
	 * and each last-time getter then picks out its own subset.
	 */
	public static final String VMRELOCATEDEVENT = "VmBeingRelocatedEvent";
	public static final String VMRELOCATEDDONEEVENT = "VmRelocatedEvent";
	public static final String VMRECONFIGUREDEVENT = "VmReconfiguredEvent";
	public static final String VMMIGRATEDEVENT = "VmBeingMigratedEvent";
	public static final String VMMIGRATEDDONEEVENT = "VmMigratedEvent";

	public static final String LASTPOWEROFFTIME = "VmPoweredOffEvent";
	public static final String LASTPOWERONTIME = "VmPoweredOnEvent";
	public static final String LASTPOWERONTIMEDRS = "DrsVmPoweredOnEvent";
	public static final String LASTSUSPENDEDTIME = "VmSuspendedEvent";
	
	/**
	 * Alarm name cleared by reconfig when its resetMacAlarm argument is true.
	 */
	public static final String ALARM_MAC_CONFLICT = "alarm.VmMacConflictAlarm";

	/**
	 * Sub-keys under which this VM's disk and NIC collections are stored in the management server
	 * cache, so repeated calls skip rebuilding them from the device list.
	 */
	public static final String SUB_CACHED_VM_DISKS = "VM_DISKS";
	public static final String SUB_CACHED_VM_NICS = "VM_NICS";

	/**
	 * Held only for getOptions/setOptions; both backup methods take their own Options argument and
	 * do not read this field.
	 */
	private HypervisorVirtualMachine.Options options;
	/**
	 * Supplied by the constructor and replaced whenever getEvents runs; a null map makes the
	 * power-time getters return null without querying the server.
	 */
	private EventMap eventMap;
	private boolean encrypted;
	private String profileId;
	/**
	 * Field initializers run after the superclass constructor returns, so this read happens once
	 * the base object holds its properties; the constructor body then uses a non-null key id to
	 * mark the VM as encrypted.
	 */
	private String keyId = getProps().getString(PROPERTY_KEYID);
	private String keyProviderId;
	/**
	 * Device array kept only in cached mode; getDevices leaves it null otherwise, so each call in
	 * non-cached mode fetches the devices again.
	 */
	private VirtualDevice[] devices;
	private static final Logger logger = LoggerFactory.getLogger(VMwareVirtualMachine.class);

	/**
	 * With no key id, encrypted stays false and keyProviderId and profileId stay null; with one,
	 * the provider id is read from props and the storage profile id is fetched from the management
	 * server by this VM's MOR value.
	 */
	public VMwareVirtualMachine(VMwareManagementServer managementServer, String key, Properties props, EventMap eventMap) {

		super(managementServer, key, props);

		if (this.keyId != null) {

			keyProviderId = getProps().getString(PROPERTY_KEY_PROVIDER_ID);
			encrypted = true;
			profileId = managementServer.getVmProfileId(getMor().getVal());
		}
		this.eventMap = eventMap;
	}

	public boolean isClustered() {
		return false;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public String getKeyId() {
		return keyId;
	}

	public String getKeyProviderId() {
		return keyProviderId;
	}

	/**
	 * Opens its own session for the two-argument overload and logs out afterwards whether the
	 * delete succeeds or throws.
	 */
	public void delete(boolean destroy) {

		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			delete(si, destroy);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * With destroy true the VM is removed through a destroy task and the call blocks until it
	 * ends; with false it is only unregistered from inventory. Any failure, including a task
	 * error, surfaces as HypervisorVMDeleteException.
	 */
	public void delete(ServiceInstance si, boolean destroy) {
		try {
			VirtualMachine vm = (VirtualMachine) getManagedObject(si);
			if (destroy) {
				TaskHelper taskHelper = new TaskHelper(vm.destroy_Task());
				taskHelper.waitForTask();
			} else {
				vm.unregisterVM();
			}
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVMDeleteException.class);
		}
	}

	/**
	 * A VM with no snapshot info yields an empty list rather than an error; otherwise the whole
	 * snapshot tree is flattened parent-first into one collection.
	 */
	public Collection<HypervisorVirtualMachineSnapshot> getSnapshots() {

		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			VirtualMachine vm = (VirtualMachine) getManagedObject(si);
			VirtualMachineSnapshotInfo snapshotInfo = vm.getSnapshot();
			Collection<HypervisorVirtualMachineSnapshot> snapshots = new ArrayList<HypervisorVirtualMachineSnapshot>();
			if (snapshotInfo == null) {
				return snapshots;
			}
			snapshots.addAll(walkSnapshotTree(snapshotInfo.getRootSnapshotList()));
			return snapshots;
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorSnapshotGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * The not-found exception thrown inside the try is caught by the generic handler below and
	 * passed through getHypervisorException together with every other failure.
	 */
	public HypervisorVirtualMachineSnapshot getSnapshot(String snapshotKey) {

		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			HypervisorVirtualMachineSnapshot snapshot = getSnapshot(si, snapshotKey);
			if (snapshot == null) {
				throw new HypervisorObjectNotFoundException(getManagementServer(),
						"Did not find VM snapshot with key: " + snapshotKey, null);
			}
			return snapshot;
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorSnapshotGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Flattens the full tree on every call and compares keys one by one; returns null both when
	 * the VM has no snapshots and when no key matches, leaving the caller to decide whether that
	 * is an error.
	 */
	public VMwareVirtualMachineSnapshot getSnapshot(ServiceInstance si, String snapshotKey) {

		VirtualMachine vm = (VirtualMachine) getManagedObject(si);
		VirtualMachineSnapshotInfo snapshotInfo = vm.getSnapshot();
		if (snapshotInfo == null) {
			return null;
		}
		Collection<VMwareVirtualMachineSnapshot> snapshots = walkSnapshotTree(snapshotInfo.getRootSnapshotList());
		for (VMwareVirtualMachineSnapshot snapshot : snapshots) {
			if (snapshot.getKey().equals(snapshotKey)) {
				return snapshot;
			}
		}
		return null;
	}

	/**
	 * Pre-order walk: each node is added before its children, so a root A with child B and
	 * grandchild C yields A, B, C. A null child list ends the recursion for that branch.
	 */
	private Collection<VMwareVirtualMachineSnapshot> walkSnapshotTree(VirtualMachineSnapshotTree[] trees) {
		Collection<VMwareVirtualMachineSnapshot> snapshots = new ArrayList<VMwareVirtualMachineSnapshot>();
		if (trees == null) {
			return snapshots;
		}
		for (VirtualMachineSnapshotTree tree : trees) {
			snapshots.add(new VMwareVirtualMachineSnapshot(this, tree));
			snapshots.addAll(walkSnapshotTree(tree.getChildSnapshotList()));
		}
		return snapshots;
	}

	/**
	 * The task result is the new snapshot's reference. The tree is read again after the task
	 * completes and searched by MOR value, because the snapshot wrapper is built from tree nodes
	 * rather than from that reference.
	 */
	public HypervisorVirtualMachineSnapshot createSnapshot(String name, String description, boolean memory,
			boolean quiesce) {

		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			VirtualMachine vm = (VirtualMachine) getManagedObject(si);
			TaskHelper taskHelper = new TaskHelper(vm.createSnapshot_Task(name, description, memory, quiesce));
			ManagedObjectReference mor = (ManagedObjectReference) taskHelper.waitForTask();
			Collection<VMwareVirtualMachineSnapshot> snapshots = walkSnapshotTree(
					vm.getSnapshot().getRootSnapshotList());
			Iterator iterator = snapshots.iterator();
			while (iterator.hasNext()) {
				VMwareVirtualMachineSnapshot snapshot = (VMwareVirtualMachineSnapshot) iterator.next();
				if (snapshot.getMor().equals(mor.getVal())) {
					return snapshot;
				}
			}
			// Reached only when the new snapshot's MOR is absent from the re-read tree; the
			// generic exception becomes HypervisorSnapshotCreateException in the catch.
			throw new Exception("Snapshot not found");
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorSnapshotCreateException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Blocks until the remove-all task finishes, so on return the VM has no snapshots or an
	 * exception has been thrown.
	 */
	public void removeAllSnapshots() {

		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			VirtualMachine vm = (VirtualMachine) getManagedObject(si);
			TaskHelper taskHelper = new TaskHelper(vm.removeAllSnapshots_Task());
			taskHelper.waitForTask();
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorSnapshotRemoveException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Copies the cached collection into a new list so callers cannot alter the collection stored
	 * in the management server cache.
	 */
	public Collection<HypervisorVirtualDisk> getDisks(boolean scsiOnly) {

		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			return new ArrayList<HypervisorVirtualDisk>(getDisks(si));
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorDiskGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Looks in the per-VM cache first; on a miss the disks are built from the device list and
	 * stored, so later calls on any session return the same collection until the cache drops it.
	 */
	public Collection<VMwareVirtualDisk> getDisks(ServiceInstance si) {

		Collection<VMwareVirtualDisk> disks = getManagementServer().cache().get(this, SUB_CACHED_VM_DISKS);
		if (disks != null) return disks;

		VirtualDevice[] devices = getDevices(si);
		disks = VMwareVirtualDisk.getDisks(this, devices);
		getManagementServer().cache().add(this, SUB_CACHED_VM_DISKS, disks);
		return disks;
	}

	public VirtualDevice[] getDevices() {

		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			return getDevices(si);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Returns the stored array when present. The live array is kept in the field only in cached
	 * mode, so in non-cached mode the server is queried each time. Failures surface as
	 * HypervisorVMGetException.
	 */
	public VirtualDevice[] getDevices(ServiceInstance si) {

		try {
			if (devices != null) return devices;
			VirtualMachine vm = (VirtualMachine) getManagedObject(si);
			VirtualDevice[] devices = vm.getConfig().getHardware().getDevice();
			if (getManagementServer().isCachedMode()) {
				this.devices = devices;
			}
			return devices;
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVMGetException.class);
		}
	}

	public HypervisorVirtualDisk getDisk(String diskKey) {

		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			HypervisorVirtualDisk disk = getDisk(si, diskKey);
			if (disk == null) {
				throw new HypervisorObjectNotFoundException(getManagementServer(),
						"Did not find virtual disk with key: " + diskKey, null);
			}
			return disk;
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorDiskGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Reads devices straight from the server, bypassing both the disk cache and the devices field,
	 * so the lookup reflects the VM's current hardware; returns null when no disk key matches.
	 */
	public VMwareVirtualDisk getDisk(ServiceInstance si, String diskKey) {

		VirtualMachine vm = (VirtualMachine) getManagedObject(si);
		VirtualDevice[] devices = vm.getConfig().getHardware().getDevice();
		Collection<VMwareVirtualDisk> disks = VMwareVirtualDisk.getDisks(this, devices);
		for (VMwareVirtualDisk disk : disks) {
			if (disk.getKey().equals(diskKey)) {
				return disk;
			}
		}
		return null;
	}

	/**
	 * Checks the cache before opening a session, so a cache hit costs no login. A miss builds the
	 * NICs from getDevices and stores them under SUB_CACHED_VM_NICS.
	 */
	public Collection<HypervisorVirtualNic> getNics() {
		ServiceInstance si = null;
		try {
			Collection<VMwareVirtualNic> nics = getManagementServer().cache().get(this, SUB_CACHED_VM_NICS);
			if (nics != null) return new ArrayList<HypervisorVirtualNic>(nics);

			si = getManagementServer().getServiceInstance();
			VirtualDevice[] devices = getDevices(si);
			nics = VMwareVirtualNic.getNics(this, devices);
			getManagementServer().cache().add(this, SUB_CACHED_VM_NICS, nics);
			return new ArrayList<HypervisorVirtualNic>(nics);
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorNicGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	@Override
	public HypervisorVirtualMachineReconfig reconfig() {
		return new VMwareVirtualMachineReconfig(this);
	}

	/**
	 * Waits for the reconfigure task, then reloads the VM through a loader because this instance's
	 * cached properties predate the change. Alarm reset failures are swallowed so a successful
	 * reconfiguration is still returned.
	 */
	public HypervisorVirtualMachine reconfig(VirtualMachineConfigSpec spec, boolean resetMacAlarm) {

		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			VirtualMachine vm = (VirtualMachine) getManagedObject(si);
			TaskHelper taskHelper = new TaskHelper(vm.reconfigVM_Task(spec));
			taskHelper.waitForTask();
			
			if(resetMacAlarm){
				try{
					// Reset MAC Conflict Alarm if any
					AlarmUtil alarmUtil = new AlarmUtil(si, vm);
					alarmUtil.resetRedAlarm(ALARM_MAC_CONFLICT);
				}catch(Exception ex){
					// Do nothing
				}
			}
			

			VMwareVirtualMachineLoader mol = new VMwareVirtualMachineLoader(getManagementServer(), si);
			return mol.getObject(vm);
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVMReconfException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Starts the reconfigure task and returns its helper without waiting; the caller decides when
	 * to wait. The session is logged out in finally before this method returns.
	 */
	public TaskHelper reconfigAsTask(VirtualMachineConfigSpec spec) {

		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			VirtualMachine vm = (VirtualMachine) getManagedObject(si);
			TaskHelper taskHelper = new TaskHelper(vm.reconfigVM_Task(spec));
			return taskHelper;
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVMReconfException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * True when the VM's current host reports version 5.0 or later; the host is resolved with
	 * getHost, so in cached mode it comes from the stored runtime.
	 */
	public boolean supportsMigrateSnapshots() {

		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			VMwareHost host = getHost(si);
			return host.getVersion(0).isVersionOrGreater(5, 0);
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVMGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Opens its own session, separate from any session a backup method holds, and compares the
	 * host version against the 6.5 floor defined above.
	 */
	private boolean checkSupportedHostVersion() {
		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			VMwareHost host = getHost(si);
			return host.getVersion(0).isVersionOrGreater(MINIMUM_HOST_VERSION_MAJOR, MINIMUM_HOST_VERSION_MINOR);
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVMGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	public boolean supportsPoweredOnMigrate() {

		VmMigrator vmMigrator = getManagementServer().getVmMigrator();
		return vmMigrator.supportsPoweredOnMigrate();
	}

	/**
	 * Delegates to the management server's VmMigrator; any failure is reported as
	 * HypervisorVMReconfException, the same type used for reconfiguration.
	 */
	public HypervisorMigrateTask migrate(HypervisorManagementServer remoteManagementServer, HypervisorHost host,
			HypervisorResourcePool pool, HypervisorFolder folder, MigrateVolumeInfo confVolume,
			Collection<MigrateDiskInfo> disks) {

		try {
			VmMigrator vmMigrator = getManagementServer().getVmMigrator();
			HypervisorMigrateTask task = vmMigrator.migrate(this, remoteManagementServer, host, pool, folder,
					confVolume, disks);
			return task;
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVMReconfException.class);
		}
	}

	public Optional<HypervisorCluster> getCluster() {
		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			return Optional.ofNullable(getCluster(si));
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorClusterGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Returns null when the VM has no cluster ancestor; otherwise the cluster object comes from
	 * the cache, with the loader filling a miss.
	 */
	public HypervisorCluster getCluster(ServiceInstance si) throws RemoteException {

		ClusterComputeResource ccr = getClusterComputeResource(si);
		if (ccr == null) return null;

		VMwareClusterLoader mol = new VMwareClusterLoader(getManagementServer(), si);
		VMwareCluster cluster = getManagementServer().cache().get(ccr, mol);
		return cluster;
	}

	/**
	 * Walks up the inventory from the VM's managed entity until an entity of type
	 * ClusterComputeResource is found, or returns null when none exists.
	 */
	public ClusterComputeResource getClusterComputeResource(ServiceInstance si) {

		ManagedEntity hostSystem = (ManagedEntity) getManagedObject(si);
		ClusterComputeResource ccr = (ClusterComputeResource) VMwareUtil.getAncestor(hostSystem,
				"ClusterComputeResource");
		return ccr;
	}

	public boolean isTemplate() {
		return getProps().getBoolean(PROPERTY_TEMPLATE);
	}

	/**
	 * Returns a freshly loaded object because this instance still holds the properties from before
	 * the template flag changed.
	 */
	public HypervisorVirtualMachine markAsTemplate() {

		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			VirtualMachine vm = (VirtualMachine) getManagedObject(si);
			vm.markAsTemplate();

			VMwareVirtualMachineLoader mol = new VMwareVirtualMachineLoader(getManagementServer(), si);
			return mol.getObject(vm);
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVMReconfException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * A null hostKey means the VM's current runtime host is used; otherwise the host is looked up
	 * by key. The resource pool is that host's default pool, or null when no host was resolved.
	 */
	public HypervisorVirtualMachine markAsVirtualMachine(String hostKey) {

		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			VirtualMachine vm = (VirtualMachine) getManagedObject(si);

			HostSystem host = null;

			VMwareHostLoader mol = new VMwareHostLoader(getManagementServer(), si);
			if (hostKey == null) {
				host = (HostSystem) VMwareUtil.getManagedObject(si, vm.getRuntime().getHost());
			} else {
				host = mol.getManagedObject(hostKey);
			}

			ResourcePool pool = null;
			if (host != null) {
				pool = VMwareHost.getDefaultResourcePool(host);
			}

			vm.markAsVirtualMachine(pool, host);

			VMwareVirtualMachineLoader vmol = new VMwareVirtualMachineLoader(getManagementServer(), si);
			return vmol.getObject(vm);
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVMReconfException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * An already powered-off VM returns at once without a task. After the task, the cached runtime
	 * is overwritten so getPowerState and the cached-mode getHost see the new state.
	 */
	public void powerOff() {

		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			VirtualMachine vm = (VirtualMachine) getManagedObject(si);
			if (vm.getRuntime().getPowerState() == VirtualMachinePowerState.poweredOff) {
				return;
			}
			TaskHelper taskHelper = new TaskHelper(vm.powerOffVM_Task());

			taskHelper.waitForTask();
			getProps().setValue(PROPERTY_RUNTIME, vm.getRuntime());
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVMPowerOffException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Only a poweredOn state short-circuits, so a suspended or powered-off VM goes through the
	 * power-on task; the cached runtime is refreshed afterwards, as in powerOff.
	 */
	public void powerOn() {

		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			VirtualMachine vm = (VirtualMachine) getManagedObject(si);
			if (vm.getRuntime().getPowerState() == VirtualMachinePowerState.poweredOn) {
				return;
			}
			TaskHelper taskHelper = new TaskHelper(vm.powerOnVM_Task(null));
			taskHelper.waitForTask();
			getProps().setValue(PROPERTY_RUNTIME, vm.getRuntime());
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVMPowerOnException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Joins the BIOS UUID and instance UUID with a colon, for example "A" and "B" give "A:B"; a
	 * missing property appears as "null" in the string.
	 */
	public String getUniqueId() {

		return getProps().getString(PROPERTY_UUID) + ":" + getProps().getString(PROPERTY_INSTANCEUUID);
	}

	/**
	 * Logs the elapsed milliseconds of the host lookup in finally, so the timing is recorded
	 * whether the call succeeds or fails.
	 */
	@Override
	public VMwareHost getHost() {

		ServiceInstance si = null;
		Long startTime = System.currentTimeMillis();
		try {
			si = getManagementServer().getServiceInstance();
			VMwareHost host = getHost(si);
			return host;
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorHostGetException.class);
		} finally {
			Long endTime = System.currentTimeMillis();
			Long timeTakenVmgetHost = endTime - startTime;
			logger.info("Time taken host vmware api +getHost ++++++++ " + timeTakenVmgetHost);
			getManagementServer().logout(si);
		}
	}

	/**
	 * In cached mode the host reference comes from the stored runtime; when that is missing or
	 * cached mode is off, the live runtime is read. The resulting reference is then resolved
	 * through the host cache.
	 */
	public VMwareHost getHost(ServiceInstance si) throws InvalidProperty, RuntimeFault, RemoteException {

		ManagedObjectReference hostMor = null;
		if (getManagementServer().isCachedMode()) {
			VirtualMachineRuntimeInfo runtime = (VirtualMachineRuntimeInfo) getProps().getObject(PROPERTY_RUNTIME);
			if (runtime != null) {
				hostMor = runtime.getHost();
			}
		}

		if (hostMor == null) {
			VirtualMachine vm = (VirtualMachine) getManagedObject(si);
			hostMor = vm.getRuntime().getHost();
		}

		VMwareHostLoader mol = new VMwareHostLoader(getManagementServer(), si);
		VMwareHost host = getManagementServer().cache().get(hostMor, mol);
		return host;
	}

	/**
	 * Returns null when the property is absent or holds anything other than a String, which makes
	 * getVolume return null as well.
	 */
	public String getConfigFilePath() {
		Object obj = getProps().getObject(PROPERTY_CONFIG_FILE);
		if (!(obj instanceof String)) return null;
		return (String) obj;
	}

	/**
	 * A VM without guest info fails with HypervisorGuestException; its own catch rethrows it
	 * unchanged so it is not re-wrapped as HypervisorVMConfigGetException like other failures.
	 */
	public HypervisorVirtualMachineConfigInfo getConfig() {

		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			VirtualMachine vm = (VirtualMachine) getManagedObject(si);
			GuestInfo guestInfo = vm.getGuest();
			if (guestInfo == null) {
				throw new HypervisorGuestException(getManagementServer(), "Guest tools not installed or updated", null);
			}
			return new VMwareVirtualMachineConfigInfo(this, guestInfo);
		} catch (HypervisorGuestException e) {
			throw e;
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVMConfigGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * A VM inside a vApp reports the vApp's path key as its parent; otherwise the inherited
	 * inventory parent is used.
	 */
	@Override
	public String getParentPathKey() {

		ManagedObjectReference parentVAppMor = getProps().getManagedObjectReference(PROPERTY_PARENTVAPP);
		if (parentVAppMor != null) {
			return VMwareUtil.getPathKey(getManagementServer(), parentVAppMor.getVal());
		} else {
			return super.getParentPathKey();
		}
	}

	/**
	 * Mirrors getParentPathKey: the vApp becomes the path parent when the cached parentVApp
	 * reference is set.
	 */
	@Override
	public HypervisorPathObject getPathParent() {

		ManagedObjectReference parentVAppMor = getProps().getManagedObjectReference(PROPERTY_PARENTVAPP);
		if (parentVAppMor != null) {
			return super.getPathParent(parentVAppMor);
		} else {
			return super.getPathParent();
		}
	}

	/**
	 * Reads only the cached runtime, so the state is as of the last load or the last
	 * powerOn/powerOff call. Any power state outside the three listed maps to OTHER.
	 */
	public VmPowerState getPowerState() {

		VirtualMachineRuntimeInfo runtime = (VirtualMachineRuntimeInfo) getProps().getObject(PROPERTY_RUNTIME);
		switch (runtime.getPowerState()) {
		case poweredOff:
			return HypervisorVirtualMachine.VmPowerState.OFF;
		case poweredOn:
			return HypervisorVirtualMachine.VmPowerState.ON;
		case suspended:
			return HypervisorVirtualMachine.VmPowerState.SUSPENDED;
		}
		return HypervisorVirtualMachine.VmPowerState.OTHER;
	}

	/**
	 * All event types any getter here needs, so one load in getEvents serves power-on, power-off,
	 * suspend and refresh lookups.
	 */
	public static Collection<String> getEventTypes() {

		List<String> eventTypes = new ArrayList<String>();
		eventTypes.add(LASTPOWERONTIME);
		eventTypes.add(LASTPOWERONTIMEDRS);
		eventTypes.add(LASTPOWEROFFTIME);
		eventTypes.add(LASTSUSPENDEDTIME);
		eventTypes.add(VMRECONFIGUREDEVENT);
		eventTypes.add(VMRELOCATEDEVENT);
		eventTypes.add(VMMIGRATEDEVENT);
		eventTypes.add(VMRELOCATEDDONEEVENT);
		eventTypes.add(VMMIGRATEDDONEEVENT);
		return eventTypes;
	}

	public static Collection<String> getEventMoTypes() {
		List<String> eventTypes = new ArrayList<String>();
		eventTypes.add("VirtualMachine");
		return eventTypes;
	}

	/**
	 * The filter is limited to VirtualMachine events for this VM's MOR; the timeout setting is
	 * multiplied by 1000, so a value of 30 becomes 30000 before it is passed to EventFilter.
	 */
	public void getEvents() {

		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			EventLoader eventLoader = new EventLoader(si);
			EventFilter filter = new EventFilter(getMor(), getEventMoTypes(), getEventTypes(),
					getManagementServer().getEventTimeout() * 1000);
			this.eventMap = eventLoader.getEventMap(filter);
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVMGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Takes the latest of both ordinary and DRS power-on events. Any failure is logged and null
	 * returned, so callers cannot tell an error apart from a missing event.
	 */
	public Long getLastPowerOnTime() {

		try {
			if (eventMap == null) {
				logger.info("eventMap is null, skipping, getLastPowerOnTime, VM: " + this.getName());
				return null;
			}
			logger.info("eventMap is set, getLastPowerOnTime, VM: " + this.getName());
			List<String> eventTypes = new ArrayList<String>();
			eventTypes.add(LASTPOWERONTIME);
			eventTypes.add(LASTPOWERONTIMEDRS);

			return this.eventMap.getLastTimeEvent("VirtualMachine", getMor().getVal(), eventTypes);
		} catch (Exception e) {
			logger.info("Failed to load events", e);
		}
		return null;
	}

	/**
	 * Same pattern as getLastPowerOnTime, using only VmPoweredOffEvent; errors are logged and give
	 * null.
	 */
	public Long getLastPowerOffTime() {

		try {
			if (eventMap == null) {
				logger.info("eventMap is null, skipping, getLastPowerOffTime, VM: " + this.getName());
				return null;
			}
			logger.info("eventMap is set, getLastPowerOffTime, VM: " + this.getName());

			List<String> eventTypes = new ArrayList<String>();
			eventTypes.add(LASTPOWEROFFTIME);
			return this.eventMap.getLastTimeEvent("VirtualMachine", getMor().getVal(), eventTypes);
		} catch (Exception e) {
			logger.info("Failed to load events", e);
		}
		return null;
	}

	/**
	 * Same pattern again with VmSuspendedEvent only.
	 */
	public Long getLastSuspendTime() {

		try {
			if (eventMap == null) {
				logger.info("eventMap is null, skipping, getLastSuspendTime, VM: " + this.getName());
				return null;
			}
			logger.info("eventMap is set, getLastSuspendTime, VM: " + this.getName());
			List<String> eventTypes = new ArrayList<String>();
			eventTypes.add(LASTSUSPENDEDTIME);
			return this.eventMap.getLastTimeEvent("VirtualMachine", getMor().getVal(), eventTypes);
		} catch (Exception e) {
			logger.info("Failed to load events", e);
		}
		return null;
	}

	/**
	 * Returns the boot moment in epoch milliseconds, not a duration: with 3600 seconds of uptime
	 * the result is now minus 3,600,000. Missing stats or zero uptime give 0.
	 */
	public Long getUptime() {

		VirtualMachineQuickStats stats = (VirtualMachineQuickStats) getProps()
				.getObject(PROPERTY_SUMMARY_QUICKSTATS);
		if ((stats == null) || (stats.getUptimeSeconds() == null) || (stats.getUptimeSeconds().intValue() == 0)) {
			return Long.valueOf(0L);
		}
		long time = System.currentTimeMillis() - stats.getUptimeSeconds().longValue() * 1000L;
		return Long.valueOf(time);
	}

	/**
	 * Committed bytes from the cached storage summary; a missing summary gives 0 rather than null.
	 */
	public Long getCommitedSize() {

		VirtualMachineStorageSummary storage = (VirtualMachineStorageSummary) getProps()
				.getObject(PROPERTY_SUMMARY_STORAGE);
		if (storage == null) {
			return Long.valueOf(0L);
		}
		return storage.getCommitted();
	}

	/**
	 * Sums committed size over disks that are not independent and are non-RDM, skipping any whose
	 * UUID is in excludeDisks; a null list keeps all. For example disks of 10 and 5 units with the
	 * second excluded give 10.
	 */
	public Long getCommitedSizeExcludingDisk(List<String> excludeDisks) {
		Long size = 0L;
		for (HypervisorVirtualDisk disk : getDisks(false)) {
			if (!disk.getMode().equals(HypervisorVirtualDisk.VirtualDiskMode.INDEPENDENT)
					&& disk.getType().equals(HypervisorVirtualDisk.VirtualDiskType.NON_RDM)) {
				if (excludeDisks == null) {
					size += disk.getCommitedSize();
				} else if (!excludeDisks.contains(disk.getUuid())) {
					size += disk.getCommitedSize();
				}
			}
		}
		return size;
	}

	/**
	 * Uncommitted bytes from the cached summary, 0 when the summary is absent.
	 */
	public Long getUncommitedSize() {

		VirtualMachineStorageSummary storage = (VirtualMachineStorageSummary) getProps()
				.getObject(PROPERTY_SUMMARY_STORAGE);
		if (storage == null) {
			return Long.valueOf(0L);
		}
		return storage.uncommitted;
	}

	/**
	 * Wraps the cached layout array in a fixed-size list view backed by that array.
	 */
	public List<VirtualMachineFileLayoutExDiskLayout> getDiskLayout() {

		VirtualMachineFileLayoutExDiskLayout[] diskLayouts = (VirtualMachineFileLayoutExDiskLayout[]) getProps()
				.getObject(PROPERTY_DISK);
		return Arrays.asList(diskLayouts);
	}

	/**
	 * Same as getDiskLayout for the file layout array.
	 */
	public List<VirtualMachineFileLayoutExFileInfo> getFileLayout() {

		VirtualMachineFileLayoutExFileInfo[] fileLayouts = (VirtualMachineFileLayoutExFileInfo[]) getProps()
				.getObject(PROPERTY_FILE);
		return Arrays.asList(fileLayouts);
	}

	public Long getSharedSize() {
		VirtualMachineStorageSummary storage = (VirtualMachineStorageSummary) getProps()
				.getObject(PROPERTY_SUMMARY_STORAGE);
		if (storage == null) {
			return 0L;
		}
		return storage.unshared;
	}

	/**
	 * Older backup path that targets a destination server, folder, pool and datastores. It
	 * resolves every destination object, builds the callback that translates between hypervisor
	 * and vSphere result types, then blocks in backupVm until the provider returns.
	 */
	public HypervisorBackupVmResult backup(String timestamp, String sessionId, HypervisorBackupVmResult previousBackup,
			HypervisorManagementServer destinationManagementServer, String destinationFolderKey,
			String destinationResourcePoolKey, String destinationVmName, Map<String, String> volumeKeys, Options options,
			int concurrent, String policyName, HypervisorBackupVmUpdater updater,
			ResourceSummaryObserver resourceSummaryObserver, String vmKey, List<String> excludeVirtualDisks) {

		ServiceInstance sourceSi = null;
		ServiceInstance destinationSi = null;
		VMwareManagementServer sourceServer = null;
		VMwareManagementServer destinationServer = null;
		VsphereClient sourceClient = null;
		VsphereClient destinationClient = null;
		VMwareManagementServer.KeepAlive sourceKeepAlive = null;
		VMwareManagementServer.KeepAlive destKeepAlive = null;
		try {
			sourceServer = getManagementServer();
			sourceClient = sourceServer.getVsphereClient(sessionId);
			// A destination that is not a VMware server leaves destinationClient null and makes
			// the source server stand in as destination for folder, pool and volume lookups.
			if (destinationManagementServer instanceof VMwareManagementServer) {
				destinationServer = (VMwareManagementServer) destinationManagementServer;
				destinationClient = destinationServer.getVsphereClient(sessionId);
			} else {
				destinationServer = sourceServer;
			}
			// Runs before the source and destination sessions are opened, so an unsupported host
			// fails without logging them in.
			if (!checkSupportedHostVersion()) {
				throw new HypervisorVersionException("Required ESXi version: " + MINIMUM_HOST_VERSION_MAJOR + "."
						+ MINIMUM_HOST_VERSION_MINOR);
			}
			sourceSi = sourceServer.getServiceInstance();
			destinationSi = destinationServer.getServiceInstance();
			VMwareFolderLoader folderMol = new VMwareFolderLoader(destinationServer, destinationSi);
			VMwareFolder destFolder = folderMol.getObject(destinationFolderKey);
			VMwareResourcePoolLoader poolMol = new VMwareResourcePoolLoader(destinationServer, destinationSi);
			VMwareResourcePool destPool = poolMol.getObject(destinationResourcePoolKey);
			// Each entry pairs the source volume with its destination volume; volumeKeys maps
			// source volume key to destination volume key, and both sides are loaded to capture
			// MOR value, name and UUID.
			List<VsphereBackupVmUpdaterImpl.ObjectInfoMap> datastores = new ArrayList<VsphereBackupVmUpdaterImpl.ObjectInfoMap>(
					volumeKeys.size());
			VMwareVolumeLoader sourceVolumeMol = new VMwareVolumeLoader(sourceServer, sourceSi);
			VMwareVolumeLoader destinationVolumeMol = new VMwareVolumeLoader(destinationServer, destinationSi);
			for (Map.Entry<String, String> entry : volumeKeys.entrySet()) {
				VMwareVolume sourceVolume = sourceVolumeMol.getObject(entry.getKey());
				VMwareVolume destinationVolume = destinationVolumeMol.getObject(entry.getValue());
				datastores.add(new VsphereBackupVmUpdaterImpl.ObjectInfoMap(
						new VsphereBackupVmUpdaterImpl.ObjectInfo(entry.getKey(), sourceVolume.getMor().getVal(),
								sourceVolume.getName(), sourceVolume.getUuid()),
						new VsphereBackupVmUpdaterImpl.ObjectInfo(entry.getValue(), destinationVolume.getMor().getVal(),
								destinationVolume.getName(), destinationVolume.getUuid())));
			}
			VsphereBackupVmUpdaterImpl callback = new VsphereBackupVmUpdaterImpl(updater, sourceServer,
					destinationServer,
					new VsphereBackupVmUpdaterImpl.ObjectInfo(getKey(), getMor().getVal(), getName(), getUuid()),
					new VsphereBackupVmUpdaterImpl.ObjectInfo(destinationFolderKey, destFolder.getMor().getVal(),
							destFolder.getName()),
					new VsphereBackupVmUpdaterImpl.ObjectInfo(destinationResourcePoolKey, destPool.getMor().getVal(),
							destPool.getName()),
					datastores);
			VsphereBackupVmResult vspherePreviousBackup = callback.toVsphereResult(previousBackup);
			logger.info("Initating Vm " + getName() + " backup ");
			VsphereBackupVmResult result = sourceClient.getVsphereProvider().backupVm(timestamp, sourceClient,
					callback.getSourceVm().getUuid(), vspherePreviousBackup, destinationClient,
					callback.getDestFolder().getMoid(), callback.getDestPool().getMoid(), destinationVmName,
					options.getProxySelection(), new ArrayList<>(), callback.getDatastoreNameMap(),
					options.getBackupFlag(), concurrent, options.getVmSnapshotOptions().getRetries(), policyName,
					callback);
			logger.info("Call back returned to monitor backup for Vm " + getName());
			return callback.toHypervisorResult(result);
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVMBackupException.class);
		} finally {
			// Cleanup releases every resource this method may have acquired; the null checks cover
			// failures that happen before a server or client was obtained.
			VMwareManagementServer.close(sourceKeepAlive);
			VMwareManagementServer.close(destKeepAlive);
			if (sourceServer != null) {
				sourceServer.logout(sourceSi);
			}
			if (destinationServer != null) {
				destinationServer.logout(destinationSi);
			}
			if (sourceClient != null) {
				sourceServer.closeVsphereClient(sourceClient);
			}
			if (destinationClient != null) {
				destinationServer.closeVsphereClient(destinationClient);
			}
		}
	}

	public String getUuid() {
		return getProps().getString(PROPERTY_UUID);
	}

	public String getInstanceUuid() {
		return getProps().getString(PROPERTY_INSTANCEUUID);
	}

	/**
	 * Opens a session only for the overload below and logs out afterwards.
	 */
	public HypervisorVolume getVolume() {
		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			return getVolume(si);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * In cached mode the stored datastore references are turned into managed objects; when that is
	 * unavailable or cached mode is off, the live datastore list of the VM is used.
	 */
	public Datastore[] getDatastores(ServiceInstance si) throws InvalidProperty, RuntimeFault, RemoteException {

		Datastore[] datastores = null;
		if (getManagementServer().isCachedMode()) {
			ManagedObjectReference[] datastoreMors = getProps().getManagedObjectReferenceArray(PROPERTY_DATASTORE);
			if (datastoreMors != null) {
				datastores = VMwareUtil.getManagedObjects(si, datastoreMors, Datastore.class);
			}
		}
		if (datastores == null) {
			VirtualMachine vm = (VirtualMachine) getManagedObject(si);
			datastores = vm.getDatastores();
		}
		return datastores;
	}

	/**
	 * Finds the datastore holding the VM's configuration file: first by the name parsed from the
	 * config path among the VM's own datastores in the cache, then by searching the VM's
	 * datacenter for the file path. Returns null when no config path is cached.
	 */
	public VMwareVolume getVolume(ServiceInstance si) {
		try {
			VMwareVolumeLoader mol = new VMwareVolumeLoader(getManagementServer(), si);

			String configFilePath = getConfigFilePath();
			if (configFilePath == null) return null;

			Datastore[] datastores = getDatastores(si);

			String dsName = VMwareUtil.getDatastoreNameFromPath(configFilePath);
			VMwareVolume volume = getManagementServer().cache().get(datastores, dsName, mol);
			if (volume == null) {
				Datacenter datacenter = getDatacenterMe(si);
				volume = mol.getByFilePath(datacenter, configFilePath);
			}

			return volume;
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVolumeGetException.class);
		}
	}

	/**
	 * Every datastore the VM uses, resolved through the volume cache and copied into a new list.
	 */
	public Collection<HypervisorVolume> getVolumes() {
		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			Datastore[] datastores = getDatastores(si);

			VMwareVolumeLoader mol = new VMwareVolumeLoader(getManagementServer(), si);
			Collection<VMwareVolume> volumes = getManagementServer().cache().get(datastores, mol);
			return new ArrayList<>(volumes);
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVolumeGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Reloads events when none are held or when the flag asks for fresh data, then returns the
	 * latest reconfigure, relocate or migrate event time. A failed load is logged and yields null.
	 */
	public Long getLastRefreshTime(boolean isCachedObjectUsageEnabled) {
		try {
			if ((eventMap == null) || (isCachedObjectUsageEnabled)) {
				logger.info("eventMap is null/cachedobjectusageenabled, getting events, getLastRefreshTime, VM: "
						+ getName());
				getEvents();
			}
			List<String> eventTypes = new ArrayList<String>();
			eventTypes.add(VMRECONFIGUREDEVENT);
			eventTypes.add(VMRELOCATEDEVENT);
			eventTypes.add(VMMIGRATEDEVENT);
			eventTypes.add(VMRELOCATEDDONEEVENT);
			eventTypes.add(VMMIGRATEDDONEEVENT);

			return this.eventMap.getLastTimeEvent("VirtualMachine", getMor().getVal(), eventTypes);
		} catch (Exception e) {
			logger.info("Failed to load events", e);
		}
		return null;
	}

	public Long getLastRefreshTime() {
		return getLastRefreshTime(false);
	}

	/**
	 * Takes the number after the dash, so "vmx-13" splits into "vmx" and "13" and gives 13. Null
	 * or a string without exactly two parts gives 0; a non-numeric second part throws
	 * NumberFormatException.
	 */
	public static int getVersion(String configVersion) {

		int version = 0;
		if (configVersion == null) {
			return version;
		}
		String[] parts = configVersion.split("-");
		if ((parts == null) || (parts.length != 2)) {
			return version;
		}
		version = Integer.parseInt(parts[1]);
		return version;
	}

	public int getHardwareVersion() {
		int version = getVersion(getProps().getString(PROPERTY_VERSION));
		return version;
	}

	/**
	 * Only a parsed version below 7 refuses backup; version 0, meaning unparsable or missing, is
	 * treated as supported. For example 4 gives false and 13 gives true.
	 */
	public boolean supportsBackup() {

		int version = getVersion(getProps().getString(PROPERTY_VERSION));
		if ((version != 0) && (version < MINIMUM_VM_HARDWARE_VERSION)) {
			return false;
		}
		return true;
	}

	public Options getOptions() {
		return options;
	}

	public void setOptions(Options snapshotOptions) {
		this.options = snapshotOptions;
	}

	public String getIpAddress() {
		return CommonUtil.getIpAddress(this);
	}

	public String getSshValidIpAddress(String identityName, String identityPass) {
		return CommonUtil.getSshConnectValidIpAddress(this, identityName, identityPass);
	}

	/**
	 * A VM inside a vApp reports the vApp's folder; a VM directly in a folder reports that folder;
	 * any other parent gives null.
	 */
	public HypervisorFolder getFolder() {
		HypervisorPathObject parent = this.getPathParent();
		if (parent instanceof HypervisorVirtualMachineGroup) {
			return ((HypervisorVirtualMachineGroup) parent).getFolder();
		} else if (parent instanceof HypervisorFolder) {
			return (HypervisorFolder) parent;
		} else {
			return null;
		}
	}

	public HypervisorVirtualDatacenter getDatacenter() {
		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			return getDatacenter(si);
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorClusterGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Starts the ancestor walk from the parent vApp when one exists with a MOR, otherwise from the
	 * VM itself, and resolves the datacenter through the cache; null when no Datacenter ancestor
	 * is found.
	 */
	public VMwareDatacenter getDatacenter(ServiceInstance si) throws RuntimeFault, RemoteException {
		VirtualMachine vm = (VirtualMachine) getManagedObject(si);
		ManagedEntity vapp = vm.getParentVApp();
		Datacenter datacenter = (Datacenter) VMwareUtil
				.getAncestor(vapp == null || vapp.getMOR() == null ? vm : vapp, "Datacenter");
		if (datacenter == null) return null;

		VMwareDatacenterLoader mol = new VMwareDatacenterLoader(getManagementServer(), si);
		return getManagementServer().cache().get(datacenter, mol);
	}

	/**
	 * Uses a datacenter lookup keyed by host MOR on the management server, so VMs on the same host
	 * share one result. On a miss it walks from the cached parent vApp or from the VM and stores
	 * whatever it finds, even null.
	 */
	public Datacenter getDatacenterMe(ServiceInstance si) throws RuntimeFault, RemoteException {
		Datacenter datacenter = null;
		VMwareManagementServer server = getManagementServer();
		VirtualMachine vm = (VirtualMachine) getManagedObject(si);
		ManagedObjectReference hostMor = vm.getRuntime().getHost();
		datacenter = server.getDatacenterByHostMor(hostMor);
		if (datacenter == null) {
			ManagedObjectReference vAppMor = getProps().getManagedObjectReference(PROPERTY_PARENTVAPP);
			if (vAppMor != null) {
				ManagedEntity vApp = (ManagedEntity) VMwareUtil.getManagedObject(si, vAppMor);
				datacenter = (Datacenter) VMwareUtil.getAncestor(vApp, "Datacenter");
			} else {
				datacenter = (Datacenter) VMwareUtil.getAncestor(vm, "Datacenter");
			}
			server.setDatacenterByHostMor(hostMor, datacenter);
		}
		return datacenter;
	}

	/**
	 * Returns null without opening a session when the cached parent reference is missing or its
	 * type is anything other than ResourcePool, compared case-insensitively.
	 */
	public HypervisorResourcePool getResourcePool() {
		ManagedObjectReference rpMor = getProps().getManagedObjectReference(PROPERTY_RESOURCEPOOL);
		if ((rpMor == null) || (!"ResourcePool".equalsIgnoreCase(rpMor.getType()))) {
			return null;
		}
		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			VMwareResourcePoolLoader mol = new VMwareResourcePoolLoader(getManagementServer(), si);
			HypervisorResourcePool rp = getManagementServer().cache().get(rpMor, mol);
			return rp;
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVMGroupGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Returns null for a VM with no cached parent vApp; otherwise loads the vApp as a virtual
	 * machine group.
	 */
	public HypervisorVirtualMachineGroup getVirtualMachineGroup() {

		ManagedObjectReference parentVAppMor = getProps().getManagedObjectReference(PROPERTY_PARENTVAPP);
		if (parentVAppMor == null) return null;

		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			VMwareVirtualMachineGroupLoader mol = new VMwareVirtualMachineGroupLoader(getManagementServer(), si);
			HypervisorVirtualMachineGroup vApp = mol.getObject(parentVAppMor);
			return vApp;
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVMGroupGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Returns the value of the cached "mor" reference property.
	 */
	public String getVmGroupChildConfigKey() {
		return getProps().getManagedObjectReference("mor").getVal();
	}

	public String getProfileId() {
		return this.profileId;
	}

	public boolean supportsChangeUniqueId() {
		return true;
	}

	/**
	 * Matches key and value case-insensitively against the VM's extra configuration. Any error,
	 * including a missing option array or a non-string value, is logged and reported as false.
	 */
	@Override
	public boolean hasExtraConfig(String key, String value) {
		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			VirtualMachine vm = (VirtualMachine) getManagedObject(si);
			OptionValue optionalVals[] = vm.getConfig().getExtraConfig();
			for (OptionValue val : optionalVals) {
				if (val.getKey().equalsIgnoreCase(key)) {
					String optionValue = (String) val.getValue();
					if (optionValue.equalsIgnoreCase(value)) {
						logger.info("Value of key " + val.getKey() + " Value pair " + optionValue + " vmname :::"
								+ vm.getName());
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			logger.info("Error occured while getting vmware Vm's extra config info from VM " + "(return false) " + e);
			return false;
		} finally {
			getManagementServer().logout(si);
		}
	}

	public boolean isEcxCreatedVmByExtraConfig(String key, String value) {
		return hasExtraConfig(key, value);
	}

	public String getFileDirPath(HypervisorVolume volume) {
		return null;
	}

	public Integer getCpu() {
		return getProps().getInteger(PROPERTY_NUMCPU);
	}

	public Integer getCoresPerCpu() {
		return getProps().getInteger(PROPERTY_NUMCORES);
	}

	/**
	 * Converts megabytes to bytes: 4096 MB gives 4,294,967,296. The multiplication uses long
	 * constants so large values do not overflow int.
	 */
	public Long getMemory() {
		Integer memory = getProps().getInteger(PROPERTY_MEMORYMB);
		if (memory == null) return null;
		return memory.intValue() * 1024L * 1024L;
	}

	/**
	 * Reloads the VM's managed object state from the server, wrapping any failure as
	 * HypervisorVMReconfException.
	 */
	public void postSetVDiskId() {
		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			VirtualMachine vm = (VirtualMachine) getManagedObject(si);
			vm.reload();
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVMReconfException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * True only when the tools running status equals "guestToolsRunning"; any other status,
	 * missing guest info or lookup failure gives false.
	 */
	public Boolean hasGuestToolsInstalled() {
		ServiceInstance si = null;
		VirtualMachine vm = null;
		try {
			si = getManagementServer().getServiceInstance();
			vm = (VirtualMachine) getManagedObject(si);
			if (!"guestToolsRunning".equals(vm.getGuest().toolsRunningStatus)) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			logger.info("Error occured while getting vm from mangement server ");
			return false;
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Proxy-based backup: builds storage and disk maps for the VM, selects a backup proxy, then
	 * blocks in the provider's backup call. A proxy whose requester id was read is released in
	 * finally whether the backup succeeds or fails.
	 */
	public HypervisorBackupVmResult backup(String hypervisorSessionId, long jobSessionId,
			HypervisorBackupVmResult previousBackup, Map<String, StorageVolumeInfo> datastoreMap, Options options,
			int concurrent, String snapshotName, List<String> excludedVirtualDisks, HypervisorBackupVmUpdater updater,
			String policyName, String vmGroupId, ResourceSummaryObserver vmSummaryObserver, String vmUUID, String vmKey,
			String name) {
		ServiceInstance sourceSi = null;
		VMwareManagementServer sourceServer = null;
		VsphereClient sourceClient = null;
		VmInfo vmInfo = null;
		VMwareManagementServer.KeepAlive sourceKeepAlive = null;
		String requesterId = null;
		String proxyName = "UNKNOWN";
		try {
			sourceServer = getManagementServer();
			// A keep-alive is held for the duration of the backup and closed first in finally.
			sourceKeepAlive = sourceServer.keepAlive();
			sourceClient = sourceServer.getVsphereClientExistingServiceInstance(hypervisorSessionId);
			sourceSi = sourceServer.getServiceInstance();
			String vmInstanceUuid = getProps().getString(PROPERTY_INSTANCEUUID);
			VsphereBackupVmUpdaterImpl.ObjectInfo sourceVm = new VsphereBackupVmUpdaterImpl.ObjectInfo(getKey(),
					getMor().getVal(), getName(), getUuid());
			VsphereBackupVmUpdaterImpl callback = new VsphereBackupVmUpdaterImpl(updater, sourceServer, sourceVm);
			VsphereBackupVmResult vspherePreviousBackup = callback.toVsphereResult(previousBackup);
			// Runs after the callback is built but before any datastore or proxy work, so an
			// unsupported host is rejected before a proxy is requested.
			if (!checkSupportedHostVersion()) {
				throw new HypervisorVersionException("Required ESXi version: "
				+ MINIMUM_HOST_VERSION_MAJOR + "." + MINIMUM_HOST_VERSION_MINOR);
			}
			VMwareVolumeLoader sourceVolumeMol = new VMwareVolumeLoader(sourceServer, sourceSi);			
			Map<String, String> datastoreNfsInfo = new HashMap<String, String>();
			Map<String, List<String>> datastoreNfsInfos = new HashMap<String, List<String>>();
			Map<String, String> storageInfo = new HashMap<String, String>();
			Map<String,String> storageMap= new HashMap<String, String>();
			Datastore[] datastores = getDatastores(sourceSi);
			List<String> storageVolIds = new ArrayList<String>();
			Storage stg = null;
			for (Map.Entry<String, StorageVolumeInfo> entry : datastoreMap.entrySet()) {
				VMwareVolume datastore = sourceVolumeMol.getObject(entry.getKey());
				String datastoreName = resolveDatastoreName(datastores, datastore);
				StorageVolumeInfo storageVol = entry.getValue();
				// The storage object is taken from the first entry whose storage server is set;
				// later entries do not replace it.
				if (stg == null) {
					StorageServer stgServer = storageVol.getStorageServer();
					if(stgServer!=null) {
						stg = stgServer.getStorage();
					}
				}
				// Values take the form host<>path, so a remote host "nfs1" with path "/vol1" is
				// stored as "nfs1<>/vol1" under the resolved datastore name.
				datastoreNfsInfo.put(datastoreName, (storageVol.getRemoteHost() + "<>" + storageVol.getRemotePath()));
				// When several remote hosts exist, each is paired with the same remote path,
				// giving one host<>path string per host.
				if (storageVol.getRemoteHosts() != null) {
					List<String> nfsRemotePaths = storageVol.getRemoteHosts().stream()
							.map(v -> (v + "<>" + storageVol.getRemotePath())).collect(Collectors.toList());
					datastoreNfsInfos.put(datastoreName, nfsRemotePaths);
				}
				// Keeps storage volume ids unique while preserving the order in which they first
				// appear.
				if (!storageVolIds.contains(storageVol.getKey())) {
					storageVolIds.add(storageVol.getKey());
				}
				// storageInfo maps datastore name to storage volume key, while storageMap maps
				// storage volume name to key for the summary observer.
				storageInfo.put(datastoreName, entry.getValue().getStorageVolume().getKey());
				storageMap.put(entry.getValue().getStorageVolume().getName(), entry.getValue().getStorageVolume().getKey());
				if((vmSummaryObserver != null)&&(entry!=null)&&(entry.getValue()!=null)) {
					vmSummaryObserver.updateResourceSummaryInfo(vmUUID, JobObserverConstants.SUMMARY_PROPERTY_USED_VSNAP_NAME,
							entry.getValue().getBackupStorageName());
				}
			}
			if (vmSummaryObserver != null) {
				vmSummaryObserver.updateResourceSummaryInfo(vmUUID,JobObserverConstants.SUMMARY_PROPERTY_VSNAP_VOLUME_USED_ID_NAME_MAP, storageMap);
			}
			VadpProxy vadpProxy = (VadpProxy) options.getVadpProxy();
			String vmObjName = sourceVm.getName();
			String vmObjMor = sourceVm.getMoid();
			// Random eight-character id passed to the proxy request for this VM.
			String vmUniqueId = StringUtils.getRandomStr(8);
			Collection<VMwareVirtualDisk> disks = getDisks(sourceSi);
			Map<String, VdiskInfo> vmObjDisks = new HashMap<String, VdiskInfo>();
			// Only disks in DEPENDENT mode are offered to the proxy; excluded entries are trimmed
			// before being compared with the disk UUID, so " uuid1 " still excludes uuid1.
			for (VMwareVirtualDisk disk : disks) {
				if (!disk.getMode().equals(HypervisorVirtualDisk.VirtualDiskMode.DEPENDENT)) {
					continue;
				}
				if(excludedVirtualDisks.stream().anyMatch(str -> str.trim().equals(disk.getUuid()))) {
					continue;
				}	
				VdiskInfo diskInfo = new VdiskInfo();
				String dsMorVal = disk.getDatastoreMorVal();
				diskInfo.setDatastoreMORval(dsMorVal);
				diskInfo.setDatastoreName(disk.getDatastoreName());
				vmObjDisks.put(disk.getUuid(), diskInfo);
			}
			Datacenter datacenter = getDatacenterMe(sourceSi);
			// Trigger for Adhoc or Policy
			VmInfo.Action action;
			// Null options or a non-adhoc run both select the plain BACKUP action.
			if (options != null && options.isAdhoc()) {
				action = VmInfo.Action.BACKUP_ADHOC;
			}else {
				action = VmInfo.Action.BACKUP;
			}
			vmInfo = new VmInfo(vmObjName, vmObjMor, vmUniqueId, String.valueOf(jobSessionId),
					concurrent, datastoreNfsInfo, vmObjDisks, action, sourceSi, datacenter, null,
					vmSummaryObserver != null ? vmSummaryObserver.getCurrentJobId() : null);
			vmInfo.setHypervisorManagementServerId(sourceServer.getKey());
			vmInfo.setHypervisorHostId(this.getHost(sourceSi).getKey());
			vmInfo.setHostThreshold(options != null ? options.getHostThreshold() : null);
			vmInfo.setStorageVolumeIds(storageVolIds);

			// Hot-add transport is forced either by the hotadd-only option or when the VM runs on
			// VMC on AWS; both paths set the same value.
			boolean isVmc = isVmcOnAws();
			if (options.isVadpProxyHotaddonly()) {
				vmInfo.setTransportmodes("hotadd");
			}
			
			vmInfo.setVmGroupId(vmGroupId);
			
			VadpProxyUpdaterImpl vadpProxyCancel =new VadpProxyUpdaterImpl(updater);

			if (isVmc) {
				vmInfo.setTransportmodes("hotadd");
			}

			logger.info("Getting proxy from Vm " + sourceVm.getName());
			// Blocks until a proxy is chosen; the cancel updater lets the job abort the wait.
			VadpProxyInfo proxy = vadpProxy.getProxyForVM(vmInfo, options.getProxySelection(), vadpProxyCancel,
					String.valueOf(jobSessionId));
			proxyName = proxy.getDisplayName();
			JSONObject candidate;
			try {
				// The proxy is serialized with Jackson and re-parsed as a JSONObject, which is the
				// form the provider call expects; requesterId, when present, is kept so finally
				// can release the proxy.
				candidate = JSONObject.fromObject(new ObjectMapper().writeValueAsString(proxy));
			} catch (JsonProcessingException e) {
				logger.info(e.getMessage());
				throw new XSBException(e.getMessage());
			}
			if (candidate != null && candidate.containsKey("requesterId")) {
				requesterId = candidate.getString("requesterId");
			}
			String storageProxyIp= null;
			// The storage proxy IP is passed on only when the updater accepts this proxy;
			// otherwise null is sent.
			boolean proxyAssigned = updater.assignStorageProxyForVadp(proxy.getId());
			if(proxyAssigned) {
				 storageProxyIp= proxy.getIpAddr();
			}
			logger.info("Initating backup of Vm " + sourceVm.getName());
			VsphereBackupVmResult result = sourceClient.getVsphereProvider().backup(hypervisorSessionId, jobSessionId,
					sourceClient, vspherePreviousBackup, candidate, datastoreNfsInfo, datastoreNfsInfos, storageInfo,
					options.getBackupFlag(), concurrent, options.getVmSnapshotOptions().getRetries(),
					options.getVmSnapshotOptions().isFallbackToUnquiescedSnapshot(), snapshotName,
					excludedVirtualDisks, callback, policyName, vmGroupId, isVmc,vmSummaryObserver,
					callback.getSourceVm().getKey(), callback.getSourceVm().getUuid(), vmInstanceUuid,
					vmInfo.getVmName(), options.getNfsVersion(), storageProxyIp, stg);
			logger.info("returing callback to monitor backup for Vm " + sourceVm.getName());
			return callback.toHypervisorResult(result);
		} catch (VsphereNoStatusFromProxy e) {
			logger.info("Error: ", e);
			throw new HypervisorVMBackupNoStatusFromProxyException(getManagementServer(), e.getMessage(), e,
					proxyName);
		} catch (VsphereCBTQueryException e) {
			logger.info("Error: ", e);
			throw VMwareException.getHypervisorException(this, e, HypervisorVMBackupQueryCbtException.class);
		} catch (Exception e) {
			logger.info("Error: ", e);
			throw VMwareException.getHypervisorException(this, e, HypervisorVMBackupException.class);
		} finally {
			VMwareManagementServer.close(sourceKeepAlive);
			if (sourceServer != null) {
				sourceServer.logout(sourceSi);
			}
			if (requesterId != null) {
				updater.releaseProxy(requesterId);
			}
		}
	}
	
	// Prefers the VM's own datastore matched by MOR, then by UUID, else the volume's name.
	private String resolveDatastoreName(Datastore[] vmDatastores, VMwareVolume datastore) {
		// On a MOR match the volume's own name is returned, while on a UUID match the VM
		// datastore's name is used, so the same storage seen under another name resolves to the
		// name the VM knows.
		String mor = datastore.getMor().getVal();
		for (Datastore vmDatastore : vmDatastores) {
			if (mor.equals(vmDatastore.getMOR().getVal())) return datastore.getName();
		}
		String uuid = datastore.getUuid();
		for (Datastore vmDatastore : vmDatastores) {
			if (uuid.equals(VMwareVolume.getUuid(vmDatastore))) return vmDatastore.getName();
		}
		return datastore.getName();
	}
	
	/**
	 * Builds a VirtualMachine-typed reference from a bare MOR value.
	 */
	private ManagedObjectReference getVmMor(String vmObjMor) {
		ManagedObjectReference vmMor = new ManagedObjectReference();
		vmMor.setVal(vmObjMor);
		vmMor.setType("VirtualMachine");
		return vmMor;
	}

	public String getVersion() {
		return getProps().getString(PROPERTY_VERSION);
	}

	/**
	 * Keys are the numeric custom field keys as decimal strings; only string-valued fields are
	 * included, and a missing property gives an empty map.
	 */
	public Map<String, String> getCustomAttributes() {

		Map<String, String> map = new HashMap<String, String>();
		Object prop = getProps().getObject(PROPERTY_CUSTOM_VALUE);
		if (prop instanceof CustomFieldValue[]) {
			CustomFieldValue[] values = (CustomFieldValue[]) prop;
			for (CustomFieldValue value : values) {
				if ((value instanceof CustomFieldStringValue)) {
					map.put(Integer.toString(value.getKey()), ((CustomFieldStringValue) value).getValue());
				}
			}
		}
		return map;
	}

	/**
	 * Keys are parsed with Integer.decode, so "101" and "0x65" both name field 101. Keys not among
	 * the VM's available fields are skipped silently; a non-numeric key aborts the loop with
	 * HypervisorVMReconfException.
	 */
	public void setCustomAttributes(Map<String, String> map) {

		ServiceInstance si = null;
		try {

			si = getManagementServer().getServiceInstance();
			VirtualMachine vm = (VirtualMachine) getManagedObject(si);
			CustomFieldDef[] availableFields = vm.getAvailableField();
			Set<Integer> availableFieldKeys = new HashSet<Integer>();
			if (availableFields != null) {
				for (CustomFieldDef availableField : availableFields) {
					availableFieldKeys.add(availableField.getKey());
				}
			}

			CustomFieldsManager cfm = si.getCustomFieldsManager();
			for (Map.Entry<String, String> entry : map.entrySet()) {

				Integer key = Integer.decode(entry.getKey());
				if (!availableFieldKeys.contains(key)) {
					continue;
				}
				cfm.setField(vm, key, entry.getValue());
			}

		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVMReconfException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Failures are written to the job log and not rethrown, so the caller continues even when CBT
	 * remains enabled.
	 */
	public void disableCBT(String sessionId) {
		VsphereClient sourceClient = null;
		VMwareManagementServer sourceServer = null;
		ServiceInstance si = null;
		try {
			sourceServer = getManagementServer();
			si = sourceServer.getServiceInstance();
			VirtualMachine vm = (VirtualMachine) getManagedObject(si);
			sourceClient = sourceServer.getVsphereClient(sessionId);
			sourceClient.getVsphereProvider().disableCBT(vm);
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_DISABLE_CBT.toString(),
					new Object[] { e });
		} finally {
			if (sourceServer != null) {
				sourceServer.logout(si);
			}
			if (sourceClient != null) {
				sourceServer.closeVsphereClient(sourceClient);
			}
		}
	}

	public boolean checkIADiskNameConflict(String diskPath) {
		return false;
	}

	public boolean hasReplication() {
		return false;
	}

	public boolean isPrimary() {
		return false;
	}

	public boolean isReplica() {
		return false;
	}

	public VsphereBackupVmUpdater getVm() {
		return null;
	}
	
	/**
	 * Returns the provider's answer for the live VM; any failure is logged and reported as false.
	 */
	public Boolean isCBTEnabled(String hypervisorSessionId) {
		VMwareManagementServer sourceServer = null;
		VsphereClient sourceClient = null;
		ServiceInstance si = null;
		try {
			sourceServer = getManagementServer();
			sourceClient = sourceServer.getVsphereClient(hypervisorSessionId);
			si = sourceServer.getServiceInstance();
			VirtualMachine vm = (VirtualMachine) getManagedObject(si);
			return sourceClient.getVsphereProvider().isCBTEnabledOnVM(vm);
		} catch (Exception e) {
			logger.info("Unable to determing is cbt enabled on Vm due to exception", e);
		  } finally {
			if (sourceServer != null) {
				sourceServer.logout(si);
			}
			if (sourceClient != null) {
				sourceServer.closeVsphereClient(sourceClient);
			}
		  }
		return false;
	}
	
	public long getTotalSize() {
		return 0;
	}
	
    /**
     * Builds the SCSI controllers from the device list using the VM's hardware version and returns
     * true when any has bus sharing enabled. Lookup failures are logged and treated as no sharing.
     */
    public boolean hasAnyScsiControllerBusSharingEnabled() {
        ServiceInstance si = null;
        try {
            si = getManagementServer().getServiceInstance();
            VirtualDevice[] devices = getDevices(si);
            int vmVersion = getHardwareVersion();
            Map<Integer, VmScsiController> controllers = VmScsiController.getControllersByKey(devices, vmVersion);
            boolean isSCSIBusSharingEnabled = controllers.entrySet()
                .stream()
                .filter(e1 -> ((e1.getKey() != null) && (e1.getValue() != null)))
                .map(e1 -> e1.getValue())
                .anyMatch(scsi -> scsi.isShared());
            return isSCSIBusSharingEnabled;
        } catch (Exception e) {
            logger.info("Unable to get configuration for Scsi bus sharing ");
            return false;
        } finally {
            getManagementServer().logout(si);
        }
    }
	
    public boolean supportsDiskExclusion() {
        return true;
    }
}
