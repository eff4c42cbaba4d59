/*
 * Uses the cataloging inherited from CatalogServers as the CatalogApplicationSupport entry point
 * for Caché, passing the task context directly to catalogApps.
 */
package com.seldevel.ecx.application.iscache.impl;

import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationSupport;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogServers;
import com.syncsort.dp.xsb.job.TaskContext;

public class CatalogCacheServers extends CatalogServers implements CatalogApplicationSupport {
    
    @Override
    public void catalogApplications(final TaskContext context) {
        catalogApps(context);
    }
}
