/*
 * Represents a virtual machine snapshot as a set of storage snapshots on one SDK-managed server,
 * and reports its progress by querying the current state of those storage snapshots.
 * getSnapshotStatus collects the storage snapshot ids and fetches their state through a
 * VirtualMachineClient. It then folds the states and progress values into one status with an
 * average percentage.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineSnapshot;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineSnapshotStatus;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.client.VirtualMachineClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.VirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.VmStorageSnapshot;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdkVirtualMachineSnapshot extends SdkPathObject implements HypervisorVirtualMachineSnapshot {
	
	private static final Logger logger = LoggerFactory.getLogger(SdkVirtualMachineSnapshot.class);

	/*
	 * Initialized properties
	 */
	private final SdkManagementServer server;
	private final VirtualMachine vm;
	private final List<Object> snapshots;
	
	public SdkVirtualMachineSnapshot(SdkManagementServer server, VirtualMachine vm, List<Object> snapshots) {
		// The key joins three parts with dots: the server key, "SNAPSHOT" followed by the
		// hypervisor type, and the VM id. The VM name becomes the display name.
		super(server.getKey() + "." + "SNAPSHOT" + server.getHypervisorType() + "." + vm.getVm_id(), vm.getName(), server.getHypervisorType());
		this.server = server;
		this.vm = vm;
		this.snapshots = snapshots;
	}
	
	@Override
	public HypervisorManagementServer getManagementServer() {
		return server;
	}

	@Override
	SdkObject getParent() {
		// A new SdkVirtualMachine is built on each call, so callers get distinct instances for the
		// same VM.
		return new SdkVirtualMachine(server, vm);
	}

	@Override
	public HypervisorVirtualMachine getVm() {
		return new SdkVirtualMachine(server, vm);
	}

	@Override
	public Long getSnapshotCreationTime() {
		return null;
	}

	@Override
	public void delete() {
		// TODO not sure if needed
	}

	@Override
	public HypervisorVirtualMachine revert() {
		// TODO not sure if needed
		return null;
	}
	
	@Override
	public List<Object> getStorageSnapshots() {
		return snapshots;
	}
	
	@Override
	public HypervisorVirtualMachineSnapshotStatus getSnapshotStatus() {
		List<String> storageSnapshotIds = new ArrayList<String>();
		for(Object snap: getStorageSnapshots()) {
			// Every stored object must be an SdkVirtualMachineStorageSnapshot; any other type
			// throws ClassCastException here.
			storageSnapshotIds.add(((SdkVirtualMachineStorageSnapshot)snap).getId());
		}
		
		VirtualMachineClient client =  new VirtualMachineClient(server.getConnection());
		List<VmStorageSnapshot> snapshots = client.getVmSnapshots(storageSnapshotIds);
		
		HypervisorVirtualMachineSnapshotStatus snapshotStatus = createSnapshotStatus(snapshots);
		return snapshotStatus;
	}
	
	private HypervisorVirtualMachineSnapshotStatus createSnapshotStatus(List<VmStorageSnapshot> snapshots) {
		HypervisorVirtualMachineSnapshotStatus snapshotStatus = new HypervisorVirtualMachineSnapshotStatus();
		// Starts as COMPLETED. Each "pending" snapshot sets PENDING and each "error" snapshot sets
		// FAILED, so the last such state in list order wins; for example, error followed by
		// pending gives PENDING.
		snapshotStatus.setStatus(XSBStatus.COMPLETED);
		
		Integer percentageSum = 0;
		try {
			for(VmStorageSnapshot snap: snapshots) {
				if(snap.getState().equals("pending")) {
					snapshotStatus.setStatus(XSBStatus.PENDING);
				} else if(snap.getState().equals("error")) {
					snapshotStatus.setStatus(XSBStatus.FAILED);
				}
				
				// Progress such as "75%" becomes 75. With "50%" and "75%" the sum is 125, and
				// integer division by 2 gives 62.
				percentageSum += Integer.parseInt(snap.getProgress().replace("%", "").trim());
			}
		} catch (Exception e) {
			// An exception stops the loop, so the percentage below divides a partial sum by the
			// full list size.
			logger.info("Error getting snap status: ", e);
		}
		
		// An empty list leaves the status COMPLETED and the percentage unset.
		if(!snapshots.isEmpty()) {
			snapshotStatus.setPercentage(percentageSum / snapshots.size());
		}

		return snapshotStatus;
	}

}
