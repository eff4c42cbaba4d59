/*
 * Represents one Windows storage volume on a Hyper-V host, built from its native volume record,
 * and answers naming, mount point, disk, read-only, size and VM-usage queries for it. The
 * constructor picks a display name and reads the volume's partitions to set the reserved flag and
 * the partition number. Mount points, disks, read-only state and the VM list are fetched on first
 * use through the host's client under the object's lock and then cached. CSVFS volumes take their
 * mount points from the matching cluster volume instead. rename, relabel, expand and
 * removeMountpoints change the volume on the host and wrap client failures in hypervisor
 * exceptions.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.cimv2.WIN32_Directory;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_Disk;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_Partition;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_Volume;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_ClusterDiskPartition;
import com.seldevel.dp.xsb.hyperv.HyperVClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorDiskGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeModifyException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeRenameException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorVolumeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervVolume 
    extends HypervPathObject
    implements HypervisorVolume {
    
    private static final Logger logger = LoggerFactory.getLogger(HypervVolume.class);
    private HypervManagementServer server;
    private HypervHost host;
    private MSFT_Volume volume;
    private Collection<String> mountPoints;
    private Boolean readOnly;
    private int partNum;
    private Collection<HypervisorVirtualMachine> vms;
    private String volName;
    private boolean reserved = false;
    private HypervClusterVolume clusterVolume;
    private Collection<HypervisorScsiDisk> diskList;

    public HypervVolume(HypervHost host, MSFT_Volume volume) {
        // The key is the stripped volume path, the same value getUniqueId returns.
        super(HypervUtil.stripVolumeId(volume.Path), volume.FileSystemLabel);
        this.server = host.getServer();
        this.host = host;
        this.volume = volume;
        // The display name falls back in order: file system label, drive letter, first mount point
        // with each backslash turned into '_' ("C:\mnt\" gives "C:_mnt_"), then the raw volume
        // path. host and volume must already be set at this point because getMountPoints uses
        // them, and its result stays cached.
        if (volume.FileSystemLabel != null && !volume.FileSystemLabel.isEmpty()) {
            this.volName = volume.FileSystemLabel;
        } else if (volume.DriveLetter != null){
            this.volName = volume.DriveLetter.toString();
        } else {
            Collection<String> mountPoints = this.getMountPoints();
            if (mountPoints == null || mountPoints.isEmpty()) {
                this.volName = volume.Path;
            } else {
                this.volName = mountPoints.iterator().next().replace('\\', '_');
            }
        }
        try {
            List<MSFT_Partition> partitions = host.getClient().getPartitionsByVolume(volume.ObjectId);
            // The first decisive partition settles the result. One that is offline, hidden, system
            // or of a non-data GPT type marks the volume reserved and ends the scan. Otherwise,
            // the first partition with a number sets partNum. Partitions without a number are
            // passed over, and with no partitions partNum stays 0.
            for (MSFT_Partition partition : partitions) {
                if (partition.IsOffline || partition.IsHidden || partition.IsSystem) {
                    reserved = true;
                    break;
                }
                if (partition.GptType != null && !partition.GptType.isEmpty()) {
                    // Any GPT partition type other than the data types below is reserved
                    if (! partition.GptType.equalsIgnoreCase("{ebd0a0a2-b9e5-4433-87c0-68b6b72699c7}") && // Basic Data
                            ! partition.GptType.equalsIgnoreCase("{af9b60a0-1431-4f62-bc68-3311714a69ad}")) { // Logical Disk Manager Data
                        reserved = true;
                        break;
                    }
                }
                if (partition.PartitionNumber != null) {
                    partNum = partition.PartitionNumber.intValue();
                    break;
                }
            }
        } catch (Exception e) {
            // Any query failure sets the partition number to 1 and leaves reserved false.
            partNum = 1;
        }
    }

    @Override
    public String getClusterResourceId() {
        return null;
    }

    @Override
    public String getName() {
        return volName;
    }

    @Override
    public HypervisorPathObject getPathParent() {
        // A standalone host's volumes sit under the management server in the path; a clustered
        // host's volumes sit under the host itself.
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
        return server;
    }

    @Override
    public Object getNativeObject() {
        return volume;
    }

    @Override
    public String getType() {
        return volume.FileSystem;
    }

    @Override
    public boolean isReadOnly() {
        synchronized(this) {
            if (readOnly != null) {
                return readOnly;
            }
            // A failed query caches false, so the volume is treated as writable from then on
            // without asking again.
            try {
                readOnly = getClient().isVolumeReadOnly(volume.ObjectId);
            } catch (Exception e) {
                readOnly = false;
            } 
            return readOnly;
        }
    }

    public boolean isReserved() {
        return reserved;
    }

    @Override
    public Collection<String> getMountPoints() {
        HyperVClient client = host.getClient();
        synchronized(this) {
            if (mountPoints == null) {
                Collection<HypervisorVolume> clusterVols = null;
                HypervisorCluster cluster = host.getCluster();
                if (cluster != null) {
                    clusterVols = cluster.getVolumes();
                }
                // CSVFS volumes are matched by path against the cluster's volumes, and the match
                // is also kept for getClusterVolume. If nothing matches, mountPoints stays null,
                // so this call returns null and the next call searches again.
                if (HypervisorVolumeType.CSVFS.toString().equals(volume.FileSystem)) {
                    if (clusterVols != null) {
                        for(HypervisorVolume cvol: clusterVols) {
                            MSCluster_ClusterDiskPartition nativeVol = (MSCluster_ClusterDiskPartition) cvol.getNativeObject();
                            if (volume.Path.equals(nativeVol.Path)) {
                                mountPoints = cvol.getMountPoints();
                                clusterVolume = (HypervClusterVolume) cvol;
                                break;
                            }
                        }

                    } else {
                        // A CSVFS volume on a host without a cluster caches an empty list.
                        mountPoints = new ArrayList<String>();
                    }
                } else {
                    // The list is cached before the query, so a null result or an exception leaves
                    // an empty or partial list cached for later calls.
                    mountPoints = new ArrayList<String>();
                    try {
                        List<WIN32_Directory> dirs = 
                                client.getVolumeMountPoints(volume.Path);
                        
                        if (dirs == null) {
                            logger.info("Unable to get volume mountpoints " + volume.Path + ". No data returned");
                        }
                        else {
                            for (WIN32_Directory dir: dirs) {
                                // Every mount point is stored with a trailing backslash, so
                                // "D:\mnt" is kept as "D:\mnt\".
                                if (dir.Name.endsWith("\\")) {
                                    mountPoints.add(dir.Name);
                                }
                                else {
                                    mountPoints.add(dir.Name + '\\');
                                }
                            }
                            // When the query returns no directories, the volume path itself stands
                            // as the only mount point.
                            if (mountPoints.isEmpty()) {
                                mountPoints.add(volume.Path);
                            }
                        }
                    } catch (Exception e) {
                        logger.info("Unable to retrieve mountpoint. Error: " + e.getMessage());
                    }
                }
            }
            return mountPoints;
        }
    }

    @Override
    public void rename(String newName) {
        HyperVClient client = host.getClient();
        try {            
            client.renameVolume(volume.ObjectId, newName);
        } catch (Exception e) {
            throw new HypervisorVolumeRenameException(server, e.getMessage(), e);
        }
    }

    @Override
    public Collection<HypervisorScsiDisk> getDisks() {
        HyperVClient client = host.getClient();
        synchronized(this) {
            if (diskList == null) {
                // The list is cached before the query. A failure clears it, so the next call
                // queries again.
                diskList = new ArrayList<HypervisorScsiDisk>();
                try {
                    List<MSFT_Disk> disks = client.getDisksByVolume(volume.ObjectId);
                    for (MSFT_Disk disk: disks) {
                        HypervScsiDisk scsiDisk = new HypervScsiDisk(host, disk, null);
                        diskList.add(scsiDisk);
                    }
                } catch (Exception e) {
                    diskList = null;
                    throw new HypervisorDiskGetException(server, e.getMessage(), e);
                } 
            }
            return diskList;
        }
    }

    @Override
    public boolean supportsUpdateVirtualMachineFiles() {
        return false;
    }

    @Override
    public void updateVirtualMachineFiles(Map<HypervisorVolume, Set<String>> volumeOldPathMap) {
        // Not supported for Hyper-V volumes
    }

    @Override
    public Collection<HypervisorHost> getHosts() {
        // A single-element list holding the owning host.
        return Arrays.asList((HypervisorHost)host);
    }

    @Override
    public long getSize() {
        return volume.Size;
    }

    @Override
    public FileSystem getFileSystem() {
        try {
            // The file system name is upper-cased and matched by enum constant name. A null name,
            // or one with no matching constant, yields UNKOWN.
            return FileSystem.valueOf(volume.FileSystem.toUpperCase());
        } catch (Exception e) {
            return FileSystem.UNKOWN;
        }
    }

    @Override
    public HypervisorVolume expand() {
        HyperVClient client = host.getClient();
        try {
            // The returned native record replaces the old one, so getSize and getFreeSpace report
            // the expanded values. The cached mount points, read-only state and name are not
            // reloaded.
            volume = client.expandVolume(volume.ObjectId);
        } catch (Exception e) {
            throw new HypervisorVolumeModifyException(getServer(), e.getMessage(), e);
        }
        return this;
    }

    @Override
    public boolean isAccessible() {
        return true;
    }

    public HypervClusterVolume getClusterVolume() {
        return clusterVolume;
    }

    @Override
    public String getUniqueId() {
        return HypervUtil.stripVolumeId(volume.Path);
    }

    @Override
    public String getMountId() {
        // The partition number as text, so 2 gives "2". It is 0 when no numbered partition was
        // found and 1 when the partition query failed.
        return String.valueOf(getPartitionNumber());
    }

    @Override
    public String getRemotePath() {
        return null;
    }

    @Override
    public String getRemoteHost() {
        return null;
    }

    @Override
    public String getNfsType() {
        return null;
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public int getPartitionNumber() {
        return partNum;
    }

    @Override
    public Collection<HypervisorVirtualMachine> getVirtualMachines() {
        synchronized (this) {
            // A VM is included when any of its volumes has the same key as this volume. The list
            // is built once and not refreshed afterwards.
            if (vms == null) {
                List<HypervisorVirtualMachine> vmList = new ArrayList<HypervisorVirtualMachine>();
                Collection<HypervisorVirtualMachine> hvms = host.getVirtualMachines(true);
                for (HypervisorVirtualMachine vm: hvms) {
                    Collection<HypervisorVolume> vols = vm.getVolumes();
                    for (HypervisorVolume vol: vols) {
                        if (vol.getKey().equals(getKey())) {
                            vmList.add(vm);
                            break;
                        }
                    }
                }
                vms = vmList;
            }
            return vms;
        }
    }

    @Override
    public boolean supportsRelabel() {
        return true;
    }

    @Override
    public String relabel(String labelPrefix) {
        // The new name is the prefix, plus "_" and the current label when one exists, cut to 11
        // characters on FAT file systems and 32 otherwise. Prefix "restore" with label "Volume01"
        // gives "restore_Volume01", which FAT cuts to "restore_Vol".
        String newName = labelPrefix;
        String label = volume.FileSystemLabel;
        if (label != null && ! label.isEmpty()) {
            newName += "_" + label;
        }
        int maxLength;
        if (volume.FileSystem != null && volume.FileSystem.contains("FAT")) {
            maxLength = 11;
        } else {
            maxLength = 32;
        }
        if (newName.length() > maxLength) {
            newName = newName.substring(0, maxLength);
        }
        rename(newName);
        return newName;
    }

    @Override
    public void removeMountpoints() {
        synchronized (this) {
            // Clearing the cache forces a fresh mount point query. The lock is reentrant, so
            // getMountPoints can take it again. The newly read list stays cached after the
            // removals.
            mountPoints = null;
            Collection<String> mountPnts = getMountPoints();
            if (mountPnts != null && ! mountPnts.isEmpty()) {
                HyperVClient client = host.getClient();
                for (String mountPoint: mountPnts) {
                    try {
                        // Only mount points under the fixed mounts directory, compared
                        // case-insensitively, are touched. Each has its access path removed from
                        // the volume, and then its directory is deleted using the path without its
                        // trailing backslash.
                        if (mountPoint.toLowerCase().startsWith("C:\\ProgramData\\SPP\\mounts".toLowerCase())) {
                            client.removeAccessPath(volume.UniqueId, mountPoint);
                            // Remove mountpoint directory
                            if (mountPoint.endsWith("\\")) {
                                mountPoint = mountPoint.substring(0, mountPoint.length() - 1);
                            }
                            client.deleteDirectory(mountPoint);
                        }
                    } catch (Exception e) {
                        // The first failure ends the loop, so later mount points are left in
                        // place.
                        throw new HypervisorVolumeModifyException(getServer(), e.getMessage(), e);
                    }
                }
                
            }
        }
    }

    @Override
    public Optional<HypervisorVirtualDatacenter> getDatacenter() {
        return Optional.empty();
    }

    @Override
    public HypervisorCluster getCluster() {
        return null;
    }

    @Override
    public String createDirectory(String path) {
        return null;
    }

    @Override
    public long getFreeSpace() {
        // Free space comes from the native record as read at construction or at the last expand,
        // not from a new query.
        return volume.SizeRemaining;
    }

    @Override
    public String getVolumeType() {
        // Not implemented
        return null;
    }
}
