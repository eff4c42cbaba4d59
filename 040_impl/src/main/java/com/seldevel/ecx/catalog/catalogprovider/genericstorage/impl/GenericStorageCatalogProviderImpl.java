/*
 * Stores storage inventory objects such as servers, volumes, snapshots, LUNs and hosts in a
 * versioned catalog named storage, built on BaseCatalogProvider. init hands the catalog name and
 * type to the base class. initSupportedTypes and initIndexes override base hooks that register the
 * object-type names and the fields indexed for each class. catalogCondense passes a policy's
 * session ids to the base deletion routine, then clears any deleted ids from a search service on
 * localhost. deleteLatestInstancesForHost deletes the records of every supported type for one host
 * through deleteObjects.
 */
package com.seldevel.ecx.catalog.catalogprovider.genericstorage.impl;

import com.seldevel.ecx.catalog.catalogprovider.genericstorage.GenericStorageCatalogProvider;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogHost;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogMirror;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogPool;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.syncsort.dp.xsb.association.Association;
import com.syncsort.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.syncsort.dp.xsb.persistence.dao.PureStorageDAO;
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
 * Class to maintain the generic storage catalog.
 */
public class GenericStorageCatalogProviderImpl extends BaseCatalogProvider
		implements GenericStorageCatalogProvider, ApplicationContextAware {

	/**
	 * These are the names under which object types are registered in initSupportedTypes. Several
	 * names resolve to one class: storagehost and host both map to StorageCatalogHost, and
	 * storagevolume, volume and hostvolume all map to StorageCatalogVolume.
	 */
	private static final String STORAGE = "storage";
	private static final String STORAGESERVER = "storageserver";
	private static final String STORAGEVOLUME = "storagevolume";
	private static final String STORAGESNAPSHOT = "storagesnapshot";
	private static final String STORAGELUN = "storagelun";
	private static final String STORAGECONSISTENCYGROUP = "storageconsistencygroup";
	private static final String STORAGECONSISTENCYGROUPSNAPSHOT = "storageconsistencygroupsnapshot";
	private static final String STORAGEREPLICATION = "storagereplication";
	private static final String STORAGEHOST = "storagehost";
	private static final String STORAGEMIRROR = "storagemirror";
	private static final String STORAGENETINTERFACE = "storagenetinterface";
	private static final String SYSTEMINFO = "systeminfo";
	private static final String HOST = "host";
	private static final String HOSTGROUP = "hostgroup";
	private static final String PORT = "port";
	private static final String PROTECTIONGROUP = "protectiongroup";
	private static final String PROTECTIONGROUPSNAPSHOT = "protectiongroupsnapshot";
	private static final String VOLUME = "volume";
	private static final String SNAPSHOT = "snapshot";
	private static final String HOSTVOLUME = "hostvolume";
	private static final String HOSTGROUPVOLUME = "hostgroupvolume";
	private static final String REMOTEARRAY = "remotearray";
	private static final String LUN = "lun";

	private static final Logger logger = LoggerFactory
			.getLogger(GenericStorageCatalogProviderImpl.class);

	/**
	 * This is the catalog name handed to initialize. It has the same text as STORAGE, but here it
	 * names the whole catalog rather than an object type.
	 */
	private static final String CATALOG_NAME = "storage";
	/**
	 * This is the record field that catalogCondense matches against the policyId.
	 */
	private static final String JOBID_FIELD = "jobId";
	private static final String NAME = "name";
	private static final String SESSION_ID = "sessionId";
	private static final String PK = "pk";
	private static final String PROVIDER_NODE_ID = "providerNodeId";

	private String searchEndpoint;

	@Autowired
	private AuthService authService;
	@Autowired
	private AuthorizationLib authorizationLib;

	@Autowired
	private Association association;

	@Autowired
	private PureStorageDAO purestorageDAO;

	public String getSearchEndpoint() {
		return searchEndpoint;
	}

	public void setSearchEndpoint(String searchEndpoint) {
		this.searchEndpoint = searchEndpoint;
	}

	/**
	 * This only builds an unsaved DTO carrying the given name and type; nothing is stored here.
	 */
	public CatalogDTO createCatalog(String name,
			CatalogDTO.CatalogType catalogType) {

		CatalogDTO dto = new CatalogDTO();
		dto.setName(name);
		dto.setCatalogType(catalogType);
		return dto;
	}

	/**
	 * Each listed catalog class is indexed on pk, sessionId, name and providerNodeId. All entries
	 * share one array instance, so changing that array changes the index for every class.
	 * StorageCatalogSystemInfo is registered as a supported type but has no entry here.
	 */
	@Override
	protected Map<String, Object> initIndexes() {
		Map<String, Object> hIndexMap = new HashMap<String, Object>();
		String index[] = { PK, SESSION_ID, NAME,
				PROVIDER_NODE_ID };
		hIndexMap.put(StorageCatalogConsistencyGroup.class.getSimpleName(),
				index);
		hIndexMap.put(
				StorageCatalogConsistencyGroupSnapshot.class.getSimpleName(),
				index);
		hIndexMap.put(StorageCatalogHost.class.getSimpleName(), index);
		hIndexMap.put(StorageCatalogLun.class.getSimpleName(), index);
		hIndexMap.put(StorageCatalogMirror.class.getSimpleName(), index);
		hIndexMap.put(StorageCatalogNetInterface.class.getSimpleName(), index);
		hIndexMap.put(StorageCatalogPool.class.getSimpleName(), index);
		hIndexMap.put(StorageCatalogReplication.class.getSimpleName(), index);
		hIndexMap.put(StorageCatalogServer.class.getSimpleName(), index);
		hIndexMap.put(StorageCatalogSnapshot.class.getSimpleName(), index);
		hIndexMap.put(StorageCatalogStorage.class.getSimpleName(), index);
		hIndexMap.put(StorageCatalogVolume.class.getSimpleName(), index);

		return hIndexMap;
	}

	/**
	 * Params are forwarded unchanged. The catalog is always named storage and created with the
	 * VERSIONS type.
	 */
	@Override
	public void init(Map<String, Object> params) {

		initialize(params, CATALOG_NAME, CatalogDTO.CatalogType.VERSIONS);
	}

	/**
	 * Each call maps a lookup name to its catalog class. The second group adds shorter aliases for
	 * classes already registered above it.
	 */
	@Override
	protected void initSupportedTypes() {
		addSupportedObject(STORAGE, StorageCatalogStorage.class);
		addSupportedObject(STORAGESERVER, StorageCatalogServer.class);
		addSupportedObject(STORAGEVOLUME, StorageCatalogVolume.class);
		addSupportedObject(STORAGESNAPSHOT, StorageCatalogSnapshot.class);
		addSupportedObject(STORAGELUN, StorageCatalogLun.class);
		addSupportedObject(STORAGECONSISTENCYGROUP,
				StorageCatalogConsistencyGroup.class);
		addSupportedObject(STORAGECONSISTENCYGROUPSNAPSHOT,
				StorageCatalogConsistencyGroupSnapshot.class);
		addSupportedObject(STORAGEREPLICATION, StorageCatalogReplication.class);
		addSupportedObject(STORAGEHOST, StorageCatalogHost.class);
		addSupportedObject(STORAGEMIRROR, StorageCatalogMirror.class);
		addSupportedObject(STORAGENETINTERFACE,
				StorageCatalogNetInterface.class);

		addSupportedObject(SYSTEMINFO, StorageCatalogSystemInfo.class);
		addSupportedObject(HOST, StorageCatalogHost.class);
		addSupportedObject(VOLUME, StorageCatalogVolume.class);
		addSupportedObject(SNAPSHOT, StorageCatalogSnapshot.class);
		addSupportedObject(HOSTVOLUME, StorageCatalogVolume.class);
		addSupportedObject(LUN, StorageCatalogLun.class);
	}

	/**
	 * Session ids are read only from StorageCatalogServer records whose jobId equals policyId.
	 * They are then handed, with instancesToKeep, to deleteSessionInstances across all supported
	 * type names.
	 */
	@Override
	public void catalogCondense(String policyId, int instancesToKeep) {
		logger.info("catalogCondense for :" + policyId
				+ ".  Number of instance to keep ." + instancesToKeep);
		FilterCriteria filterForDistinct = new FilterCriteria();
		filterForDistinct.add(JOBID_FIELD,
				FilterCriteria.FilterOp.getFilterOp("="),
				new Object[] { policyId });
		/* Get distinct sessionIds */
		List sessionIds = getCatalogOp()
				.getDistinctRecords(StorageCatalogServer.class.getSimpleName(),
						SESSION_ID,
						FilterCriteria.CollectionCriteria.VERSIONONLY,
						filterForDistinct);

		// The same session list and keep count are applied to every registered type name,
		// including aliases that share a class.
		Long[] deletedIds = deleteSessionInstances(getCatalogOp(),
				getSupportedObjectsNameMap().keySet(), sessionIds,
				instancesToKeep, SESSION_ID);
		// A null result skips the search cleanup entirely. Only ids reported as deleted are sent
		// to the search service.
		if (deletedIds != null) {
			cleanupSearchCatalog("http://localhost:8082/" + searchEndpoint,
					deletedIds, authService);
		}

	}

	@Override
	public void deleteLatestInstancesForHost(String hostName) {
		logger.info("Request to delete latest instances for host :" + hostName);
		FilterCriteria filterCriteria = new FilterCriteria();
		// The filter matches records whose host field equals hostName exactly.
		filterCriteria.add(HOST, FilterCriteria.FilterOp.EQUAL,
				new Object[] { hostName });
		// The collection criteria is set to null here, whereas catalogCondense asks for
		// VERSIONONLY when it reads session ids.
		filterCriteria.setCollectionCriteria(null);
		// The delete runs once for each registered type name, using the same host filter every
		// time.
		deleteObjects(getCatalogOp(), getSupportedObjectsNameMap().keySet(),
				filterCriteria);
		logger.info("Deleted latest instances for host :" + hostName);
	}

	/**
	 * The context is discarded; this class keeps no reference to it.
	 */
	@Override
	public void setApplicationContext(ApplicationContext arg0)
			throws BeansException {
	}

	/**
	 * This returns null for any session and object name.
	 */
	public String getSecurityFilterCriteria(String sessionId,
			String supportedObject) {
		return null;
	}

	/**
	 * A null key set returns at once with nothing deleted. Each key is deleted on its own, and a
	 * failure is caught and logged at info level, so one failing type does not stop deletion of
	 * the remaining types. No error reaches the caller.
	 */
	protected void deleteObjects(CatalogOperations catalogOp, Set<String> keys,
			FilterCriteria filterCriteria) {
		if (keys == null) {
			return;
		}
		for (String key : keys) {
			try {
				catalogOp.delete(key, filterCriteria);
			} catch (Exception e) {
				logger.info("Failed to delete instances for " + key
						+ " Reason :" + e.toString());
				// ignore
			}
		}

	}
}
