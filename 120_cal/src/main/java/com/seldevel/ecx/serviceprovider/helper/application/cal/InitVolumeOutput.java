/*
 * Output of the "initvolume" command, extending CommandOutput with a list of created volumes. Each
 * VolumeInfo holds its identity and file system type, the disks it spans as ParentDiskInfo
 * entries, and an opaque metadata object. Every class here is a plain mutable bean with no logic,
 * so any field not set reads as null.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandOutput;

import java.util.List;

/**
 * Output of the "initvolume" command: the volumes created, with their partition layout.
 */
public class InitVolumeOutput extends CommandOutput {

    /**
     * Null when no volumes were set; an empty list and a missing one are different cases for the
     * reader.
     */
    private List<VolumeInfo> volumes;

    /**
     * One created volume.
     */
    public static class VolumeInfo {
        /**
         * The id and name are separate fields, and nothing here derives one from the other.
         */
        private String id;
        private String name;
        /**
         * The logical volume and volume group names are stored as given; this class neither
         * requires nor checks them.
         */
        private String lvName;
        private String vgName;
        private String fsType;
        /**
         * Serial number kept as text; it is not parsed or checked.
         */
        private String volumeSerialNo;
        /**
         * Lists the disks the volume spans, one partition entry each, in the order they were
         * stored.
         */
        private List<ParentDiskInfo> disks;
        /**
         * Typed Object, so it can hold any kind of value; readers must check its type and cast it.
         */
        private Object volumeMetadata;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLvName() {
            return lvName;
        }

        public void setLvName(String lvName) {
            this.lvName = lvName;
        }

        public String getVgName() {
            return vgName;
        }

        public void setVgName(String vgName) {
            this.vgName = vgName;
        }

        public String getFsType() {
            return fsType;
        }

        public void setFsType(String fsType) {
            this.fsType = fsType;
        }

        public String getVolumeSerialNo() {
            return volumeSerialNo;
        }

        public void setVolumeSerialNo(String volumeSerialNo) {
            this.volumeSerialNo = volumeSerialNo;
        }

        public List<ParentDiskInfo> getDisks() {
            return disks;
        }

        public void setDisks(List<ParentDiskInfo> disks) {
            this.disks = disks;
        }

        public Object getVolumeMetadata() {
            return volumeMetadata;
        }

        public void setVolumeMetadata(Object volumeMetadata) {
            this.volumeMetadata = volumeMetadata;
        }
    }

    /**
     * A disk under a volume and the partition on it.
     */
    public static class ParentDiskInfo {
        /**
         * Names the parent disk of a partition; there is no back link to the volume that holds
         * this entry.
         */
        private String parentDisk;
        private String partition;
        /**
         * The partition and its type are both text and are not checked here.
         */
        private String partitionType;

        public String getParentDisk() {
            return parentDisk;
        }

        public void setParentDisk(String parentDisk) {
            this.parentDisk = parentDisk;
        }

        public String getPartition() {
            return partition;
        }

        public void setPartition(String partition) {
            this.partition = partition;
        }

        public String getPartitionType() {
            return partitionType;
        }

        public void setPartitionType(String partitionType) {
            this.partitionType = partitionType;
        }
    }

    /**
     * Returns the stored list itself, so changes to it show up in this output.
     */
    public List<VolumeInfo> getVolumes() {
        return volumes;
    }

    public void setVolumes(List<VolumeInfo> volumes) {
        this.volumes = volumes;
    }
}
