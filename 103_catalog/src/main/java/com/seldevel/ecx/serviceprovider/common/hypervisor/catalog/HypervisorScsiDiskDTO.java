/*
 * Builds the catalog record for one SCSI disk seen by a hypervisor. The four-argument from does
 * the work: HypervisorCatalogUtil fills the shared fields, the scalar disk attributes are copied,
 * and then host, raw-device-mapping and volume details are looked up in three separate try blocks.
 * A failure in one lookup only logs a job warning and leaves that field unset, and the rest of the
 * record is still returned. The three-argument overload passes no virtual disks, which skips the
 * RDM lookup. The five-argument overload builds the record the same way and then adds paths taken
 * from the disk's host.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervisorScsiDiskDTO extends HypervisorObjectDTO {
    private static final Logger logger = LoggerFactory.getLogger(HypervisorScsiDiskDTO.class);

    private Long size;

    private Integer target;

    private Integer lun;

    private String transportType;

    /**
     * Key of the disk's host; it stays null when getHost() returns null or throws.
     */
    private String hostId;

    /**
     * Set only when virtual disks were supplied and one of them is returned by getRdmDisk for this
     * disk; otherwise null.
     */
    private RdmInfo rdmInfo;

    /**
     * An empty list when the disk reports no volumes, and null when the volume lookup threw.
     */
    private Collection<VolumeInfo> volumeInfo;

    private String vendor;

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Integer getTarget() {
        return target;
    }

    public void setTarget(Integer target) {
        this.target = target;
    }

    public Integer getLun() {
        return lun;
    }

    public void setLun(Integer lun) {
        this.lun = lun;
    }

    public String getTransportType() {
        return transportType;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public RdmInfo getRdmInfo() {
        return rdmInfo;
    }

    public void setRdmInfo(RdmInfo rdmInfo) {
        this.rdmInfo = rdmInfo;
    }

    public Collection<VolumeInfo> getVolumeInfo() {
        return volumeInfo;
    }

    public void setVolumeInfo(Collection<VolumeInfo> volumeInfo) {
        this.volumeInfo = volumeInfo;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    /**
     * Passes null virtual disks, so a record built here never carries rdmInfo.
     */
    public static HypervisorScsiDiskDTO from(HypervisorScsiDisk scsiDisk, HypervisorCommon hypervisor, HypervisorManagementServer server) {

        return from(scsiDisk, hypervisor, server, null);
    }

    public static HypervisorScsiDiskDTO from(HypervisorScsiDisk scsiDisk, HypervisorCommon hypervisor, HypervisorManagementServer server, Collection<HypervisorVirtualDisk> vdisks) {
        HypervisorScsiDiskDTO catalogScsiDisk = new HypervisorScsiDiskDTO();

        // The shared fields and the scalar getters below run outside any try block, so they are
        // the steps in this method whose exceptions reach the caller.
        HypervisorCatalogUtil.setCommonProperties(scsiDisk, catalogScsiDisk, hypervisor, server);

        catalogScsiDisk.setSize(scsiDisk.getSize());
        catalogScsiDisk.setTarget(scsiDisk.getTarget());
        catalogScsiDisk.setLun(scsiDisk.getLun());
        catalogScsiDisk.setTransportType(scsiDisk.getTransportType());
        catalogScsiDisk.setVendor(scsiDisk.getVendor());

        try {
            HypervisorHost host = scsiDisk.getHost();
            if (host != null) {
                catalogScsiDisk.setHostId(host.getKey());
            }
        } catch (Exception e) {
            LogUtil.jobLogWarn(logger, "getHost() failed for scsiDisk: " + scsiDisk.getName(), e);
        }

        // Without candidate virtual disks there is nothing to match the disk against, so rdmInfo
        // is left null.
        if (vdisks != null) {
            try {
                HypervisorVirtualDisk rdm = scsiDisk.getRdmDisk(vdisks);
                if (rdm != null) {
                    RdmInfo rdmInfo = new RdmInfo();
                    rdmInfo.setKey(rdm.getKey());
                    // If the matched disk has a null type this line throws, and the catch then
                    // drops the whole RdmInfo instead of storing a half-filled one.
                    rdmInfo.setType(rdm.getType().toString());
                    catalogScsiDisk.setRdmInfo(rdmInfo);
                }
            } catch (Exception e) {
                LogUtil.jobLogWarn(logger, "getRdmDisk() failed for scsiDisk: " + scsiDisk.getName(), e);
            }
        }

        try {
            Collection<HypervisorVolume> volumes = scsiDisk.getVolumes();
            // The list is built locally and stored only after the loop finishes, so an exception
            // partway through leaves volumeInfo null rather than partly filled. When getVolumes()
            // returns null, the stored list is empty.
            Collection<VolumeInfo> volumeInfo = new ArrayList<VolumeInfo>();
            if (volumes != null) {
                for (HypervisorVolume volume : volumes) {
                    VolumeInfo volumeInfo1 = new VolumeInfo();
                    volumeInfo1.setKey(volume.getKey());
                    volumeInfo1.setName(volume.getName());
                    volumeInfo1.setPartitionNumber(volume.getPartitionNumber());
                    volumeInfo.add(volumeInfo1);
                }
            }
            catalogScsiDisk.setVolumeInfo(volumeInfo);
        } catch (Exception e) {
            LogUtil.jobLogWarn(logger, "getVolumes() failed for scsiDisk: " + scsiDisk.getName(), e);
        }

        return catalogScsiDisk;
    }

    /**
     * Key and type of the virtual disk that getRdmDisk matched to this SCSI disk; type holds the
     * toString() of that disk's type.
     */
    public static class RdmInfo {
        private String key;

        private String type;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Per-volume summary copied from HypervisorVolume: its key, its name and its partition number.
     */
    public static class VolumeInfo {
        private String key;

        private String name;

        private int partitionNumber;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPartitionNumber() {
            return partitionNumber;
        }

        public void setPartitionNumber(int partitionNumber) {
            this.partitionNumber = partitionNumber;
        }
    }

    /**
     * Delegates to the four-argument from, then lets the path builder add paths computed from the
     * disk's host, which is fetched again here.
     */
    public static HypervisorScsiDiskDTO from(HypervisorScsiDisk scsiDisk, HypervisorCommon hypervisor, HypervisorManagementServer server,
            Collection<HypervisorVirtualDisk> vdisks, HypervisorPathBuilder pathBuilder) {
        HypervisorScsiDiskDTO catalogDisk = from(scsiDisk, hypervisor, server, vdisks);
        HypervisorCatalogUtil.addPaths(scsiDisk.getHost(), catalogDisk, pathBuilder);

        return catalogDisk;
    }
}
