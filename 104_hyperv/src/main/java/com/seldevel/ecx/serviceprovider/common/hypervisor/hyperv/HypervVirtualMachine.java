/*
 * Wraps one Hyper-V virtual machine, reached through its host's WMI client, and answers inventory,
 * power, snapshot, migration and backup requests for it. Most lookups load lazily and cache their
 * result in fields guarded by synchronized(this): the settings object, which also yields the VM
 * generation; the resource list, which numbers the IDE and SCSI controllers; KVP guest data; disk
 * sizes; volumes; and the map of extra parent disk files. Disk, NIC and snapshot lists are cached
 * only when the server runs in cached mode. Migration builds destination paths keyed by disk
 * InstanceID and passes them to the client's storage, disk or live migration calls. Backup takes a
 * snapshot, sizes each disk by walking its parent chain, then exports either a full copy or a
 * differencing copy. A differencing copy is moved into the backup folder, merged and recorded as a
 * disk chain, and the snapshot is kept as the next reference point.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.WMIJob;
import com.seldevel.dp.xsb.cim.wmi.cimv2.CIM_DataFile;
import com.seldevel.dp.xsb.cim.wmi.cimv2.WIN32_Directory;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_Disk;
import com.seldevel.dp.xsb.cim.wmi.virtualization.CIM_ResourceAllocationSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_ComputerSystem;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_EmulatedEthernetPortSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_EthernetPortAllocationSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_KvpExchangeComponent;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_KvpExchangeDataItem;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_ResourceAllocationSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_StorageAllocationSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_VirtualEthernetSwitch;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_VirtualHardDiskSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_VirtualSystemReferencePoint;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_VirtualSystemSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.Msvm_DiskDrive;
import com.seldevel.dp.xsb.cim.wmi.virtualization.Msvm_Job;
import com.seldevel.dp.xsb.cim.wmi.virtualization.Msvm_MemorySettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.Msvm_MigrateJob;
import com.seldevel.dp.xsb.cim.wmi.virtualization.Msvm_ProcessorSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.Msvm_SyntheticEthernetPortSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.Msvm_VirtualHardDiskState;
import com.seldevel.dp.xsb.hyperv.HyperVClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupDisk;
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
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorDiskGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorNetworkGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorNotSupportException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorScsiDiskNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorSnapshotRemoveException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMBackupException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMDeleteException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGroupPowerOffException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGroupPowerOnException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMMigrationException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMReconfException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVirtualMachineReconfigGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.hypervisor.storage.StorageVolumeInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.CommonUtil;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FilenameUtils;
import org.joou.UShort;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervVirtualMachine extends HypervPathObject implements HypervisorVirtualMachine {
    /**
     * getSetting parses the text after this prefix in VirtualSystemSubType as the VM generation
     * number.
     */
    private static final String VM_SUBTYPE_PREFIX = "Microsoft:Hyper-V:SubType:";
    /**
     * Status written into HypervisorBackupVmResult on success. A previous backup's destination
     * folder and reference data are reused only when its status equals this value.
     */
    private static final String COMPLETE = "complete";
    private static final Logger logger = LoggerFactory.getLogger(HypervVirtualMachine.class);
    private HypervManagementServer server;
    private HypervHost host;
    private MSVM_ComputerSystem vm;
    /**
     * Lazily loaded by getSetting and then reused. reName edits this cached instance in place and
     * writes it back through the client.
     */
    private MSVM_VirtualSystemSettingData setting = null;
    private String fileDirPath;
    /**
     * Filled only as a side effect of getSetting. getVMResources reads it to choose SCSI
     * numbering, so it calls getSetting first.
     */
    private Integer generation;
    private Msvm_ProcessorSettingData processorSetting = null;
    private Msvm_MemorySettingData memorySetting = null;
    /**
     * Caches virtual switches by their host resource path across getNicsFromServer calls, so NICs
     * that share a switch need only one WMI lookup.
     */
    private Map<String, MSVM_VirtualEthernetSwitch> vswMap = new HashMap<>();
    /**
     * Built once by getKvp. kvpEnabled and kvpOperationalStatus only hold meaningful values after
     * that first call.
     */
    private Map<String, String> kvp;
    private boolean kvpEnabled;
    private int kvpOperationalStatus = 0;
    /**
     * Stored and returned by setOptions and getOptions. The backup method reads its own options
     * parameter instead of this field.
     */
    private Options options;
    private List<HypervisorVolume> volumes;
    private HypervisorVolume configVolume;
    private List<HypervRDMDisk> rdmDisks;
    /**
     * vmResList, vmResMap and both controller maps are filled together by getVMResources. Once
     * vmResList is non-null, none of them is reloaded.
     */
    private List<MSVM_ResourceAllocationSettingData> vmResList;
    private Map<String, MSVM_ResourceAllocationSettingData> vmResMap;
    /**
     * Keyed by the controller's Address parsed as an integer.
     */
    private Map<Integer, MSVM_ResourceAllocationSettingData> ideControllers;
    /**
     * Keyed by a running number assigned in the order the client returns controllers. The number
     * starts at 2 for generation 1 VMs and at 0 otherwise.
     */
    private Map<Integer, MSVM_ResourceAllocationSettingData> scsiControllers;
    /**
     * These three caches are used only when server.isCachedMode() is true. Otherwise every call
     * queries the host again.
     */
    private List<HypervisorVirtualMachineSnapshot> cached_snapshots;
    private Collection<HypervisorVirtualDisk> cached_disks;
    private Collection<HypervisorVirtualNic> cached_nics;
    /**
     * Stays null until getDiskUsage or getCommitedSizeExcludingDisk sums the disks. The getters
     * recompute only while it is null.
     */
    private Long total_size;
    private Long commited_size;
    /**
     * Written by isDestVolCluster during migration and read later by assignClusterRole, so the
     * cluster role depends on the most recent migration's destination volumes.
     */
    private boolean isDestVolClustered = false;
    /**
     * EnabledState values that the power methods compare against and also write back into the
     * cached vm object after a successful start or stop.
     */
    private static final UShort STATUS_POWERON = UShort.valueOf(2);
    private static final UShort STATUS_POWEROFF = UShort.valueOf(3);
    private static final UShort STATUS_SUSPEND = UShort.valueOf(6);

    /**
     * supportsDiskExclusion compares server.getBuild(), parsed as an integer, against this value.
     * Builds at or above it allow exported snapshots to leave disks out.
     */
    private static final Integer MIN_SUPPORTED_DISK_EXCLUSION_BUILD = 16299;

    /**
     * Maximum number of export attempts in the full export path used when checkOSVersion(10, 0) is
     * false.
     */
    private final int transferRetryLimit = 3;

    /**
     * Fallback folder name under a destination volume, used by backups and migrations when no
     * earlier path is known.
     */
    private final String defaultDestpath;
    /**
     * Maps an attached disk's path to the vhd or vhdx files further up its parent chain. Built
     * once by getExtraDisks and never refreshed.
     */
    private Map<String, List<String>> extraDisks;

    /**
     * The path name is the WMI Name alone for a VM with ReplicationMode 0. Otherwise the server's
     * hash string is appended after an underscore, so a replicated VM seen from different servers
     * gets distinct keys; for example, Name "A1" becomes "A1_" plus getHashString().
     */
    public HypervVirtualMachine(HypervHost host, MSVM_ComputerSystem vm) {
        super(vm.ReplicationMode.intValue() == 0 ? vm.Name : (vm.Name + '_' + host.getServer().getHashString()),
                vm.ElementName);
        this.server = host.getServer();
        this.host = host;
        this.vm = vm;
        // Combines the display name with this object's hashCode() in hex. For example, ElementName
        // "web" and a hashCode of 255 give "web_ff". Every call site that has no stored
        // destination path uses this folder name.
        this.defaultDestpath = vm.ElementName + '_' + Integer.toHexString(hashCode());
    }

    @Override
    public HyperVClient getClient() {
        return host.getClient();
    }

    /**
     * A host that belongs to no cluster is placed directly under its management server in the path
     * tree. A clustered host becomes the VM's own path parent.
     */
    @Override
    public HypervisorPathObject getPathParent() {
        if (host.getCluster() == null) {
            return host.getServer();
        } else {
            return host;
        }
    }

    @Override
    public boolean isInPath() {
        return true;
    }

    @Override
    HypervObject getParent() {
        return host;
    }

    @Override
    public Object getNativeObject() {
        return vm;
    }

    /**
     * Loads the VM's system settings on first use and derives the generation from the subtype
     * suffix. Every failure is rethrown as HypervisorVMGetException carrying the server.
     */
    public MSVM_VirtualSystemSettingData getSetting() {
        HyperVClient client = host.getClient();
        synchronized (this) {
            if (setting == null) {
                try {
                    setting = client.getVMSetting(vm.Name);
                    // For example, a subtype equal to the prefix followed by "2" sets generation
                    // to 2. A subtype without the prefix leaves generation null, and the check
                    // below rejects it.
                    if (setting.VirtualSystemSubType.startsWith(VM_SUBTYPE_PREFIX)) {
                        generation =
                                Integer.parseInt(setting.VirtualSystemSubType.substring(VM_SUBTYPE_PREFIX.length()));
                    }
                    // Only generations 1 and 2 are accepted. Any other value, or a non-numeric
                    // suffix that makes parseInt throw, ends in HypervisorVMGetException.
                    if (generation == null
                            || generation < 1
                            || generation > 2) {
                        throw new Exception("Invalide property VirtualSystemSubType " + setting.VirtualSystemSubType);
                    }
                } catch (Exception e) {
                    throw new HypervisorVMGetException(server, e.getMessage(), e);
                }
            }
            return setting;
        }
    }

    /**
     * Collects guest key/value pairs once and caches the map even when it is empty, so state
     * changes after the first call are not seen by this object. Failures surface as
     * HypervisorVMGetException.
     */
    public Map<String, String> getKvp() {
        synchronized (this) {
            if (kvp == null) {
                try {
                    kvp = new HashMap<>();
                    int enState = vm.EnabledState.intValue();
                    // The exchange component is queried only when EnabledState is 2, 9 or 10. In
                    // any other state the map stays empty and kvpEnabled stays false.
                    if (enState == 2 || enState == 9 || enState == 10) {
                        MSVM_KvpExchangeComponent kvpComp = getClient().getKvpExchangeComponent(vm.Name);
                        if (kvpComp != null) {
                            kvpEnabled = (kvpComp.EnabledState.intValue() == 2);
                            if (kvpEnabled) {
                                // Only the first OperationalStatus entry is read. A missing or
                                // empty array leaves the status at 0, which blocks reading items.
                                if (kvpComp.OperationalStatus != null
                                        && kvpComp.OperationalStatus.length > 0) {
                                    kvpOperationalStatus = kvpComp.OperationalStatus[0];
                                }
                                if (kvpOperationalStatus == 2
                                        || kvpOperationalStatus == 3) {
                                    if (kvpComp.GuestIntrinsicExchangeItems != null) {
                                        for (MSVM_KvpExchangeDataItem item : kvpComp.GuestIntrinsicExchangeItems) {
                                            kvp.put(item.Name, item.Data);
                                        }
                                    }
                                    // Guest items are added after intrinsic items, so an entry
                                    // with the same Name in both sets keeps the guest item's Data.
                                    if (kvpComp.GuestExchangeItems != null) {
                                        for (MSVM_KvpExchangeDataItem item : kvpComp.GuestExchangeItems) {
                                            kvp.put(item.Name, item.Data);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    throw new HypervisorVMGetException(server, e.getMessage(), e);
                }
            }
        }
        return kvp;
    }

    public boolean isKvpEnabled() {
        return kvpEnabled;
    }

    public int getKvpOperationalStatus() {
        return kvpOperationalStatus;
    }

    @Override
    public boolean isClustered() {
        return false;
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    /**
     * Snapshots are removed first, then the VM. With destroy set, the disk files the VM used are
     * deleted afterwards, along with their parent chains up to the first full disk. Only a failure
     * of the VM deletion itself, or an unexpected error, becomes HypervisorVMDeleteException.
     */
    @Override
    public void delete(boolean destroy) {
        HyperVClient client = host.getClient();

        try {
            // A failure to remove snapshots is swallowed so that the VM itself can still be
            // deleted.
            try {
                // delete all snapshots
                client.deleteAllSnapshots(vm.Name);
            } catch (Exception e) {
                // ignore
            }

            // The disk list is read while the VM still exists, because it is looked up by vm.Name.
            // A failed lookup leaves it null, so no files are deleted.
            List<MSVM_StorageAllocationSettingData> vdisks = null;
            if (destroy) {
                try {
                    vdisks = client.getVmDisks(vm.Name);
                } catch (Exception e) {
                    // ignore
                }
            }

            // delete the vm
            client.deleteVM(vm.Name);

            // delete virtual disks
            if (destroy && vdisks != null) {
                for (MSVM_StorageAllocationSettingData vdisk : vdisks) {
                    deleteVDisk(client, vdisk);
                }
            }
        } catch (Exception e) {
            throw new HypervisorVMDeleteException(server, e.getMessage(), e);
        }
    }

    /**
     * Deletes the file behind the disk, then follows ParentPath, deleting each differencing file.
     * It stops after deleting the first file with a vhd or vhdx extension. For example, in a chain
     * a.avhdx → b.avhdx → base.vhdx → old.vhdx, it deletes a, b and base and keeps old.vhdx.
     */
    private void deleteVDisk(HyperVClient client, MSVM_StorageAllocationSettingData vdisk) {
        MSVM_VirtualHardDiskSettingData ds = null;
        if (vdisk.HostResource != null && vdisk.HostResource.length > 0) {
            try {
                ds = client.getVirtualHardDiskSettingData(vdisk.HostResource[0]);
            } catch (Exception e) {
                ds = null;
            }
        }
        while (ds != null) {
            // delete by file name
            try {
                // A UNC path is deleted through a cmd process. The process uses pushd to enter the
                // disk's directory, obtained by removing ElementName from Path, and deletes the
                // file by name. Local paths use the client's deleteFile.
                if (ds.Path.startsWith("\\\\")) {
                    // network path: delete from within the disk's directory
                    String path = ds.Path.replace(ds.ElementName, "");
                    String cmd = "cmd /c \"pushd " + path
                            + " && (del " + ds.ElementName + " /s /q"
                            + " popd)\"";
                    String proc = client.execCmd(cmd);
                    client.waitProcess(proc);
                } else {
                    // local path
                    client.deleteFile(ds.Path);
                }
            } catch (Exception e) {
                // A failed deletion is only logged, and the walk still moves on to the parent
                // file.
                logger.warn("File ({}) could not be deleted. {}", ds.Path, e.toString());
            }
            // The extension check runs after the delete attempt, so the first full vhd or vhdx
            // file is itself deleted before the walk ends.
            String ext = FilenameUtils.getExtension(ds.Path).toLowerCase();
            if (ext.equals("vhdx") || ext.equals("vhd")) {
                break;
            }
            // A failed parent lookup ends the walk the same way as an empty ParentPath.
            if (ds.ParentPath == null || ds.ParentPath.isEmpty()) {
                ds = null;
            } else {
                try {
                    ds = client.getVirtualHardDiskSettingData(ds.ParentPath);
                } catch (Exception e) {
                    ds = null;
                }
            }
        }
    }

    @Override
    public HypervisorVirtualMachineConfigInfo getConfig() {
        return new HypervVirtualMachineConfigInfo(this, getSetting(), getKvp());
    }

    /**
     * Looks up a controller or other resource by its InstanceID, loading the VM resources first if
     * needed. Returns null for an unknown id.
     */
    public MSVM_ResourceAllocationSettingData getController(String id) {
        getVMResources();
        return vmResMap.get(id);
    }

    /**
     * Loads the resources before delegating, which guarantees that scsiControllers is populated
     * for the overload below.
     */
    public int getControllerNumber(String controllerKey) {
        getVMResources();
        MSVM_ResourceAllocationSettingData ctrl = vmResMap.get(controllerKey);
        return getControllerNumber(ctrl);
    }

    /**
     * For SCSI resources (type 6), returns the running number that getVMResources assigned. For
     * IDE resources (type 5), returns the Address parsed as an integer. Returns 0 for other types
     * and for a SCSI controller that is not in the map. The caller must have loaded the resources
     * beforehand, as the String overload does.
     */
    public int getControllerNumber(MSVM_ResourceAllocationSettingData ctrl) {
        int resType = ctrl.ResourceType.intValue();
        String controllerKey = ctrl.InstanceID;
        if (resType == 6) {
            for (Map.Entry<Integer, MSVM_ResourceAllocationSettingData> entry : scsiControllers.entrySet()) {
                if (entry.getValue().InstanceID.equals(controllerKey)) {
                    return entry.getKey();
                }
            }
        } else if (resType == 5) {
            return Integer.valueOf(ctrl.Address);
        }
        return 0;
    }

    public Map<Integer, MSVM_ResourceAllocationSettingData> getIdeControllers() {
        getVMResources();
        return ideControllers;
    }

    public Map<Integer, MSVM_ResourceAllocationSettingData> getScsiControllers() {
        getVMResources();
        return scsiControllers;
    }

    public Collection<MSVM_ResourceAllocationSettingData> getVmResources() {
        getVMResources();
        return vmResList;
    }

    /**
     * Fills the resource list, the InstanceID map and both controller maps in one pass. Any client
     * failure is only logged and leaves them empty, and because vmResList is then non-null the
     * load is not retried on this object.
     */
    private void getVMResources() {
        HyperVClient client = getClient();
        synchronized (this) {
            getSetting();
            if (vmResList == null) {
                ideControllers = new HashMap<>();
                scsiControllers = new HashMap<>();
                vmResList = Collections.emptyList();
                vmResMap = new HashMap<>();
                try {
                    vmResList = client.getVMResources(vm.Name);
                    int scsiNum = 0;
                    // For example, a generation 1 VM with two SCSI controllers has them keyed 2
                    // and 3, while a generation 2 VM keys them 0 and 1. migrate and diskMigrate
                    // look up MigrateDiskInfo controller addresses in these maps.
                    if (generation == 1) {
                        scsiNum = 2;
                    }
                    for (MSVM_ResourceAllocationSettingData vmRes : vmResList) {
                        vmResMap.put(vmRes.InstanceID, vmRes);
                        int resType = vmRes.ResourceType.intValue();
                        if (resType == 5) {
                            ideControllers.put(Integer.valueOf(vmRes.Address), vmRes);
                        } else if (resType == 6) {
                            scsiControllers.put(scsiNum, vmRes);
                            scsiNum++;
                        }
                    }
                } catch (Exception e) {
                    logger.info("Get resources of vm {} failed. {}", vm.ElementName, e.toString());
                }
            }
        }
    }

    /**
     * In cached mode, the first server result is kept for the object's lifetime. Otherwise each
     * call lists the snapshots from the host again.
     */
    @Override
    public Collection<HypervisorVirtualMachineSnapshot> getSnapshots() {
        if (server.isCachedMode()) {
            synchronized (this) {
                if (cached_snapshots == null) {
                    cached_snapshots = getSnapshotsFromServer();
                }
                return cached_snapshots;
            }
        } else {
            return getSnapshotsFromServer();
        }
    }

    /**
     * Wraps every setting returned for the VM as a snapshot object. Any client failure becomes
     * HypervisorSnapshotGetException.
     */
    private List<HypervisorVirtualMachineSnapshot> getSnapshotsFromServer() {
        HyperVClient client = host.getClient();

        try {
            List<HypervisorVirtualMachineSnapshot> snapList = new ArrayList<>();
            List<MSVM_VirtualSystemSettingData> snaps = client.getSnapshotList(vm.Name);
            for (MSVM_VirtualSystemSettingData snap : snaps) {
                snapList.add(new HypervVirtualMachineSnapshot(this, snap));
            }
            return snapList;
        } catch (Exception e) {
            throw new HypervisorSnapshotGetException(server, e.getMessage(), e);
        }
    }

    /**
     * The description and memory arguments are not passed to the client.
     */
    @Override
    public HypervisorVirtualMachineSnapshot createSnapshot(String name, String description,
                                                           boolean memory, boolean quiesce) {
        HyperVClient client = host.getClient();
        try {
            MSVM_VirtualSystemSettingData snap;
            // Hosts that pass checkOSVersion(10, 0) get the overload with the 0x8000 value and the
            // quiesce flag. Older hosts use the two-argument call, where quiesce has no effect.
            if (client.checkOSVersion(10, 0)) {
                snap = client.createSnapshot(vm.Name, name, 0x8000, quiesce);
            } else {
                snap = client.createSnapshot(vm.Name, name);
            }
            return new HypervVirtualMachineSnapshot(this, snap);
        } catch (Exception e) {
            throw new HypervisorSnapshotCreateException(server, e.getMessage(), e);
        }
    }

    /**
     * A disk counts as attached to a controller when its InstanceID starts with the controller's
     * InstanceID. A null collection disables filtering, so every disk passes.
     */
    public static boolean isOnController(Collection<MSVM_ResourceAllocationSettingData> scsiControllers,
                                         MSVM_StorageAllocationSettingData disk) {
        if (scsiControllers == null) {
            return true;
        }
        for (MSVM_ResourceAllocationSettingData scsiController : scsiControllers) {
            String ctlKey = scsiController.InstanceID;
            String resKey = disk.InstanceID;
            if (resKey.startsWith(ctlKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls getDisks to populate the list first. Only the cached-mode path creates the list, so
     * outside cached mode this returns whatever an earlier cached load left, which may be null.
     */
    public List<HypervRDMDisk> getRdmDisks() {
        getDisks();
        return rdmDisks;
    }

    public Collection<HypervisorVirtualDisk> getDisks() {
        return getDisks(false);
    }

    /**
     * In cached mode, the first call resets rdmDisks and stores the result. Later calls return
     * that cache whatever scsiOnly they pass, so the first caller's filter decides its contents.
     */
    @Override
    public Collection<HypervisorVirtualDisk> getDisks(boolean scsiOnly) {
        if (server.isCachedMode()) {
            synchronized (this) {
                if (cached_disks == null) {
                    rdmDisks = new ArrayList<>();
                    cached_disks = getDisksFromServer(scsiOnly);
                }
                return cached_disks;
            }
        } else {
            return getDisksFromServer(scsiOnly);
        }
    }

    /**
     * Returns the VM's virtual hard disks, optionally only those on SCSI controllers, followed by
     * every passthrough disk. Failures in the outer queries become HypervisorDiskGetException.
     */
    public Collection<HypervisorVirtualDisk> getDisksFromServer(boolean scsiOnly) {
        HyperVClient client = host.getClient();
        try {
            Collection<MSVM_ResourceAllocationSettingData> scsiControllers = null;
            if (scsiOnly) {
                scsiControllers = getScsiControllers().values();
            }
            List<MSVM_StorageAllocationSettingData> disks = client.getVmDisks(vm.Name);
            List<HypervisorVirtualDisk> diskList = new ArrayList<>();
            for (MSVM_StorageAllocationSettingData disk : disks) {
                if (!isOnController(scsiControllers, disk)) {
                    // the disk is not on scsi controller
                    continue;
                }
                // A disk whose wrapper constructor throws is skipped, so one unreadable disk does
                // not fail the whole listing.
                try {
                    diskList.add(new HypervVirtualDisk(this, disk));
                } catch (Exception e) {
                    continue;
                }
            }

            // Passthrough disks are added without the scsiOnly filter. Each one is resolved to a
            // host disk through the Msvm_DiskDrive at HostResource[0] and then by its DriveNumber.
            List<MSVM_ResourceAllocationSettingData> rDisks = client.getRdmDisks(vm.Name);
            for (MSVM_ResourceAllocationSettingData rDisk : rDisks) {
                HypervScsiDisk hostDisk = null;
                if (rDisk.HostResource != null && rDisk.HostResource.length > 0) {
                    try {
                        Msvm_DiskDrive rdmDrive =
                                client.getObjectByPath(Msvm_DiskDrive.class, rDisk.HostResource[0]);
                        MSFT_Disk disk = client.getDiskByNumber(rdmDrive.DriveNumber.intValue());
                        if (disk == null) {
                            throw new HypervisorScsiDiskNotFoundException(server, "", null);
                        }
                        // A missing disk, or any lookup failure, leaves hostDisk null. The
                        // passthrough disk is still listed, just without host disk details.
                        hostDisk = new HypervScsiDisk(host, disk, null);
                    } catch (Exception e) {
                        hostDisk = null;
                    }
                }
                HypervRDMDisk rdmDisk = new HypervRDMDisk(this, hostDisk, rDisk);
                // rdmDisks is non-null only when getDisks created it in cached mode. Otherwise the
                // passthrough disk appears only in the returned list.
                if (rdmDisks != null) {
                    rdmDisks.add(rdmDisk);
                }
                diskList.add(rdmDisk);
            }
            return diskList;
        } catch (Exception e) {
            throw new HypervisorDiskGetException(server, e.getMessage(), e);
        }
    }

    /**
     * Uses the same caching rule as getSnapshots, but without holding the object lock.
     */
    @Override
    public Collection<HypervisorVirtualNic> getNics() {
        if (server.isCachedMode()) {
            if (cached_nics == null) {
                cached_nics = getNicsFromServer();
            }
            return cached_nics;
        } else {
            return getNicsFromServer();
        }
    }

    /**
     * Builds one NIC per Ethernet port allocation and pairs it with the settings object named by
     * the allocation's Parent path and with the switch it connects to. Any failure other than a
     * missing switch becomes HypervisorNetworkGetException.
     */
    public Collection<HypervisorVirtualNic> getNicsFromServer() {
        HyperVClient client = host.getClient();
        try {
            List<MSVM_EthernetPortAllocationSettingData> vmconns = client.getNetConnections(vm.Name);
            List<HypervisorVirtualNic> nicList = new ArrayList<>();
            for (MSVM_EthernetPortAllocationSettingData vmconn : vmconns) {
                CIM_ResourceAllocationSettingData nic;
                // The Parent path decides which WMI class is loaded. Paths containing the emulated
                // class name are loaded as emulated ports, and all others as synthetic ports.
                if (vmconn.Parent.contains("Msvm_EmulatedEthernet")) {
                    nic = client.getObjectByPath(
                            MSVM_EmulatedEthernetPortSettingData.class,
                            vmconn.Parent);
                } else {
                    nic = client.getObjectByPath(
                            Msvm_SyntheticEthernetPortSettingData.class,
                            vmconn.Parent);
                }
                MSVM_VirtualEthernetSwitch vsw = null;
                // An allocation without HostResource, or whose switch lookup fails, produces a NIC
                // with a null network instead of failing the list.
                if (vmconn.HostResource != null && vmconn.HostResource.length > 0) {
                    vsw = vswMap.get(vmconn.HostResource[0]);
                    if (vsw == null) {
                        try {
                            vsw = client.getObjectByPath(
                                    MSVM_VirtualEthernetSwitch.class,
                                    vmconn.HostResource[0]);
                            vswMap.put(vmconn.HostResource[0], vsw);
                        } catch (Exception e) {
                            logger.info("Failed to get related virtual ethernet swtich {} of nic {}",
                                    vmconn.HostResource[0], vmconn.InstanceID);
                        }
                    }
                }

                HypervNetwork net = null;
                if (vsw != null) {
                    net = new HypervNetwork(host, vsw);
                }

                nicList.add(new HypervVirtualNic(this, net, nic));
            }
            return nicList;
        } catch (Exception e) {
            throw new HypervisorNetworkGetException(server, e.getMessage(), e);
        }
    }

    /**
     * Reads a fresh settings object instead of the cached one, so edits made through the returned
     * reconfig object do not change the cached settings.
     */
    @Override
    public HypervisorVirtualMachineReconfig reconfig() {
        HyperVClient client = host.getClient();
        try {
            MSVM_VirtualSystemSettingData setting = client.getVMSetting(vm.Name);
            return new HypervVirtualMachineReconfig(this, setting);
        } catch (Exception e) {
            throw new HypervisorVirtualMachineReconfigGetException(this.getServer(), e.getMessage(), e);
        }
    }

    /**
     * Renames the VM by editing the cached settings object, which getSetting loads if needed, and
     * writing it back. Client errors propagate unchanged.
     */
    public void reName(String newName) throws Exception {
        getSetting();
        setting.ElementName = newName;
        getClient().modifyVMSetting(setting);
    }

    @Override
    public Optional<HypervisorCluster> getCluster() {
        return Optional.empty();
    }

    /**
     * A null confVolume turns this into a disk-only migration. Otherwise the configuration goes to
     * the first mount point of confVolume's volume. Each disk goes to the volume and path given
     * for its controller and LUN, or falls back to the first listed disk's target or to the
     * configuration volume. The move is a storage migration when remoteManagementServer is null
     * and a live migration to another host otherwise.
     */
    @Override
    public HypervisorMigrateTask migrate(HypervisorManagementServer remoteManagementServer,
                                         HypervisorHost host,
                                         HypervisorResourcePool pool,
                                         HypervisorFolder folder,
                                         MigrateVolumeInfo confVolume,
                                         Collection<MigrateDiskInfo> disks) {
        HyperVClient client = this.host.getClient();

        String destMountPoint = null;
        if (confVolume == null) {
            return diskMigrate(disks);
        } else if (confVolume.getVolume() != null) {
            // Only the first mount point is used. A null volume leaves destMountPoint null, and
            // the check below rejects it.
            destMountPoint = confVolume.getVolume().getMountPoints().iterator().next();
        }

        if (destMountPoint == null) {
            logger.error("Dest volume is not mounted, could not migrate vm ({})", vm.ElementName);
            throw new HypervisorVMMigrationException(getServer(), "dest volume error", null);
        }

        // A backslash is inserted only when neither side already has one at the joint. For
        // example, mount point "E:" with path "vm1" gives "E:\vm1", while "E:\" with "vm1" gives
        // "E:\vm1" as well.
        String destConfPath = confVolume.getPath() == null ? defaultDestpath : confVolume.getPath();
        if (!destMountPoint.endsWith("\\") && !destConfPath.startsWith("\\")) {
            destConfPath = destMountPoint + '\\' + destConfPath;
        } else {
            destConfPath = destMountPoint + destConfPath;
        }

        MigrateDiskInfo firstDisk = null;
        Map<String, MigrateDiskInfo> diskMap = new HashMap<>();

        // The first requested disk is remembered as the fallback destination for any VM disk that
        // the caller did not name.
        if (disks != null && !disks.isEmpty()) {
            firstDisk = disks.iterator().next();
            for (MigrateDiskInfo disk : disks) {
                String ctrlId;
                // The controller address is looked up among SCSI controllers before IDE
                // controllers. An address found in neither map aborts with
                // HypervisorVMMigrationException before any file is touched.
                if (getScsiControllers().containsKey(disk.getControllerAddress())) {
                    ctrlId = getScsiControllers().get(disk.getControllerAddress()).InstanceID;
                } else if (getIdeControllers().containsKey(disk.getControllerAddress())) {
                    ctrlId = getIdeControllers().get(disk.getControllerAddress()).InstanceID;
                } else {
                    throw new HypervisorVMMigrationException(getServer(), "Could not found controller", null);
                }
                // Rebuilds the disk InstanceID form of controller id, LUN and a trailing "L". For
                // example, LUN 1 gives the controller's InstanceID followed by "\1\L", which is
                // then matched against the VM's actual disk InstanceIDs.
                String diskId = ctrlId + '\\' + String.valueOf(disk.getLun()) + '\\' + 'L';
                diskMap.put(diskId, disk);
            }
        }

        try {
            Set<HypervisorVolume> volSet = new HashSet<>();
            // The configuration volume always enters the set that isDestVolCluster checks later.
            volSet.add(confVolume.getVolume());
            List<MSVM_StorageAllocationSettingData> vdisks = client.getVmDisks(vm.Name);
            Map<String, String> destVhdPaths = new HashMap<>();
            for (MSVM_StorageAllocationSettingData vdisk : vdisks) {
                String diskId = vdisk.InstanceID;
                MigrateDiskInfo destDiskInfo = diskMap.get(diskId);
                // With requested disks, every unmatched VM disk follows the first requested one.
                // With none requested, destDiskInfo stays null and the disk goes to the
                // configuration volume.
                if (destDiskInfo == null && firstDisk != null) {
                    destDiskInfo = firstDisk;
                }
                HypervisorVolume destVol;
                if (destDiskInfo == null) {
                    destVol = confVolume.getVolume();
                } else {
                    destVol = destDiskInfo.getVolume();
                    volSet.add(destVol);
                }
                String destVolPath = destDiskInfo == null ? null : destDiskInfo.getPath();

                // Without a disk path, files go to defaultDestpath plus "\Virtual Hard Disks\",
                // joined to the volume's first mount point with the same single-separator rule
                // used for the configuration path.
                String destPath = destVolPath == null
                        ? defaultDestpath + "\\Virtual Hard Disks\\"
                        : destDiskInfo.getPath() + '\\';
                if (!destVol.getMountPoints().iterator().next().endsWith("\\")
                        && !destPath.startsWith("\\")) {
                    destPath = destVol.getMountPoints().iterator().next() + '\\' + destPath;
                } else {
                    destPath = destVol.getMountPoints().iterator().next() + destPath;
                }
                // The same folder without its trailing backslash, which is the form passed to
                // createDirectory below.
                String copyDestPath = destPath.substring(0, destPath.length() - 1);
                String fileName = FilenameUtils.getName(vdisk.HostResource[0]);
                String destDiskPath = destPath + fileName;
                // Before the destination path is registered, files in the target folder whose
                // names start with this disk's base name are deleted, so leftovers from an earlier
                // run do not collide.
                checkAndDeleteDestFile(destPath, fileName);
                destVhdPaths.put(vdisk.InstanceID, destDiskPath);

                // Only same-server migrations copy the extra parent vhd or vhdx files found by
                // getExtraDisks next to the target disk. The folder is created before each copy
                // because the copy needs it to exist.
                if (remoteManagementServer == null) {
                    // copy extra disks to the same place where target disk is located
                    List<String> extraDisks = getExtraDisks(vdisk.HostResource[0]);
                    for (String extraDisk : extraDisks) {
                        client.createDirectory(copyDestPath);// target folder must be existed
                        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.COPY_UNMANAGED_DISK.toString(),
                                new Object[]{FilenameUtils.getName(extraDisk)});
                        String dest = destPath + FilenameUtils.getName(extraDisk);
                        client.copyFile(extraDisk, dest);
                    }
                }
            }

            // Records in isDestVolClustered whether every destination volume is clustered.
            // assignClusterRole reads this later.
            isDestVolCluster(volSet);
            if (remoteManagementServer == null) { // migrate storage on the same server
                // When isClustered() reports true, every destination volume must be clustered.
                // Otherwise the migration stops before any job starts.
                if (isClustered()) {
                    if (!isDestVolClustered) {
                        logger.error("Could not migrate cluster vm ({}) to non-clustered volume.", vm.ElementName);
                        throw new Exception("Could not migrate cluster vm to non-clustered volume.");
                    }
                }

                // The same folder is passed for the configuration, snapshot and smart paging
                // locations, together with the per-disk file paths.
                Msvm_MigrateJob job = client.storageMigrate(vm.Name, destConfPath, destConfPath, destConfPath,
                        destVhdPaths);
                return new HypervMigrateTask(this, job);
            } else {
                String destHost;
                // Here host is the destination host parameter, not the field. A clustered
                // destination is addressed as its name plus '.' plus the domain reported by its
                // client. Otherwise the remote server's connection host is used.
                if (host != null && host.getCluster() != null) {
                    HypervHost destHypervHost = (HypervHost) host;
                    destHost = host.getName()
                            + '.'
                            + destHypervHost.getClient().getSystem().Domain;
                } else {
                    destHost = remoteManagementServer.getConnectionHost();
                }

                Msvm_MigrateJob job = client.vmMigrate(vm.Name, destHost, destConfPath, destConfPath, destConfPath,
                        destVhdPaths, null);
                return new HypervMigrateTask(remoteManagementServer, this, job);
            }
        } catch (Exception e) {
            HypervUtil.logExceptionDetails(logger, e);
            throw new HypervisorVMMigrationException(getServer(), e.getMessage(), e);
        }
    }

    /**
     * Moves only the listed disks, leaving the configuration where it is. With no disks, it
     * returns a task created without a job.
     */
    private HypervMigrateTask diskMigrate(Collection<MigrateDiskInfo> disks) {
        if (disks == null || disks.isEmpty()) {
            return new HypervMigrateTask(this);
        } else {
            Map<String, String> destVhdPaths = new HashMap<>();
            Set<HypervisorVolume> volSet = new HashSet<>();
            for (MigrateDiskInfo disk : disks) {
                String ctrlId;
                if (getScsiControllers().containsKey(disk.getControllerAddress())) {
                    ctrlId = getScsiControllers().get(disk.getControllerAddress()).InstanceID;
                } else if (getIdeControllers().containsKey(disk.getControllerAddress())) {
                    ctrlId = getIdeControllers().get(disk.getControllerAddress()).InstanceID;
                } else {
                    throw new HypervisorVMMigrationException(getServer(), "Could not found controller", null);
                }
                String diskId = ctrlId + '\\' + String.valueOf(disk.getLun()) + '\\' + 'L';

                HypervisorVolume destVol = disk.getVolume();
                volSet.add(destVol);
                String destVolPath = disk.getPath();
                // Values here are target directories, not file paths. The default folder gets a
                // millisecond timestamp, for example defaultDestpath plus "_1700000000000\Virtual
                // Hard Disks\". The first mount point is prefixed with no separator check, so it
                // must already end with a backslash.
                String destPath = destVolPath == null
                        ? defaultDestpath + '_' + System.currentTimeMillis() + "\\Virtual Hard Disks\\"
                        : destVolPath + '\\';
                destPath = destVol.getMountPoints().iterator().next() + destPath;
                destVhdPaths.put(diskId, destPath);
            }

            // The same clustered-volume rule as in migrate applies, but it is checked before the
            // client is called.
            isDestVolCluster(volSet);
            if (isClustered()) {
                if (!isDestVolClustered) {
                    logger.error("Could not migrate cluster vm ({}) to non-clustered volume.", vm.ElementName);
                    throw new HypervisorVMMigrationException(getServer(),
                            "Could not migrate cluster vm to non-clustered volume.", null);
                }
            }

            HyperVClient client = host.getClient();
            try {
                Msvm_MigrateJob job = client.vdiskMigrate(vm.Name, destVhdPaths);
                return new HypervMigrateTask(this, job);
            } catch (Exception e) {
                HypervUtil.logExceptionDetails(logger, e);
                throw new HypervisorVMMigrationException(getServer(), e.getMessage(), e);
            }
        }
    }

    /**
     * Deletes files in a local folder whose names start, case-insensitively, with the given file's
     * base name after any trailing underscore-plus-UUID is removed. UNC folders are left alone,
     * and every error is swallowed.
     */
    private void checkAndDeleteDestFile(String path, String fileName) {
        if (path.startsWith("\\\\")) {
            return;
        }
        HyperVClient client = host.getClient();
        try {
            // Trailing backslashes are removed so the folder path has the form passed to getFiles.
            while (path.endsWith("\\")) {
                path = path.substring(0, path.length() - 1);
            }

            String baseName = FilenameUtils.getBaseName(fileName);
            int strlen = baseName.length();
            // For example, "disk1_" followed by a 36-character UUID has length 42, and the
            // character at index 42 − 37 = 5 is '_'. If the last 36 characters parse as a UUID,
            // the base becomes "disk1". Names whose tail does not parse keep their full base.
            if (strlen > 36 && baseName.charAt(strlen - 37) == '_') {
                UUID uuid;
                try {
                    uuid = UUID.fromString(baseName.substring(strlen - 36));
                } catch (Exception e) {
                    uuid = null;
                }
                if (uuid != null) {
                    baseName = baseName.substring(0, strlen - 37);
                }
            }
            baseName = baseName.toLowerCase();

            List<CIM_DataFile> files = client.getFiles(path);
            for (CIM_DataFile file : files) {
                // Because this is a prefix match, every file that begins with the base name is
                // deleted, including differencing files derived from it.
                if (file.FileName.toLowerCase().startsWith(baseName)) {
                    client.deleteFile(file.Name);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Returns the extra parent files of one attached disk, or an empty list when the path has
     * none.
     */
    private List<String> getExtraDisks(String diskPath) {
        List<String> disks = getExtraDisks().get(diskPath);
        if (disks == null) {
            return Collections.emptyList();
        } else {
            return disks;
        }
    }

    /**
     * Builds the extra-disk map once per object. A failed disk listing returns the empty map and
     * keeps it cached. A disk whose settings cannot be read contributes nothing.
     */
    private Map<String, List<String>> getExtraDisks() {
        HyperVClient client = getClient();
        synchronized (this) {
            if (extraDisks == null) {
                extraDisks = new HashMap<>();
                List<MSVM_StorageAllocationSettingData> vdisks;
                try {
                    vdisks = client.getVmDisks(vm.Name);
                } catch (Exception e) {
                    return extraDisks;
                }
                for (MSVM_StorageAllocationSettingData vdisk : vdisks) {
                    if (vdisk.HostResource == null || vdisk.HostResource.length == 0) {
                        continue;
                    }
                    List<String> eDsks = new ArrayList<>();
                    String diskPath = vdisk.HostResource[0];
                    MSVM_VirtualHardDiskSettingData ds = null;
                    try {
                        ds = client.getVirtualHardDiskSettingData(diskPath);
                    } catch (Exception e) {
                        continue; // disk not found
                    }
                    if (ds == null) {
                        continue;
                    }
                    // The first file should not be considered as extra disk
                    boolean check = false;
                    // The walk runs only while the current file has a parent. A disk with no
                    // parent therefore never contributes entries.
                    while (ds.ParentPath != null && !ds.ParentPath.isEmpty()) {
                        // check turns on at the first node whose own file is a vhd or vhdx. From
                        // then on, every vhd or vhdx parent is collected. For example, x.avhdx →
                        // base.vhdx → older.vhdx records only older.vhdx.
                        if (!check) {
                            String ext = FilenameUtils.getExtension(ds.Path).toLowerCase();
                            if (ext.equals("vhdx") || ext.equals("vhd")) {
                                check = true;
                            }
                        }
                        if (check) {
                            String ext = FilenameUtils.getExtension(ds.ParentPath).toLowerCase();
                            if (ext.equals("vhdx") || ext.equals("vhd")) {
                                eDsks.add(ds.ParentPath);
                            }
                        }
                        try {
                            ds = client.getVirtualHardDiskSettingData(ds.ParentPath);
                        } catch (Exception e) {
                            ds = null;
                        }
                        if (ds == null) {
                            break;
                        }
                    }
                    // Only disks with at least one extra file get a map entry, so an empty map
                    // means no disk has extra files.
                    if (!eDsks.isEmpty()) {
                        extraDisks.put(diskPath, eDsks);
                    }
                }
            }
            return extraDisks;
        }
    }

    /**
     * After a migration, repairs parent links that point outside the disk's folder by rewriting
     * each such ParentPath to the same file name in the top disk's folder. For example, a parent
     * "D:\old\base.vhdx" of "E:\vm\Virtual Hard Disks\x.avhdx" becomes "E:\vm\Virtual Hard
     * Disks\base.vhdx".
     */
    public void fixMigrationPath() {
        HyperVClient client = host.getClient();
        try {
            List<MSVM_StorageAllocationSettingData> vdisks = client.getVmDisks(vm.Name);
            for (MSVM_StorageAllocationSettingData vdisk : vdisks) {
                if (vdisk.HostResource == null || vdisk.HostResource.length < 1) {
                    continue;
                }
                String diskPath = vdisk.HostResource[0];
                String path = FilenameUtils.getFullPath(diskPath);
                String lpath = path.toLowerCase();
                do {
                    // Each step reads the path just assigned from ParentPath, so after a rewrite
                    // the walk continues from the corrected location.
                    MSVM_VirtualHardDiskSettingData ds = client.getVirtualHardDiskSettingData(diskPath);
                    if (ds.ParentPath != null && !ds.ParentPath.isEmpty()) {
                        // The comparison is a case-insensitive prefix test against the top disk's
                        // folder, and that same folder is used for every level of the chain.
                        if (!ds.ParentPath.toLowerCase().startsWith(lpath)) {
                            logger.info("Fix parent path of disk ({})", diskPath);
                            ds.ParentPath = path + FilenameUtils.getName(ds.ParentPath);
                            client.setVirtualHardDiskSettingData(ds);
                        }
                    }
                    diskPath = ds.ParentPath;
                } while (diskPath != null && !diskPath.isEmpty());
            }
        } catch (Exception e) {
            logger.warn("Disks of vm ({}) may be not good. {}", vm.ElementName, e.toString());
        }
    }

    /**
     * Moves the configuration and every disk of the VM into one folder on the first destination
     * volume of the map. The disk files go under "Virtual Hard Disks" and keep their names.
     */
    public HypervisorMigrateTask migrateStorage(Map<HypervisorVolume, HypervisorVolume> volumeMap) {
        HyperVClient client = host.getClient();

        try {
            List<MSVM_StorageAllocationSettingData> disks = client.getVmDisks(vm.Name);

            String destPath = getDestPath(volumeMap, disks);
            String destVHDPath = destPath + "\\Virtual Hard Disks\\";
            // An existing VHD folder at the target is removed first, through
            // checkAndRemveDirectory's retries. A failure to remove it is ignored.
            try {
                checkAndRemveDirectory(client, destVHDPath.substring(0, destVHDPath.length() - 1));
            } catch (Exception e) {
                // ignore
            }

            Map<String, String> destVhdPaths = new HashMap<>();
            for (MSVM_StorageAllocationSettingData disk : disks) {
                // The target file keeps the source file name and is keyed by the disk's
                // InstanceID, the form storageMigrate expects.
                String destDiskPath = destVHDPath + FilenameUtils.getName(disk.HostResource[0]);
                destVhdPaths.put(disk.InstanceID, destDiskPath);
            }

            Msvm_MigrateJob job = client.storageMigrate(vm.Name, destPath, destPath, destPath, destVhdPaths);
            return new HypervMigrateTask(this, job);
        } catch (Exception e) {
            HypervUtil.logExceptionDetails(logger, e);
            throw new HypervisorVMMigrationException(getServer(), e.getMessage(), e);
        }
    }

    /**
     * Sets isDestVolClustered to true only when every volume is a cluster volume or an SMB volume.
     * SMB volumes also trigger a server.getSmbVolume call for their share path. An empty or null
     * set counts as not clustered.
     */
    private boolean isDestVolCluster(Collection<HypervisorVolume> volSet) {
        if (volSet != null && !volSet.isEmpty()) {
            isDestVolClustered = true;
            for (HypervisorVolume vol : volSet) {
                if (vol instanceof HypervClusterVolume) {
                    continue;
                }
                if (vol instanceof HypervSmbVolume) {
                    server.getSmbVolume(((HypervSmbVolume) vol).getSharePath());
                    continue;
                }
                isDestVolClustered = false;
                break;
            }
        } else {
            isDestVolClustered = false;
        }
        return isDestVolClustered;
    }

    /**
     * Takes the first value the map iterates, then its first mount point, and appends
     * defaultDestpath. For example, "E:\" gives "E:\" plus defaultDestpath. The mount point is
     * used as is, with no separator added.
     */
    private String getDestPath(Map<HypervisorVolume, HypervisorVolume> volumeMap,
                               List<MSVM_StorageAllocationSettingData> disks) {
        String destMountPoint;
        // use the first destination volume
        HypervisorVolume destVol = volumeMap.values().iterator().next();
        destMountPoint = destVol.getMountPoints().iterator().next();
        String destPath = destMountPoint + defaultDestpath;
        return destPath;
    }

    @Override
    public void removeAllSnapshots() {
        try {
            getClient().deleteAllSnapshots(vm.Name);
        } catch (Exception e) {
            throw new HypervisorSnapshotRemoveException(server, e.getMessage(), e);
        }
    }

    /**
     * The key is first normalised through HypervUtil.getVDiskKey before lookup. Any failure,
     * including a missing disk, becomes HypervisorDiskGetException.
     */
    @Override
    public HypervisorVirtualDisk getDisk(String diskKey) {
        try {
            diskKey = HypervUtil.getVDiskKey(diskKey);
            MSVM_StorageAllocationSettingData vd = getClient().getVirtualDisk(diskKey);
            return new HypervVirtualDisk(this, vd);
        } catch (Exception e) {
            throw new HypervisorDiskGetException(server, e.getMessage(), e);
        }
    }

    /**
     * Without a remote server this is a storage migration. Otherwise the VM moves to the remote
     * connection host with the same folder layout as migrateStorage, but without clearing the
     * target folder first.
     */
    public HypervisorMigrateTask migrate(HypervisorManagementServer remoteManagementServer,
                                         HypervisorHost hypHost,
                                         HypervisorResourcePool pool,
                                         HypervisorFolder folder,
                                         Map<HypervisorVolume, HypervisorVolume> volumeMap) {
        if (remoteManagementServer == null) {
            return migrateStorage(volumeMap);
        }

        HyperVClient client = host.getClient();
        try {
            List<MSVM_StorageAllocationSettingData> disks = client.getVmDisks(vm.Name);

            String destPath = getDestPath(volumeMap, disks);
            String destVHDPath = destPath + "\\Virtual Hard Disks\\";

            Map<String, String> destVhdPaths = new HashMap<>();
            for (MSVM_StorageAllocationSettingData disk : disks) {
                String destDiskPath = destVHDPath + FilenameUtils.getName(disk.HostResource[0]);
                destVhdPaths.put(disk.InstanceID, destDiskPath);
            }

            String destHost = remoteManagementServer.getConnectionHost();
            Msvm_MigrateJob job =
                    client.vmMigrate(vm.Name, destHost, destPath, destPath, destPath, destVhdPaths, null);
            return new HypervMigrateTask(this, job);
        } catch (Exception e) {
            throw new HypervisorVMReconfException(getServer(), e.getMessage(), e);
        }
    }

    @Override
    public boolean isTemplate() {
        return false;
    }

    @Override
    public HypervisorVirtualMachine markAsTemplate() {
        throw new HypervisorNotSupportException(server, getHypervisorType(), null);
    }

    @Override
    public HypervisorVirtualMachine markAsVirtualMachine(String hostKey) {
        throw new HypervisorNotSupportException(server, getHypervisorType(), null);
    }

    /**
     * Skips the call when the cached state already reads as off. After a successful stop, the
     * cached EnabledState is set to off without re-reading it from the host.
     */
    @Override
    public void powerOff() {
        if (STATUS_POWEROFF.equals(vm.EnabledState)) {
            return;
        }

        try {
            getClient().stopVM(vm.Name, true);
            vm.EnabledState = STATUS_POWEROFF;
        } catch (Exception e) {
            throw new HypervisorVMGroupPowerOffException(server, e.getMessage(), e);
        }
    }

    /**
     * Mirrors powerOff: skips the call when the cached state is on, and afterwards records on in
     * the cached vm object.
     */
    @Override
    public void powerOn() {
        if (STATUS_POWERON.equals(vm.EnabledState)) {
            return;
        }

        try {
            getClient().startVM(vm.Name);
            vm.EnabledState = STATUS_POWERON;
        } catch (Exception e) {
            throw new HypervisorVMGroupPowerOnException(server, e.getMessage(), e);
        }
    }

    @Override
    public String getUniqueId() {
        return vm.Name;
    }

    @Override
    public HypervisorHost getHost() {
        return host;
    }

    @Override
    public String getConfigFilePath() {
        return getSetting().ConfigurationFile;
    }

    /**
     * Only the three named EnabledState values map to OFF, ON and SUSPENDED. Every other value
     * reports OTHER.
     */
    @Override
    public HypervisorVirtualMachine.VmPowerState getPowerState() {
        if (STATUS_POWEROFF.equals(vm.EnabledState)) {
            return HypervisorVirtualMachine.VmPowerState.OFF;
        } else if (STATUS_POWERON.equals(vm.EnabledState)) {
            return HypervisorVirtualMachine.VmPowerState.ON;
        } else if (STATUS_SUSPEND.equals(vm.EnabledState)) {
            return HypervisorVirtualMachine.VmPowerState.SUSPENDED;
        } else {
            return HypervisorVirtualMachine.VmPowerState.OTHER;
        }
    }

    /**
     * TimeOfLastStateChange is only meaningful for the state the VM is in now. Every other state
     * returns 0.
     */
    @Override
    public Long getLastPowerOnTime() {
        if (STATUS_POWERON.equals(vm.EnabledState)) {
            return vm.TimeOfLastStateChange.getTimestamp();
        } else {
            return 0L;
        }
    }

    @Override
    public Long getLastPowerOffTime() {
        // A negative state-change timestamp is replaced by the last configuration change time.
        if (STATUS_POWEROFF.equals(vm.EnabledState)) {
            long time = vm.TimeOfLastStateChange.getTimestamp();
            if (time < 0L) {
                return vm.TimeOfLastConfigurationChange.getTimestamp();
            } else {
                return time;
            }
        } else {
            return 0L;
        }
    }

    @Override
    public Long getLastSuspendTime() {
        if (STATUS_SUSPEND.equals(vm.EnabledState)) {
            return vm.TimeOfLastStateChange.getTimestamp();
        } else {
            return 0L;
        }
    }

    @Override
    public Long getUptime() {
        return 0L;
    }

    /**
     * Sums size and committed size over all disks, including passthrough disks, and overwrites
     * both cached totals.
     */
    private void getDiskUsage() {
        Collection<HypervisorVirtualDisk> vdisks = getDisks();
        total_size = 0L;
        commited_size = 0L;
        for (HypervisorVirtualDisk vdisk : vdisks) {
            total_size += vdisk.getSize();
            commited_size += vdisk.getCommitedSize();
        }
    }

    /**
     * Computed once, under the object lock, and then served from the field.
     */
    @Override
    public long getTotalSize() {
        synchronized (this) {
            if (total_size == null) {
                getDiskUsage();
            }
            return total_size;
        }
    }

    @Override
    public Long getCommitedSize() {
        synchronized (this) {
            if (commited_size == null) {
                getDiskUsage();
            }
            return commited_size;
        }
    }

    /**
     * Clamped at zero. For example, 100 GB total with 30 GB committed gives 70 GB, and a committed
     * size above the total gives 0.
     */
    @Override
    public Long getUncommitedSize() {
        if (getCommitedSize() >= getTotalSize()) {
            return 0L;
        } else {
            return getTotalSize() - getCommitedSize();
        }
    }

    @Override
    public Long getSharedSize() {
        return 0L;
    }

    /**
     * Creates a snapshot, retrying on failure. Before each retry it logs a notice and waits 120
     * seconds, and it checks for cancellation before every attempt. With retries of 3, there are
     * at most three attempts, with two waits between them. When retries is 0 or 1, the first
     * failure ends the loop.
     */
    private MSVM_VirtualSystemSettingData takeSnapshot(
        String name, boolean quiesce, int retries, boolean fallback,
        HypervisorBackupVmUpdater updater) {
        HyperVClient client = host.getClient();
        int tries = 0;
        String cancelMsg = String.format("Snapshot (%s) creation of VM (%s) cancelled", name, vm.ElementName);
        while (true) {
            if (tries > 0) {
                LogUtil.jobLog(
                    logger, LogMessage.PROBLEM_CREATING_SNAPSHOT_WILL_RETRY, new Object[] {name, vm.ElementName,
                        Integer.valueOf(tries), Integer.valueOf(retries)});
                try {
                    // If the wait is interrupted, the interrupt flag is restored and the next
                    // attempt still runs.
                    Thread.sleep(120000);
                } catch (InterruptedException e) {
                    // we don't do anything with this interruption, just interrupt the current thread
                    Thread.currentThread().interrupt();
                }
            }
            // verify that the job has not been cancelled
            if (updater.isCancelled()) {
                // Cancellation ends the loop with a snapshot-creation exception carrying a fixed
                // message and no cause.
                throw new HypervisorSnapshotCreateException(server, cancelMsg, null);
            }
            try {
                MSVM_VirtualSystemSettingData snap;
                if (client.checkOSVersion(10, 0)) {
                    snap = client.createSnapshot(vm.Name, name, 0x8000, quiesce);
                } else {
                    snap = client.createSnapshot(vm.Name, name);
                }
                logger.info("Created snapshot ({}) of VM ({})", name, vm.ElementName);
                return snap;
            } catch (Exception e) {
                // When quiescing fails and fallback is allowed, one unquiesced snapshot is tried
                // immediately. Its failure is ignored, so the tries counter and the final error
                // come from the quiesced attempt.
                if (quiesce && fallback) {
                    String quiesceMsg = String
                            .format("Unable to quiesce VM (%s). Review the guest eventvwr for possible VSS errors",
                                    vm.ElementName);
                    logger.info(quiesceMsg);
                    try {
                        MSVM_VirtualSystemSettingData snap =
                                client.createSnapshot(vm.Name, name, 0x8000, false);
                        logger.warn("Created unquiesced snapshot ({}) of VM ({})", name, vm.ElementName);
                        return snap;
                    } catch (Exception ue) {
                        // ignore unquiesced snapshot failure so that we finish up with the exception on the first
                        // snapshot creation failure
                    }
                }
                // tries is increased before the comparison, so exactly retries failed attempts are
                // made before the original exception is wrapped and thrown.
                if (++tries >= retries) {
                    throw new HypervisorSnapshotCreateException(server, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Backs up the VM to a folder on a destination volume. It reports progress through updater and
     * the optional observer, and returns the final result. Errors after the status first goes out
     * are recorded in the result rather than thrown. Failures before that, such as an old VM
     * version or a bad destination volume, throw HypervisorVMBackupException. The
     * excludeVirtualDisks list is read and may be appended to.
     */
    @Override
    public HypervisorBackupVmResult backup(
        String timestamp, String sessionId, HypervisorBackupVmResult previousBackup,
        HypervisorManagementServer destinationManagementServer,
        String destinationFolderKey, String destinationResourcePoolKey, String destinationVmName,
        Map<String, String> volumeKeys, HypervisorVirtualMachine.Options options,
        int concurrent, String policyName, HypervisorBackupVmUpdater updater,
        ResourceSummaryObserver vmSummaryObserver, String vmKey, List<String> excludeVirtualDisks) {

        // detect if VM version is old
        boolean oldVersion = true;
        // Starts false and is set once disks to exclude exist and the server build supports
        // exclusion. It is evaluated again after the cluster resource scan adds disks.
        boolean isDiskExclude = false;
        try {
            // Only the major part before the first '.' is read. For example, "9.0" gives 9 and
            // passes, while "5.0", or any unparsable version, leaves oldVersion true and aborts
            // the backup.
            String verStr = getSetting().Version;
            int idx = verStr.indexOf('.');
            if (idx != -1) {
                verStr = verStr.substring(0, idx);
            }
            int majorVer = Integer.valueOf(verStr);
            if (majorVer >= 8) {
                oldVersion = false;
            }
        } catch (Exception e) {
            // Ignore
        }
        if (oldVersion) {
            String msg = LogUtil.getMessage(null, LogMessages.ERROR_OLD_VM_VERSION,
                    new Object[]{vm.ElementName});
            throw new HypervisorVMBackupException(getServer(), msg, null);
        }

        Object resourceToken = null;
        String vmIdStr = " (vm: " + vm.ElementName + ") ";
        HyperVClient client = host.getClient();

        if ((excludeVirtualDisks.size() > 0)) {
            if (supportsDiskExclusion()) {
                isDiskExclude = true;
            } else {
                logger.info("Disk exclusion not supported on this build: " + server.getBuild());
            }
        }

        // Verify the destination path and get the destination file path
        String destVolKey = null;
        // The destination volume of the previous backup is reused while its key is still among the
        // offered volume keys. Otherwise the first key in volumeKeys is taken, so volumeKeys must
        // not be empty.
        if (previousBackup != null
                && previousBackup.getDestVolume() != null) {
            String prevDestVolKey = previousBackup.getDestVolume().getKey();
            if (volumeKeys.values().contains(prevDestVolKey)) {
                destVolKey = prevDestVolKey;
            }
        }
        if (destVolKey == null) {
            destVolKey = volumeKeys.values().iterator().next();
        }
        HypervisorVolume destVol = host.getVolume(destVolKey);
        if (destVol == null) {
            String msg = "Could not find destination volume with key " + destVolKey
                    + " on host: " + host.getName();
            throw new HypervisorVMBackupException(getServer(), msg, null);
        }
        if (destVol.isReadOnly()) {
            String msg = "Destination volume is readonly";
            throw new HypervisorVMBackupException(getServer(), msg, null);
        }
        String volRoot = null;
        try {
            Collection<String> mountPoints = destVol.getMountPoints();
            if (mountPoints == null) {
                String msg = "Unable to get mount points for volume " + destVol.getName();
                throw new HypervisorVMBackupException(getServer(), msg, null);
            }
            // Mount points starting with a backslash are skipped, so volRoot is the first local
            // path, such as "E:\".
            for (String mp : mountPoints) {
                if (!mp.startsWith("\\")) {
                    //a local path we can use
                    volRoot = mp;
                    break;
                }
            }

        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.COULD_NOT_GET_DESTINATION_MOUNTPOINT_VOLUME.toString(), new Object[]{destVol.getName(), e.toString()});
            if (e instanceof HypervisorVMBackupException) {
                throw e;
            } else {
                throw new HypervisorVMBackupException(getServer(), "Could not get destination mountpoint for volume " + destVol.getName(), e);
            }
        }

        // A volume with no local mount point is mounted to a folder through the host. The folder
        // plus a trailing backslash becomes volRoot, and failure here aborts the backup.
        if (volRoot == null) {
            //if no mount points were found for this destination volume, mount it to a folder.
            String mountFolder = null;
            Exception ex = null;
            try {
                mountFolder = host.mountVolumeToFolder(destVol.getKey());
            } catch (Exception e) {
                ex = e;
            }
            if (mountFolder == null) {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.COULD_NOT_GET_DESTINATION_MOUNTPOINT_VOLUME.toString(), new Object[]{destVol.getName()});

                throw new HypervisorVMBackupException(getServer(), "Could not get destination mountpoint for volume " + destVol.getName(), ex);
            }
            volRoot = mountFolder + '\\';
        }

        String destPath = null;
        // A completed previous backup fixes the folder under the volume, so incremental data lands
        // next to the old copy. Any other previous status falls back to defaultDestpath.
        if (previousBackup != null && previousBackup.getStatus().equals(COMPLETE)) {
            HypervisorBackupVmResult.Destination preDest = previousBackup.getDestination();
            if (preDest != null) {
                destPath = preDest.getPath();
            }
        }
        if (destPath == null || destPath.isEmpty()) {
            destPath = defaultDestpath;
        }
        final String finalPath = volRoot + destPath;

        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.START_BACKUP_VM_PATH.toString(), new Object[]{vm.ElementName, host.getName(), finalPath});

        // finalDir stays null when the folder does not exist or the lookup fails. Null means there
        // is no earlier data to build on or delete.
        WIN32_Directory finalDir = null;
        try {
            finalDir = client.getDirectory(finalPath);
        } catch (Exception e) {
            // ignore
        }

        // Without a timestamp, the current time in milliseconds names the snapshot.
        if (timestamp == null) {
            timestamp = String.valueOf(System.currentTimeMillis());
        }

        MSVM_VirtualSystemSettingData snap = null;
        HypervisorBackupVmResult backResult = new HypervisorBackupVmResult();

        backResult.setStartTime(new Long(System.currentTimeMillis()));

        backResult.setPercentage(0);
        backResult.setStatus("running");
        backResult.setState(HypervisorBackupVmResult.State.START);
        logger.info("Setting status of Backup worker to running State ");
        if (vmSummaryObserver != null) {
            vmSummaryObserver.updateResourceSummaryInfo(vmKey, JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.RUNNING.toString());
            vmSummaryObserver.updateResourceSummaryInfo(vmKey, JobObserverConstants.SUMMARY_PROPERTY_RESOURCE_PERCENTAGE_COMPLTED, 0);
            vmSummaryObserver.updateResourceSummaryInfo(vmKey, JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_BACKUP_START_TIME, backResult.getStartTime() / 1000);
        }
        HypervisorBackupVmResult.VolumeAttr destVolumeAttr = new HypervisorBackupVmResult.VolumeAttr();
        destVolumeAttr.setName(destVol.getName());
        destVolumeAttr.setKey(destVol.getKey());
        backResult.setDestVolume(destVolumeAttr);

        // This first status update goes out before the try block, so the caller sees the running
        // state even if the snapshot fails.
        updater.updateStatus(backResult);

        try {
            // take a snapshot
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.TAKING_SNAPSHOT_FOR_VM.toString(), new Object[]{vm.ElementName});

            int snapRetries;
            boolean quiesce;
            boolean fallback;
            HypervisorVirtualMachine.Options.VMSnapshotOptions vmSnapshotOptions = options.getVmSnapshotOptions();
            // Without snapshot options, one attempt is made with no quiescing and no fallback.
            if (vmSnapshotOptions == null) {
                snapRetries = 1;
                quiesce = false;
                fallback = false;
            } else {
                snapRetries = vmSnapshotOptions.getRetries();
                quiesce = vmSnapshotOptions.isApplicationConsistent();
                fallback = vmSnapshotOptions.isFallbackToUnquiescedSnapshot();
            }

            // The name is the fixed prefix, then at most the first 50 characters of the policy
            // name, then the timestamp.
            String snapshotName = "SPPBackup-";
            if (policyName != null && !policyName.isEmpty()) {
                snapshotName = snapshotName + policyName.substring(0, Math.min(policyName.length(), 50));
            }
            snapshotName = snapshotName + timestamp;
            backResult.setProcessedBytes(0L);
            HypervisorBackupVmResult.Source source = new HypervisorBackupVmResult.Source();
            backResult.setSource(source);
            source.setVmKey(vm.Name);
            source.setServerUniqueId(getServer().getUniqueId());
            MSVM_VirtualSystemSettingData vmsetting = getSetting();
            source.setConfigPath(vmsetting.ConfigurationDataRoot);
            source.setConfigFile(vmsetting.ConfigurationFile);
            source.setConfigVersion(vmsetting.ConfigurationID);

            HypervisorBackupVmResult.Destination dest = new HypervisorBackupVmResult.Destination();
            backResult.setDestination(dest);
            dest.setPath(destPath);
            dest.setConfigFile(vmsetting.ConfigurationFile);

            // The token is taken before the snapshot, and the finally block releases it whether
            // the backup succeeds, fails or is cancelled.
            resourceToken = updater.getResourceToken();

            logger.info("Taking Vm snapshot");
            snap = takeSnapshot(snapshotName, quiesce, snapRetries, fallback, updater);
            // The snapshot InstanceID is stored as URL-safe Base64. getSnapshot and the next
            // backup's reference point lookup decode it the same way.
            backResult.setSnapshotId(Base64.encodeBase64URLSafeString(snap.InstanceID.getBytes()));
            backResult.setSnapshotTime(new Long(System.currentTimeMillis()));

            logger.info("Setting state of Backup worker thread to Snapshot created");
            backResult.setState(HypervisorBackupVmResult.State.SNAPSHOT_CREATED);
            updater.updateStatus(backResult);

            // get all disks of the snapshot
            String snapKey = snap.InstanceID;
            logger.info("snapKey..." + snapKey);
            // Snapshot disk InstanceIDs start with the snapshot's own InstanceID. Cutting this
            // many characters leaves a per-disk suffix that matches the reference point's
            // VirtualDiskIdentifiers cut the same way.
            int prefixLen = snapKey.length();
            List<MSVM_StorageAllocationSettingData> vdisks;
            vdisks = client.getVmDisks(snapKey);

            List<HypervisorBackupDisk> disks = new ArrayList<>();
            Map<String, HypervisorBackupDisk> diskMap = new HashMap<>();
            backResult.setDisks(disks);
            long total_bytes = 0L;
            long total_used_bytes = 0L;

            List<String> excludedMSVMDiskIds = new ArrayList<String>();
            String backDiskBasePath = destPath + "\\Virtual Hard Disks\\";

            // First pass: a disk whose cluster resource name, looked up by its file path, starts
            // with "sppr_" is added to both exclusion lists. Disks whose settings cannot be read
            // are only logged.
            for (MSVM_StorageAllocationSettingData vdisk : vdisks) {
                if (vdisk.HostResource == null || vdisk.HostResource.length == 0) {
                    continue;
                }
                String vdiskPath = vdisk.HostResource[0];

                // skip disks whose cluster resource name starts with "sppr_"
                MSVM_VirtualHardDiskSettingData vdiskSetting = null;
                try {
                    vdiskSetting = client.getVirtualHardDiskSettingData(vdiskPath);
                } catch (Exception e) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.COULD_NOT_GET_INFO_DISK.toString(), new Object[]{vdiskPath});
                    continue;
                }

                String csvPath = vdiskSetting.Path;
                logger.info("ISPPSUP-4807 disk csv path " + csvPath);
                String cluster_res_status = client.getClusterResourceByCSVName(csvPath);
                if (cluster_res_status.startsWith("sppr_")) {
                    logger.info("ISPPSUP-4807 skipped disk with csvPath: " + csvPath);
                    excludeVirtualDisks.add(vdiskSetting.VirtualDiskId);
                    excludedMSVMDiskIds.add(vdisk.InstanceID);
                }

            }

            // Exclusion is re-evaluated because the scan above may have added the first excluded
            // disk. An unsupported build leaves every disk in the export.
            if ((excludeVirtualDisks.size() > 0)) {
                if (supportsDiskExclusion()) {
                    isDiskExclude = true;
                } else {
                    logger.info("Disk exclusion not supported on this build: " + server.getBuild());
                }
            }

            for (MSVM_StorageAllocationSettingData vdisk : vdisks) {
                if (vdisk.HostResource == null || vdisk.HostResource.length == 0) {
                    continue;
                }
                String diskPath = vdisk.HostResource[0];
                // For disks on UNC paths, server.getSmbVolume is called with the disk path before
                // the disk settings are read.
                if (diskPath.startsWith("\\\\")) {
                    server.getSmbVolume(diskPath);
                }
                MSVM_VirtualHardDiskSettingData diskSetting = null;
                try {
                    diskSetting = client.getVirtualHardDiskSettingData(diskPath);
                } catch (Exception e) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.COULD_NOT_GET_INFO_DISK.toString(), new Object[]{diskPath});
                    continue;
                }

                // Excluded disks get no backup entry, and their InstanceIDs go to the excluding
                // export call.
                if ((isDiskExclude)
                        &&
                        (excludeVirtualDisks.contains(diskSetting.VirtualDiskId))) {
                    logger.info("Excluding disk: " + diskSetting.VirtualDiskId);
                    excludedMSVMDiskIds.add(vdisk.InstanceID);
                    continue;
                }

                String targetDiskExt;
                // Format value 2 keeps the older avhd extension, with a warning. Every other
                // format is written as avhdx.
                if (diskSetting.Format.intValue() == 2) {
                    LogUtil.jobLogWarn(logger, LogMessages.WARN_OLD_VHD_FORMAT, new Object[]{diskPath, vm.ElementName});
                    targetDiskExt = "avhd";
                } else {
                    targetDiskExt = "avhdx";
                }

                HypervisorBackupDisk disk = new HypervisorBackupDisk();
                disk.setSourceUuid(diskSetting.VirtualDiskId);
                disk.setSourcePath(diskPath);
                String baseDiskPath = null;
                MSVM_VirtualHardDiskSettingData ds = diskSetting;
                long diskSize = 0;
                // Walks the parent chain from the snapshot disk. It remembers the first vhd or
                // vhdx file as the base and takes the largest FileSize in the chain as the
                // changed-bytes estimate. For example, files of 2 GB, 1 GB and 40 GB yield 40 GB.
                do {
                    try {
                        if (baseDiskPath == null) {
                            String ext = FilenameUtils.getExtension(ds.Path).toLowerCase();
                            if (ext.equals("vhdx") || ext.equals("vhd")) {
                                baseDiskPath = ds.Path;
                            }
                        }
                        Msvm_VirtualHardDiskState diskState = client.getVHDState(ds.Path);
                        long newDiskSize = diskState.FileSize.longValue();
                        if (newDiskSize > diskSize) {
                            diskSize = newDiskSize;
                        }
                        if (ds.ParentPath == null || ds.ParentPath.isEmpty()) {
                            ds = null;
                        } else {
                            ds = client.getVirtualHardDiskSettingData(ds.ParentPath);
                        }
                    } catch (Exception e) {
                        LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.COULD_NOT_GET_INFO_DISK.toString(), new Object[]{});
                        break;
                    }
                } while (ds != null);
                final String destDiskFileName;
                // On hosts that pass checkOSVersion(10, 0), the target name is the base disk name
                // without its underscore-UUID tail, then '_', the snapshot's ConfigurationID and
                // the extension. For example, base "data_" plus a UUID ".vhdx" with
                // ConfigurationID X becomes "data_X.avhdx". Older hosts keep the attached file's
                // name.
                if (client.checkOSVersion(10, 0)) {
                    String baseName = FilenameUtils.getBaseName(baseDiskPath);
                    int strlen = baseName.length();
                    if (strlen > 36 && baseName.charAt(strlen - 37) == '_') {
                        UUID uuid;
                        try {
                            uuid = UUID.fromString(baseName.substring(strlen - 36));
                        } catch (Exception e) {
                            uuid = null;
                        }
                        if (uuid != null) {
                            baseName = baseName.substring(0, strlen - 37);
                        }
                    }
                    destDiskFileName = baseName + '_' + snap.ConfigurationID + '.' + targetDiskExt;
                } else {
                    destDiskFileName = FilenameUtils.getName(diskPath);
                }
                disk.setDestinationPath(backDiskBasePath + destDiskFileName);
                total_used_bytes += diskSize;
                disk.setChangedBytes(diskSize);
                // The per-disk and overall totals use the disk's MaxInternalSize, while the
                // changed bytes come from the chain walk.
                disk.setTotalBytes(diskSetting.MaxInternalSize.longValue());
                total_bytes += disk.getTotalBytes();
                disks.add(disk);
                // Keyed by the disk id with the snapshot prefix removed, so reference point
                // identifiers cut the same way find the matching disk.
                diskMap.put(vdisk.InstanceID.substring(prefixLen), disk);
            }
            backResult.setTotalBytes(total_bytes);

            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.PROVISION_SIZE_VM.toString(), new Object[]{vm.ElementName, convertBytes(total_bytes)});

            checkJobCancelled(updater);

            // Hosts that fail checkOSVersion(10, 0) always get a full export. The previous folder
            // is removed first, and the snapshot is deleted again in the finally block.
            if (!client.checkOSVersion(10, 0)) {
                // full backup
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SERVER_SUPPORT_INCREMENTAL.toString(), new Object[]{});


                backResult.setChangedBytes(total_used_bytes);
                backResult.setFullBackup(true);
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.TRANSFER_SIZE_VM_IS.toString(), new Object[]{vm.ElementName, convertBytes(total_used_bytes)});

                updater.updateStatus(backResult);
                // delete previous backup
                if (finalDir != null) {
                    client.deleteDirectory(finalPath);
                }

                // transfer disk data
                checkJobCancelled(updater);
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.START_TRANSFER_DATA.toString(), new Object[]{vmIdStr});

                Msvm_Job job = client.exportSnapshot(vm.Name, snapKey, finalPath);
                int transferRetryCount = 0;
                boolean msvmJobDone = false;
                Exception exportException = null;
                // The export job is started once and re-issued after each failed wait, for up to
                // transferRetryLimit attempts. After the last failure, the most recent exception
                // is thrown.
                while ((transferRetryCount < transferRetryLimit) && !msvmJobDone) {
                    transferRetryCount++;
                    try {
                        waitForJob(updater, backResult, job, vmSummaryObserver, vmKey);
                        msvmJobDone = true;
                    } catch (Exception e) {
                        exportException = e;
                        logger.info("Export snapshot failed, will retry." +
                                " Retry count: " + transferRetryCount + "\n", e);
                        job = client.exportSnapshot(vm.Name, snapKey, finalPath);
                    }
                }
                if (!msvmJobDone) {
                    throw exportException;
                }
                backResult.setChangedBytes(total_bytes);
                backResult.setProcessedBytes(total_bytes);
                backResult.setStatus(COMPLETE);
                backResult.setPercentage(100);
            } else {
                // incremental backup
                MSVM_VirtualSystemReferencePoint refpoint = null;
                String lastSnapId = null;
                boolean lastSuccess = false;
                // A previous backup supports an incremental run only if it completed and every
                // file it recorded still validates. Its stored snapshot id is decoded and looked
                // up as a reference point on the host.
                if (previousBackup != null) {
                    if (previousBackup.getStatus().equals(COMPLETE)) {
                        if (checkPreviousData(volRoot, previousBackup)) {
                            lastSuccess = true;
                        }
                    }
                    lastSnapId = previousBackup.getSnapshotId();
                    if (lastSnapId != null) {
                        try {
                            lastSnapId = new String(Base64.decodeBase64(lastSnapId));
                            refpoint = client.getReferencePoint(lastSnapId);
                        } catch (Exception e) {
                            logger.info("Failed to get reference point {} of vm {}",
                                    lastSnapId, vm.ElementName);
                        }
                        // A missing reference point clears lastSnapId, so the export below runs
                        // without a base. A previous success is downgraded with a log message.
                        if (refpoint == null) {
                            // could not find the reference point
                            if (lastSuccess) {
                                LogUtil.jobLog(logger,
                                        LogUtil.LogType.INFO,
                                        null,
                                        LogMessages.PREVIOUS_REFERENCE_POINT_COULD_FOUND.toString(),
                                        new Object[]{vmIdStr});
                                lastSuccess = false;
                            }
                            lastSnapId = null;
                        }
                    }
                }
                final String exportPath;
                // A full export is chosen when the previous data failed validation, when there is
                // no reference point, when the destination folder is missing, or when the previous
                // backup was marked full. refpoint is null whenever previousBackup is, so this
                // condition is not reached with a null previousBackup.
                if (!lastSuccess || refpoint == null || finalDir == null
                        || previousBackup.isFullBackup()) {
                    // full backup
                    if (finalDir != null) {
                        client.deleteDirectory(finalPath);
                    }
                    // A reference point that will not be used as a base is deleted. lastSnapId is
                    // cleared, so the export becomes a full one into finalPath.
                    if (refpoint != null) {
                        // delete the old one
                        if (!previousBackup.isFullBackup()) {
                            LogUtil.jobLog(logger,
                                    LogUtil.LogType.INFO,
                                    null,
                                    LogMessages.PREVIOUS_BACKUP_DATA_VM.toString(),
                                    new Object[]{vm.ElementName});
                        }
                        client.deleteReferencePoint(lastSnapId, vm.Name);
                        lastSnapId = null;
                    }
                    backResult.setChangedBytes(total_used_bytes);
                    backResult.setFullBackup(true);
                    exportPath = finalPath;
                    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                            LogMessages.DOING_FULL_BACKUP.toString(),
                            new Object[]{vmIdStr});
                } else {
                    // incremental backup
                    Map<String, HypervisorBackupDisk> preDiskMap = new HashMap<>();
                    // Previous disks are indexed by source UUID. Each disk matched through the
                    // reference point below is removed, and whatever remains is treated as no
                    // longer attached.
                    for (HypervisorBackupDisk preDisk : previousBackup.getDisks()) {
                        preDiskMap.put(preDisk.getSourceUuid(), preDisk);
                    }

                    logger.info("Get changed blocks for virtual disks...");

                    if (refpoint.ResilentChangeTrackingIdentifiers != null) {
                        String[] rctIds = refpoint.ResilentChangeTrackingIdentifiers;
                        String[] diskIds = refpoint.VirtualDiskIdentifiers;
                        // For each resilient change tracking id, the matching current disk asks
                        // the host for changed ranges over its whole size and sums their lengths.
                        // For example, ranges of 4 MB and 12 MB give 16 MB. A lookup failure keeps
                        // the chain-walk estimate.
                        for (int ii = 0; ii < rctIds.length; ii++) {
                            HypervisorBackupDisk disk = diskMap.get(diskIds[ii].substring(prefixLen));
                            if (disk != null) {
                                preDiskMap.remove(disk.getSourceUuid());
                                Map<Long, Long> cblks = null;
                                try {
                                    cblks = client.getChangedBlocks(disk.getSourcePath(), rctIds[ii],
                                            0, disk.getTotalBytes());
                                    long changedBytes = 0;
                                    if (cblks != null) {
                                        for (Long cblen : cblks.values()) {
                                            changedBytes += cblen.longValue();
                                        }
                                    }
                                    disk.setChangedBytes(changedBytes);
                                } catch (Exception e) {
                                    logger.info("Failed to get changed info for disk ({}).", disk.getSourcePath(), e);
                                }
                            }
                        }

                        long totalChangedBytes = 0;
                        for (HypervisorBackupDisk disk : disks) {
                            totalChangedBytes += disk.getChangedBytes();
                        }
                        backResult.setChangedBytes(totalChangedBytes);
                    }
                    // Destination files of disks that are no longer attached are deleted, using
                    // their recorded file names under the VHD folder.
                    if (!preDiskMap.isEmpty()) {
                        logger.info("One or more disk has been removed since last backup");
                        // remove old disks
                        for (HypervisorBackupDisk preDisk : preDiskMap.values()) {
                            checkAndDeleteDestFile(volRoot + backDiskBasePath,
                                    FilenameUtils.getName(preDisk.getDestinationPath()));
                        }
                    }
                    // incremental export
                    exportPath = volRoot + vm.Name + "_tmp";
                }
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.TRANSFER_SIZE_VM_IS.toString(), new Object[]{vm.ElementName, convertBytes(backResult.getChangedBytes())});

                updater.updateStatus(backResult);

                // transfer disk data
                checkJobCancelled(updater);
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.START_TRANSFER_DATA.toString(), new Object[]{vmIdStr});

                // Any leftover export folder is removed first, so the export starts empty. This
                // call throws if the folder cannot be removed.
                checkAndRemveDirectory(client, exportPath);

                Msvm_Job job = null;
                if (isDiskExclude) {
                    job = client.exportRecoverySnapshotExcludingDisks(vm.Name, snapKey, false,
                            lastSnapId, exportPath, excludedMSVMDiskIds);
                } else {
                    job = client.exportRecoverySnapshot(vm.Name, snapKey, false,
                            lastSnapId, exportPath);
                }

                int transferRetryCount = 0;
                boolean msvmJobDone = false;
                Exception exportException = null;
                // Up to three attempts. Each failure resets the reported progress to zero, clears
                // the export folder and starts a new export job with the same arguments, including
                // the disk exclusions. After the third failure, the last error is thrown.
                while ((transferRetryCount < 3) && !msvmJobDone) {
                    transferRetryCount++;
                    try {
                        waitForJob(updater, backResult, job, vmSummaryObserver, vmKey);
                        msvmJobDone = true;
                    } catch (Exception e) {
                        exportException = e;
                        // reset back result to the state prior to this attempt, restarting
                        // progress monitoring
                        backResult.setPercentage(0);
                        backResult.setProcessedBytes(0L);
                        LogUtil.jobLogWarn(logger, "Export failed for " + vm.ElementName + ", retrying: "
                            + e.getMessage());
                        logger.info("Export snapshot failed, will retry." +
                                " Retry count: " + transferRetryCount + "\n", e);
                        try {
                            checkAndRemveDirectory(client, exportPath);
                        } catch (Exception e1) {
                            logger.info("Failed to clean up export directory for retry", e1);
                        }

                        if (isDiskExclude) {
                            job = client.exportRecoverySnapshotExcludingDisks(vm.Name, snapKey, false,
                                    lastSnapId, exportPath, excludedMSVMDiskIds);
                        } else {
                            job = client.exportRecoverySnapshot(vm.Name, snapKey, false,
                                    lastSnapId, exportPath);
                        }
                    }
                }
                if (!msvmJobDone) {
                    throw exportException;
                }
                // An incremental export is moved into the backup folder, overwriting files of the
                // same name. Then the temporary folder is removed, each new differencing file is
                // merged toward its base, and the old reference point is deleted.
                if (lastSnapId != null) {
                    // move exported files from export directory into final directory
                    // move * in exportPath\\Virtual Hard Disks to finalPath\\Virtual Hard Disks
                    String cmd = "cmd /s /c \"move /y "
                            + '"' + exportPath + "\\Virtual Hard Disks\\" + "*\""
                            + " \""
                            + finalPath + "\\Virtual Hard Disks\\" + '"';
                    String procId = client.execCmd(cmd);
                    client.waitProcess(procId);

                    cmd = "cmd /s /c \"move /y "
                            + '"' + exportPath + "\\Virtual Machines\\" + "*\""
                            + " \""
                            + finalPath + "\\Virtual Machines\\" + '"';
                    procId = client.execCmd(cmd);
                    client.waitProcess(procId);

                    // delete directory
                    try {
                        // A one-second pause comes before the temporary folder is removed. An
                        // interruption here is ignored.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    checkAndRemveDirectory(client, exportPath);
                    // merge disks
                    mergeDisk(client, backResult, volRoot);
                    // delete reference point
                    client.deleteReferencePoint(lastSnapId, vm.Name);
                } else {
                    // grant write permission to all files
                    // attrib -r finalPath\\Virtual Hard Disks\\*.*
                    String cmd = "attrib -r "
                            + '"' + finalPath + "\\Virtual Hard Disks\\" + "*.*" + '"';
                    String procId = client.execCmd(cmd);
                    client.waitProcess(procId);
                }

                // get current disk chains
                getDiskChains(client, backResult, volRoot);

                // The snapshot is turned into the reference point the next backup will look up.
                // Failure is only logged, and that next backup then falls back to a full export.
                try {
                    client.convertToReferencePoint(snapKey);
                } catch (Exception e) {
                    LogUtil.jobLogWarn(
                            logger, LogMessages.CONVERT_HYPERV_SNAPSHOT_TO_REFERENCE_POINT_FAILED,
                            new Object[] {snapKey, vm.ElementName});
                    logger.info(e.getLocalizedMessage(), e);
                }
                // Clearing snap keeps the finally block from deleting the snapshot that now serves
                // as the reference point.
                snap = null;
            }

            source.setDataTransferred(backResult.getChangedBytes());
            backResult.setProcessedBytes(backResult.getChangedBytes());
            backResult.setStatus(COMPLETE);
            backResult.setPercentage(100);
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.BACKUP_VM_NAME_SUCCESSFULLY.toString(), new Object[]{vm.ElementName});

        } catch (Exception e) {
            // A cancellation request turns any failure into status "cancelled". Other failures
            // record status "error" and the exception message.
            if (updater.isCancelled()) {
                backResult.setStatus("cancelled");
                logger.info("Backup was cancelled{}", vmIdStr);
            } else {
                backResult.setStatus("error");
                logger.info("Backup {} failed. Error: {}", vmIdStr, e.getMessage());
                backResult.setMessage(e.getLocalizedMessage());
                HypervUtil.logExceptionDetails(logger, e);
            }
        } finally {
            updater.releaseResourceToken(resourceToken);
            // The snapshot is deleted only when it was not converted. That covers the full export
            // path on older hosts and every failure after the snapshot was taken. Deletion errors
            // are only logged.
            if (snap != null) {
                try {
                    logger.info("Deleting Vm snapshot");
                    client.deleteSnapshot(snap.InstanceID, vm.Name);
                } catch (Exception e) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.DELETE_SNAPSHOT_FAILED.toString(), new Object[]{});
                    logger.info(e.getLocalizedMessage(), e);
                }
            }
        }

        backResult.setState(HypervisorBackupVmResult.State.END);
        backResult.setEndTime(System.currentTimeMillis());
        backResult.setTransferDuration(backResult.getEndTime() - backResult.getStartTime());
        logger.info("Setting backup worker state END and status completed for Vm " + vm.ElementName);

        if (vmSummaryObserver != null) {
            vmSummaryObserver.updateResourceSummaryInfo(vmKey, JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_BACKUP_END_TIME, backResult.getEndTime() / 1000);
            vmSummaryObserver.updateResourceSummaryInfo(vmKey, JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_BACKUP_ELASPED_TIME, backResult.getTransferDuration() / 1000);
        }

        // The transfer rate is the changed bytes divided by the whole seconds of the backup's
        // duration. For example, 600,000,000 bytes over 120 seconds gives 5,000,000 bytes per
        // second.
        if (backResult.getStatus().equals(COMPLETE)) {
            long seconds = backResult.getTransferDuration() / 1000;
            long speed = backResult.getChangedBytes() / seconds;
            backResult.getSource().setDuration(backResult.getTransferDuration());
            logger.info("Total time " + seconds + " seconds. Transfer rate is " + convertSpeed(speed) + '.' + vmIdStr + " for Vm " + vm.ElementName);
        }
        updater.updateStatus(backResult);
        return backResult;
    }

    /**
     * Checks that every disk file recorded by the previous backup still exists as a valid VHD
     * under volumeRoot. Files whose cluster resource name starts with "sppr_" are skipped.
     */
    private boolean checkPreviousData(String volumeRoot, HypervisorBackupVmResult previousBackup) {
        HyperVClient client = host.getClient();
        logger.info("Checking data of previous backup of vm {}", vm.ElementName);
        List<HypervisorBackupDisk> disks = previousBackup.getDisks();
        for (HypervisorBackupDisk disk : disks) {
            String diskPath = volumeRoot + disk.getDestinationPath();
            try {
                logger.info("Checking disk {}", diskPath);

                String cluster_res_status = client.getClusterResourceByCSVName(diskPath);
                if (cluster_res_status.startsWith("sppr_")) {
                    logger.info("Excluded ISPPSUP-4807 disk with path " + diskPath + " and with UUID " + disk.getSourceUuid());
                    continue;
                }

                client.validateVHD(diskPath);
            } catch (TimeoutException e) {
                String msg = "Timeout when validating VHD. Storage may be inaccessible.";
                logger.info(msg);
                throw new HypervisorVMBackupException(server, msg, e);
            } catch (Exception e) {
                logger.info(
                    "Virtual Hard Disk encounted an error. Last backup is not valid. Disk path: " + diskPath + " . Error :" + e.toString());
                return false;
            }
        }
        logger.info("All disks verified.");
        return true;
    }

    /**
     * Removes a directory that exists, making up to 100 delete attempts. The directory is checked
     * again after every attempt, and the method pauses 500 ms only after an attempt that throws.
     * It returns as soon as the directory is gone and throws if it still exists after the last
     * attempt.
     */
    private void checkAndRemveDirectory(HyperVClient client, String name) throws Exception {
        WIN32_Directory dir = client.getDirectory(name);
        if (dir == null) {
            return;
        }
        int max_retry_times = 100;
        int retry = 0;
        while (retry < max_retry_times) {
            try {
                client.deleteDirectory(name);
            } catch (Exception e) {
                Thread.sleep(500);
            } finally {
                dir = client.getDirectory(name);
                if (dir == null) {
                    return;
                }
                retry++;
            }
        }

        throw new Exception("Count not remove directory " + name);
    }

    private static String convertSpeed(long speed) {
        return convertBytes(speed) + "/s";
    }

    /**
     * Shifts by 1024 until the value drops below 1024 or reaches the last unit, keeping the
     * remainder of the last division as two decimals. For example, 1536 gives quotient 1 with
     * remainder 512, and 512 × 100 / 1024 = 50, so the result is "1.50KB".
     */
    private static String convertBytes(long bytes) {
        String[] units = {"", "K", "M", "G", "T", "P"};
        int ii = 0;
        long ss = bytes;
        int rr = 0;
        while (ss >= 1024) {
            rr = (int) (ss & 0x3FF);
            ss = ss >> 10;
            ii++;
            if (ii == units.length - 1) {
                break;
            }
        }

        String amount = String.valueOf(ss);
        if (rr != 0) {
            amount += String.format(".%02d", rr * 100 / 1024);
        }
        amount += units[ii] + 'B';
        return amount;
    }

    /**
     * Throws a plain Exception, which the backup's catch block reports as cancelled because
     * updater.isCancelled() is then true.
     */
    void checkJobCancelled(HypervisorBackupVmUpdater updater) throws Exception {
        if (updater.isCancelled()) {
            throw new Exception("Job was cancelled.");
        }
    }

    /**
     * Merges each recorded backup disk in turn. A failure on one disk is logged and the next disk
     * is still tried.
     */
    private void mergeDisk(HyperVClient client, HypervisorBackupVmResult backResult, String volumeRoot) {
        List<HypervisorBackupDisk> disks = backResult.getDisks();
        for (HypervisorBackupDisk disk : disks) {
            String diskPath = volumeRoot + disk.getDestinationPath();
            try {
                MSVM_VirtualHardDiskSettingData vdsd = client.getVirtualHardDiskSettingData(diskPath);

                mergeDisk(client, vdsd);
            } catch (Exception e) {
                logger.info("Merge disk " + diskPath + " failed.", e);
                // ignore error
            }
        }
    }

    /**
     * Finds the first vhd or vhdx ancestor, or the last ancestor if none has that extension. If it
     * is not the immediate parent, the client is asked to merge the immediate parent into it, and
     * the child is re-pointed there. For example, child → p1.avhdx → base.vhdx merges p1 into base
     * and sets the child's parent to base.
     */
    private void mergeDisk(HyperVClient client, MSVM_VirtualHardDiskSettingData vdsd) throws Exception {
        String parent = vdsd.ParentPath;
        String dest = null;
        while (parent != null && !parent.isEmpty()) {
            dest = parent;
            String parentExt = FilenameUtils.getExtension(parent).toLowerCase();
            if (parentExt.equals("vhdx") || parentExt.equals("vhd")) {
                break;
            }
            MSVM_VirtualHardDiskSettingData parentSetting = client.getVirtualHardDiskSettingData(parent);
            parent = parentSetting.ParentPath;
        }
        parent = vdsd.ParentPath;
        // The comparison is by reference against the value freshly read from vdsd.ParentPath. When
        // the walk stopped at the immediate parent, dest is that same reference and nothing is
        // merged.
        if (dest != null && dest != parent) {
            client.mergeVirtualDisk(parent, dest);
            vdsd.ParentPath = dest;
            client.setVirtualHardDiskSettingData(vdsd);
        }
    }

    /**
     * For each backup disk, lists every ancestor file with the volumeRoot prefix removed. For
     * example, root "E:\" and parent "E:\f\Virtual Hard Disks\base.vhdx" give "f\Virtual Hard
     * Disks\base.vhdx". Any failure aborts the backup with a broken-chain error.
     */
    private void getDiskChains(HyperVClient client, HypervisorBackupVmResult backResult, String volumeRoot) {
        List<HypervisorBackupDisk> disks = backResult.getDisks();
        final int prefLen = volumeRoot.length();
        for (HypervisorBackupDisk disk : disks) {
            String diskPath = volumeRoot + disk.getDestinationPath();
            List<String> diskChains = new ArrayList<>();
            try {

                MSVM_VirtualHardDiskSettingData vdsd = client.getVirtualHardDiskSettingData(diskPath);
                String parent = vdsd.ParentPath;
                while (parent != null && !parent.isEmpty()) {
                    diskChains.add(parent.substring(prefLen));
                    MSVM_VirtualHardDiskSettingData parentSetting = client.getVirtualHardDiskSettingData(parent);
                    parent = parentSetting.ParentPath;
                }
                disk.setDestinationPathChain(diskChains);
            } catch (Exception e) {
                throw new HypervisorVMBackupException(server,
                        "Destination disk chains is broken. Path: " + diskPath, e);
            }
        }
    }

    /**
     * Reports bytes per second as processed bytes over the seconds since waitForJob started,
     * formatted with no decimals. For example, 30,000,000 bytes after 60 seconds is reported as
     * "500000". Errors are only logged.
     */
    private void setCurrentDatatransferThroughput(HypervisorBackupVmResult backResult, ResourceSummaryObserver vmSummaryObserver,
                                                  String vmKey, final long backupStartTime) {
        try {
            long updateTime = System.currentTimeMillis();
            long elapsedTime = (updateTime - backupStartTime);

            long processedBytes = backResult.getProcessedBytes();
            float transferDuration = ((float) elapsedTime) / 1000.0f;
            float bytesPerSec = processedBytes / transferDuration;
            String bytesPerSecTp = String.format("%.0f", bytesPerSec);
            if (vmSummaryObserver != null) {
                vmSummaryObserver.updateResourceSummaryInfo(vmKey, JobObserverConstants.SUMMARY_PROPERTY_THROUGHPUT, bytesPerSecTp);
                vmSummaryObserver.updateResourceSummaryInfo(vmKey, JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_BACKUP_ELASPED_TIME, elapsedTime / 1000);
            }
        } catch (Exception e) {
            logger.warn(e.getMessage());
        }
    }

    /**
     * Polls the WMI job every 15 seconds until it finishes. It updates percentage, processed
     * bytes, throughput and the updater, and cancels the job on a cancellation request or when
     * progress stalls. It throws if status polling fails repeatedly, if progress stalls again
     * after a cancel, or if the job ends failed.
     */
    private void waitForJob(HypervisorBackupVmUpdater updater, HypervisorBackupVmResult backResult, WMIJob job, ResourceSummaryObserver vmSummaryObserver, String vmKey)
        throws Exception, InterruptedException {
        boolean done = false;
        boolean cancelRequested = false;
        int percentage;
        // Processed bytes are scaled from the result's changed bytes. For example, 2,000,000
        // changed bytes at 40 percent reports 800,000.
        long total_bytes = backResult.getChangedBytes();
        int maxExceptions = 5;
        int exceptionCount = 0;
        int lastpercentage = 0;
        // Each idle count is one 15-second poll in which the percentage did not move.
        int maxIdleCount = 960;  // 4 hours
        int idleCount = 0;

        final long backupStartTime = System.currentTimeMillis();
        do {
            percentage = lastpercentage;
            try {
                Thread.sleep(15000);
            } catch (Exception e) {

            }
            try {
                job.update();
                done = job.isDone();
                percentage = job.getPercentage();
                if (vmSummaryObserver != null) {
                    vmSummaryObserver.updateResourceSummaryInfo(vmKey, JobObserverConstants.SUMMARY_PROPERTY_RESOURCE_PERCENTAGE_COMPLTED, percentage);
                }

                setCurrentDatatransferThroughput(backResult, vmSummaryObserver, vmKey,
                        backupStartTime);

            } catch (Exception e) {
                logger.info("Exception count " + exceptionCount + ". Error obtaining job status. " + e.getMessage());
                // The check uses the count before it is increased, so five polling failures are
                // tolerated and the sixth is rethrown. continue jumps to the loop condition with
                // done unchanged.
                if (exceptionCount++ >= maxExceptions) {
                    throw e;
                }

                continue;
            }

            boolean timeout = false;
            if (percentage != lastpercentage) {
                idleCount = 0;
                lastpercentage = percentage;
            } else if (++idleCount > maxIdleCount) {
                timeout = true;
                logger.warn("WMI job progress has stalled");
            }

            backResult.setPercentage(percentage);
            backResult.setProcessedBytes(total_bytes * percentage / 100);

            // update the job and verify that the job has not been cancelled
            updater.updateStatus(backResult);

            // The first timeout or cancellation request sends one cancel and resets the idle
            // counter. After that, the loop keeps polling until the job is done. A user
            // cancellation then just waits, while a second stall throws a timeout.
            if ((timeout || updater.isCancelled()) && !done) {
                if (!cancelRequested) {
                    try {
                        cancelRequested = true;
                        job.cancel();
                        idleCount = 0;
                        logger.info("Job cancelled");
                    } catch (Exception e) {
                        logger.warn(e.getMessage());
                    }
                } else if (timeout) {
                    throw new HypervisorVMBackupException(server, "Backup data tansfter timeout", null);
                }
            }
        } while (!done);
        // A finished job that reports failure becomes a backup exception carrying the job's error
        // message.
        if (job.isFailed()) {
            throw new HypervisorVMBackupException(server, job.getErrorMessage(), null);
        }
    }


    /**
     * Expects the URL-safe Base64 key stored by backup and decodes it to the snapshot InstanceID.
     * Lookup errors become HypervisorSnapshotGetException, and a null result becomes
     * HypervisorObjectNotFoundException.
     */
    @Override
    public HypervisorVirtualMachineSnapshot getSnapshot(String snapshotKey) {
        snapshotKey = new String(Base64.decodeBase64(snapshotKey));
        HyperVClient client = host.getClient();
        try {
            MSVM_VirtualSystemSettingData snapshot = client.getSnapshot(snapshotKey);
            if (snapshot != null) {
                return new HypervVirtualMachineSnapshot(this, snapshot);
            }
        } catch (Exception e) {
            throw new HypervisorSnapshotGetException(server, e.getMessage(), e);
        }
        throw new HypervisorObjectNotFoundException(server, "Snapshot not found", null);
    }

    /**
     * Finds the host volume holding the configuration root and caches it. Volume-matching errors
     * become HypervisorVolumeGetException.
     */
    @Override
    public HypervisorVolume getVolume() {
        synchronized (this) {
            if (configVolume == null) {
                String confPath = getSetting().ConfigurationDataRoot;
                Collection<HypervisorVolume> vols = host.getVolumes(true);
                try {
                    configVolume = HypervUtil.getMatchVolume(server, confPath, vols);
                } catch (Exception e) {
                    throw new HypervisorVolumeGetException(getServer(), e.getMessage(), e);
                }
            }
        }
        return configVolume;
    }

    /**
     * Collects the folders of all disk files plus the configuration root and maps each to a host
     * volume. Folders with no matching volume are ignored. In cached mode, the folders come from
     * the cached disk objects' file names.
     */
    @Override
    public Collection<HypervisorVolume> getVolumes() {
        synchronized (this) {
            if (volumes == null) {
                Collection<HypervisorVolume> vols = host.getVolumes(true);
                Set<String> pathSet = new HashSet<>();
                Set<HypervisorVolume> volSet = new HashSet<>();
                HyperVClient client = host.getClient();
                try {
                    if (server.isCachedMode()) {
                        Collection<HypervisorVirtualDisk> disks = getDisks();
                        disks.forEach(disk -> {
                            String fileName = (disk).getFilename();
                            if (fileName != null) {
                                pathSet.add(FilenameUtils.getFullPathNoEndSeparator(fileName));
                            }
                        });
                    } else {
                        List<MSVM_StorageAllocationSettingData> disks = client.getVmDisks(vm.Name);
                        for (MSVM_StorageAllocationSettingData disk : disks) {
                            if (disk.HostResource == null || disk.HostResource.length <= 0) {
                                continue;
                            }
                            pathSet.add(FilenameUtils.getFullPathNoEndSeparator(disk.HostResource[0]));
                        }
                    }
                    String confPath = getSetting().ConfigurationDataRoot;
                    pathSet.add(confPath);
                } catch (Exception e) {
                    // The empty list is stored before throwing, so later calls return it without
                    // querying again.
                    volumes = Collections.emptyList();
                    throw new HypervisorDiskGetException(server, e.getMessage(), e);
                }
                for (String path : pathSet) {
                    HypervisorVolume volume = HypervUtil.getMatchVolume(server, path, vols);
                    if (volume != null) {
                        volSet.add(volume);
                    }
                }
                volumes = new ArrayList<>(volSet);
            }
        }
        return volumes;
    }

    @Override
    public Long getLastRefreshTime() {
        if (vm.TimeOfLastConfigurationChange != null) {
            return vm.TimeOfLastConfigurationChange.getTimestamp();
        } else {
            return 0L;
        }
    }

    @Override
    public Long getLastRefreshTime(boolean isCachedObjectUsageEnabled) {
        return getLastRefreshTime();
    }

    @Override
    public boolean supportsBackup() {
        return true;
    }

    @Override
    public Options getOptions() {
        return options;
    }

    @Override
    public void setOptions(Options snapshotOptions) {
        options = snapshotOptions;
    }

    @Override
    public boolean supportsMigrateSnapshots() {
        return true;
    }

    /**
     * Calls getExtraDisks so the field is filled, then reports true only when no disk has extra
     * parent files to copy.
     */
    @Override
    public boolean supportsPoweredOnMigrate() {
        getExtraDisks();
        return extraDisks.isEmpty();
    }

    @Override
    public String getIpAddress() {
        return CommonUtil.getIpAddress(this);
    }

    @Override
    public String getSshValidIpAddress(String identityName, String identityPass) {
        return CommonUtil.getSshConnectValidIpAddress(this, identityName, identityPass);
    }

    /**
     * Adds the VM to its host's cluster only when the host has a named cluster and the last
     * destination volume check found every volume clustered.
     */
    protected void assignClusterRole() throws Exception {
        if (host.getCluster() != null
                && host.getCluster().getName() != null
                && isDestVolClustered) {
            host.getClient().addVirtualMachine(host.getCluster().getName(), vm.Name);
        }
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
        return true;
    }

    @Override
    public boolean hasExtraConfig(String key, String value) {
        return false;
    }

    @Override
    public boolean isEcxCreatedVmByExtraConfig(String key, String value) {
        return false;
    }

    /**
     * The path is computed on the first call and cached, so the volume argument affects only that
     * first call. Missing configuration values return null without caching. A trailing backslash
     * is added before HypervUtil.getFileDir is called.
     */
    @Override
    public String getFileDirPath(HypervisorVolume volume) {
        synchronized (this) {
            if (fileDirPath == null) {
                MSVM_VirtualSystemSettingData setting = getSetting();
                if (setting == null || setting.ConfigurationDataRoot == null || setting.ConfigurationFile == null ) {
                    return null;
                }
                String path = setting.ConfigurationDataRoot;
                if (path.charAt(path.length() - 1) != '\\') {
                    path = path + '\\';
                }
                fileDirPath = HypervUtil.getFileDir(path, volume);
            }
        }
        return fileDirPath;
    }

    /**
     * Reports the processor setting's VirtualQuantity, or 1 when the lookup fails or the value is
     * missing. A failed lookup is not cached and is retried on the next call.
     */
    @Override
    public Integer getCpu() {
        HyperVClient client = host.getClient();
        synchronized (this) {
            if (processorSetting == null) {
                try {
                    processorSetting = client.getVMProcessorSetting(vm.Name);
                } catch (Exception e) {
                    return 1;
                }
            }
            if (processorSetting == null || processorSetting.VirtualQuantity == null) {
                return 1;
            } else {
                return processorSetting.VirtualQuantity.intValue();
            }
        }
    }

    @Override
    public Integer getCoresPerCpu() {
        return 1;
    }

    /**
     * Returns VirtualQuantity multiplied by 1,048,576, so 4096 gives 4,294,967,296. A failed
     * lookup or missing value returns 0 and is not cached.
     */
    @Override
    public Long getMemory() {
        HyperVClient client = host.getClient();
        synchronized (this) {
            if (memorySetting == null) {
                try {
                    memorySetting = client.getVMMemorySetting(vm.Name);
                } catch (Exception e) {
                    return 0L;
                }
            }
            if (memorySetting == null || memorySetting.VirtualQuantity == null) {
                return 0L;
            } else {
                Long total = memorySetting.VirtualQuantity.longValue() * 1024 * 1024;
                return total;
            }
        }
    }

    @Override
    public void postSetVDiskId() {
    }

    /**
     * Only EnabledState 2, 9 or 10 is checked further. The answer is true when getKvp collected at
     * least one guest item.
     */
    @Override
    public Boolean hasGuestToolsInstalled() {
        int enState = vm.EnabledState.intValue();
        if (enState != 2 && enState != 9 && enState != 10) {
            logger.info("Vm ({}) is powered off, could not get guest information!", vm.ElementName);
            return false;
        }
        getKvp();
        if (kvp.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String getVersion() {
        return getSetting().Version;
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

    /**
     * Compares the base file name behind the given disk with the base file name of each disk
     * attached to the VM, ignoring case and folders. VM disks that cannot be resolved are skipped.
     * Failures to resolve the given disk or to list the VM's disks throw
     * HypervisorDiskGetException.
     */
    @Override
    public boolean checkIADiskNameConflict(String diskPath) {
        HyperVClient client = getClient();
        String baseFileName = null;
        try {
            baseFileName = host.getVdiskBaseFileName(diskPath);
        } catch (Exception e) {
            logger.info("Could not get info of IA disk {}", diskPath);
            throw new HypervisorDiskGetException(getServer(), e.getMessage(), e);
        }
        baseFileName = FilenameUtils.getName(baseFileName);

        List<MSVM_StorageAllocationSettingData> vdisks;
        try {
            vdisks = client.getVmDisks(vm.Name);
        } catch (Exception e) {
            logger.info("Failed to get virtual disks of vm {}. {}", vm.ElementName, e.toString());
            throw new HypervisorDiskGetException(getServer(), e.getMessage(), e);
        }
        for (MSVM_StorageAllocationSettingData vdisk : vdisks) {
            if (vdisk.HostResource == null || vdisk.HostResource.length == 0) {
                continue;
            }
            String existBaseFileName;
            try {
                existBaseFileName = host.getVdiskBaseFileName(vdisk.HostResource[0]);
            } catch (Exception e) {
                logger.info("Could not get info of disk {} on vm {}", vdisk.HostResource[0], vm.ElementName);
                continue;
            }
            if (FilenameUtils.getName(existBaseFileName).equalsIgnoreCase(baseFileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ReplicationMode 0 means no replication, 1 marks the primary, and any higher value marks a
     * replica.
     */
    @Override
    public boolean hasReplication() {
        return vm.ReplicationMode.intValue() != 0;
    }

    @Override
    public boolean isPrimary() {
        return vm.ReplicationMode.intValue() == 1;
    }

    @Override
    public boolean isReplica() {
        return vm.ReplicationMode.intValue() > 1;
    }

    /**
     * Recomputes both totals while skipping disks whose key is listed, and stores them in the
     * cached fields. Later getTotalSize and getCommitedSize calls therefore return these reduced
     * values. A null list counts every disk.
     */
    public Long getCommitedSizeExcludingDisk(List<String> excludeDisks) {
        Collection<HypervisorVirtualDisk> vdisks = getDisks();
        total_size = 0L;
        commited_size = 0L;
        for (HypervisorVirtualDisk disk : vdisks) {
            if (excludeDisks == null) {
                total_size += disk.getSize();
                commited_size += disk.getCommitedSize();
                continue;
            }
            if (!excludeDisks.contains(disk.getKey())) {
                total_size += disk.getSize();
                commited_size += disk.getCommitedSize();
            }
        }
        return commited_size;
    }


    /**
     * Parses the server build as an integer. Builds at or above MIN_SUPPORTED_DISK_EXCLUSION_BUILD
     * return true, and a build that cannot be parsed is logged and returns false.
     */
    public boolean supportsDiskExclusion() {
        try {
            Integer buildVersion = Integer.parseInt(server.getBuild());
            if (buildVersion < MIN_SUPPORTED_DISK_EXCLUSION_BUILD) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            logger.info("Could not verify hyperv server build number: ", e);
        }
        return false;
    }

    @Override
    public HypervisorBackupVmResult backup(String hypervisorSessionId, long jobSessionId, HypervisorBackupVmResult previousBackup,
                                           Map<String, StorageVolumeInfo> volumeMap, Options options, int concurrent, String snapshotName, List<String> excludeVirtualDisks,
                                           HypervisorBackupVmUpdater updater, String policyName, String vmGroup,
                                           ResourceSummaryObserver vmSummaryObserver, String uuid, String name, String vmKey) {
        return null;
    }
}
