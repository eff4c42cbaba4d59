/*
 * Turns DatabaseGroupInfo records into DatabaseGroupResource objects for two views. The full view,
 * toResource, adds the metadata path, the names of the storage profiles tied to that path, and
 * links that carry the request's catalog parameter. The catalog view, toCatalogResource, attaches
 * only links ending in "?from=recovery" and an RBAC path. Each view has an id overload that loads
 * the group from ApplicationDataProvider and delegates to the info overload.
 * getDatabseOptionsResource resolves the group's associated options and hands them to the common
 * assembler.
 */
package com.seldevel.ecx.api.application.resource.dbgroup;

import com.seldevel.ecx.api.application.controller.AppControllerInfos;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.rbac.Path;
import com.seldevel.ecx.api.application.resource.ApplicationCALCommonResourceAssembler;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationResourceAssociation;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.resource.AssociatedOptionsResource;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class DatabaseGroupResourceAssembler {

	@Autowired
	private ApplicationDataProvider applicationDataProvider;

	@Autowired
	private AppControllerInfos appControllerInfos;
	
	@Autowired
	private ApplicationCALCommonResourceAssembler appCommonResourceAssembler;
	
	@Autowired
	private ApplicationResourceAssociation applicationAssociationUtil;
	
	private ObjectMapper mapper;
	
	/**
	 * Runs once after injection. The mapper it builds ignores JSON properties it does not know
	 * instead of failing on them.
	 */
	@PostConstruct
	public void init() {
		this.mapper = new ObjectMapper();
		this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public DatabaseGroupResource toResource(final String dbgId,
			final String applicationType, final String fromParam) {

		// The full view loads the group with the last flag true and the catalog view with false.
		// That flag is the only difference in how the two fetch it.
		DatabaseGroupInfo databaseGroupInfo = this.applicationDataProvider.getDbGroup(dbgId, null, true);

		return toResource(databaseGroupInfo, applicationType, fromParam);
	}

    public DatabaseGroupResource toResource(DatabaseGroupInfo databaseGroupInfo,
            final String applicationType, final String fromParam) {

        DatabaseGroupResource resource = new DatabaseGroupResource();
        resource.setDbGroup(databaseGroupInfo);
        
        // metadata path
        resource.setMetadataPath(databaseGroupInfo.getMetadataPath());

        // storage profiles
        List<Long> storageProfileIds = this.applicationAssociationUtil.getIncludedStorageProfileIds(databaseGroupInfo.getMetadataPath());
        // Storage profile ids are looked up from the group's metadata path and then turned into
        // names. The ids, not the names, feed the storage profile link built below.
        List<String> storageProfiles = this.applicationAssociationUtil.getStorageProfileNames(storageProfileIds);
        resource.setStorageProfiles(storageProfiles);
        
        DatabaseGroupResourceLinks links = new DatabaseGroupResourceLinks(appControllerInfos.getEndpoint(applicationType));
        String groupId = databaseGroupInfo.getPrimaryKey();
        // The primary instance key decides whether a primaryInstance link is built; a null key
        // leaves that link out.
        links.buildLinks (databaseGroupInfo.getPrimaryInstancePk(), groupId, fromParam);
        links.buildStorageProfileLink(storageProfileIds);
        resource.setLinks(links);
        resource.setRbacPath(Path.getApplicationDBGroupPath(applicationType, groupId));

        return resource;
    }

    public DatabaseGroupResource toCatalogResource(final String dbgId,
            final String applicationType) {

        DatabaseGroupInfo databaseGroupInfo = this.applicationDataProvider.getDbGroup(dbgId, null, false);

        return toCatalogResource(databaseGroupInfo, applicationType);
    }

    public DatabaseGroupResource toCatalogResource(DatabaseGroupInfo dbg,
            final String applicationType) {
        // Unlike toResource, the metadata path and storage profiles are not set here and stay
        // null.
        DatabaseGroupResource resource = new DatabaseGroupResource();
        resource.setDbGroup(dbg);

        DatabaseGroupResourceLinks links = new DatabaseGroupResourceLinks(appControllerInfos.getEndpoint(applicationType));

        String groupId = dbg.getPrimaryKey();
        links.buildCatalogLinks(dbg.getPrimaryInstancePk(), groupId);
        resource.setLinks(links);
        resource.setRbacPath(Path.getApplicationDBGroupPath(applicationType, groupId));

        return resource;
    }
    
    public AssociatedOptionsResource getDatabseOptionsResource(String groupId,
			String applicationType, String fromParam) {
		DatabaseGroupInfo dbg = this.applicationDataProvider.getDbGroup(groupId, null, true);
		// Options are looked up with the group's own application type. The applicationType
		// argument only forms the resource path, for example [app, databasegroup, g1].
		Map<String, Object> options = this.applicationAssociationUtil.findOptions(
				dbg.getMetadataPath(), dbg.getApplicationType()).toMap();
        List<String> pathObjects = Arrays.asList(applicationType,
				"databasegroup", groupId);

		AssociatedOptionsResource resource = this.appCommonResourceAssembler
				.toResource(pathObjects, options, fromParam);

		return resource;
	}

}
