/*
 * Turns provider replication records into StorageResourceReplicationResource objects that carry
 * site details and hypermedia links. The id-based toResource looks the record up through the
 * provider obtained from EMCVNXUtils and hands it to the record-based overload. The collection
 * assembler also calls that overload directly for each entry in a list.
 */
package com.seldevel.ecx.api.emcvnx.resource.storageresourcereplication;

import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceAssembler;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXUtils;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXStorageResourceReplicationNotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplication;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageResourceReplicationResourceAssembler extends EMCVNXBaseResourceAssembler {

    @Autowired
    private EMCVNXUtils emcvnxUtils;   

    @Autowired
    private AuthorizationLib authorizationLib;    

    public StorageResourceReplicationResource toResource(EMCVNXClient client, String id, String emcvnxId) {
        EMCVNXStorageResourceReplication replication = emcvnxUtils.getImplEmcvnxProvider().getStorageResourceReplication(client, id);                
        // A missing record raises EMCVNXStorageResourceReplicationNotFoundException with the
        // requested id, instead of producing a resource with null content.
        if (replication == null) {
            throw new EMCVNXStorageResourceReplicationNotFoundException(id);
        }        
        return toResource(replication, emcvnxId);
    }

    public StorageResourceReplicationResource toResource(EMCVNXStorageResourceReplication storageResourceReplication,
            String emcvnxId) {
       
        StorageResourceReplicationResource storageResourceReplicationResource = new StorageResourceReplicationResource();
        storageResourceReplicationResource.setEmcvnxId(emcvnxId);
        // Runs before the links are built, because buildLinks below reads the site name back from
        // this resource.
        setSiteInfo(emcvnxId, storageResourceReplicationResource, storageResourceReplication);
        // Must come before the link step, which reads the site id through
        // getStorageResourceReplication. The record's primary key, not the lookup id, becomes the
        // id segment of every item link.
        storageResourceReplicationResource.setStorageResourceReplication(storageResourceReplication);
        
        StorageResourceReplicationResourceLinks storageResourceReplicationResourceLinks = new StorageResourceReplicationResourceLinks(emcvnxId);
        storageResourceReplicationResourceLinks.buildLinks(emcvnxId, storageResourceReplication.getPrimaryKey(), storageResourceReplicationResource.getStorageResourceReplication().getSiteId(), storageResourceReplicationResource.getSiteName());
        storageResourceReplicationResource.setLinks(storageResourceReplicationResourceLinks);                
        return storageResourceReplicationResource;
    }     
}
