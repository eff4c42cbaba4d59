/*
 * Binds a GenericStorageCatalogProvider to the current job session, so catalog writes, deletes and
 * condenses carry the job's identity. A map from the class names of the storage DTO types to short
 * type labels is filled at construction. It labels persisted objects and drives getTypes, which
 * creates a sample instance of each type. Persisting stamps each object with the policy snapshot
 * id, session id and the node identity from a CatalogProviderId, then sends all of them in one
 * bulk create. Condensing reads the retention from the policy spec and asks the provider to drop
 * older instances for the policy snapshot id.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage.generic;

import com.seldevel.ecx.catalog.catalogprovider.genericstorage.GenericStorageCatalogProvider;
import com.seldevel.ecx.purestorageprovider.type.PureHost;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroup;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroupVolume;
import com.seldevel.ecx.purestorageprovider.type.PureHostVolume;
import com.seldevel.ecx.purestorageprovider.type.PurePort;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroup;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupSnapshot;
import com.seldevel.ecx.purestorageprovider.type.PureRemoteArray;
import com.seldevel.ecx.purestorageprovider.type.PureSnapshot;
import com.seldevel.ecx.purestorageprovider.type.PureSystemInfo;
import com.seldevel.ecx.purestorageprovider.type.PureVolume;
import com.seldevel.ecx.serviceprovider.catalog.storage.generic.messages.LogMessages;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dao.XSBDiskSpaceConcernException;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.syncsort.dp.xsb.serviceprovider.commons.MaintenanceProviderContext;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericStorageCatalogProviderContext implements MaintenanceProviderContext
{
	
	private static final Logger logger = LoggerFactory.getLogger(GenericStorageCatalogProviderContext.class.getSimpleName());
	
	private GenericStorageCatalogProvider catProvider;
	private JobsessionContext sessionContext;
	/**
	 * Keyed by fully qualified class name; a class missing from this map gets its simple name as
	 * its type in persistProviderObjects.
	 */
	Map<String, String>  types = new HashMap<String, String>();

	private EnumMessageSource messageSource;

	GenericStorageCatalogProviderContext(GenericStorageCatalogProvider catProvider, JobsessionContext ctx,  
		EnumMessageSource _messageSource)
	{
		this.catProvider = catProvider;
		this.sessionContext = ctx;	
		this.messageSource = _messageSource;
		initTypes();
	}

	
	/**
	 * Runs from the constructor; calling it again only rewrites the same eleven entries.
	 */
	void initTypes()
	{
		types.put(PureSystemInfo.class.getName(), "systeminfo");
		types.put(PureHost.class.getName(), "host");
		types.put(PureHostGroup.class.getName(), "hostgroup");
		types.put(PurePort.class.getName(), "port");
		types.put(PureProtectionGroup.class.getName(), "protectiongroup");
		types.put(PureProtectionGroupSnapshot.class.getName(), "protectiongroupsnapshot");
		types.put(PureVolume.class.getName(), "volume");
		types.put(PureSnapshot.class.getName(), "snapshot");
		types.put(PureHostVolume.class.getName(), "hostvolume");
		types.put(PureHostGroupVolume.class.getName(), "hostgroupvolume");
		types.put(PureRemoteArray.class.getName(), "remotearray");
	}

	/**
	 * 	delete any instances that we think have already been loaded.
	 * 	Data is deleted for the host
			
 	@param hostName
	 */
	void deletePreviousHostInfo(String hostName)
	{
		                        
		catProvider.deleteLatestInstancesForHost(hostName);	
	}


	/**
	Deletes older instances based on the retention count

	@param policyName
	@param retentionCount
	 */
	void catalogCondense(String policyName, int retentionCount)
	{
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_CONDENSE_INSTANCE, new Object[] {policyName, (Object)sessionContext.getPolicySnapshot().getId(), retentionCount}));
		// Only the policy snapshot id reaches the provider; policyName is used just for the log
		// line above.
		catProvider.catalogCondense(sessionContext.getPolicySnapshot().getId().toString(), retentionCount);
	}

	/**
	 * This is the call that uses the catalog provider and persists objects
	 * 
	 * @param ctx
	 * @param providerObjects
	 */
	void persistProviderObjects(CatalogProviderId ctx, DTOProviderBase[] providerObjects)
	{
		// Null or empty input returns before any object is stamped or the provider is called.
		if (providerObjects == null || providerObjects.length == 0)
		{
			return;
		}

		for (DTOProviderBase obj : providerObjects) {
			
			// The job id is the policy snapshot id as a string, the same id catalogCondense passes
			// to the provider.
			obj.setJobId(sessionContext.getPolicySnapshot().getId().toString());
			obj.setSessionId(sessionContext.getSessionId());
			
				obj.setHost(ctx.getHostName());
				obj.setSiteId(ctx.getSiteId());
			
			obj.setProviderNodeId(ctx.getNodeId());
			obj.setProviderUniqueId(ctx.getUniqueId());
			
			// The lookup uses the exact runtime class, so a subclass of a mapped type is not
			// matched and falls to the simple-name branch.
			obj.setType(types.get(obj.getClass().getName()));
			if (obj.getType() == null)
				obj.setType(obj.getClass().getSimpleName());

			// Any UUID already on the object is discarded, so each object reaches create without
			// one.
			obj.setUUID(null);
		}
		
		try {
			// One call persists the whole array; a disk space exception is logged and rethrown,
			// and any other exception propagates without logging.
			catProvider.create(providerObjects);
		} catch (XSBDiskSpaceConcernException e) {
			logger.error(e.getMessage());
			throw e;
		}

	}

	private Integer getRetention()
	{
		EndeavourPolicyDTO policyDTO = sessionContext.getPolicySnapshot();
		@SuppressWarnings("unchecked")
		Map<String,Object> policySpec = policyDTO.getSpec();
		@SuppressWarnings("unchecked")
		Map<String, Object> policyOptions = (Map<String, Object>) policySpec.get("option");
		// Retention is stored as a String under spec.option.retention; a missing option map throws
		// NullPointerException, and a missing or non-numeric value throws NumberFormatException.
		return Integer.valueOf((String) policyOptions.get("retention"));
	}

	public void catalogCondense(boolean usePrecondenseValue)
	{
		Integer retention = getRetention();
		// For example, a retention of "5" is passed on as 4 when usePrecondenseValue is true.
		if (usePrecondenseValue)
			retention = retention - 1;
		catalogCondense(sessionContext.getPolicySnapshot().getName(), retention);
	}

	public void delete(DTOProviderBase providerObj, String expr, String snapshotTree)
	{
		catProvider.delete(providerObj, expr, snapshotTree);
	}

	public Map<String, Object> getTypes()
	{		
		// Builds a new map on every call, with one instance per class name made through its
		// no-argument constructor; a class that cannot be created is logged and left out.
		Map<String,Object> m = new HashMap<String,Object>();
		for (String className : types.keySet())
		{
			try
			{
				m.put(className, Class.forName(className).newInstance());
			}
			catch (Exception e)
			{
				logger.warn("Type " + className + " was not set; " + e.getMessage());
			}
		}
		return m;
	}

}
