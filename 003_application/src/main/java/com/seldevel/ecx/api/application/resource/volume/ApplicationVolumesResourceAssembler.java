/*
 * Builds the volume collection for a set of application query arguments. For each argument of type
 * DATABASE it finds one database version: the latest one, or the one for the given session. It
 * then gathers that database's data and log volume ids and fetches each disk's version through
 * ApplicationDataProvider. ApplicationVolumeResourceAssembler turns each disk into an item, and
 * the items are combined with the caller's links and query options into an
 * ApplicationVolumesResource. Arguments of any other type add nothing.
 */
package com.seldevel.ecx.api.application.resource.volume;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.query.ApplicationAssociatedArgs;
import com.seldevel.ecx.api.application.query.ApplicationQueryResource;
import com.seldevel.ecx.api.application.query.ApplicationQueryResourceLinks;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class ApplicationVolumesResourceAssembler {
	@Autowired
	ApplicationDataProvider applicationDataProvider;
	@Autowired
	ApplicationVolumeResourceAssembler applicationVolumeResourceAssembler;
	
	/**
	 * The returned ApplicationVolumesResource must be a subtype of ApplicationQueryResource; every
	 * matching database adds its volumes to one shared list.
	 */
	public ApplicationQueryResource toResource(final ApplicationAssociatedArgs[] args,
			final ApplicationQueryResourceLinks links,
			BaseQueryOptions queryOptions, final String applicationType) {
		List<ApplicationVolumeResource> resources = new ArrayList<ApplicationVolumeResource>();
		for (ApplicationAssociatedArgs arg: args) {
			if (arg.getType().equals(ApplicationAssociatedArgs.Type.DATABASE)) {
				DatabaseInfo db = null;
				String sessionId = arg.getSessionId();
				String dbId = arg.getId();
				// A null or "0" session id means the latest version; that version's own session id
				// then replaces the request value, so the disks and links refer to the same
				// version.
				if (sessionId == null || sessionId.equals("0")) { //get latest
					db = applicationDataProvider.getLatestDatabaseVersion(dbId, null, false, arg.isMaskedonly(), queryOptions);
					if (db != null) {
						// If no latest version is found, sessionId keeps the request value, but
						// the db check below then skips this argument.
						sessionId = db.getSessionId().toString();
					}
				} else {
					db = applicationDataProvider.getDatabaseVersion(dbId, arg.getSessionId());
				}
				//get disks associated with db 
				Set<String> diskIds = new HashSet<String>();
				if (db != null) {
					String instanceId = db.getParentPrimaryKey();
					// These stay null here and are passed unchanged to the item and its vm link.
					String hypervisorId = null;
					String vmId = null;
					List<String> dataDiskIds = db.getDataVolumeIds();
					for (String dataDiskId: dataDiskIds) {
						diskIds.add(dataDiskId);
					}
					List<String> logDiskIds = db.getLogVolumeIds();
					for (String logDiskId: logDiskIds) {
						diskIds.add(logDiskId);
					}
					for (String diskId: diskIds) {
						// Each disk is read at the database's session, so the volume matches the
						// database version chosen above.
						DisksInfo disk = applicationDataProvider.getDiskVersion(diskId, sessionId);
						ApplicationVolumeResource resource = applicationVolumeResourceAssembler.toResource(applicationType, instanceId, dbId, hypervisorId, vmId, 
								diskId, disk, sessionId);
						resources.add(resource);
					}
				}
			}
		}
		CollectionResource<ApplicationVolumeResource> cRes
		= ResourceUtility.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);
		return new ApplicationVolumesResource(cRes);
	}
}
