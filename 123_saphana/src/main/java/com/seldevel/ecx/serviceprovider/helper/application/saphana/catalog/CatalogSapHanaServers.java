package com.seldevel.ecx.serviceprovider.helper.application.saphana.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationSupport;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogServers;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Catalogs SAP HANA servers by reusing the server cataloging in CatalogServers, with each
 * application server treated as a node.
 */
public class CatalogSapHanaServers extends CatalogServers implements CatalogApplicationSupport {

    private static final Logger logger = LoggerFactory.getLogger(CatalogSapHanaServers.class);

    /**
     * Default constructor
     */
    public CatalogSapHanaServers() {
    }

    /*
     * (non-Javadoc)
     * @see com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationSupport#catalogApplications(com.syncsort.dp.xsb.job.TaskContext)
     */
    @Override
    public void catalogApplications(TaskContext context) {
        // All cataloging work is inherited; this adapter only exposes it through
        // CatalogApplicationSupport.
        catalogApps(context);
    }

    /**
     * Treats the appServer as a node here.
     *
     * @param appServer to convert into a Node metadata so we reuse the existing CatalogServers methods.
     * @return a list holding the node info for the input server.
     */
    protected List<Map<String, String>> createGuestInfos(AppServer appServer) {
        // Always holds exactly one entry, the node info for the given server.
        List<Map<String, String>> retVal = new ArrayList<Map<String, String>>();

        // Uses the run-as user of the current job session, so a task context must already be set.
        retVal.add(getCommonsFactory().getUtils().getAppNodeInfo(appServer, getTaskContext().getJobsessionContext().getRunAsUserContext(), false));
        return retVal;
    }

    /**
     * @param appServer to discover all of the apps running on it
     * @return the result of the discovery
     */
    @Override
    protected DiscoverResult discoverApps(AppServer appServer) {
        // Discovery is inherited unchanged.
        DiscoverResult discoverResult = super.discoverApps(appServer);
        return discoverResult;
    }

} // end of class def
