/*
 * Collects changes for one SDK virtual machine into a VirtualMachineUpdateRequest and sends them
 * in a single update call. setName, addAttachment and removeAttachments only fill the request.
 * reconfig() posts the request with the VM's native id and wraps the returned record in a new
 * SdkVirtualMachine. It then resets the session, so later changes start from an empty request.
 * Device names already in use are tracked, so an attachment without a name gets the first free
 * valid one.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorReconfigVmTask;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMReconfException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.client.VirtualMachineClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.VirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.VirtualMachineUpdateRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SdkVirtualMachineReconfig implements HypervisorVirtualMachineReconfig {
	/**
	 * The VM being reconfigured; after a successful reconfig it is switched to the wrapper of the
	 * updated record.
	 */
	private SdkVirtualMachine vm;
	private VirtualMachineUpdateRequest request;
	/**
	 * The device names in use: those of the current attachments plus those assigned by
	 * addAttachment in this session.
	 */
	private List<String> attachmentDeviceNames;
	/**
	 * Fetched from the server on first need and kept across resets.
	 */
	private List<String> validDeviceNames;

	public SdkVirtualMachineReconfig(SdkVirtualMachine vm) {
		this.reset(vm);

	}

	private void reset(SdkVirtualMachine vm) {
		// A null argument keeps the current VM, which lets reconfig reset after a failed update.
		// The constructor therefore needs a non-null VM, or the attachment lookup below fails.
		if (vm != null) {
			this.vm = vm;
		}

		// Pending changes are dropped, and the used names are rebuilt from the VM's attachments.
		request = new VirtualMachineUpdateRequest();

		attachmentDeviceNames = new ArrayList<>();
		this.vm.getAttachments().stream().forEach(attachment -> attachmentDeviceNames.add(attachment.getDeviceName()));
	}

	@Override
	public HypervisorVirtualMachine reconfig() {
		SdkVirtualMachine hypervisorVm = null;
		try {
			VirtualMachineClient client = new VirtualMachineClient(vm.getConnection());
			// All pending changes are sent in one call keyed by the native VM id.
			VirtualMachine updatedVm = client.updateVm(vm.getNativeKey(), request);
			hypervisorVm = new SdkVirtualMachine(vm.getServer(), updatedVm);
			return hypervisorVm;
		} catch (Exception e) {
			throw SdkExceptionHandler.getHypervisorException(vm, e, HypervisorVMReconfException.class);
		} finally {
			// Runs on both success and failure. After a failure hypervisorVm is still null, so the
			// old VM is kept but the pending request is still cleared.
			reset(hypervisorVm);
		}
	}

	@Override
	public HypervisorReconfigVmTask reconfigAsTask() {
		return null;
	}

	@Override
	public void postRegisterConfig(boolean newUniqueId) {

	}

	@Override
	public void encrypt(String vmConfProfileId, String vmKeyId, String vmKeyProviderId,
			List<EncryptDiskInfo> disks) {

	}

	@Override
	public void setName(String name) {
		request.setName(name);
	}

	@Override
	public void setUniqueId(String uniqueId) {

	}

	@Override
	public List<AddDiskInfo> addDisks(List<AddDiskInfo> disks) {
		return disks;
	}

	@Override
	public List<String> removeDisks(HypervisorVolume hypervisorVol, List<String> filenames) {
		return Collections.emptyList();
	}

	@Override
	public void removeDisks(Collection<RemoveDiskInfo> disks) {

	}

	@Override
	public void removeInvalidDisks() {

	}

	@Override
	public void updateDiskPaths(Collection<UpdateDiskInfo> disks) {

	}

	@Override
	public boolean setNic(NicInfo nicInfo) {
		return false;
	}

	@Override
	public void enableNic(String macAddress, boolean connected, boolean startConnected) {

	}

	@Override
	public void setCpu(Integer cpu) {

	}

	@Override
	public void setMemory(Long memory) {

	}

	@Override
	public void setExtraConfig(String key, String value) {

	}

	@Override
	public void enableNics(boolean isEnabled) {

	}

	@Override
	public AddAttachmentInfo addAttachment(AddAttachmentInfo attachment) {

		String deviceName = attachment.getDeviceName();
		// With valid names [xvdb, xvdc] and xvdb attached, a missing name becomes xvdc. Marking
		// xvdc as used makes the next such call throw.
		if (deviceName == null) {
			deviceName = getNextFreeDeviceName();
		}

		attachmentDeviceNames.add(deviceName);

		AddAttachmentInfo newAttachment = new AddAttachmentInfo(deviceName, attachment.getStorageSystemId(),
				attachment.getStorageSubsystemId(), attachment.getStorageVolumeId());

		// The add list is created on first use, so the request carries none until an attachment is
		// added.
		List<VirtualMachineUpdateRequest.AddAttachment> add_attachments = request.getAdd_attachments();
		if (add_attachments == null) {
			add_attachments = new ArrayList<>();
			request.setAdd_attachments(add_attachments);
		}

		add_attachments.add(new VirtualMachineUpdateRequest.AddAttachment(newAttachment.getDeviceName(),
				newAttachment.getStorageVolumeId(), newAttachment.getStorageSystemId(),
				newAttachment.getStorageSubsystemId()));

		return newAttachment;
	}

	public String getNextFreeDeviceName() {
		if (validDeviceNames == null) {
			validDeviceNames = vm.getValidDeviceNames();
		}
		// The names are scanned in the order the server returned them, and the first unused one
		// wins.
		for (String devName : validDeviceNames) {
			if (!attachmentDeviceNames.contains(devName)) {
				return devName;
			}
		}
		// if there is no free device name
		// we(hypervisor sdk) may stop here
		// let the upper layer handle it
		throw new HypervisorVMReconfException(vm.getServer(), "There are no more available device names for attachment",
				null);
	}

	@Override
	public void removeAttachments(Collection<RemoveAttachmentInfo> attachments) {

		// Each call replaces any removals set earlier in this session, and the removed device
		// names stay marked as used.
		List<VirtualMachineUpdateRequest.RemoveAttachment> remove_attachments = new ArrayList<>();
		attachments.stream()
				.forEach(attachment -> remove_attachments.add(new VirtualMachineUpdateRequest.RemoveAttachment(
						attachment.getDeviceName(), attachment.getStorageVolumeId())));

		request.setRemove_attachments(remove_attachments);
	}

	@Override
	public void setNicsAsDynamic() {

	}

}
