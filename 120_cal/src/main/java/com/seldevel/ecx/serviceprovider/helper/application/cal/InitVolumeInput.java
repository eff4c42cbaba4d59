package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationCredentials;

import java.util.List;

/**
 * Input for the "initvolume" command: the targets to log in to and the volumes to create on their
 * disks.
 */
public class InitVolumeInput extends CommandInput {

    /**
     * One target to log in to, with its addresses and, for a tunnel, the SSH credential.
     */
    public static class TargetInfo {
        private String type;
        private List<String> addresses;
        private String iqn;
        private ApplicationCredentials.SshCredentials sshCredential;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<String> getAddresses() {
            return addresses;
        }

        public void setAddresses(List<String> addresses) {
            this.addresses = addresses;
        }

        public String getIqn() {
            return iqn;
        }

        public void setIqn(String iqn) {
            this.iqn = iqn;
        }

        public ApplicationCredentials.SshCredentials getSshCredential() {
            return sshCredential;
        }

        public void setSshCredential(ApplicationCredentials.SshCredentials sshCredential) {
            this.sshCredential = sshCredential;
        }
    }

    /**
     * One volume to create, with the file system and the disks it spans.
     */
    public static class TargetVolumeInfo {
        private String fsType;
        private List<DiskInfo> disks;

        public String getFsType() {
            return fsType;
        }

        public void setFsType(String fsType) {
            this.fsType = fsType;
        }

        public List<DiskInfo> getDisks() {
            return disks;
        }

        public void setDisks(List<DiskInfo> disks) {
            this.disks = disks;
        }
    }

    /**
     * A disk, found on the application server by its uuid (LUN serial) and vendor.
     */
    public static class DiskInfo {
        private String uuid;
        private String vendor;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getVendor() {
            return vendor;
        }

        public void setVendor(String vendor) {
            this.vendor = vendor;
        }
    }

    private List<TargetInfo> targets;
    private List<TargetVolumeInfo> targetVolumes;

    public InitVolumeInput() {
        super();
        command = "initvolume";
    }

    @Override
    public String getCommand() {
        return command;
    }

    public List<TargetInfo> getTargets() {
        return targets;
    }

    public void setTargets(List<TargetInfo> targets) {
        this.targets = targets;
    }

    public List<TargetVolumeInfo> getTargetVolumes() {
        return targetVolumes;
    }

    public void setTargetVolumes(List<TargetVolumeInfo> targetVolumes) {
        this.targetVolumes = targetVolumes;
    }
}
