/*
 * Shared base for the storage controllers: supplies the injected session factory through
 * getStorageSession and a helper that builds query options from request parameters, sort and embed
 * settings.
 */
package com.seldevel.ecx.api.storage.controller;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class StorageControllerBase {
    @Autowired
    private StorageSessionFactory storageSessionFactory;

    protected StorageSession getStorageSession() {
        // Passes null to the factory; each handler calls this afresh instead of keeping a session
        // in a field.
        return storageSessionFactory.getStorageSession(null);
    }

    public static BaseQueryOptions generateBaseQueryOptions(Map<String, Object> requestParams, Sorters sorters,
            Embed embed) {
        return new BaseQueryOptions(requestParams, null, sorters, embed);
    }
}
