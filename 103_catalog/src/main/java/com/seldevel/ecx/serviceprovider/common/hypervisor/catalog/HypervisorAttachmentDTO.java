/*
 * Builds catalog records for the storage attachments of a virtual machine, adding seven string
 * fields for device and storage identity to the shared hypervisor object fields. There are three
 * ways to build one. The first copies common properties and storage fields from a live attachment.
 * The second does the same and then adds paths through a path builder. The third derives the
 * record from an already catalogued VM record and its attachment. In that third route the record
 * takes the VM's session, recovery point and provider settings, plus a private copy of its
 * protection info narrowed to at most one matching storage snapshot.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.rits.cloning.Cloner;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervisorAttachmentDTO extends HypervisorObjectDTO {

	private static final Logger logger = LoggerFactory.getLogger(HypervisorAttachmentDTO.class);

	private String deviceName;
	private String storageVolumeId;
	private String storageSystemId;
	private String storageSubsystemId;
	private String storageType;
	private String storageId;
	private String vmId;

	/**
	 * Common properties are set first, so the record already has a name when the warning is
	 * logged. If any getter throws, the copying stops there: fields set before the failure keep
	 * their values, later ones stay null, and the partly filled record is still returned rather
	 * than the exception.
	 */
	public static HypervisorAttachmentDTO from(final HypervisorVirtualMachine.Attachment attachment, final HypervisorCommon hypervisor, final HypervisorManagementServer server) {
		final HypervisorAttachmentDTO catalogAttachment = new HypervisorAttachmentDTO();

		HypervisorCatalogUtil.setCommonProperties(attachment, catalogAttachment, hypervisor, server);
		try {
			catalogAttachment.setDeviceName(attachment.getDeviceName());
			catalogAttachment.setStorageVolumeId(attachment.getStorageVolumeId());
			catalogAttachment.setStorageSystemId(attachment.getStorageSystemId());
			catalogAttachment.setStorageSubsystemId(attachment.getStorageSubsystemId());
			catalogAttachment.setStorageType(attachment.getStorageType());
			catalogAttachment.setStorageId(attachment.getStorageId());
			catalogAttachment.setVmId(attachment.getVmId());

		} catch (Exception e) {
			logger.warn("Failed for properties for attachment: " + catalogAttachment.getName(), e);
		}

		return catalogAttachment;
	}

	public static HypervisorAttachmentDTO from(final HypervisorVirtualMachine.Attachment attachment, final HypervisorCommon hypervisor,
			final HypervisorManagementServer server, final HypervisorPathBuilder pathBuilder) {
		// The single-argument-less overload builds the record first, and the path builder then
		// decorates it; this method returns whatever addPaths returns.
		return HypervisorCatalogUtil.addPaths(attachment, from(attachment, hypervisor, server), pathBuilder);
	}

	public static HypervisorAttachmentDTO from(final HypervisorVirtualMachineDTO vm, final HypervisorVirtualMachineDTO.Attachment attachment) {
		final HypervisorAttachmentDTO catalogAttachment = new HypervisorAttachmentDTO();
		
		// The primary key is composed from system, subsystem and volume ids through
		// HypervisorVirtualMachine.Attachment.getKey, so a record built from a VM record uses the
		// same key helper as the attachment type.
		catalogAttachment.setPrimaryKey(HypervisorVirtualMachine.Attachment.getKey(attachment.getStorageSystemId(), attachment.getStorageSubsystemId(), attachment.getStorageVolumeId())); 
        catalogAttachment.setName(attachment.getDeviceName());
        
        catalogAttachment.setHypervisorType(vm.getHypervisorType());
        catalogAttachment.setHypervisorKey(vm.getHypervisorKey());
        catalogAttachment.setHypervisorManagementServerID(vm.getHypervisorManagementServerID());
        catalogAttachment.setProviderNodeId(vm.getProviderNodeId());
        // UUID and native key are set to null explicitly, so nothing is carried over for them from
        // the VM record.
        catalogAttachment.setUUID(null);
        catalogAttachment.setNativeKey(null);
        catalogAttachment.setCloudType(vm.getCloudType());
        catalogAttachment.setSessionId(vm.getSessionId());
        catalogAttachment.setRecoveryPoint(vm.getRecoveryPoint());
    
        // The protection info is a deep copy narrowed to this attachment, so changing it leaves
        // the VM record's own protection info untouched.
        catalogAttachment.setProtectionInfo(getProtectionInfo(vm.getProtectionInfo(), attachment));
        
        catalogAttachment.setDeviceName(attachment.getDeviceName());
        catalogAttachment.setStorageVolumeId(attachment.getStorageVolumeId());
        catalogAttachment.setStorageSystemId(attachment.getStorageSystemId());
        catalogAttachment.setStorageSubsystemId(attachment.getStorageSubsystemId());
        catalogAttachment.setStorageType(attachment.getStorageType());
        // Here storageId is filled from the attachment's storage system id.
        catalogAttachment.setStorageId(attachment.getStorageSystemId());
        // vmId holds the parent VM record's primary key, linking the attachment back to its VM.
        catalogAttachment.setVmId(vm.getPrimaryKey());
		
		return catalogAttachment;
	}
  
	/**
	 * Returns a deep copy of the VM's protection info whose storage snapshots are cut down to the
	 * first snapshot matching this attachment, or to null when none matches or the VM has no
	 * snapshots. A match is a substring test, not equality. For example, a snapshot with volume id
	 * "vol-1,vol-2" matches an attachment whose volume id is "vol-2".
	 */
	public static ProtectionInfo getProtectionInfo(ProtectionInfo vmProtectionInfo, 
            HypervisorVirtualMachineDTO.Attachment attachment) {
   
        Cloner cloner = new Cloner();
        // Deep cloning is needed because the snapshot array is replaced below. Replacing it on a
        // shallow copy would strip snapshots from the VM record shared by its other attachments.
        ProtectionInfo protectionInfo = cloner.deepClone(vmProtectionInfo);
        
        ProtectionInfo.StorageSnapshotInfo[] vmSnapshots = protectionInfo.getStorageSnapshots();
        
        ProtectionInfo.StorageSnapshotInfo[] snapshots = null;
        
        if (null != vmSnapshots) {
            for (ProtectionInfo.StorageSnapshotInfo snapshot : vmSnapshots) {
                // Snapshots with a null volume id are skipped. The loop breaks on the first hit,
                // so at most one snapshot is kept even if several contain the id.
                if (snapshot.getStorageVolumeId() != null && snapshot.getStorageVolumeId().contains(attachment.getStorageVolumeId())) {
                    snapshots = new ProtectionInfo.StorageSnapshotInfo[1];
                    snapshots[0] = snapshot;
                    break;
                }
            }
        }
        
        // Runs even when no match was found, which leaves the copy with a null snapshot array
        // rather than the VM's full list.
        protectionInfo.setStorageSnapshots(snapshots);
        
        return protectionInfo;
        
    }
	
	 /**
     * @return the deviceName
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * @param deviceName the deviceName to set
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * @return the storageVolumeId
     */
    public String getStorageVolumeId() {
        return storageVolumeId;
    }

    /**
     * @param storageVolumeId the storageVolumeId to set
     */
    public void setStorageVolumeId(String storageVolumeId) {
        this.storageVolumeId = storageVolumeId;
    }

    /**
     * @return the storageSystemId
     */
    public String getStorageSystemId() {
        return storageSystemId;
    }

    /**
     * @param storageSystemId the storageSystemId to set
     */
    public void setStorageSystemId(String storageSystemId) {
        this.storageSystemId = storageSystemId;
    }

    /**
     * @return the storageSubsystemId
     */
    public String getStorageSubsystemId() {
        return storageSubsystemId;
    }

    /**
     * @param storageSubsystemId the storageSubsystemId to set
     */
    public void setStorageSubsystemId(String storageSubsystemId) {
        this.storageSubsystemId = storageSubsystemId;
    }

    /**
     * @return the storageType
     */
    public String getStorageType() {
        return storageType;
    }

    /**
     * @param strorageType the strorageType to set
     */
    public void setStorageType(String strorageType) {
        this.storageType = strorageType;
    }

    /**
     * @return the storageId
     */
    public String getStorageId() {
        return storageId;
    }

    /**
     * @param storageId the storageId to set
     */
    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    /**
     * @return the vmId
     */
    public String getVmId() {
        return vmId;
    }

    /**
     * @param vmId the vmId to set
     */
    public void setVmId(String vmId) {
        this.vmId = vmId;
    }
}
