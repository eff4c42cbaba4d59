/*
 * Storage catalog provider built on BaseCatalogProvider: it registers nine storage object classes
 * under short names, indexes each on the same five fields, and removes old catalog data. init
 * hands the base class the catalog name "storage" with the GENERIC type. catalogCondense reads the
 * distinct session ids of one job's host records, deletes older sessions across every supported
 * type, then clears them from the search catalog. Autowired services supply the security filtering
 * of storage nodes.
 */
package com.seldevel.ecx.catalog.catalogprovider.storage.impl;

import com.seldevel.ecx.catalog.catalogprovider.storage.StorageCatalogProvider;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogHost;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogPool;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.syncsort.dp.xsb.association.Association;
import com.syncsort.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.syncsort.dp.xsb.persistence.dao.StorageDAO;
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

public class StorageCatalogProviderImpl extends BaseCatalogProvider implements StorageCatalogProvider,ApplicationContextAware {
	private static final Logger logger = LoggerFactory.getLogger(StorageCatalogProviderImpl.class);
	
	private static final String CATALOG_NAME = "storage";
	
	/**
	 * Record field names used as filter keys and as the index list below.
	 */
	private static final String JOBID_FIELD = "jobId";
	private static final String NAME = "name";
	private static final String SESSION_ID = "sessionId";
	private static final String PK = "pk";
	private static final String PROVIDER_NODE_ID = "providerNodeId";
	private static final String LOCATION = "location";
	
	@Autowired
	private AuthService authService;
	
	@Autowired
	private AuthorizationLib authorizationLib;
	
	@Autowired
	private Association association;
	
	@Autowired
	private StorageDAO storageDAO;
	
	/**
	 * Path appended to the local base URL when deleted sessions are cleared from the search
	 * catalog.
	 */
	private String searchEndpoint;
	

	public String getSearchEndpoint() {
		return searchEndpoint;
	}


	public void setSearchEndpoint(String searchEndpoint) {
		this.searchEndpoint = searchEndpoint;
	}

	public CatalogDTO createCatalog(String name, CatalogDTO.CatalogType catalogType) {
		CatalogDTO dto = new CatalogDTO();
		dto.setName(name);
		dto.setCatalogType(catalogType);
		return dto;
	}
	
	protected Map<String,Object> initIndexes(){
		Map<String,Object> hIndexMap = new HashMap<String,Object>();
		// One array instance is shared by every type, so all nine object types get the same five
		// indexed fields.
		String [] index = {PK,SESSION_ID,NAME,PROVIDER_NODE_ID,LOCATION};
		 /** Object types */
		hIndexMap.put(StorageCatalogStorage.class.getSimpleName(), index);
		hIndexMap.put(StorageCatalogHost.class.getSimpleName(), index);
		hIndexMap.put(StorageCatalogServer.class.getSimpleName(), index);
		hIndexMap.put(StorageCatalogVolume.class.getSimpleName(), index);
		hIndexMap.put(StorageCatalogSnapshot.class.getSimpleName(), index);
		hIndexMap.put(StorageCatalogLun.class.getSimpleName(), index);
		hIndexMap.put(StorageCatalogPool.class.getSimpleName(), index);
		hIndexMap.put(StorageCatalogConsistencyGroup.class.getSimpleName(), index);
		hIndexMap.put(StorageCatalogConsistencyGroupSnapshot.class.getSimpleName(), index);
		
		return hIndexMap;
	}

	public void init(Map<String, Object> params) {
		// The literal catalog name matches CATALOG_NAME; params reaches the base class unchanged.
		super.initialize(params, "storage", CatalogDTO.CatalogType.GENERIC);
	}

