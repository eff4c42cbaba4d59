/*
 * Presents one storage management server as a resource. @JsonUnwrapped spreads the server's own
 * properties into the resource, getId and getName map to its provider node id and hostname, and
 * getResourceType always reports server.
 */
package com.seldevel.ecx.api.storage.resource.management.server;

import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementServer;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class StorageManagementServerResource extends BaseResourceSupport
{
    @JsonUnwrapped
    private StorageManagementServer storageManagementServer;
    private final String resourceType = "server";

    /**
     * Both derived getters dereference the wrapped server, so they throw a NullPointerException
     * until setStorageManagementServer has been called.
     */
    public String getId()
    {
        return storageManagementServer.getProviderNodeId();
    }

    public String getName()
    {
        return storageManagementServer.getHostname();
    }

    public StorageManagementServer getStorageManagementServer()
    {
        return storageManagementServer;
    }

    public void setStorageManagementServer( StorageManagementServer storageManagementServer )
    {
        this.storageManagementServer = storageManagementServer;
    }

    public String getResourceType()
    {
        return resourceType;
    }

}
