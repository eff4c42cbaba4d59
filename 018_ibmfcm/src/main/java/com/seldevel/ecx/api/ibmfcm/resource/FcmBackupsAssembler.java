/*
 * Builds the backup-list resource for one node. Each backup is converted, in order, by the
 * injected FcmBackupAssembler without embedded VMs, and then the node's id, name, address and
 * links are added.
 */
package com.seldevel.ecx.api.ibmfcm.resource;

import com.seldevel.ecx.api.ibmfcm.controller.FcmController;
import com.seldevel.ecx.api.ibmfcm.domain.FcmBackup;
import com.seldevel.ecx.api.ibmfcm.domain.FcmNode;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class FcmBackupsAssembler {
	
	@Autowired
	private FcmBackupAssembler backupAssembler;
	
	public FcmBackupsResource toResource(FcmNode node, List<FcmBackup> backups) {
		FcmBackupsResource retVal = new FcmBackupsResource();
		List<FcmBackupResource> backupResources = new ArrayList<FcmBackupResource>();
		for (FcmBackup backup : backups) {
			backupResources.add(backupAssembler.toResource(backup));
		}

		retVal.setNodeId(node.getId());
		retVal.setNodeName(node.getName());
		retVal.setNodeAddress(node.getAddress());
		retVal.setBackups(backupResources);
		retVal.setLinks(createLinks(node.getId()));
		
		return retVal;
	}
	
	/**
	 * For node 7, the first argument ends in /7/backup and the second in /7, both under
	 * FcmController's base link.
	 */
	private LinkHash createLinks(Long nodeId) {
		ControllerLinkBuilder linkBuilder = ControllerLinkBuilder.linkTo(FcmController.class);
		LinkHash retVal = new LinkHash(linkBuilder.slash(nodeId).slash("backup").toString(),
					 linkBuilder.slash(nodeId).toString());
		
		return retVal;
	}

	public FcmBackupAssembler getBackupAssembler() {
		return backupAssembler;
	}

	public void setBackupAssembler(FcmBackupAssembler backupAssembler) {
		this.backupAssembler = backupAssembler;
	}

}
