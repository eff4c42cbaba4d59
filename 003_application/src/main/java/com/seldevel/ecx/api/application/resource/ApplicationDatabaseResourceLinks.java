/*
 * Holds the hypermedia links returned with an application database and fills them from ids the
 * caller supplies. Each link starts either from controllerLink, the ApplicationController mapping,
 * or from a UriComponentsBuilder copied from it whose path is swapped to reach the hypervisor, app
 * server or catalog APIs. buildLinks serves the plain database view with an optional suffix, and
 * buildTimeZeroLinks serves the recovery view with a fixed "?from=recovery" segment.
 * buildVersionLinks serves one backup version, and buildDeleteVersionFromCatalogLink adds a single
 * action link. The build methods assign fields and skip links whose ids are missing, so on a
 * reused object a skipped link keeps whatever an earlier call or setter put there.
 */
package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterSet;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;
import com.syncsort.dp.xsb.api.commons.util.UrlEncoder;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.List;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.util.StringUtils;
import org.springframework.web.util.UriComponentsBuilder;

public class ApplicationDatabaseResourceLinks extends CommonResourceLinks {
	
	/**
	 * Link fields start null; recoverypoint is assigned only through its setter, and versions and
	 * latestversion only by buildTimeZeroLinks.
	 */
	private Link instance;
	private Link dataVolumes;
	private Link logVolumes;
	private Link osVolumes;
	private Link versions;
	private Link latestversion;
	private Link copies;
	private Link recoverypoint;
	private Link backupmetadata;
	private Link vm;
	private Link server;
	private Link databaseGroup;
	private Link appServerVms;
	private Link destinationDataVolume;
	private Link destinationLogVolume;
	private Link destinationDataOsVolume;
	private Link destinationLogOsVolume;
	private Link deletefromcatalog;
	private Link deleteversionfromcatalog;
	private Link folders;
	private Link storageclass;
	
