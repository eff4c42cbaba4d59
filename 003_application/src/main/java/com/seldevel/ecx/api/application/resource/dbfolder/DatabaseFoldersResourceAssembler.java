/*
 * Builds the REST collection views of database folders. It lists the folders under a parent from
 * ApplicationDataProvider, turns each one into a DatabaseFolderResource through
 * DatabaseFolderResourceAssembler, attaches a self link and wraps the result from
 * ResourceUtility.buildCollectionResource in a DatabaseFoldersResource. toResource and
 * toCatalogResource take the same path. They differ only in the per-folder conversion and in the
 * last self-link segment, which is the request's catalog parameter in one and a fixed
 * "?from=recovery" in the other. toVersionResource resolves a version id to an instance and a
 * session, and keeps only the folders for which a version resource can be built.
 */
package com.seldevel.ecx.api.application.resource.dbfolder;

import com.seldevel.ecx.api.application.controller.AppControllerInfos;
import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.LinkUtility;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class DatabaseFoldersResourceAssembler {
    @Autowired
    private ApplicationDataProvider applicationDataProvider;
    
    @Autowired
    private DatabaseFolderResourceAssembler databaseFolderResourceAssembler;
    
    @Autowired
    private AppControllerInfos appControllerInfos;

    public DatabaseFoldersResource toResource(String applicationType, BaseQueryOptions queryOptions,
            final String instanceId, final String folderId) {
        // fromParam comes from the query options and is used twice: as the last segment of the
        // self link and for each folder's own links.
        String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(queryOptions);
        // Example: folderId "f1" with instanceId "i1" gives parentPk "f1", and a null folderId
        // gives "i1". If both are null, parentPk is null too.
        String parentPk = (folderId != null) ? folderId : instanceId;
        // Only the filters of queryOptions reach the provider here; the sorters are not passed to
        // it.
        final List<DatabaseFolderInfo> folders = 
                this.applicationDataProvider.getDatabaseFolders(parentPk, queryOptions.getFilters(), null, false);
        final List<DatabaseFolderResource> resources = new ArrayList<DatabaseFolderResource>();

        for (DatabaseFolderInfo folder : folders) {
            resources.add(this.databaseFolderResourceAssembler.toResource(folder, instanceId, folderId, applicationType, fromParam));
        }

        BaseResourceLinks links = new BaseResourceLinks();
        // self stays null when both ids are null, because none of the three branches matches.
        Link self = null;

        // The combined case must be tested before the single-id cases. Example: instance "i1" and
        // folder "f1" yield .../{endpoint}/instance/i1/folder/f1/folder/ followed by fromParam.
        if (instanceId != null && folderId != null)
            self = WebMvcLinkBuilder.linkTo(ApplicationController.class)
            .slash(appControllerInfos.getEndpoint(applicationType))
            .slash("instance")
            .slash(instanceId)
            .slash("folder")
            .slash(folderId)
            .slash("folder")
            .slash(fromParam)
            .withSelfRel();
        else if (instanceId != null)
            self = WebMvcLinkBuilder.linkTo(ApplicationController.class)
            .slash(appControllerInfos.getEndpoint(applicationType))
            .slash("instance")
            .slash(instanceId)
            .slash("folder")
            .slash(fromParam)
            .withSelfRel();
        else if (folderId != null)
            self = WebMvcLinkBuilder.linkTo(ApplicationController.class)
            .slash(appControllerInfos.getEndpoint(applicationType))
            .slash("folder")
            .slash(folderId)
            .slash("folder")
            .slash(fromParam)
            .withSelfRel();

        links.setSelf(self);
        
        // prefix sort properties with "dbFolder."
        if (queryOptions.getSorters() != null) {
            for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
                sortItem.setProperty("dbFolder."+sortItem.getProperty());
            }
        }
        
        CollectionResource<DatabaseFolderResource> resource = ResourceUtility.buildCollectionResource(resources, links,
                queryOptions, ApplicationController.class);

        return new DatabaseFoldersResource(resource);
    }

    public DatabaseFoldersResource toCatalogResource(String applicationType, BaseQueryOptions queryOptions,
            final String instanceId, final String folderId) {

        // Same parent choice as toResource: folderId takes precedence over instanceId.
        String parentPk = (folderId != null) ? folderId : instanceId;
        final List<DatabaseFolderInfo> folders = 
                this.applicationDataProvider.getDatabaseFolders(parentPk, queryOptions.getFilters(), null, false);
        final List<DatabaseFolderResource> resources = new ArrayList<DatabaseFolderResource>();

        for (DatabaseFolderInfo folder : folders) {
            // Each folder goes through the catalog conversion, which takes no catalog parameter.
            resources.add(this.databaseFolderResourceAssembler.toCatalogResource(folder, instanceId, folderId, applicationType));
        }

        BaseResourceLinks links = new BaseResourceLinks();
        Link self = null;

        // The self link ends in the fixed segment "?from=recovery" instead of a value taken from
        // the request. The branch order and the null case match toResource.
        if (instanceId != null && folderId != null)
            self = WebMvcLinkBuilder.linkTo(ApplicationController.class)
            .slash(appControllerInfos.getEndpoint(applicationType))
            .slash("instance")
            .slash(instanceId)
            .slash("folder")
            .slash(folderId)
            .slash("folder")
            .slash("?from=recovery")
            .withSelfRel();
        else if (instanceId != null)
            self = WebMvcLinkBuilder.linkTo(ApplicationController.class)
            .slash(appControllerInfos.getEndpoint(applicationType))
            .slash("instance")
            .slash(instanceId)
            .slash("folder")
            .slash("?from=recovery")
            .withSelfRel();
        else if (folderId != null)
            self = WebMvcLinkBuilder.linkTo(ApplicationController.class)
            .slash(appControllerInfos.getEndpoint(applicationType))
            .slash("folder")
            .slash(folderId)
            .slash("folder")
            .slash("?from=recovery")
            .withSelfRel();

        links.setSelf(self);

        // prefix sort properties with "dbFolder."
        if (queryOptions.getSorters() != null) {
            for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
                sortItem.setProperty("dbFolder."+sortItem.getProperty());
            }
        }
        
        CollectionResource<DatabaseFolderResource> resource = ResourceUtility.buildCollectionResource(resources, links,
                queryOptions, ApplicationController.class);

        return new DatabaseFoldersResource(resource);
    }

    /**
     * ApplicationUtil.parseObjVersionSession splits the version id into an object id and a session
     * id, and the object id is used as the instance whose folders are listed. The declared return
     * type is the wider BaseResourceSupport, but the object returned is a DatabaseFoldersResource.
     */
    public BaseResourceSupport toVersionResource(String versionId, BaseQueryOptions queryOptions) {
        ApplicationUtil.ObjTypeIdSession objInfo = ApplicationUtil.parseObjVersionSession(versionId);        
        String objId = objInfo.objId;
        String sessionId = objInfo.sessionId;
        
        BaseResourceSupport resource = toVersionResource(objId, sessionId, queryOptions);        
        return resource;
    }

    private BaseResourceSupport toVersionResource(String instanceId, String sessionId, BaseQueryOptions queryOptions) {
        List<DatabaseFolderResource> resources = new ArrayList<>();
        // Lists every folder of the instance with no filters, so the caller's filters do not
        // narrow this list.
        List<DatabaseFolderInfo> folders = this.applicationDataProvider.getDatabaseFolders(instanceId, null, null, false);

        for (DatabaseFolderInfo folder: folders) {
            String folderId = folder.getPrimaryKey();
            // Any exception from the per-folder conversion drops only that folder, so the result
            // can be empty even when the instance has folders.
            try {
                DatabaseFolderResource resource = this.databaseFolderResourceAssembler
                        .toVersionResource(folderId, sessionId, queryOptions);
                resources.add(resource);
            } catch (Exception e) {
                // folders without a version for this session are skipped
            }
        }
        
        BaseResourceLinks links = new BaseResourceLinks();
        // Example: instanceId "i1" and sessionId "s2" give the segment "instance.i1.s2". The char
        // '.' is appended to a String, so it joins as text.
        WebMvcLinkBuilder builder = 
                WebMvcLinkBuilder.linkTo(ApplicationController.class)
				.slash("version")
                .slash("instance" + "." + instanceId + '.' + sessionId)
				.slash("folder");

        // Only the parameters that queryOptions reports as non-pagination are carried onto the
        // self link by LinkUtility.createParamsLink.
        Map<String, Object> nonPaginationParams = queryOptions.getNonPaginationParams();
        Link self = LinkUtility.createParamsLink(builder.toUriComponentsBuilder(), "self", nonPaginationParams);
        links.setSelf(self);
        CollectionResource<DatabaseFolderResource> cRes = ResourceUtility.buildCollectionResource(
				resources, links, queryOptions, ApplicationController.class);
            
        return new DatabaseFoldersResource(cRes); 
    }

}
