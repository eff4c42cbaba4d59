/*
 * Catalog provider that registers twelve storage object types under lowercase keys, declares the
 * fields each type is indexed on, and prunes or deletes stored records. init hands the catalog
 * name and the VERSIONS type to the inherited initialize, while initSupportedTypes and initIndexes
 * override the hooks that supply type keys and index field lists. catalogCondense and
 * deleteLatestInstancesForHost both walk the keys of getSupportedObjectsNameMap and delete through
 * the catalog operations from getCatalogOp. The condense path also calls a local search service,
 * and the security filter comes from an inherited helper fed with the injected beans.
 */
package com.seldevel.ecx.catalog.catalogprovider.ibmsvc.impl;

import com.seldevel.ecx.catalog.catalogprovider.ibmsvc.IBMCatalogProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHost;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCIoGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDisk;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCNodeCanister;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCPortIp;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.syncsort.dp.xsb.association.Association;
import com.syncsort.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.syncsort.dp.xsb.persistence.dao.IBMSVCDAO;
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

/**
 * Catalog Provider for the IBMSVCProvider Plugin
 */
public class IBMCatalogProviderImpl extends BaseCatalogProvider implements IBMCatalogProvider, ApplicationContextAware {

    /**
     * Keys under which initSupportedTypes registers each type; HOST and VOLUME double as index
     * field names, and HOST is also the filter field for host deletion.
     */
    private static final String MDISKGROUP = "mdiskgroup";
    private static final String MIRROR = "mirror";
    private static final String FLASHCOPY = "flashcopy";
    private static final String MDISK = "mdisk";
    private static final String VOLUME = "volume";
    private static final String SYSTEMINFO = "systeminfo";
    private static final String PORTIP = "portip";
    private static final String HOST = "host";
    private static final String IOGROUP = "iogroup";
    private static final String NODECANISTER = "nodecanister";    
    private static final Logger logger = LoggerFactory.getLogger(IBMCatalogProviderImpl.class);
    /**
     * Catalog name given to initialize by init.
     */
    private static final String CATALOG_NAME = "ibmsvc";
    /**
     * Field matched against the policy id when catalogCondense looks up sessions.
     */
    private static final String JOBID_FIELD = "jobId";
    private static final String NAME = "name";
    private static final String SOURCE_LOCATION = "sourceLocation";
    private static final String MIRROR_TIMESTAMP = "mirrorTimestamp";
    /**
     * Groups records into one run: catalogCondense reads its distinct values and deletes by it,
     * and every index list includes it.
     */
    private static final String SESSION_ID = "sessionId";
    private static final String PK = "pk";
    private static final String PROVIDER_NODE_ID = "providerNodeId";
    private static final String FCCONSISTGROUP = "fcconsistgroup";
    private static final String RCCONSISTGROUP = "rcconsistgroup";
    /**
     * Path appended to the local search service base URL during condense; set only through the
     * setter.
     */
    private String searchEndpoint;

    /**
     * Handed to cleanupSearchCatalog together with the search URL.
     */
    @Autowired
    private AuthService authService;

    public String getSearchEndpoint() {
        return searchEndpoint;
    }

    public void setSearchEndpoint(String searchEndpoint) {
        this.searchEndpoint = searchEndpoint;
    }


    @Override
    public CatalogDTO createCatalog(String name, CatalogDTO.CatalogType catalogType) {
        CatalogDTO dto = new CatalogDTO();
        dto.setName(name);
        dto.setCatalogType(catalogType);
        return dto;
    }


    @Override
    protected Map<String, Object> initIndexes() {
        // Keys here are simple class names, not the lowercase keys of initSupportedTypes, so
        // adding a type means updating both methods. Every list starts with pk and ends with
        // provider node id, and every list contains session id.
        Map<String, Object> hIndexMap = new HashMap<>();

        final String[] sysInfo = {PK, SESSION_ID, PROVIDER_NODE_ID};
        hIndexMap.put(IBMSVCSystemInfo.class.getSimpleName(), sysInfo);

        final String[] portIp = {PK, SESSION_ID, PROVIDER_NODE_ID};
        hIndexMap.put(IBMSVCPortIp.class.getSimpleName(), portIp);

        final String[] host = {PK, SESSION_ID, NAME, PROVIDER_NODE_ID};
        hIndexMap.put(IBMSVCHost.class.getSimpleName(), host);

        final String[] mdiskGroup = {PK, SESSION_ID, NAME, PROVIDER_NODE_ID};
        hIndexMap.put(IBMSVCMDiskGroup.class.getSimpleName(), mdiskGroup);

        final String[] mdisk = {PK, SESSION_ID, NAME, PROVIDER_NODE_ID};
        hIndexMap.put(IBMSVCMDisk.class.getSimpleName(), mdisk);

        // Volumes also index host; FlashCopy records below add volume on top of that.
        final String[] vol = {PK, SESSION_ID, NAME, HOST, PROVIDER_NODE_ID};
        hIndexMap.put(IBMSVCVolume.class.getSimpleName(), vol);

        final String[] snapshot = {PK, SESSION_ID, NAME, HOST, VOLUME, PROVIDER_NODE_ID};
        hIndexMap.put(IBMSVCFlashCopy.class.getSimpleName(), snapshot);

        // Mirror records put host before session id and use source location and timestamp in place
        // of name.
        final String[] mirror = {PK, HOST, SESSION_ID, SOURCE_LOCATION,
                MIRROR_TIMESTAMP, PROVIDER_NODE_ID};
        hIndexMap.put(IBMSVCMirror.class.getSimpleName(), mirror);

        final String[] iogroup = {PK, SESSION_ID, NAME, PROVIDER_NODE_ID};
        hIndexMap.put(IBMSVCIoGroup.class.getSimpleName(), iogroup);
        
        final String[] nodeCanister = {PK, SESSION_ID, NAME, PROVIDER_NODE_ID};
        hIndexMap.put(IBMSVCNodeCanister.class.getSimpleName(), nodeCanister);
        
        final String[] fcConsistGroup = {PK, SESSION_ID, NAME, PROVIDER_NODE_ID};
        hIndexMap.put(IBMSVCFCConsistGroup.class.getSimpleName(), fcConsistGroup);
        
        final String[] rcConsistGroup = {PK, SESSION_ID, NAME, PROVIDER_NODE_ID};
        hIndexMap.put(IBMSVCRCConsistGroup.class.getSimpleName(), rcConsistGroup);
        
        return hIndexMap;
    }

