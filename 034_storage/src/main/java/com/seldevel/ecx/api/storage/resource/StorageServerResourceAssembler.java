/*
 * Turns a single storage server, either a catalog record or a live StorageServer, into an API
 * resource with its RBAC path and hypermedia links. The catalog path also looks up the storage
 * profiles associated with the server's metadata path. It stores their names on the resource and
 * passes their ids on for a storage profile link. Both paths build a fresh
 * StorageServerResourceLinks and take the site link title from the site name in StorageStore. The
 * injected fields are filled only when Spring creates the instance.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.domain.StorageStore;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.resource.association.ResourceAssociationRepository;
import com.seldevel.ecx.resource.association.ResourceAssociationRepositoryFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.auth.StorageRbacPath;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageServerResourceAssembler {

    @Autowired
    private StorageStore storageStore;

    @Autowired
    private ResourceAssociationRepositoryFactory resourceAssociationRepositoryFactory;

    @Autowired
    private StorageNameRepositoryFactory factory;

    /**
     * Maps a catalog server. The RBAC path is built from the site id as a Long plus the storage
     * id, and the session id is stored as decimal text.
     */
    public StorageCatalogServerResource toCatalogResource(StorageCatalogServer storageServer, BaseQueryOptions queryOptions) {
        StorageCatalogServerResource resource = new StorageCatalogServerResource();
        resource.setStorageCatalogServer(storageServer);
        resource.setRbacPath(StorageRbacPath.getStoragePath(
                Long.valueOf(storageServer.getSiteId()), 
                storageServer.getStorageId()));
        resource.setSessionId(Long.toString(storageServer.getSessionId()));
        // A new association repository for the "storage" type is created on each call, using a
        // name repository from the factory.
        ResourceAssociationRepository storageAssociation = resourceAssociationRepositoryFactory.createRepository("storage", factory.create());
        String metadataPath = storageServer.getMetadataPath();
        // Profile ids come from associations that include the metadata path; the same list feeds
        // the profile names and the storage profile link, so the two stay in step.
        List<Long> storageProfileIds = storageAssociation.getIncludedStorageProfileIds(metadataPath);
        List<String> storageProfiles = storageAssociation.getStorageProfileNames(storageProfileIds);
        resource.setStorageProfiles(storageProfiles);
        resource.setMetadataPath(metadataPath);
        StorageServerResourceLinks links = new StorageServerResourceLinks();
        links.buildCatalogLinks(
                storageServer.getStorageId(),
                storageServer.getStorageServerId(),
                String.valueOf(storageServer.getSiteId()),
                storageStore.getSiteName(storageServer.getSiteId()),
                StorageHelper.getCatalogRelatedRequestParams(queryOptions));
        links.buildStorageProfileLink(storageProfileIds);
        resource.setLinks(links);
        return resource;
    }

    /**
     * Live variant: the server's catalog object is converted into a StorageCatalogServer for the
     * resource body. No session id, profiles or metadata path are set, and the links carry no
     * request parameters.
     */
    public StorageServerResource toResource(StorageServer storageServer, BaseQueryOptions queryOptions) {
        StorageServerResource resource = new StorageServerResource();
        resource.setStorageCatalogServer(ObjectMappingUtil.convert(storageServer.getCatalogObject(), StorageCatalogServer.class));
        resource.setRbacPath(StorageRbacPath.getStoragePath(
                Long.valueOf(storageServer.getSiteId()),
                storageServer.getStorageId()));
        StorageServerResourceLinks links = new StorageServerResourceLinks();
        links.buildLinks(
                storageServer.getStorageId(),
                storageServer.getStorageServerId(),
                String.valueOf(storageServer.getSiteId()),
                storageStore.getSiteName(storageServer.getSiteId()));
        resource.setLinks(links);
        return resource;
    }
}
