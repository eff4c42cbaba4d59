/*
 * Declares the cataloging operations that CatalogServers drives for each discovered application
 * server. CatalogServers calls setSupportedVendorsForCopy before each catalogDiscoverResult, then
 * calls condenseDiscoverResult once after every server has been processed.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface CatalogDiscoverResults {
    void setSupportedVendorsForCopy(Set<String> supportedVendors);

    /**
     * Records one server's discovery result, using the application info built from the server and
     * its optional VM and vSphere node.
     */
    void catalogDiscoverResult(AppServer appServer, DiscoverResult result,
            CatalogDiscoverResultsImpl.ApplicationInfo applicationInfo, TaskContext taskContext);

    List<DTOProviderBase> getDatabaseGroups(DiscoverResult result,
            CatalogDiscoverResultsImpl.ApplicationInfo applicationInfo, List<String> appServerIds);

    String[] getClusterServerIds(final CatalogDiscoverResultsImpl.ApplicationInfo applicationInfo,
            final List<String> appServerIds,
            Map<String, List<String>> clusterNameToAppIds,
            final String clusterName);

    /**
     * Called once from postCatalog, after the per-server cataloging calls have finished.
     */
    void condenseDiscoverResult(final TaskContext taskContext);

}
