/*
 * Turns a node's backed-up VM list into REST resource objects. The list overload converts each VM,
 * sets the node's id, address and name, and attaches links built from the node id and backup id.
 * Each VM is unwrapped to its provider record, whose fields are copied, and whose disks and
 * datastores become nested resources through the same overloaded toResource. The class holds no
 * state, so its methods can be called in any order.
 */
package com.seldevel.ecx.api.ibmfcm.resource;

import static org.springframework.hateoas.server.mvc.ControllerLinkBuilder.linkTo;

import com.seldevel.ecx.api.ibmfcm.controller.FcmController;
import com.seldevel.ecx.api.ibmfcm.domain.FcmNode;
import com.seldevel.ecx.api.ibmfcm.domain.FcmVM;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmDatastore;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmVM;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmVMDisk;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;

import java.util.List;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class FcmVMsAssembler {

	public FcmVMsAssembler() {
	}

	public FcmVMsResource toResource(FcmNode node, String backupId, List<FcmVM> vms) {
		FcmVMsResource retVal = new FcmVMsResource();
		// VMs are added in list order. An empty list still yields a resource carrying the node
		// fields and links.
		for (FcmVM vm : vms) {
			retVal.addVm(this.toResource(vm));
		}
		retVal.setNodeId(node.getId());
		retVal.setNodeAddress(node.getAddress());
		retVal.setNodeName(node.getName());
		retVal.setLinks(this.createLinks(node.getId(), backupId));
		return retVal;
	}

	public FcmVMResource toResource(FcmVM fcmVM) {
		// FcmVM is only a holder here. Conversion goes through the provider VM overload.
		IbmFcmVM vm = fcmVM.getVm();
		return this.toResource(vm);
	}

	public FcmVMResource toResource(IbmFcmVM vm) {
		FcmVMResource retVal = new FcmVMResource();
		List<IbmFcmVMDisk> disks = vm.getVmDisks();
		// An empty disk list leaves the VM resource with no disks. The datastores below follow the
		// same rule.
		for (IbmFcmVMDisk d : disks) {
			retVal.addDisk(this.toResource(d));
		}
		retVal.setDatacenterName(vm.getDatacenterName());
		retVal.setEsxHostName(vm.getEsxHostName());
		retVal.setIsTemplate(vm.getIsTemplate());
		retVal.setVmFolder(vm.getVmFolder());
		retVal.setVmInstanceUUID(vm.getVmInstanceUUID());
		retVal.setVmUUID(vm.getVmUUID());
		retVal.setVmName(vm.getVmName());
		retVal.setVmResourcePoolPath(vm.getVmResourcePoolPath());
		retVal.setBackupName(vm.getBackupName());
		List<IbmFcmDatastore> datastores = vm.getDatastores();
		for (IbmFcmDatastore d : datastores) {
			retVal.addDatastore(this.toResource(d));
		}
		return retVal;
	}

	public FcmVMDatastoreResource toResource(IbmFcmDatastore datastore) {
		FcmVMDatastoreResource retVal = new FcmVMDatastoreResource();
		retVal.setDatastoreLunId(datastore.getLunid());
		retVal.setDatastoreName(datastore.getName());
		retVal.setDatastoreUrl(datastore.getUrl());
		return retVal;
	}

	public FcmVMDiskResource toResource(IbmFcmVMDisk disk) {
		FcmVMDiskResource retVal = new FcmVMDiskResource();
		retVal.setDatastoreURL(disk.getDatastoreURL());
		retVal.setDatastoreName(disk.getDatastoreName());
		retVal.setDiskFile(disk.getDiskFile());
		retVal.setDiskkey(disk.getDiskkey());
		retVal.setLabel(disk.getLabel());
		retVal.setParentDiskFile(disk.getParentDiskFile());
		retVal.setSize(disk.getSize());
		retVal.setSizeBytes(disk.getSizeBytes());
		retVal.setVmuuid(disk.getVmuuid());
		return retVal;
	}

	public LinkHash createLinks(long nodeId, String backupId) {
		// For node 7 and backup "b1" this gives the controller base plus /7/backup/b1.
		ControllerLinkBuilder up = linkTo(FcmController.class).slash(nodeId).slash("backup").slash(backupId);
		// The first argument adds "/vm" to the backup path, giving .../7/backup/b1/vm. The second
		// is the bare backup path.
		LinkHash retVal = new LinkHash(up.slash("vm").toString(), up.toString());
		return retVal;
	}

}
