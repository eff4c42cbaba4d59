/*
 * Wraps an SDK attachment record, linking a storage volume to a VM, as a path object. Its key is
 * built from the storage system, subsystem and volume ids, so two records for the same volume get
 * the same key. Getters read straight through to the wrapped record. The owning SdkVirtualMachine
 * supplies the parent, the management server and the VM id.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.VirtualMachine;

/**
 * A representation of a volume attached to a VM.
 */
public class SdkAttachment extends SdkPathObject implements HypervisorVirtualMachine.Attachment {

	private final VirtualMachine.Attachment attachment;
	private final SdkVirtualMachine vm;

	public SdkAttachment(SdkVirtualMachine vm, VirtualMachine.Attachment attachment) {
		// The key comes from the static getKey because super must run before any field is set; the
		// device name becomes the display name.
		super(getKey(attachment), attachment.getDevice_name(), vm.getHypervisorType());
		this.attachment = attachment;
		this.vm = vm;
	}

	@Override
	public String getKey() {
		return getKey(attachment);
	}

	public static String getKey(VirtualMachine.Attachment attachment) {
		return HypervisorVirtualMachine.Attachment.getKey(attachment.getStorage_system_id(), attachment.getStorage_subsystem_id(),
				attachment.getStorage_volume_id());
	}

	@Override
	public String getDeviceName() {
		return attachment.getDevice_name();
	}

	public String getStorageVolumeId() {
		return attachment.getStorage_volume_id();
	}

	public String getStorageSystemId() {
		return attachment.getStorage_system_id();
	}

	public String getStorageSubsystemId() {
		return attachment.getStorage_subsystem_id();
	}

	public String getStorageType() {
		if (attachment.getStorage_type() == null) {
			// Defaults to AWS EBS when no storage type is set.
			return "awsebs";
		}
		return attachment.getStorage_type();
	}

	/**
	 * Returns the storage system id, the same value as getStorageSystemId.
	 */
	public String getStorageId() {
		return attachment.getStorage_system_id();
	}

	@Override
	public HypervisorManagementServer getManagementServer() {
		// Resolved through the VM, so the server is whatever the owning VM reports.
		return getParent().getManagementServer();
	}

	@Override
	SdkObject getParent() {
		return vm;
	}

	public String getVmId() {
		return vm.getKey();
	}
}
