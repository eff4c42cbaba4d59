/*
 * Turns a recovery point id into an ApplicationRecoveryPointResource. It fetches the record,
 * gathers its five copy-link objects into a map keyed by link name, and has
 * ApplicationRecoveryPointResourceLinks turn them into a self link plus related links.
 */
package com.seldevel.ecx.api.application.resource.recoverypoint;

import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.syncsort.dp.xsb.commons.XSBNotFoundException;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class ApplicationRecoveryPointResourceAssembler {
	
	@Autowired
	private ApplicationDataProvider applicationDataProvider;
	
	static String[] linkList = {"netappsnapshot", "ibmflashcopy", "vmsnapshot", "cloudsnapshot", "storagesnapshot"};
	static String[] linkNames = {"netappSnapshots", "ibmFlashCopies", "vmSnapshots", "cloudSnapshots", "storageSnapshots"};
	
	public ApplicationRecoveryPointResource toResource(String recoverypointId) {
		ApplicationRecoveryPoint rp = applicationDataProvider.getRecoveryPoint(recoverypointId);
		// A missing recovery point surfaces as XSBNotFoundException rather than as an empty
		// resource.
		if(rp == null) {
			throw new XSBNotFoundException();
		}
		// Values may be null, and buildLinks then drops them. Any non-null value must be a Spring
		// HATEOAS Link, since buildLinks casts it to one.
		Map<String, Object> copyLinks = new HashMap<String, Object>();
		copyLinks.put("netappSnapshots", rp.getNetappSnapshotsLink());
		copyLinks.put("ibmFlashCopies", rp.getIbmFlashCopiesLink());
		copyLinks.put("vmSnapshots", rp.getVmSnapshotsLink());
		copyLinks.put("cloudSnapshots", rp.getCloudSnapshotsLink());
		copyLinks.put("storageSnapshots", rp.getStorageSnapshotsLink());
		// The primary key is forced to the requested id, whatever the provider returned.
		rp.setPrimaryKey(recoverypointId);
		ApplicationRecoveryPointResource resource = new ApplicationRecoveryPointResource();
		resource.setRecoveryPoint(rp);
		ApplicationRecoveryPointResourceLinks links = new ApplicationRecoveryPointResourceLinks();
		links.buildLinks(recoverypointId, copyLinks);
		resource.setLinks(links);
		return resource;
	}
	
}