	@Override
	protected void initSupportedTypes() {
		// Nine short names, each paired with one of the classes indexed in initIndexes.
		addSupportedObject("storage",StorageCatalogStorage.class);
		addSupportedObject("host",StorageCatalogHost.class);
		addSupportedObject("server",StorageCatalogServer.class);
		addSupportedObject("volume",StorageCatalogVolume.class);
		addSupportedObject("snapshot",StorageCatalogSnapshot.class);
		addSupportedObject("lun",StorageCatalogLun.class);
		addSupportedObject("pool",StorageCatalogPool.class);
		addSupportedObject("consistencygroup",StorageCatalogConsistencyGroup.class);
		addSupportedObject("consistencygroupsnapshot",StorageCatalogConsistencyGroupSnapshot.class);
	}

	
	public void catalogCondense(String policyId, int instancesToKeep) {
		logger.info("catalogCondense for :" + policyId + ".  Number of instance to keep ." + instancesToKeep);
		FilterCriteria filterForDistinct = new FilterCriteria();
		// Only records whose jobId equals the given policy id count toward the session list.
		filterForDistinct.add(JOBID_FIELD, FilterCriteria.FilterOp.getFilterOp("="), new Object[] { policyId });
		// Get a list of all session ids, and then delete all, but latest instances  
		List<Long> sessionIds = getCatalogOp().getDistinctRecords(StorageCatalogHost.class.getSimpleName(), SESSION_ID, FilterCriteria.CollectionCriteria.BASEONLY, filterForDistinct, Long.class);
		// Deletion runs over each supported object name and matches on the sessionId field; the
		// returned ids drive the search cleanup below.
		Long [] deletedIds = deleteSessionInstances(getCatalogOp(), getSupportedObjectsNameMap().keySet(), sessionIds, instancesToKeep, SESSION_ID);
		// Search cleanup is skipped when no deleted ids come back, and otherwise targets
		// searchEndpoint on local port 8082.
		if (deletedIds != null) 
			cleanupSearchCatalog("http://localhost:8082/" + searchEndpoint, deletedIds, authService);
	}

	public boolean condenseCatalogNSearch(String jobId, Long currentSessionId,  String providerNodeId) {
		logger.info("Current session id that will be retained in catalog: " + currentSessionId);
		// Condensing itself is done by the base class; this method only logs the retained session
		// id and the outcome.
		boolean status = condenseCatalogCommon(jobId, currentSessionId, providerNodeId);
		logger.info("Condense completed with status " + ( status ? "SUCCESS" : "FAILED") );
		return status;
	}
	
	public void deleteLatestInstancesForHost(String hostName) {
		logger.info("Request to delete latest instances for host :" + hostName);
		FilterCriteria filterCriteria = new FilterCriteria();
		// Matches records whose "storage" field equals hostName; with the collection criteria
		// cleared to null, the match is deleted from every supported object type.
		filterCriteria.add("storage", FilterCriteria.FilterOp.EQUAL, new Object[] { hostName });
		filterCriteria.setCollectionCriteria(null);
		deleteObjects(getCatalogOp(), getSupportedObjectsNameMap().keySet(), filterCriteria);
		logger.info("Deleted latest instances for host :" + hostName);
		
	}


	public void setApplicationContext(ApplicationContext ctx)
	throws BeansException {

	}
	
	@Override
	public String getSecurityFilterCriteria(String sessionId,String supportedObject)
	{
		// The supportedObject argument is not used: every object type gets the same eligible
		// storage nodes for the session, computed by the base helper from the association,
		// authorization and storage DAO services.
		return getEligibleStorageNodes(sessionId, association, authorizationLib, storageDAO);
		
	}
	
	
	protected void deleteObjects(CatalogOperations catalogOp, Set<String> keys,FilterCriteria filterCriteria) {
		if (keys == null) return;
		// Each type is deleted on its own; a failure is logged at info level and the loop moves
		// on, so one failing type does not stop the others and the caller sees no error.
		for (String key : keys) {
			try {
				catalogOp.delete(key, filterCriteria);
			} catch(Exception e) {
				logger.info("Failed to delete instances for " + key + " Reason :" + e.toString());
			}
		}
	}
	
	
}