	/**
	 * JsonIgnore keeps the builder out of the serialized resource; it is made once per object and
	 * reused as the root of most links, and each slash chain returns a new builder, so the root
	 * itself is never extended.
	 */
	@JsonIgnore
	private WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ApplicationController.class);
	
	public Link getInstance() {
		return instance;
	}

	public void setInstance(Link instance) {
		this.instance = instance;
	}

	public Link getDataVolumes() {
		return dataVolumes;
	}

	public Link getLogVolumes() {
		return logVolumes;
	}

	public Link getVersions() {
		return versions;
	}

	public Link getLatestversion() {
		return latestversion;
	}

	public Link getCopies() {
		return copies;
	}

	public void setCopies(Link copies) {
		this.copies = copies;
	}

	public Link getRecoverypoint() {
		return recoverypoint;
	}

	public void setRecoverypoint(Link recoverypoint) {
		this.recoverypoint = recoverypoint;
	}

	public Link getBackupmetadata() {
		return backupmetadata;
	}

	public Link getVm() {
		return vm;
	}

	public void setVm(Link vm) {
		this.vm = vm;
	}

	public Link getServer() {
		return server;
	}

	public Link getDatabaseGroup() {
		return databaseGroup;
	}
	
	public Link getDestinationDataVolume() {
		return destinationDataVolume;
	}

	public Link getDestinationLogVolume() {
		return destinationLogVolume;
	}

	public Link getDestinationLogOsVolume() {
		return destinationLogOsVolume;
	}

	public Link getDestinationDataOsVolume() {
		return destinationDataOsVolume;
	}


	/**
	 * Build links for a database.
	 * 
	 * appType - application specific endpoint
	 * itemId - application item id
	 * dbId - database id
	 * dataVolumeIds - list of all data volume ids in the database
	 * logVolumeIds - list of log volume ids if any
	 * nodeId - hypervisor id
	 * vmId - vmid
	 * serverId - app server id.
	 * groupId - database group id if this database is part of a group.
	 * storageClassId - storage class id.
	 * fromGroup - whether the self link is built under the database group.
	 * fromParam - suffix appended to the links.
	 */
	public void buildLinks(String appType, String itemId, String dbId,
			List<String> dataVolumeIds, List<String> logVolumeIds,
			String nodeId, String vmId, String serverId, String groupId, String storageClassId, boolean fromGroup, String fromParam, Long sessionId) { 
		// Fixed segment for the owning item, so database paths read
		// {appType}/instance/{itemId}/database/{dbId}.
		String itemType = "instance";
		// The delete-from-catalog action sits directly under {appType}/{dbId} with its query
		// carried in the last slash segment, independent of item, group and fromParam.
		deletefromcatalog = controllerLink.slash(appType).slash(dbId).slash("?from=recovery&action=deletefromcatalog").withRel("action");
		// fromParam is appended as the last segment of each link built from base, after "options"
		// and "folder". WebMvcLinkBuilder.slash skips null values, so a null fromParam adds nothing.
		WebMvcLinkBuilder base = controllerLink
					.slash(appType)
					.slash(itemType)
					.slash(itemId)
					.slash("database")
					.slash(dbId);
		
		// The group-scoped self link is used only when the caller asks for it and a group id
		// exists; fromGroup with a null groupId falls back to the instance path.
		if (fromGroup && groupId != null) {
			Link self = controllerLink
					.slash(appType)
					.slash("databasegroup")
					.slash(groupId)
					.slash("database")
					.slash(dbId)
					.slash(fromParam)
					.withSelfRel(); 
			setSelf(self);
		} else {
			Link self = base.slash(fromParam).withSelfRel();
			setSelf(self);			
		}
		
		// Options and folder links extend base, so they inherit the item and database segments and
		// then take the same fromParam suffix as the self link.
		Link options = base.slash("options").slash(fromParam).withRel("related");
		setOptions(options);
		
		// One filter, pk IN a comma list, goes into the volume links; for dataVolumeIds ["a","b"]
		// the value is "a,b", and a null or empty list gives an empty value while the link is
		// still built.
		FilterWithOp[] ops = new FilterWithOp[1];
		FilterWithOp op = new FilterWithOp();
		op.setProperty("pk");
		op.setValue(StringUtils.collectionToCommaDelimitedString(dataVolumeIds));
		op.setOp("IN");
		
		ops[0] = op;
		
		// The instance link leaves out the database segments and points at the owning item.
		this.instance = controllerLink.slash(appType).slash(itemType).slash(itemId).slash(fromParam).withRel("related");
		this.dataVolumes = controllerLink.slash("volume").slash(fromParam).slash("?filter=" + encode(ops)).withRel("related");
		this.folders = base.slash("folder").slash(fromParam).withRel("related");
		if(logVolumeIds != null && !logVolumeIds.isEmpty()){
			// The same filter object is reused for log volumes; dataVolumes already holds its
			// encoded string, so changing the value here only affects the log volume link, which
			// is why this must come after it.
			op.setValue(StringUtils.collectionToCommaDelimitedString(logVolumeIds));
			logVolumes = controllerLink.slash("volume").slash(fromParam).slash("?filter=" + encode(ops)).withRel("related");
		}
		
		// In a group, appServerVms is listed under the group and databaseGroup is set; otherwise
		// appServerVms comes from the instance and databaseGroup is left as it was.
		if(groupId != null) {
			databaseGroup = controllerLink.slash(appType)
							.slash("databasegroup").slash(groupId).slash(fromParam)
							.withRel("related");
			appServerVms = controllerLink.slash(appType)
							.slash("databasegroup")
							.slash(groupId)
							.slash("appservervm")
							.slash(fromParam)
							.withRel("related");
		} else {
			appServerVms = controllerLink.slash(appType)
							.slash("instance")
							.slash(itemId)
							.slash("appservervm")
							.slash(fromParam)
							.withRel("related");
		}		
		// The storage class link is nested under the instance rather than the database and is only
		// built when an id is given.
		if(storageClassId != null){
			storageclass = controllerLink
					.slash(appType)
					.slash("instance")
					.slash(itemId)
					.slash("storageclass")
					.slash(storageClassId)
					.slash(fromParam)
					.withRel("related");
		}
		
		// Copies scheme, host and port from controllerLink; each block below swaps the path with
		// replacePath so the link leaves the application API while staying on the same host.
		UriComponentsBuilder ucb = UriComponentsBuilder.fromUri(controllerLink.toUri());
		
		if (nodeId != null && vmId != null) {
			// Both ids are needed; with either one missing, vm is not set.
			ucb.replacePath("/api/hypervisor");
			String href;
			// fromParam is joined straight onto the template with no separator, and the null check
			// keeps the literal text null out of the href; for ids h1 and v1 and no suffix the
			// path is /api/hypervisor/h1/vm/v1.
			if(fromParam == null) {
				href = ucb.path("/{hypervisorId}/vm/{vmId}")
						.buildAndExpand(nodeId, vmId).toString();
			} else {
				href = ucb.path("/{hypervisorId}/vm/{vmId}"+fromParam)
						.buildAndExpand(nodeId, vmId).toString();
			}
			vm = Link.of(href, "related");
		}
		if (serverId != null ) {
			// replacePath drops the hypervisor path the vm block may have left in the shared ucb;
			// path alone would append /{serverId} after it.
			ucb.replacePath("/api/appserver");
			String href;
			if(fromParam == null) {
			 href = ucb.path("/{serverId}")
							.buildAndExpand(serverId).toString();
			} else {
				href = ucb.path("/{serverId}"+fromParam)
						.buildAndExpand(serverId).toString();
			}
			server = Link.of(href, "related");
		}
		
	}
	
	/**
	 * Build links for recovery database. (Latest database version or catalog database version).
	 * 
	 * type = application specific endpoint
	 * itemId = application item id
	 * dbId = recovery database id
	 * dataVolumeIds - ids of all data volumes in database
	 * logVolumeIds - list of log volume ids if any
	 * osVolumeIds - list of OS volume ids.
	 * nodeId - hypervisor/node id
	 * vmId - guest system id
	 * serverId - app server id.
	 * groupId - database group id if this database is part of a group.
	 * destinationDataVolumeLinkPath - link path for data volume copy options destinations. 
	 * destinationLogVolumeLinkPath - link path for log volume copy options destinations.
	 * backupMetadataId: backup metadata id.
	 * storageClassPk: Unique id for the storage class.
	 * fromGroup - whether the self link is built under the database group.
	 */
	public void buildTimeZeroLinks(String type, String itemId, String dbId,
			List<String> dataVolumeIds, List<String> logVolumeIds,
			List<String> osVolumeIds, String nodeId,
			String vmId, String serverId, String groupId, String destinationDataVolumeLinkPath,
			String destinationLogVolumeLinkPath, String backupMetadataId, String storageClassPk,
			boolean fromGroup) {
		// Links built with slash end in the fixed segment "?from=recovery", apart from
		// databaseGroup; the vm, server, backup metadata and destination links built through ucb
		// carry no suffix.
		String appType = type;
		String itemType = "instance";
		WebMvcLinkBuilder base = controllerLink
					.slash(appType)
					.slash(itemType)
					.slash(itemId)
					.slash("database")
					.slash(dbId);
		
		if (fromGroup && groupId != null) {
			Link self = controllerLink
					.slash(appType)
					.slash("databasegroup")
					.slash(groupId)
					.slash("database")
					.slash(dbId)
					.slash("?from=recovery")
					.withSelfRel(); 
			setSelf(self);
		} else {
			Link self = base.slash("?from=recovery").withSelfRel();
			setSelf(self);			
		}
		
		this.folders = base.slash("folder").slash("?from=recovery").withRel("related");
		this.versions = base.slash("version").slash("?from=recovery").withRel("related");
		// latestversion adds a literal "latest" segment after version on the same database base.
		this.latestversion = base.slash("version").slash("latest").slash("?from=recovery").withRel("related");
		this.deletefromcatalog = controllerLink.slash(appType).slash(dbId).slash("?from=recovery&action=deletefromcatalog").withRel("action");
		
		// copies is rooted at database/{dbId}/copy, so it depends on neither appType nor itemId.
		this.copies = controllerLink.slash("database").slash(dbId).slash("copy").slash("?from=recovery").withRel("related");

		FilterWithOp[] ops = new FilterWithOp[1];
		FilterWithOp op = new FilterWithOp();
		op.setProperty("pk");
		op.setValue(StringUtils.collectionToCommaDelimitedString(dataVolumeIds));
		op.setOp("IN");
		
		ops[0] = op;
		
		this.instance = controllerLink.slash(appType).slash(itemType).slash(itemId).slash("?from=recovery").withRel("related");
		// The filter segment comes before the recovery segment here, whereas buildLinks puts
		// fromParam before the filter.
		this.dataVolumes = controllerLink.slash("volume").slash("?filter=" + encode(ops)).slash("?from=recovery").withRel("related");
		if(logVolumeIds != null && !logVolumeIds.isEmpty()){
			op.setValue(StringUtils.collectionToCommaDelimitedString(logVolumeIds));
			logVolumes = controllerLink.slash("volume").slash("?filter=" + encode(ops)).slash("?from=recovery").withRel("related");
		}
		
		UriComponentsBuilder ucb = UriComponentsBuilder.fromUri(controllerLink.toUri());
		// Metadata is keyed with a pk. prefix; for id 42 the path is
		// /api/endeavour/catalog/recovery/backupmetadata/pk.42.
		if (backupMetadataId != null) {
			ucb.replacePath("/api/endeavour/catalog/recovery/backupmetadata");
			String href = ucb.path("/pk.{backupMetadataId}").buildAndExpand(backupMetadataId).toString();
			backupmetadata = Link.of(href, "related");
		}
		
		if (nodeId != null && vmId != null) {
			ucb.replacePath("/api/hypervisor");
			String href = ucb.path("/{hypervisorId}/vm/{vmId}")
					.buildAndExpand(nodeId, vmId).toString();
			vm = Link.of(href, "related");
		}
		if (serverId != null ) {
			ucb.replacePath("/api/appserver");
			String href = ucb.path("/{serverId}")
							.buildAndExpand(serverId).toString();
			server = Link.of(href, "related");
		}
		
		// The destination paths are complete paths from the caller; replacePath swaps the whole
		// path and build() does no variable expansion, so the path is used as given.
		if(destinationDataVolumeLinkPath != null) {
			ucb.replacePath(destinationDataVolumeLinkPath);
			String href = ucb.build().toString();
			destinationDataVolume = Link.of(href, "related");
		}
		
		if(destinationLogVolumeLinkPath != null) {
			ucb.replacePath(destinationLogVolumeLinkPath);
			String href = ucb.build().toString();
			destinationLogVolume = Link.of(href, "related");
		}
		
		if(groupId != null) {
			databaseGroup = controllerLink.slash(appType)
							.slash("databasegroup").slash(groupId)
							.withRel("related");
			appServerVms = controllerLink.slash(appType)
							.slash("databasegroup")
							.slash(groupId)
							.slash("appservervm")
							.slash("?from=recovery")
							.withRel("related");
		} else {
			appServerVms = controllerLink.slash(appType)
							.slash("instance")
							.slash(itemId)
							.slash("appservervm")
							.slash("?from=recovery")
							.withRel("related");
		}
		
		// Only a non-empty list builds the OS volume link, and the session is passed as null so no
		// session filter is added; otherwise osVolumes keeps its previous value.
		if (osVolumeIds != null && !osVolumeIds.isEmpty()) {	
			this.osVolumes = getLinksForOsVolume(serverId, osVolumeIds, null);
		}
		
		if (storageClassPk != null) {
			storageclass = controllerLink
					.slash(appType)
					.slash("instance")
					.slash(itemId)
					.slash("storageclass")
					.slash(storageClassPk)
					.slash("?from=recovery")
					.withRel("related");
		}
		
	}
	
	/**
	 * Builds links for one backup version, rooted at version/{versionId}; version-scoped items use
	 * compound keys such as instance.{itemId}.{sessionId}, so itemId 7 and sessionId 1234 give
	 * instance.7.1234.
	 */
	public void buildVersionLinks(String itemId, long sessionId, String id, String versionId,
		List<String> dataVolumeIds, List<String> logVolumeIds, List<String> osVolumeIds, 
		boolean copiesInVm, String hypervisorId, String vmUuid, String serverId, String groupId,
		String destinationDataVolumeLinkPath, String destinationLogVolumeLinkPath,
		String destinationDataOsVolumeId, String destinationLogOsVolumeId, 
		String backupMetadataId, String appEndpoint) {
	
		Link self = controllerLink
					.slash("version")
					.slash(versionId)
					.withSelfRel();
		
		setSelf(self);
		FilterWithOp[] ops = new FilterWithOp[1];
		FilterWithOp op = new FilterWithOp();
		op.setProperty("pk");
		op.setValue(StringUtils.collectionToCommaDelimitedString(dataVolumeIds));
		op.setOp("IN");
		
		ops[0] = op;
		// Version volumes are listed under version/{versionId}/volume rather than the global
		// volume path.
		this.dataVolumes = controllerLink.slash("version").slash(versionId).slash("volume").slash("?filter=" + encode(ops)).withRel("related");
		
		if(logVolumeIds != null && !logVolumeIds.isEmpty()){
			op.setValue(StringUtils.collectionToCommaDelimitedString(logVolumeIds));
			logVolumes = controllerLink.slash("version").slash(versionId).slash("volume").slash("?filter=" + encode(ops)).withRel("related");
		}
		
		// The destination OS volume links reuse the filter with a single id; each encode call
		// captures the value current at that moment, so these assignments must follow the data and
		// log links.
		if (destinationDataOsVolumeId != null && !destinationDataOsVolumeId.isEmpty()) {
			op.setValue(destinationDataOsVolumeId);
			destinationDataOsVolume = controllerLink.slash("version").slash(versionId).slash("volume").slash("?filter=" + encode(ops)).withRel("related");
		}
		
		if (destinationLogOsVolumeId != null && !destinationLogOsVolumeId.isEmpty()) {
			op.setValue(destinationLogOsVolumeId);
			destinationLogOsVolume = controllerLink.slash("version").slash(versionId).slash("volume").slash("?filter=" + encode(ops)).withRel("related");
		}
		
		UriComponentsBuilder ucb = UriComponentsBuilder.fromUri(controllerLink.toUri());
		
		// '.' is a char, and string concatenation still yields instance.{itemId}.{sessionId} as
		// text.
		this.instance = controllerLink.slash("version").slash("instance." + itemId + '.' + sessionId).withRel("related");
		
		if (hypervisorId != null && vmUuid != null) {
			ucb.replacePath("/api/hypervisor");
			String href = ucb.path("/{hypervisorId}/vm/{vmId}?from=recovery")
					.buildAndExpand(hypervisorId, vmUuid).toString();
			vm = Link.of(href, "related");
		}
		
		// When copies live in the VM, the link goes to the hypervisor copy list keyed
		// vm.{vmId}.{sessionId}, so vmUuid u1 and session 5 give
		// /api/hypervisor/{hypervisorId}/version/vm.u1.5/copy; otherwise copies stay under this
		// version.
		if(copiesInVm && vmUuid != null) {
			// Reset again because the vm block above may already have put a hypervisor path into
			// the shared ucb.
			ucb.replacePath("/api/hypervisor");
			String href = ucb.path("/{hypervisorId}/version/vm.{vmId}.{sessionId}/copy?from=recovery")
					.buildAndExpand(hypervisorId, vmUuid, sessionId).toString();
			copies = Link.of(href, "related");	
		} else {
			copies = controllerLink.slash("version").slash(versionId).slash("copy").slash("?from=recovery").withRel("related");
		}
		
		if (backupMetadataId != null) {
			ucb.replacePath("/api/endeavour/catalog/recovery/backupmetadata");
			String href = ucb.path("/pk.{metadataId}").buildAndExpand(backupMetadataId).toString();
			backupmetadata = Link.of(href, "related");
		}
		
		if (serverId != null ) {
			ucb.replacePath("/api/appserver");
			String href = ucb.path("/{serverId}")
							.buildAndExpand(serverId).toString();
			server = Link.of(href, "related");
		}
		
		if(destinationDataVolumeLinkPath != null) {
			ucb.replacePath(destinationDataVolumeLinkPath);
			String href = ucb.build().toString();
			destinationDataVolume = Link.of(href, "related");
		}
		
		if(destinationLogVolumeLinkPath != null) {
			ucb.replacePath(destinationLogVolumeLinkPath);
			String href = ucb.build().toString();
			destinationLogVolume = Link.of(href, "related");
		}
		
		if(groupId != null) {
			// databaseGroup uses the application endpoint, while appServerVms stays under version
			// with a compound databasegroup.{groupId}.{sessionId} key.
			databaseGroup = controllerLink.slash(appEndpoint)
							.slash("databasegroup").slash(groupId)
							.withRel("related"); 
			appServerVms = controllerLink.slash("version")
					.slash("databasegroup." + groupId + '.' + sessionId)
					.slash("appservervm")
					.withRel("related");
		} else {
			appServerVms = controllerLink.slash("version")
					.slash("instance." + itemId + '.' + sessionId)
					.slash("appservervm")
					.withRel("related");
		}
		
		// Assigned unconditionally: with a null or empty osVolumeIds the helper returns null and
		// clears any earlier osVolumes, and the session id adds a sessionId filter.
		this.osVolumes = getLinksForOsVolume(serverId, osVolumeIds, sessionId);		
	}
	
	
	/**
	 * Serializes the filter array with FilterWithOp.toString and URL-encodes it so it can sit
	 * inside a ?filter= segment.
	 */
	private static String encode(FilterWithOp[] ops) {
		return UrlEncoder.encode(FilterWithOp.toString(ops));
	}

	/**
	 * Builds {serverId}/volume from ApplicationUtil.createLinkBuilder("/api/appserver") with a
	 * JSON filter of pk IN the ids, plus sessionId = the session when one is given, then the
	 * recovery segment; returns null for a null or empty list.
	 */
	private Link getLinksForOsVolume(String serverId, List<String> osVolumeIds, Long sessionId) {
		if(osVolumeIds != null && !osVolumeIds.isEmpty()) {
			LinkBuilder linkBuilder = ApplicationUtil.createLinkBuilder("/api/appserver");
			JsonFilterSet jsonSet = new JsonFilterSet();
			jsonSet.add(new JsonFilterWithOp("pk", "IN", osVolumeIds));
			if(sessionId != null) {
				jsonSet.add(new JsonFilterWithOp("sessionId", "=", String.valueOf(sessionId)));
			}
			return linkBuilder.slash(serverId).slash("volume").slash("?filter=" + jsonSet.toString()).slash("?from=recovery").withRel("related");
		}
		return null;
	}

	/**
	 * Sets only the version delete action, which matches deletefromcatalog plus a sessionid
	 * parameter; a null sessionId is concatenated as the text null.
	 */
	public void buildDeleteVersionFromCatalogLink(String appType, String dbId, String sessionId) {
		deleteversionfromcatalog = controllerLink.slash(appType).slash(dbId).slash("?from=recovery&action=deletefromcatalog&sessionid="+ sessionId).withRel("action");

	}

	public Link getOsVolumes() {
		return osVolumes;
	}

	public void setOsVolumes(Link osVolumes) {
		this.osVolumes = osVolumes;
	}

	public Link getAppServerVms() {
		return appServerVms;
	}

	public void setAppServerVms(Link appServerVms) {
		this.appServerVms = appServerVms;
	}

	public Link getDeletefromcatalog() {
		return deletefromcatalog;
	}

	public void setDeletefromcatalog(Link deletefromcatalog) {
		this.deletefromcatalog = deletefromcatalog;
	}

	public Link getDeleteversionfromcatalog() {
		return deleteversionfromcatalog;
	}

	public void setDeleteversionfromcatalog(Link deleteversionfromcatalog) {
		this.deleteversionfromcatalog = deleteversionfromcatalog;
	}

	public Link getFolders() {
		return folders;
	}

	public void setFolders(Link folders) {
		this.folders = folders;
	}

	public Link getStorageclass() {	
		return storageclass;
	}
	
}
