/*
 * Catalogs EMC VNX storage objects (hosts, pools, LUNs, snapshots, file systems, shares and more)
 * in a versioned catalog named "emcvnx". init registers the catalog with the base provider, which
 * draws on initSupportedTypes for the type-key-to-class map and initIndexes for the fields indexed
 * per class. The maintenance methods work over every registered type: catalogCondense trims old
 * sessions of a policy, and deleteLatestInstancesForHost removes records for one host. Per-session
 * access filtering is built from the injected association, authorization and DAO beans.
 */
package com.seldevel.ecx.catalog.catalogprovider.emcvnx.impl;

import com.seldevel.ecx.catalog.catalogprovider.emcvnx.EMCVNXCatalogProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShare;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNasServer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsShare;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXPool;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResource;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplication;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSystemInfo;
import com.syncsort.dp.xsb.association.Association;
import com.syncsort.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.syncsort.dp.xsb.persistence.dao.EMCVNXDAO;
import com.syncsort.dp.xsb.persistence.dto.CatalogDTO;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class EMCVNXCatalogProviderImpl extends BaseCatalogProvider
    implements EMCVNXCatalogProvider, ApplicationContextAware {
    /**
     * Type keys registered in initSupportedTypes; the key sets of that map drive which catalog
     * collections the delete methods touch.
     */
    private static final String POOL = "pool";
	private static final String STORAGERESOURCEREPLICATION = "storageresourcereplication";
	private static final String SNAPSHOT = "snapshot";
	private static final String STORAGERESOURCE = "storageresource";
    private static final String LUN = "lun";
	private static final String FILESYSTEM = "filesystem";
	private static final String SYSTEMINFO = "systeminfo";
    private static final String HOST = "host";
    private static final String HOSTCONTAINER = "hostcontainer";
    private static final String CIFSSHARE="cifsshare";
    private static final String NASSERVER="nasserver";
    private static final String NFSSHARE="nfsshare";
	
    private static final Logger logger = LoggerFactory
        .getLogger(EMCVNXCatalogProviderImpl.class);

    private static final String CATALOG_NAME = "emcvnx";
    /**
     * Field names used in filters and index lists; they must match the field names stored for each
     * catalogued class.
     */
    private static final String JOBID_FIELD = "jobId";
    private static final String NAME = "name";
    private static final String SESSION_ID = "sessionId";
    private static final String PK = "pk";
    private static final String PROVIDER_NODE_ID = "providerNodeId";
    /**
     * Path appended to a fixed local base URL when catalogCondense asks the search service to drop
     * deleted entries.
     */
    private String searchEndpoint;

    @Autowired
    private AuthService authService;
    
    @Autowired
    private AuthorizationLib authorizationLib;

    @Autowired
    private Association association;

    @Autowired
    private EMCVNXDAO emcvnxDAO;


    public String getSearchEndpoint() {
        return searchEndpoint;
    }

    public void setSearchEndpoint(String searchEndpoint) {
        this.searchEndpoint = searchEndpoint;
    }

    /**
     * Builds a detached catalog descriptor holding only a name and type; nothing is stored here.
     */
    public CatalogDTO createCatalog(String name,
                                    CatalogDTO.CatalogType catalogType) {
        CatalogDTO dto = new CatalogDTO();
        dto.setName(name);
        dto.setCatalogType(catalogType);

        return dto;
    }

    /**
     * Maps each class's simple name to the fields to index. EMCVNXSystemInfo has no entry,
     * although it is a supported type and catalogCondense reads its session ids.
     */
    @Override
    protected Map<String, Object> initIndexes() {

        Map<String, Object> hIndexMap = new HashMap<String, Object>();

        String[] host = { PK, SESSION_ID, NAME, PROVIDER_NODE_ID };
        hIndexMap.put(EMCVNXHost.class.getSimpleName(), host);

        String[] pool = { PK, SESSION_ID, NAME, PROVIDER_NODE_ID };
        hIndexMap.put(EMCVNXPool.class.getSimpleName(), pool);

        String[] storageResource = { PK, SESSION_ID, NAME, PROVIDER_NODE_ID };
        hIndexMap.put(EMCVNXStorageResource.class.getSimpleName(),
            storageResource);

        // LUNs are also indexed by host, so host-based lookups on them avoid a full scan.
        String[] lun = { PK, SESSION_ID, NAME, "host", PROVIDER_NODE_ID };
        hIndexMap.put(EMCVNXLun.class.getSimpleName(), lun);
        
        String[] filesystem = { PK, SESSION_ID, NAME, PROVIDER_NODE_ID };
        hIndexMap.put(EMCVNXFileSystem.class.getSimpleName(), filesystem);
        
        // Snapshots carry both host and lun index fields, letting them be found from either
        // parent.
        String[] snapshot = { PK, SESSION_ID, NAME, "host", "lun",
            PROVIDER_NODE_ID 
        };
        hIndexMap.put(EMCVNXSnapshot.class.getSimpleName(), snapshot);

        // Replication records are indexed by host but not by name.
        String[] storageResourceReplication = { PK, "host", SESSION_ID,
            PROVIDER_NODE_ID
        };
        hIndexMap.put(EMCVNXStorageResourceReplication.class.getSimpleName(),
            storageResourceReplication);

        String[] hostContainer = { PK, SESSION_ID, NAME, PROVIDER_NODE_ID };
        hIndexMap.put(EMCVNXHostContainer.class.getSimpleName(), hostContainer);
        
        String[] cifsShare = { PK, SESSION_ID, NAME, PROVIDER_NODE_ID };
        hIndexMap.put(EMCVNXCifsShare.class.getSimpleName(), cifsShare);
        
        String[] nasServer = { PK, SESSION_ID, NAME, PROVIDER_NODE_ID };
        hIndexMap.put(EMCVNXNasServer.class.getSimpleName(), nasServer);
        
        
        String[] nfsShare = { PK, SESSION_ID, NAME, PROVIDER_NODE_ID };
        hIndexMap.put(EMCVNXNfsShare.class.getSimpleName(), nfsShare);

        return hIndexMap;
    }

    /**
     * Always uses the VERSIONS catalog type, so records are kept per session rather than
     * overwritten.
     */
    public void init(Map<String, Object> params) {
        initialize(params, CATALOG_NAME, CatalogDTO.CatalogType.VERSIONS);
    }

    /**
     * Each key here pairs with one class; adding a type means adding it both here and, for
     * indexing, in initIndexes.
     */
    protected void initSupportedTypes() {
        
        addSupportedObject(SYSTEMINFO, EMCVNXSystemInfo.class);
        addSupportedObject(HOST, EMCVNXHost.class);
        addSupportedObject(POOL, EMCVNXPool.class);
        addSupportedObject(STORAGERESOURCE, EMCVNXStorageResource.class);
        addSupportedObject(LUN, EMCVNXLun.class);
        addSupportedObject(SNAPSHOT, EMCVNXSnapshot.class);
        addSupportedObject(STORAGERESOURCEREPLICATION, EMCVNXStorageResourceReplication.class);
        addSupportedObject(HOSTCONTAINER, EMCVNXHostContainer.class);
        addSupportedObject(FILESYSTEM, EMCVNXFileSystem.class);
        addSupportedObject(CIFSSHARE, EMCVNXCifsShare.class);
        addSupportedObject(NASSERVER, EMCVNXNasServer.class);
        addSupportedObject(NFSSHARE, EMCVNXNfsShare.class);
     
    }

    @Override
    public void catalogCondense(String policyId, int instancesToKeep) {
        logger.info("catalogCondense for :" + policyId +
                    ".  Number of instance to keep ." + instancesToKeep);

        // Selects the sessions that belong to this policy, since the job id field holds the policy
        // id.
        FilterCriteria filterForDistinct = new FilterCriteria();
        filterForDistinct.add(JOBID_FIELD, FilterCriteria.FilterOp.getFilterOp("="), policyId);
        // Session ids are taken from EMCVNXSystemInfo records only, so a session without a system
        // info record is not seen by the condense step.
        List sessionIds =
            getCatalogOp().getDistinctRecords(EMCVNXSystemInfo.class.getSimpleName(),
                                              SESSION_ID,
                                              FilterCriteria.CollectionCriteria.VERSIONONLY,
                                              filterForDistinct);

        // Every supported type key is passed along, so older sessions are condensed across all
        // collections together, keyed by the sessionId field.
        Long[] deletedIds =
            deleteSessionInstances(getCatalogOp(), getSupportedObjectsNameMap().keySet(),
                                   sessionIds, instancesToKeep, SESSION_ID);

        // Search cleanup only runs when the base method returns deleted ids; a null result skips
        // it.
        if (deletedIds != null) {
            cleanupSearchCatalog("http://localhost:8082/" +
                                 searchEndpoint, deletedIds, authService);
        }
    }

    @Override
    public void deleteLatestInstancesForHost(String hostName) {
        logger.info("Request to delete latest instances for host :" +
                    hostName);

        // Matches records whose host field equals the given name exactly.
        FilterCriteria filterCriteria = new FilterCriteria();
        filterCriteria.add(HOST, FilterCriteria.FilterOp.EQUAL, hostName);

        //delete all the versions for the specified host name
        filterCriteria.setCollectionCriteria(null);
        // Every supported type key is tried, including types not indexed by host; a failure on one
        // type is logged and the rest still run.
        deleteObjects(getCatalogOp(), getSupportedObjectsNameMap().keySet(),
                      filterCriteria);
        logger.info("Deleted latest instances for host :" + hostName);

    }

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
       
    }

    

    /**
     * The supportedObject argument is not used, so every type gets the same filter, derived from
     * the session's eligible EMC VNX nodes.
     */
    @Override
    public String getSecurityFilterCriteria(String sessionId, String supportedObject) {
        return (getEligibleEMCVNXNodes(sessionId, association, authorizationLib, emcvnxDAO));
    }

    /**
     * Deletes matching records from each named collection in turn; a null key set does nothing,
     * and an empty set deletes nothing.
     */
    protected void deleteObjects(CatalogOperations catalogOp,
                                 Set<String> keys, FilterCriteria filterCriteria) {

        if (keys == null) {
            return;
        }

        for (String key : keys) {
            // Exceptions are caught per key and logged at info level, so callers get no sign of a
            // failed delete and later keys still run.
            try {
                catalogOp.delete(key, filterCriteria);
            } catch (Exception e) {
                logger.info("Failed to delete instances for " + key +
                            " Reason :" + e.toString());
            }

        }
    }

}
