/*
 * Builds a catalog node id for a newly created storage and hands it to a CatalogJobAppender when
 * the create parameters ask for cataloging. The site name comes from SiteManager and is stored
 * with the DTO inside a RestPluginStorageNodeId. Only the node returned by appendNode is passed to
 * startCatalogJob, so the start flag has no effect unless the add flag is also set.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.internal;

import com.seldevel.ecx.serviceprovider.common.storage.StorageCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.internal.catalog.CatalogJobAppender;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.internal.catalog.CatalogJobNode;
import com.syncsort.dp.xsb.api.commons.job.NodeId;
import com.syncsort.dp.xsb.api.commons.job.StorageNodeId;
import com.syncsort.dp.xsb.persistence.dto.RestPluginStorageDTO;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Manages the job information to be catalogued for a storage
 */
public class CatalogJobService {

    private final SiteManager siteManager;
    private final CatalogJobAppender appender;

    /**
     * Constructor
     *
     * @param siteManager a non-null instance of {@link SiteManager}
     * @param appender    a non-null instance of {@link CatalogJobAppender}
     */
    @Autowired
    public CatalogJobService(SiteManager siteManager, CatalogJobAppender appender) {
        this.siteManager = Objects.requireNonNull(siteManager);
        this.appender = Objects.requireNonNull(appender);
    }

    /**
     * Add the created storage to the catalog job
     *
     * @param storageCreateParams non-null instance of {@link StorageCreateParams}
     * @param createdStorage      a non-null instance of {@link RestPluginStorageDTO}
     */
    public void addToCatalogJob(StorageCreateParams storageCreateParams, RestPluginStorageDTO createdStorage) {
        // The site is looked up before either flag is checked. A storage whose site id has no
        // record throws SiteDoesNotExistException even when no catalog work was requested.
        NodeId nodeId = new RestPluginStorageNodeId(
                createdStorage,
                siteManager.findSiteNameById(createdStorage.getSiteId())
        );
        if (storageCreateParams.getAddToCatJob()) {
            CatalogJobNode node = appender.appendNode(nodeId);
            // This check is nested inside the add check because starting needs the node that was
            // just appended.
            if (storageCreateParams.getStartCatalog()) {
                appender.startCatalogJob(node);
            }
        }
    }

    /**
     * Exposes the storage DTO as a StorageNodeId. Each getter reads the held DTO when it is called
     * and returns that value, not one captured at construction.
     */
    static final class RestPluginStorageNodeId implements StorageNodeId {
        /**
         * Every storage node carries this same type name whatever its storage type. The actual
         * storage type is reported separately by getStorageType.
         */
        static final String TYPE_NAME = "com.seldevel.ecx.serviceprovider.catalog.storage.generic";
        private final RestPluginStorageDTO storage;
        private final String siteName;

        public RestPluginStorageNodeId(RestPluginStorageDTO storage, String siteName) {
            this.storage = storage;
            this.siteName = siteName;
        }

        @Override
        public String getName() {
            return storage.getName();
        }

        @Override
        public String getNodeId() {
            // Numeric ids are turned into decimal strings, so a storage id of 42 becomes "42". The
            // site id in getSiteId is converted the same way.
            return String.valueOf(storage.getId());
        }

        @Override
        public String getSiteId() {
            return String.valueOf(storage.getSiteId());
        }

        @Override
        public String getSiteName() {
            return siteName;
        }

        @Override
        public String getTypeName() {
            return TYPE_NAME;
        }

        @Override
        public String getStorageType() {
            return storage.getType();
        }
    }
}
