/*
 * Marks the storage record as initializing in the database. It then asks the management server to
 * initialize with the given configuration and returns that call's result unchanged.
 */
package com.seldevel.ecx.api.storage.service;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;
import com.syncsort.dp.xsb.persistence.dao.StorageDAO;
import com.syncsort.dp.xsb.persistence.dto.StorageCommonDTO;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class ManagementServiceImpl implements ManagementService
{
    private final StorageDAO dao;

    @Autowired
    public ManagementServiceImpl(StorageDAO dao)
    {
        this.dao = dao;
    }

    @Override
    public CommonStorageManagementServer initialize(String storageId,
            CommonStorageManagementServer manager, Map<String, Object> serverConfig)
    {
        // storageId must parse as a decimal long; a non-numeric value throws NumberFormatException
        // before anything is read or written.
        long sid = Long.valueOf(storageId);
        StorageCommonDTO dto = dao.read(sid);
        // The status is saved before manager.initialize runs, so if initialize throws, the record
        // stays INITIALIZING; nothing in this method sets a later status.
        dto.setInitializedStatus(Storage.Status.INITIALIZING.getTag());
        dao.update(dto);
        CommonStorageManagementServer result = manager.initialize(serverConfig);
        return result;
    }
}
