/*
 * Deletes one VM's named snapshot on the hypervisor as a Runnable job, with all of its inputs
 * taken from the info object passed to the constructor. run() first takes the next position from
 * the progress counter and sends a progress message. It then looks up the VM by UUID and deletes
 * every snapshot whose name matches the VM's recorded snapshot name. An XSBException is not thrown
 * on. Instead it marks the VM as failed and records a readable reason on it, while any other
 * exception leaves run().
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.vmsnapshot;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineSnapshot;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.MessageUtils;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("vmSnapshotDeletWorker")
@Scope("prototype")
public class VmSnapshotDeleteWorker implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(VmSnapshotDeleteWorker.class);
	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private MessageUtils messageUtils;
	private HypervisorClient hypervisorClient;
	private HypervisorInfo hypervisorInfo;
	private HypervisorVmInfo hypervisorVmInfo;
	/**
	 * Progress object that supplies the total VM count and hands out this VM's position in the
	 * sequence.
	 */
	private VmSnapshotHandler.VmSnapshotStatus vmSnapshotStatus;
	private TaskStatusUpdater statusUpdater;

	public VmSnapshotDeleteWorker(VmSnapshotWorker.VmSnapshotDeleteWorkerInfo vmSnapDeleteWorkerInfo) {
		this.hypervisorVmInfo = vmSnapDeleteWorkerInfo.getSourceVmInfo();
		this.vmSnapshotStatus = vmSnapDeleteWorkerInfo.getVmSnapshotStatus();
		this.statusUpdater = vmSnapDeleteWorkerInfo.getStatusUpdater();
		this.hypervisorClient = vmSnapDeleteWorkerInfo.getHypervisorClient();
		this.hypervisorInfo = vmSnapDeleteWorkerInfo.getHypervisorInfo();
	}

	@Override
	public void run() {
		deleteVmSnapshot();
	}

	private void deleteVmSnapshot() {
		try {
			// The position comes from the counter rather than a field, so each call that reaches
			// this line moves the counter on by one.
			int currentVm = vmSnapshotStatus.incrementCurrentVm();
			// The updater must be set before the message call so that the progress message goes to
			// this task's status.
			messageUtils.setStatusUpdater(statusUpdater);
			messageUtils.deleteVmSnapshotMessaage(hypervisorVmInfo.getName(), vmSnapshotStatus.getTotalVms(), currentVm);
			HypervisorVirtualMachine vm = hypervisorClient.getServer().getVirtualMachine(hypervisorVmInfo.getUuid());
			Collection<HypervisorVirtualMachineSnapshot> vSnapshots = vm.getSnapshots();
			// The match ignores case, and every matching snapshot is deleted. If no snapshot
			// matches, nothing is deleted and no error is raised.
			for (HypervisorVirtualMachineSnapshot vSnapshot : vSnapshots) {
				String snapshotName = vSnapshot.getName();
				String vmSnapshotName = hypervisorVmInfo.getVmSnapshot().getName();
				if (vmSnapshotName.equalsIgnoreCase(snapshotName))
					vSnapshot.delete();
			}
		} catch (XSBException e) {
			hypervisorVmInfo.setVmSnapshotDeleteFailed(true);
			// Falls back to a generic hint to check the vCenter logs when the exception has no
			// message.
			String reason = (e.getLocalizedMessage() != null) ? e.getLocalizedMessage() : "";
			if (reason == null || reason.isEmpty())
				reason = LogUtil.getMessage(null, LogMessages.INFO_CHECK_VCENTER_LOGS);
			String message = LogUtil.getMessage(null, LogMessages.ERROR_DELETE_VM_SNAPSHOT, hypervisorVmInfo.getName(), reason);
			logger.error(message);
			logger.info("Exception details: ", e);
			// The message is appended rather than set, so it adds to any earlier errors recorded
			// on this VM.
			hypervisorVmInfo.appendToLastErrorMessage(message);
			logger.error(message);
		}
	}

	public HypervisorClient getHypervisorClient() {
		return hypervisorClient;
	}

	public void setHypervisorClient(HypervisorClient hypervisorClient) {
		this.hypervisorClient = hypervisorClient;
	}

	public HypervisorInfo getHypervisorInfo() {
		return hypervisorInfo;
	}

	public void setHypervisorInfo(HypervisorInfo hypervisorInfo) {
		this.hypervisorInfo = hypervisorInfo;
	}

	public HypervisorVmInfo getHypervisorVmInfo() {
		return hypervisorVmInfo;
	}

	public void setHypervisorVmInfo(HypervisorVmInfo hypervisorVmInfo) {
		this.hypervisorVmInfo = hypervisorVmInfo;
	}
}
