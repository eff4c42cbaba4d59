/*
 * Builds one replication resource from either a live StorageReplication or an existing
 * StorageCatalogReplication. Each path first fills the wrapped catalog entry, then builds links
 * with StorageReplicationResourceLinks and attaches them. The live path links the item under a
 * server, while the catalog path links it under the storage's replication list and adds request
 * parameters taken from the query options. StorageReplicationsResourceAssembler calls one of these
 * methods for each element of a list.
 */
package com.seldevel.ecx.api.storage.resource.replication;

import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;

public class StorageReplicationResourceAssembler {

    public StorageReplicationResource toResource(String serverId, StorageReplication storageReplication) {

        StorageReplicationResource replicationResource = new StorageReplicationResource();

        // The live object's catalog form is converted into StorageCatalogReplication by
        // ObjectMappingUtil instead of being used directly.
        replicationResource.setStorageReplication(ObjectMappingUtil.convert(storageReplication.getCatalogObject(), StorageCatalogReplication.class));

        StorageReplicationResourceLinks replicationResourceLinks = new StorageReplicationResourceLinks();

        // The live replication's own id becomes the last segment of the self link; serverId comes
        // from the caller and not from the replication.
        replicationResourceLinks.buildLinks(storageReplication.getStorageType(), storageReplication.getStorageId(), serverId,
                storageReplication.getId());

        replicationResource.setLinks(replicationResourceLinks);

        return replicationResource;
    }

    public StorageReplicationResource toCatalogResource(StorageCatalogReplication storageCatalogReplication,
            BaseQueryOptions opts) {

        StorageReplicationResource existingReplicaResource = new StorageReplicationResource();

        existingReplicaResource.setStorageReplication(storageCatalogReplication);

        StorageReplicationResourceLinks replicationResourceLinks = new StorageReplicationResourceLinks();

        // Here the catalog primary key serves as the item id in the self link, and opts is reduced
        // to a request-parameter string before linking.
        replicationResourceLinks.buildCatalogLinks(storageCatalogReplication.getStorageType(), storageCatalogReplication.getStorageId(),
                storageCatalogReplication.getPrimaryKey(), StorageHelper.getCatalogRelatedRequestParams(opts));

        existingReplicaResource.setLinks(replicationResourceLinks);

        return existingReplicaResource;
    }
}
