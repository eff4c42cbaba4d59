/*
 * Request body for a file-system mount, built up through setters and addVolume and mapped to and
 * from JSON by Jackson. Every field carries @JsonProperty, so scanHostIP, cdmHost and
 * restrictedNFSShare are included even though they have no getters. The command field starts as
 * "fsmount" unless setCommand changes it. Each nested Volume holds its own Disk list, which is
 * filled by addDisk. Unknown JSON properties are ignored at all three levels when reading.
 */
package com.seldevel.ecx.serviceprovider.volumemounter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FsMountInput {
    @JsonProperty
    private String command = "fsmount";
    @JsonProperty
    private String jobId;
    @JsonProperty
    private Long sessionId;
    @JsonProperty
    private List<Volume> volumes = new ArrayList<>();
    @JsonProperty
    private String scanHostIP;
    @JsonProperty
    private String cdmHost;
    /**
     * A boxed Boolean, so it stays null until set instead of defaulting to false as a primitive
     * would.
     */
    @JsonProperty
    private Boolean restrictedNFSShare;

    public FsMountInput() {
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public List<Volume> getVolumes() {
        return volumes;
    }

    public void setVolumes(List<Volume> volumes) {
        this.volumes = volumes;
    }

    /**
     * Appends to whichever list is current, in call order, and keeps duplicates. getVolumes
     * returns that same list object.
     */
    public void addVolume(Volume volume) {
        this.volumes.add(volume);
    }

    public void setScanHostIP(String scanHostIP) {
        this.scanHostIP = scanHostIP;
    }public void setCdmHost(String cdmserver) {
        this.cdmHost = cdmserver;
    }

    public void setRestrictedNFSShare(Boolean restrictedNFSShare) {
        this.restrictedNFSShare = restrictedNFSShare;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Volume {
        @JsonProperty
        private String id;
        @JsonProperty
        private String appServer;
        @JsonProperty
        private String dbId;
        @JsonProperty
        private String mountPoint;
        @JsonProperty
        private String name;
        @JsonProperty
        private String lvName;
        @JsonProperty
        private String vgName;
        @JsonProperty
        private String fsType;
        @JsonProperty
        private String volumeSerialNo;
        /**
         * Empty on construction. addDisk appends one Disk per call, in call order.
         */
        @JsonProperty
        private List<Disk> disks = new ArrayList<>();
        @JsonProperty
        private List<String> mountPointOnOriginalHost;

        public Volume(String id, String appServer, String dbId, String name, String lvName, String vgName, String fsType, String volumeSerialNo) {
            this.id = id;
            this.appServer = appServer;
            this.dbId = dbId;
            this.name = name;
            this.lvName = lvName;
            this.vgName = vgName;
            this.fsType = fsType;
            this.volumeSerialNo = volumeSerialNo;
        }

        public void setMountPointOnOriginalHost(List<String> mountPointOnOriginalHost){
            this.mountPointOnOriginalHost = mountPointOnOriginalHost;
        }

        public String getId() {
            return id;
        }

        public void addDisk(Disk disk) {
            this.disks.add(disk);
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Disk {
            @JsonProperty
            private String uuid;
            @JsonProperty
            private String partition;
            @JsonProperty
            private String partitionType;

            public Disk(String uuid, String partition, String partitionType) {
                this.uuid = uuid;
                this.partition = partition;
                this.partitionType = partitionType;
            }
        }
    }
}
