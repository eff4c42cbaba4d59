/*
 * Models a VM as returned by the hypervisor API: ids, power state, attached volumes, network
 * interfaces, metadata, volume size and datacenter, each read from the JSON key matching its field
 * name. Attachment describes volumes, and Interface pairs an interface id with a Network. Two
 * getters derive values: getVol_size turns the stored count into bytes, and getName falls back to
 * vm_id. Unknown JSON keys are ignored at every level.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VirtualMachine {

    @JsonProperty
    private String vm_id;

    @JsonProperty
    private String name;

    @JsonProperty
    private String power_state;

    @JsonProperty
    private List<Attachment> attachments;

    /**
     * Arbitrary metadata associated with a VM.
     */
    @JsonProperty
    private Object vm_metadata;

    @JsonProperty
    private String vm_system_id;

    @JsonProperty
    private String vm_subsystem_id;

    @JsonProperty
    private String vm_type;

    /**
     * The networks that this VM is associated with.
     */
    @JsonProperty
    private List<Interface> interfaces;

    @JsonProperty
    private Long vol_size;

    @JsonProperty
    private String vm_datacenter;

    public String getVm_datacenter() {
        return this.vm_datacenter;
    }

    public void setVm_datacenter(final String vm_datacenter) {
        this.vm_datacenter = vm_datacenter;
    }

    /**
     * Returns the volume size in bytes; the stored value is in GiB.
     */
    public Long getVol_size() {
        // A missing size stays null instead of being unboxed and multiplied.
        if (vol_size == null) {
            return null;
        }
        // Multiplies in long arithmetic by 1024 three times, so 20 becomes 21474836480; stored
        // values above 8589934591 would exceed the long range.
        return vol_size * 1024L * 1024L * 1024L;
    }

    /**
     * Stores the value unconverted, so it must be given in GiB; setting 2 makes getVol_size return
     * 2147483648, not 2.
     */
    public void setVol_size(Long vol_size) {
        this.vol_size = vol_size;
    }

    public List<Interface> getInterfaces() {
        return interfaces;
    }

    public void setInterfaces(final List<Interface> interfaces) {
        this.interfaces = interfaces;
    }

    public String getName() {
        // isEmpty is true for null and for "", so a VM with no name or an empty one reports its
        // vm_id instead; a name made of spaces is kept.
        if (StringUtils.isEmpty(name)) {
            return vm_id;
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Attachment> getAttachment() {
        return attachments;
    }

    public void setAttachment(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public String getVm_id() {
        return vm_id;
    }

    public void setVm_id(final String vm_id) {
        this.vm_id = vm_id;
    }

    public String getPower_state() {
        return power_state;
    }

    public void setPower_state(final String power_state) {
        this.power_state = power_state;
    }

    public Object getVm_metadata() {
        return vm_metadata;
    }

    public void setVm_metadata(final Object vm_metadata) {
        this.vm_metadata = vm_metadata;
    }

    /**
     * There are no setters for vm_system_id, vm_subsystem_id or vm_type, so these three are filled
     * only when Jackson reads a response.
     */
    public String getVmSystem_id() {
        return this.vm_system_id;
    }

    public String getVmSubsystem_id() {
        return this.vm_subsystem_id;
    }

    public String getVm_type() {
        return this.vm_type;
    }

    /**
     * Description of a storage volume attached to the VM.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Attachment {

        @JsonProperty
        private String device_name;

        /**
         * Specifies which storage subsystem is the source for this volume.
         */
        @JsonProperty
        private String storage_subsystem_id;

        /**
         * Specifies which type of storage appliance this is, when multiple types are supported.
         */
        @JsonProperty
        private String storage_system_id;

        @JsonProperty
        private String storage_volume_id;

        @JsonProperty
        private String storage_type;

        /**
         * Lets Jackson instantiate Attachment while reading JSON, since the field constructor
         * below has no creator annotation and the class has no setters.
         */
        public Attachment() {
        }

        /**
         * All five arguments are Strings, so swapping the subsystem and system ids still compiles
         * but stores each in the other's field.
         */
        public Attachment(
                final String device_name,
                final String storage_subsystem_id,
                final String storage_system_id,
                final String storage_volume_id,
                final String storage_type
        ) {
            this.device_name = device_name;
            this.storage_subsystem_id = storage_subsystem_id;
            this.storage_system_id = storage_system_id;
            this.storage_volume_id = storage_volume_id;
            this.storage_type = storage_type;
        }

        public String getDevice_name() {
            return device_name;
        }

        public String getStorage_subsystem_id() {
            return this.storage_subsystem_id;
        }

        public String getStorage_system_id() {
            return this.storage_system_id;
        }

        public String getStorage_volume_id() {
            return this.storage_volume_id;
        }

        public String getStorage_type() {
            return this.storage_type;
        }
    }

    /**
     * One network interface of the VM, holding its id and the Network it connects to; it has no
     * setters and is filled from JSON through the annotated fields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Interface {

        @JsonProperty
        private String interface_id;

        /**
         * The specification details about this network interface.
         */
        @JsonProperty
        private Network network;

        public String getInterface_id() {
            return interface_id;
        }

        public Network getNetwork() {
            return network;
        }
    }
}
