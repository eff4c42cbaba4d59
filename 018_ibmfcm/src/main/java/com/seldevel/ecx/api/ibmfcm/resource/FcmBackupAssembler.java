/*
 * Turns a domain backup, made of a provider backup and its node, into a REST resource with links.
 * The basic fields are always copied. Detail fields are added only when the backup is an
 * IbmFcmBackupDetail, and VMs are embedded only on request. The VMs are converted by vmsAssembler,
 * which has no injection annotation and is supplied through its setter.
 */
package com.seldevel.ecx.api.ibmfcm.resource;

import com.seldevel.ecx.api.ibmfcm.controller.FcmController;
import com.seldevel.ecx.api.ibmfcm.domain.FcmBackup;
import com.seldevel.ecx.api.ibmfcm.domain.FcmNode;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmBackup;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmBackupDetail;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmFlashCopy;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmVM;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;

import java.util.ArrayList;
import java.util.List;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class FcmBackupAssembler  {
	
	private FcmVMsAssembler vmsAssembler;
	
	public FcmBackupResource toResource(FcmBackup fcmbackup) {
		// Defaults to not embedding VMs, so the resource's VM list is left unset.
		return toResource(fcmbackup, false);
	}
	
	public FcmBackupResource toResource(FcmBackup fcmBackup, boolean embedVMs) {
		FcmBackupResource retVal  = new FcmBackupResource();
		IbmFcmBackup backup = fcmBackup.getBackup();
		FcmNode node = fcmBackup.getNode();
		
		retVal.setBackupId(backup.getBackupId());
		retVal.setTotalBytes(backup.getBytesTotal());
		retVal.setName(backup.getName());
		retVal.setStatus(backup.getStatus());
		retVal.setTargetSet(backup.getTargetSet());
		retVal.setTime(backup.getTime());
		retVal.setUsabilityStates(backup.getUsabilityStates());
		retVal.setNodeHostAddress(node.getAddress());
		retVal.setNodeName(node.getName());
		retVal.setNodeId(node.getId());
		retVal.setLinks(createLinks(node.getId(), backup.getBackupId()));
		
		// Only the detailed subtype has type, mode, start, end, VMs and flash copies; for a plain
		// backup these stay unset.
		if (backup instanceof IbmFcmBackupDetail) {
			IbmFcmBackupDetail detail = (IbmFcmBackupDetail) backup;
			retVal.setType(detail.getType());
			retVal.setMode(detail.getMode());
			retVal.setStart(detail.getStart());
			retVal.setEnd(detail.getEnd());

			// This step needs vmsAssembler to be set beforehand through setVmsAssembler.
			if (embedVMs) {
				List<IbmFcmVM> vmList = detail.getVms();
				List<FcmVMResource> vmResources = new ArrayList<FcmVMResource>();
				for (IbmFcmVM vm : vmList) {
					vmResources.add(this.vmsAssembler.toResource(vm));
				}
				retVal.setVms(vmResources);
			}
			
			List<IbmFcmFlashCopy> operations = detail.getFlashCopies();
			// A null flash-copy list leaves operations unset, while an empty list sets an empty
			// operations list.
			if(null != operations) {
				List<FcmOperationResource> operationResources = new ArrayList<FcmOperationResource>();
				for(IbmFcmFlashCopy o : operations) {
					operationResources.add(new FcmOperationResource(o.getType(), o.getOperation(), o.getSource(), o.getTarget()));
				}
				retVal.setOperations(operationResources);
			}
		}
		
		return retVal;
	}
	
	/**
	 * slash returns a new builder, so the shared base path can be reused. For node 7 and backup
	 * "b1", the first argument ends in /7/backup/b1, the second in /7/backup, and the "vms" link
	 * in /7/backup/b1/vm.
	 */
	private LinkHash createLinks(Long nodeId, String backupId) {
		ControllerLinkBuilder linkBuilder = ControllerLinkBuilder.linkTo(FcmController.class);
		linkBuilder = linkBuilder.slash(nodeId).slash("backup");
		
		LinkHash retVal = new LinkHash(linkBuilder.slash(backupId).toString(), linkBuilder.toString());
		retVal.add("vms").withRelatedHref(linkBuilder.slash(backupId).slash("vm").toString()).withTitle("VMware Nodes in Backup");
		return retVal;
	}

	public FcmVMsAssembler getVmsAssembler() {
		return vmsAssembler;
	}

	public void setVmsAssembler(FcmVMsAssembler vmsAssembler) {
		this.vmsAssembler = vmsAssembler;
	}
	
}
