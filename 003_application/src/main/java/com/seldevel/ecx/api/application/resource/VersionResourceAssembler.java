/*
 * Turns a version identifier into a REST resource by splitting it with
 * ApplicationUtil.parseObjVersionSession into object type, object id and session id, then handing
 * the work to the assembler for that type. The first toResource picks among the database, disk,
 * volume, instance or Oracle home, folder, label and storage class assemblers. For database and
 * instance results it then checks that their application type matches the one requested.
 * toDatabaseResource and toFolderResource list the databases or folders under an instance or
 * folder. They fetch each child's version for the session and wrap the results in a paginated
 * collection with a self link. The last toResource routes only between the database and instance
 * assemblers.
 */
package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.domain.InvalidApplicationTypeException;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.rbac.Permission;
import com.seldevel.ecx.api.application.resource.dbfolder.DatabaseFolderResource;
import com.seldevel.ecx.api.application.resource.dbfolder.DatabaseFolderResourceAssembler;
import com.seldevel.ecx.api.application.resource.dbfolder.DatabaseFoldersResource;
import com.seldevel.ecx.api.application.resource.disk.ApplicationDiskResourceAssembler;
import com.seldevel.ecx.api.application.resource.label.DatabaseLabelResourceAssembler;
import com.seldevel.ecx.api.application.resource.storageclass.StorageClassResourceAssembler;
import com.seldevel.ecx.api.application.resource.volume.ApplicationVolumeInfoResourceAssembler;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.LinkUtility;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VersionResourceAssembler {

	@Autowired
	private ApplicationDiskResourceAssembler  applicationDiskResourceAssembler;

	@Autowired
	private ApplicationVolumeInfoResourceAssembler applicationVolumeInfoResourceAssembler;
	
	@Autowired
	private ApplicationDataProvider applicationDataProvider;

	@Autowired
	private ApplicationDatabaseResourceAssembler applicationDatabaseResourceAssembler;
	
	@Autowired
	private ApplicationInstanceResourceAssembler applicationInstanceResourceAssembler;
	
	@Autowired
	private DatabaseResourceAssembler databaseResourceAssembler;
	
	@Autowired
	private InstanceResourceAssembler instanceResourceAssembler;
	
	@Autowired
	private DatabaseFolderResourceAssembler databaseFolderResourceAssembler;
	
	@Autowired
	private DatabaseLabelResourceAssembler databaseLabelResourceAssembler;
	
	@Autowired
	private StorageClassResourceAssembler storageClassResourceAssembler;
	
	/**
	 * Returns whatever the chosen assembler builds; an object type outside the listed ones throws
	 * InvalidApplicationTypeException before any lookup.
	 */
	public BaseResourceSupport toResource(String appType, String versionId, Permission permission,boolean embedCopies, BaseQueryOptions queryOptions) {
		// Check obj type
		//SQL for Version SQL->SQL, Oracle->Oracle
		//disk->disk
		//volume->volume

		ApplicationUtil.ObjTypeIdSession objInfo = ApplicationUtil.parseObjVersionSession(versionId);
		String objType = objInfo.objType;
		BaseResourceSupport resource = new BaseResourceSupport();
		// This stays empty for disk, volume, folder, label and storage class, so those types are
		// left out of the type check below.
		String objAppType = "";

		if (objType.equals("database")) {
			resource = applicationDatabaseResourceAssembler.toResource(versionId, permission, embedCopies, queryOptions);
			// The cast relies on the database assembler returning an ApplicationDatabaseResource;
			// its type is kept for the application type check below.
			objAppType = ((ApplicationDatabaseResource)resource).getType();
		} else if (objType.equals("disk")) {
			resource = applicationDiskResourceAssembler.toResource(appType,versionId, permission);
		} else if (objType.equals("volume")) {
			resource = applicationVolumeInfoResourceAssembler.toResource(versionId, permission);
		} else if (objType.equals("instance") || objType.equals("oraclehome")) {   //it is possible for it to detect this node as an oracle home
			resource = applicationInstanceResourceAssembler.toResource(versionId,permission);
			// Instance and Oracle home versions both come back as InstanceResource, whose type
			// feeds the same check.
			objAppType = ((InstanceResource)resource).getType();
		} else if (objType.equals("folder")) {
			resource = databaseFolderResourceAssembler.toResource(appType, versionId, permission, queryOptions);
		} else if (objType.equals("label")) {
			resource = databaseLabelResourceAssembler.toResource(appType, versionId, permission, queryOptions);
		} else if (objType.equals("storageclass")) {
			resource = storageClassResourceAssembler.toResource(appType, versionId, permission, queryOptions);
		} else{
			throw new InvalidApplicationTypeException(objType);		
		}

		//check if the type matches with the requested application type
		if(appType!=null && !appType.isEmpty() && !objType.equals("disk") && !objType.equals("volume") && !objType.equals("folder") && !objType.equals("label") && !objType.equals("storageclass")){
			if(!appType.equalsIgnoreCase(objAppType))
				throw new XSBRecordDoesNotExistException();
		}
		return resource;
	}

	/**
	 * Only the parsed parts of versionId reach toVersionResource, which returns databases only for
	 * instance or folder versions.
	 */
	public BaseResourceSupport toDatabaseResource(String versionId,boolean embedCopies,boolean omitIfNoCopies,BaseQueryOptions queryOptions) {
		ApplicationUtil.ObjTypeIdSession objInfo = ApplicationUtil.parseObjVersionSession(versionId);
		String objId = objInfo.objId;
		String sessionId = objInfo.sessionId;

		BaseResourceSupport resource = toVersionResource(objInfo.objType,objId,sessionId, embedCopies,queryOptions);
		return resource;	
	}

	/**
	 * Lists the folders directly under the parsed object, then looks up each folder's version in
	 * the parsed session.
	 */
	public BaseResourceSupport toFolderResource(String versionId,BaseQueryOptions queryOptions ) {
		ApplicationUtil.ObjTypeIdSession objInfo = ApplicationUtil.parseObjVersionSession(versionId);
		
		List<DatabaseFolderResource> resources = new ArrayList<>();
		List<DatabaseFolderInfo> folers = new ArrayList<>();
		String objType = objInfo.objType;
		String objId = objInfo.objId;
		String sessionId = objInfo.sessionId;

		
		//get the list of database folder inside
		folers = applicationDataProvider.getDatabaseFolders(objId, null, false, false);
		for (DatabaseFolderInfo folder : folers) {
			String folderId = folder.getPrimaryKey();
			// Any exception from the version lookup or the assembler drops only that folder, so
			// folders with no version in this session are left out and the collection may be
			// empty.
			try {
				DatabaseFolderInfo version = this.applicationDataProvider.getDatabaseFolderVersion(folderId, sessionId);
				resources.add(databaseFolderResourceAssembler.toVersionResource(version,queryOptions));
			} catch (Exception e) {
				//not protected ignoring it
			}
		}
		BaseResourceLinks links = new BaseResourceLinks();
		// The self link joins type, id and session with dots. For example, "instance", "12" and
		// "34" give version/instance.12.34/folder.
		WebMvcLinkBuilder selfLink = WebMvcLinkBuilder.linkTo(ApplicationController.class)
				.slash("version")
				.slash(objType + '.' + objId + '.' + sessionId)
				.slash("folder");
		
		Map<String, Object> nonPaginationParams = queryOptions.getNonPaginationParams();
	    // Only non-pagination query parameters are copied onto the self link.
	    Link self = LinkUtility.createParamsLink(selfLink.toUriComponentsBuilder(), "self", nonPaginationParams);
	    links.setSelf(self);
	    CollectionResource<DatabaseFolderResource> cRes = ResourceUtility.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);
		return new DatabaseFoldersResource(cRes);
	}

	/**
	 * Only "instance" and "folder" select a database list; any other type leaves dbList empty and
	 * yields an empty collection with a self link.
	 */
	private BaseResourceSupport toVersionResource (String objType,String objId,String sessionId, boolean embedCopies,BaseQueryOptions queryOptions) {
		List<ApplicationDatabaseResource> resources = new ArrayList<>();
		// Get the database list
		
		List<DatabaseInfo> dbList = new ArrayList<>();
		if (objType.equals("instance")) {
			dbList = applicationDataProvider.getDatabases(objId, null,false, false);
		}
		else if (objType.equals("folder")) {
			dbList = applicationDataProvider.getDatabasesByFolder(objId, null,false, false);
		}
		for (DatabaseInfo dbNode : dbList) {
			String dbId = dbNode.getPrimaryKey();
			// As with folders, a database whose version lookup or conversion fails is silently
			// left out.
			try {
				DatabaseInfo version = this.applicationDataProvider.getDatabaseVersion(dbId, sessionId);
				resources.add(applicationDatabaseResourceAssembler.toVersionResource(version, embedCopies, queryOptions));
			} catch (Exception e) {
				//not protected ignoring it
			}
		}
		BaseResourceLinks links = new BaseResourceLinks();
		WebMvcLinkBuilder selfLink = WebMvcLinkBuilder.linkTo(ApplicationController.class)
				.slash("version")
				.slash(objType + '.' + objId + '.' + sessionId)
				.slash("database");
		
		Map<String, Object> nonPaginationParams = queryOptions.getNonPaginationParams();
	    Link self = LinkUtility.createParamsLink(selfLink.toUriComponentsBuilder(), "self", nonPaginationParams);
	    links.setSelf(self);
		
	    CollectionResource<ApplicationDatabaseResource> cRes = ResourceUtility.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);
		return new ApplicationDatabasesResource(cRes);
	}



	//This will end up calling a method from Database or Instance assemblers
	public BaseResourceSupport toResource(String versionId, Permission permission,  String sessionId, BaseQueryOptions queryOptions) {
		ApplicationUtil.ObjTypeIdSession objInfo = ApplicationUtil.parseObjVersionSession(versionId);
		// Any type other than "database", not only "instance", goes to the instance assembler.
		if (objInfo.objType.equals("database")) {
			return databaseResourceAssembler.toResource(versionId, permission, queryOptions);
		}
		else {
			return instanceResourceAssembler.toResource(versionId, permission);
		}
	}
}