    @Override
    public void init(Map<String, Object> params) {
        // params passes through unchanged and is null when reached via IBMCatalog.connect.
        initialize(params, CATALOG_NAME, CatalogDTO.CatalogType.VERSIONS);
    }

    @Override
    protected void initSupportedTypes() {
        // Each key is bound to its class; the same class may not appear under two keys here, as
        // every type has its own constant.
        addSupportedObject(SYSTEMINFO, IBMSVCSystemInfo.class);
        addSupportedObject(PORTIP, IBMSVCPortIp.class);
        addSupportedObject(HOST, IBMSVCHost.class);
        addSupportedObject(MDISKGROUP, IBMSVCMDiskGroup.class);
        addSupportedObject(MDISK, IBMSVCMDisk.class);
        addSupportedObject(VOLUME, IBMSVCVolume.class);
        addSupportedObject(FLASHCOPY, IBMSVCFlashCopy.class);
        addSupportedObject(MIRROR, IBMSVCMirror.class);
        addSupportedObject(IOGROUP, IBMSVCIoGroup.class);
        addSupportedObject(NODECANISTER, IBMSVCNodeCanister.class);
        addSupportedObject(FCCONSISTGROUP, IBMSVCFCConsistGroup.class);
        addSupportedObject(RCCONSISTGROUP, IBMSVCRCConsistGroup.class);
    }

    // Keeps only the newest session instances of the policy and cleans up the search catalog for the deleted ones
    @Override
    public void catalogCondense(String policyId, int instancesToKeep) {
        logger.info("catalogCondense for :" + policyId + ".  Number of instance to keep ." + instancesToKeep);
        // Distinct session ids come from the system-info type alone, filtered to job id equal to
        // the policy id and to VERSIONONLY records, so a session with no system-info record is
        // never counted.
        FilterCriteria filterForDistinct = new FilterCriteria();
        filterForDistinct.add(JOBID_FIELD, FilterCriteria.FilterOp.getFilterOp("="), new Object[]{policyId});
        List<Long> sessionIds = getCatalogOp().getDistinctRecords(IBMSVCSystemInfo.class.getSimpleName(), SESSION_ID,
                FilterCriteria.CollectionCriteria.VERSIONONLY, filterForDistinct, Long.class);
        // The inherited helper applies the retention limit to every supported type key by session
        // id and returns the removed ids; a null result skips the search cleanup.
        Long[] deletedIds = deleteSessionInstances(getCatalogOp(),
                getSupportedObjectsNameMap().keySet(), sessionIds, instancesToKeep, SESSION_ID);
        if (deletedIds != null) {
            cleanupSearchCatalog("http://localhost:8082/" + searchEndpoint, deletedIds, authService);
        }
    }

    /**
     * Deletes latest instances of the hostName
     *
     * @param hostName
     */
    @Override
    public void deleteLatestInstancesForHost(String hostName) {
        logger.info("Request to delete latest instances for host :" + hostName);
        // Matches every record whose host field equals hostName, across all supported types.
        FilterCriteria filterCriteria = new FilterCriteria();
        filterCriteria.add(HOST, FilterCriteria.FilterOp.EQUAL, new Object[]{hostName});
        // The collection criteria is cleared to null here, while catalogCondense uses VERSIONONLY;
        // what null selects is decided by the catalog operations.
        filterCriteria.setCollectionCriteria(null);
        // Uses the local deleteObjects, so a failure on one type is logged and the remaining types
        // are still tried.
        deleteObjects(getCatalogOp(), getSupportedObjectsNameMap().keySet(), filterCriteria);
        logger.info("Deleted latest instances for host :" + hostName);
    }


    /**
     * Injected beans passed to the eligibility helper in getSecurityFilterCriteria.
     */
    @Autowired
    private Association association;

    @Autowired
    private AuthorizationLib authorizationLib;

    @Autowired
    private IBMSVCDAO ibmDAO;
    
    @Override
    public void setApplicationContext(ApplicationContext ac) throws BeansException {
    }
    
    /*
     * Returns the filter of the IBM nodes eligible for the session's user.
     */
     
    public String getSecurityFilterCriteria(String sessionId, String supportedObject){
    	
    	return getEligibleIBMNodes(sessionId, association, authorizationLib, ibmDAO);

    }
    
    /**
     * Deletes the filtered records from each named type in turn; a null key set returns at once,
     * and an empty one deletes nothing.
     */
    protected void deleteObjects (CatalogOperations catalogOp, Set<String> keys, FilterCriteria filterCriteria) {
    	if ( keys == null ) {
            return;
        }
        for ( String key : keys ) {
            try {
                catalogOp.delete ( key, filterCriteria );
            } catch ( Exception e ) {
                logger.info("Failed to delete instances for " + key + " Reason :" + e.toString());
            }
        }
    }
}
