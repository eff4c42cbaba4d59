/*
 * Wraps a storage catalog provider and the current job session so catalog objects can be written,
 * deleted and condensed. Before a batch is created, persistProviderObjects stamps each object with
 * job, session and provider identity, plus a type name taken from a class-name map built at
 * construction. The same map backs getTypes, which gives maintenance one fresh instance per
 * registered class. Condense calls are keyed by the session's policy snapshot.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage;

import com.seldevel.ecx.catalog.catalogprovider.storage.StorageCatalogProvider;
import com.seldevel.ecx.serviceprovider.catalog.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogHost;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogPool;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dao.XSBDiskSpaceConcernException;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.syncsort.dp.xsb.serviceprovider.commons.MaintenanceProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.catcondense.CatalogCondenseFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.catcondense.CatalogCondenseUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a convenience to put objects into the catalog, delete old instances
 * from the catalog and initiate condense in order to keep the storage of old
 * data under control
 */
public class StorageCatalogProviderContext implements MaintenanceProviderContext {

	private static final Logger logger = 
			LoggerFactory.getLogger(StorageCatalogProviderContext.class.getSimpleName());

	private StorageCatalogProvider catProvider;
	private JobsessionContext sessionContext;
	/**
	 * Maps catalog class names to the type string stored with each object; filled once by
	 * initTypes from both constructors.
	 */
	Map<String, String> types = new HashMap<String, String>();
	private EnumMessageSource messageSource;
	/**
	 * Set only by the constructor that takes a condense factory, which catalogNSearchCondense
	 * depends on.
	 */
	private CatalogCondenseUtil condenseUtil; 

	public StorageCatalogProviderContext(StorageCatalogProvider prov, JobsessionContext ctx, EnumMessageSource messageSource) {
		this.catProvider = prov;
		this.sessionContext = ctx;
		this.messageSource = messageSource;
		this.initTypes();
	}

	public StorageCatalogProviderContext(StorageCatalogProvider prov, JobsessionContext ctx, EnumMessageSource messageSource, CatalogCondenseFactory  condenseFactory) {
		this.catProvider = prov;
		this.sessionContext = ctx;
		this.messageSource = messageSource;
		this.condenseUtil = condenseFactory.getCondenseUtil(ctx, prov);
		this.initTypes();
	}

	void initTypes() {
		types.put(StorageCatalogStorage.class.getName(), "storage");
		types.put(StorageCatalogHost.class.getName(), "host");
		types.put(StorageCatalogServer.class.getName(), "server");
		types.put(StorageCatalogVolume.class.getName(), "volume");
		types.put(StorageCatalogSnapshot.class.getName(), "snapshot");
		types.put(StorageCatalogLun.class.getName(), "lun");
		types.put(StorageCatalogPool.class.getName(), "pool");
		types.put(StorageCatalogConsistencyGroup.class.getName(), "consistencygroup");
		types.put(StorageCatalogConsistencyGroupSnapshot.class.getName(), "consistencygroupsnapshot");
	}

	void deletePreviousHostInfo(String host) {
		catProvider.deleteLatestInstancesForHost(host);
	}

	/**
	 * Logs the request, then passes the session's policy snapshot id, as a string, with the given
	 * instance count to the provider.
	 */
	void catalogCondense(String policyName, int numInstances) {
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_CONDENSE_INSTANCE, new Object[] {policyName, sessionContext.getPolicySnapshot().getId(), numInstances}));
		catProvider.catalogCondense(sessionContext.getPolicySnapshot().getId().toString(), numInstances);
	}

	/**
	 * An intermediate method for the providers to persist the provider
	 * objects.
	 */
	protected void persistProviderObjects(CatalogProviderId providerId,
			DTOProviderBase[] providerObjects) {
		// Null or empty input is a no-op, so callers may pass an empty batch.
		if (providerObjects != null && providerObjects.length != 0) {
			for (DTOProviderBase obj : providerObjects) {
				obj.setJobId(sessionContext.getJobId());
				obj.setSessionId(sessionContext.getSessionId());
				obj.setHost(providerId.getHostName());
				obj.setSiteId(providerId.getSiteId());
				obj.setProviderNodeId(providerId.getNodeId());
				obj.setProviderUniqueId(providerId.getUniqueId());

				// Lookup uses the exact runtime class name, so a subclass of a registered type
				// falls through to the simple name below. For example, a StorageCatalogVolume gets
				// volume, while an unregistered class named Foo gets Foo.
				obj.setType(types.get(obj.getClass().getName()));

				if (obj.getType() == null) {
					obj.setType(obj.getClass().getSimpleName());
				}

				obj.setUUID(null); // Ensure creation of new UUID by assigning
				// null value
			}

			try {
				catProvider.create(providerObjects);
			} catch (XSBDiskSpaceConcernException e) {
				logger.error(e.toString());
				throw e;
			}
		}
	}

	public void catalogCondense() {
		// Condenses under the session policy name with an instance count of 1.
		catalogCondense(sessionContext.getPolicySnapshot().getName(), 1);

	}

	@Override
	public void delete(DTOProviderBase obj, String jsonFilterData, String copyType) {
		catProvider.delete(obj, jsonFilterData, copyType);
	}

	@Override
	public Map<String, Object> getTypes() {
		Map<String, Object> m = new HashMap<String, Object>();
		// Each registered class is instantiated by reflection through its no-argument constructor.
		// A class that fails is logged and left out, so the map can have fewer entries than types.
		for (String className : types.keySet()) {
			try {
				m.put(className, Class.forName(className).newInstance());
			} catch (Exception e) {
				LogUtil.jobLogWarn(logger, LogMessages.Type_Not_Set, e, new Object[] {className});
			}
		}
		return m;
	}

	public void catalogNSearchCondense(Map<String, Object> source) {
		// Needs an instance built with the condense factory constructor, the only one that sets
		// condenseUtil.
		this.condenseUtil.catalogNSearchCondense(source);
	}
}
