package com.seldevel.ecx.serviceprovider.common.storage.restplugin.internal.catalog;

import com.syncsort.dp.xsb.api.commons.job.NodeId;

/**
 * Appends node information to a catalog job
 *
 * @see CatalogJobNode
 * @see NodeId
 */
public interface CatalogJobAppender {

    /**
     * Will append a node to a catalog job
     *
     * @param nodeId a non-null instance of {@link NodeId}
     * @return a catalog job node that was appended
     */
    CatalogJobNode appendNode(NodeId nodeId);

    /**
     * Starts a catalog job
     *
     * @param node to consider within the catalog job
     */
    void startCatalogJob(CatalogJobNode node);
}
