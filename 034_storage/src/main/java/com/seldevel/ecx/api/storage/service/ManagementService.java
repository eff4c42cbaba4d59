/*
 * Contract for initializing a storage's management server from a configuration map and returning
 * the resulting server object.
 */
package com.seldevel.ecx.api.storage.service;

import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;

import java.util.Map;

public interface ManagementService
{
    CommonStorageManagementServer initialize(String storageId,
            CommonStorageManagementServer manager, Map<String, Object> serverConfig);

}
