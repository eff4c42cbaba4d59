/*
 * Converts a virtual disk between its in-memory VDisk form and a Jackson-serializable form, so
 * that job context can be written to JSON and read back. fromObject copies each mapped VDisk
 * property into a matching annotated field, and toObject builds a fresh VDisk from those fields.
 * The nested Target and Mounted classes do the same for the disk's target placement and its mount
 * data, and ContextUtil converts them in both directions. Unknown JSON properties are ignored, so
 * JSON carrying extra properties still loads.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.BackupInfo;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VDisk;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A JSON S/D representation of {@link VDisk}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextVDisk implements ContextObject<VDisk> {

    /** Base fields **/

	@JsonProperty private String uri;
    @JsonProperty private String sourceUri;
    @JsonProperty private String copiesUri;
    @JsonProperty private List<String> copyUris;
    /**
     * Boxed, so JSON without an order leaves this null rather than zero.
     */
    @JsonProperty private Integer order;

    /** Main fields **/

    @JsonProperty private String name;
    @JsonProperty private String managementServerUri;
    @JsonProperty private String managementServerKey;
    @JsonProperty private List<String> vmUris;
    @JsonProperty private String datastoreUri;
    @JsonProperty private String migrateDatastoreUri;
    @JsonProperty private String destVolumeKey;
    @JsonProperty private String destVolumeUri;
    @JsonProperty private String filename;
    @JsonProperty private String baseFilename;
    @JsonProperty private String copyFilename;
    /**
     * These three are primitives, so JSON that omits controllerKey, unitNumber or capacityInKB
     * yields 0 here, and toObject passes that 0 on to the VDisk.
     */
    @JsonProperty private int controllerKey;
    @JsonProperty private int unitNumber;
    @JsonProperty private long capacityInKB;
    @JsonProperty private String uuid;
    @JsonProperty private String guestId;
    @JsonProperty private String vendor;
    @JsonProperty HypervisorJobContext.Source.ProtectionMethod pm;
    @JsonProperty private Long protectionTime;
    @JsonProperty private String recoveryPointUri;
    @JsonProperty private String fcmId;
    @JsonProperty private String sourceVmUuid;
    @JsonProperty private String sourceVmInstanceUuid;
    @JsonProperty private String sourceVCenterId;
    @JsonProperty private Target target;
    /**
     * fromObject never sets this, so only JSON input with a mounted property fills it; toObject
     * reads it solely in the single-mount fallback.
     */
    @JsonProperty private Mounted mounted;
    /**
     * Starts empty so a new instance serializes an empty map, but fromObject replaces it with
     * whatever ContextUtil returns, so toObject also checks it for null.
     */
    @JsonProperty private Map<String,Mounted> mountedMap = new HashMap<String,Mounted>();
    @JsonProperty private boolean isToBeRelocated;
    @JsonProperty private BackupInfo backupInfo;
    @JsonProperty private String sppoDataCenter;
    @JsonProperty private String sppoDataMover;
    @JsonProperty private String tsmIp;
    @JsonProperty private String tsmPort;
    @JsonProperty private String fileDirPath;
    @JsonProperty private boolean isExcludedFromBackup;
    @JsonProperty private String encryptProfileId;
    @JsonProperty private String encryptKeyId;
    @JsonProperty private String encryptKeyProviderId;
    @JsonProperty private String format;

    /**
     * Copies each property from the live disk into the matching field, storing what the getters
     * return. The target and the mount map are converted into their context classes, and the
     * single mounted field is left as it was.
     */
    @Override
    public void fromObject(VDisk vmdk) {
        this.uri = vmdk.getUri();
    	this.sourceUri = vmdk.getSourceUri();
        this.copiesUri = vmdk.getCopiesUri();
        this.copyUris = vmdk.getCopyUris();
        this.order = vmdk.getOrder();
        this.name = vmdk.getName();
        this.managementServerUri = vmdk.getManagementServerUri();
        this.managementServerKey = vmdk.getManagementServerKey();
        this.vmUris = vmdk.getVmUris();
        this.datastoreUri = vmdk.getDatastoreUri();
        this.migrateDatastoreUri = vmdk.getMigrateDatastoreUri();
        this.destVolumeKey = vmdk.getDestVolumeKey();
        this.destVolumeUri = vmdk.getDestVolumeUri();
        this.filename = vmdk.getFilename();
        this.baseFilename = vmdk.getBaseFilename();
        this.copyFilename = vmdk.getCopyFilename();
        this.controllerKey = vmdk.getControllerKey();
        this.unitNumber = vmdk.getUnitNumber();
        this.capacityInKB = vmdk.getCapacityInKB();
        this.uuid = vmdk.getUuid();
        this.guestId = vmdk.getGuestId();
        this.vendor = vmdk.getVendor();
        this.pm = vmdk.getProtectionMethod();
        this.protectionTime = vmdk.getProtectionTime();
        this.recoveryPointUri = vmdk.getRecoveryPointUri();
        this.fcmId = vmdk.getFcmId();
        this.sourceVmUuid = vmdk.getSourceVmUuid();
        this.sourceVmInstanceUuid = vmdk.getSourceVmInstanceUuid();
        this.sourceVCenterId = vmdk.getSourceVCenterId();
        // Wraps the disk's target as a ContextVDisk.Target so that it serializes with the Target
        // fields below.
        this.target = ContextUtil.getContextObject(vmdk.getTarget(), ContextVDisk.Target.class);
        // Each mount entry is converted into a ContextVDisk.Mounted under the same key as in the
        // disk's mount map.
        this.mountedMap = ContextUtil.getContextMap(vmdk.getMounted(), Mounted.class);
        this.isToBeRelocated = vmdk.isToBeRelocated();
        this.backupInfo = vmdk.getBackupInfo();
        this.sppoDataCenter = vmdk.getSppoDataCenter();
        this.fileDirPath = vmdk.getFileDirPath();
        this.isExcludedFromBackup = vmdk.isExcludedFromBackup();
        this.encryptProfileId = vmdk.getEncryptProfileId();
        this.encryptKeyId = vmdk.getEncryptKeyId();
        this.encryptKeyProviderId = vmdk.getEncryptKeyProviderId();
        this.format = vmdk.getFormat();
    }

    /**
     * Builds a new VDisk from the stored uri and applies every field through its setter,
     * converting the target and the mount map back into VDisk types. The single-mount fallback
     * then runs last.
     */
    @Override
    public VDisk toObject() {
        VDisk vmdk = new VDisk(uri);
        vmdk.setSourceUri(sourceUri);
        vmdk.setCopiesUri(copiesUri);
        vmdk.setCopyUris(copyUris);
        vmdk.setOrder(order);
        vmdk.setName(name);
        vmdk.setManagementServerUri(managementServerUri);
        vmdk.setManagementServerKey(managementServerKey);
        vmdk.setVmUris(vmUris);
        vmdk.setDatastoreUri(datastoreUri);
        vmdk.setMigrateDatastoreUri(migrateDatastoreUri);
        vmdk.setDestVolumeKey(destVolumeKey);
        vmdk.setDestVolumeUri(destVolumeUri);
        vmdk.setFilename(filename);
        vmdk.setBaseFilename(baseFilename);
        vmdk.setCopyFilename(copyFilename);
        vmdk.setControllerKey(controllerKey);
        vmdk.setUnitNumber(unitNumber);
        vmdk.setCapacityInKB(capacityInKB);
        vmdk.setUuid(uuid);
        vmdk.setGuestId(guestId);
        vmdk.setVendor(vendor);
        vmdk.setProtectionMethod(pm);
        vmdk.setProtectionTime(protectionTime);
        vmdk.setRecoveryPointUri(recoveryPointUri);
        vmdk.setFcmId(fcmId);
        vmdk.setSourceVmUuid(sourceVmUuid);
        vmdk.setSourceVmInstanceUuid(sourceVmInstanceUuid);
        vmdk.setSourceVCenterId(sourceVCenterId);
        // The target is converted back from its context form before the fallback below reads the
        // disk's target VM URIs.
        vmdk.setTarget(ContextUtil.getObject(target));
        vmdk.setMounted(ContextUtil.getObjectMap(mountedMap));
        vmdk.setToBeRelocated(isToBeRelocated);
        vmdk.setBackupInfo(backupInfo);
        vmdk.setSppoDataCenter(sppoDataCenter);
        vmdk.setFileDirPath(fileDirPath);
        vmdk.setExcludedFromBackup(isExcludedFromBackup);
        vmdk.setEncryptProfileId(encryptProfileId);
        vmdk.setEncryptKeyId(encryptKeyId);
        vmdk.setEncryptKeyProviderId(encryptKeyProviderId);
        vmdk.setFormat(format);
        
        // without a mounted map, map the single mounted entry to the first target VM
        if ((mountedMap==null || mountedMap.isEmpty()) && (mounted!=null && !vmdk.getTargetVmUris().isEmpty())) {
        	Map<String, VDisk.Mounted> map = new HashMap<String, VDisk.Mounted>();
        	map.put(vmdk.getTargetVmUris().get(0), ContextUtil.getObject(mounted));
        	vmdk.setMounted(map);
        }

        return vmdk;
    }

    /** Target fields **/

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Target implements ContextObject<VDisk.Target> {

        /**
         * Jackson keeps these initial values when the JSON omits a property, so both lists default
         * to empty.
         */
        @JsonProperty private List<String> vmUris = new ArrayList<String>();
        @JsonProperty private List<String> proxyVmUris = new ArrayList<String>();
        @JsonProperty private String controllerType;
        /**
         * A missing controllerAddress or lun deserializes as -1 rather than 0, so an absent value
         * stays distinct from address or LUN zero.
         */
        @JsonProperty private int controllerAddress = -1;
        @JsonProperty private int lun = -1;
        @JsonProperty private String mode;
        /**
         * Boxed, so an unset shared flag passes through as null.
         */
        @JsonProperty private Boolean isShared;
        /**
         * Serialized as offloadRawVolumeUri but mapped to the VDisk target's offload raw volume
         * getter and setter.
         */
        @JsonProperty private String offloadRawVolumeUri;

        @Override
        public void fromObject(VDisk.Target target) {
            this.vmUris = target.getVmUris();
            this.proxyVmUris = target.getProxyVmUris();
            this.controllerType = target.getControllerType();
            this.controllerAddress = target.getControllerAddress();
            this.lun = target.getLun();
            this.mode = target.getMode();
            this.isShared = target.isShared();
            this.offloadRawVolumeUri = target.getOffLoadRawVolume();
        }

        @Override
        public VDisk.Target toObject() {
            VDisk.Target target = new VDisk.Target();
            target.setVmUris(vmUris);
            target.setProxyVmUris(proxyVmUris);
            target.setControllerType(controllerType);
            target.setControllerAddress(controllerAddress);
            target.setLun(lun);
            target.setMode(mode);
            target.setShared(isShared);
            target.setOffLoadRawVolume(offloadRawVolumeUri);
            return target;
        }
    }

    /** Mounted fields **/

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Mounted implements ContextObject<VDisk.Mounted> {

        /**
         * Primitives, so JSON that omits controllerAddress or unitNumber yields 0.
         */
        @JsonProperty private int controllerAddress;
        @JsonProperty private int unitNumber;
        @JsonProperty private String uuid;
        @JsonProperty private String guestId;
        @JsonProperty private String vendor;
        @JsonProperty private String name;

        @Override
        public void fromObject(VDisk.Mounted mounted) {
            this.controllerAddress = mounted.getControllerAddress();
            this.unitNumber = mounted.getUnitNumber();
            this.uuid = mounted.getUuid();
            this.guestId = mounted.getGuestId();
            this.vendor = mounted.getVendor();
            this.name = mounted.getName();
        }

        @Override
        public VDisk.Mounted toObject() {
            // The arguments must stay in the constructor's order: controller address, unit number,
            // uuid, guest id, vendor, name.
            VDisk.Mounted mounted = new VDisk.Mounted(controllerAddress, unitNumber, uuid, guestId, vendor, name);
            return mounted;
        }
    }
}
