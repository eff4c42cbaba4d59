/*
 * Wraps the EMC VNX catalog provider for one job session. It stamps catalog records with job,
 * session and provider identity before storing them, and runs catalog condense and delete
 * operations. A fixed map from provider-object class names to short type labels is filled at
 * construction. That map sets the type stamped on each persisted record and the set of sample
 * instances getTypes returns. Condense calls read the policy snapshot from the session context for
 * the job id, policy name and retention count.
 */
package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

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
import com.seldevel.ecx.serviceprovider.catalog.emcvnx.messages.LogMessages;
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

public class EMCVNXCatalogProviderContext  implements MaintenanceProviderContext {
	private static final Logger logger = LoggerFactory.getLogger(EMCVNXCatalogProviderContext.class.getSimpleName());
	private EMCVNXCatalogProvider emcvnxCatalogProvider; 
	private JobsessionContext sessionContext;
	/**
	 * Keyed by fully qualified class name; values are the lowercase type labels written onto
	 * persisted records.
	 */
	Map <String,String> types = new HashMap<>();
	private EnumMessageSource messageSource;
	
	/**
	 * The map is filled here, so persistProviderObjects and getTypes see every listed type from
	 * the start.
	 */
	EMCVNXCatalogProviderContext(EMCVNXCatalogProvider prov, JobsessionContext ctx, EnumMessageSource messageSource) {
		this.emcvnxCatalogProvider = prov;
		this.sessionContext = ctx;
		this.messageSource = messageSource;
		initTypes();
	}
	
    void initTypes() {
	    	types.put(EMCVNXHost.class.getName(),"host");
	    	types.put(EMCVNXHostContainer.class.getName(),"hostcontainer");
	    	types.put(EMCVNXPool.class.getName(),"pool");
	    	types.put(EMCVNXStorageResource.class.getName(),"storageresource");
	    	types.put(EMCVNXLun.class.getName(),"lun");
	    	types.put(EMCVNXFileSystem.class.getName(),"filesystem");
	    	types.put(EMCVNXSnapshot.class.getName(),"snapshot");
	    	types.put(EMCVNXStorageResourceReplication.class.getName(),"storageresourcereplication");
	    	types.put(EMCVNXCifsShare.class.getName(), "cifsshare");
	    	types.put(EMCVNXNasServer.class.getName(), "nasserver");
	    	types.put(EMCVNXNfsShare.class.getName(), "nfsshare");
   }
   

	/**
	 * Removes the latest catalog instances recorded for the given host name; the index executor
	 * calls this before cataloging that host again.
	 */
	void deletePreviousHostInfo(String host) {
		emcvnxCatalogProvider.deleteLatestInstancesForHost(host);
	}
	

	
	/**
	 * Logs, then condenses the catalog for the current policy snapshot id down to numInstances;
	 * policyName appears only in the log message.
	 */
	void catalogCondense(String policyName, int numInstances) {
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_CONDENSE_INSTANCE,new Object[]{policyName,sessionContext.getPolicySnapshot().getId(),numInstances}));
		emcvnxCatalogProvider.catalogCondense(sessionContext.getPolicySnapshot().getId().toString(), numInstances);
		return;
	}
	
	void persistProviderObjects(CatalogProviderId providerId, DTOProviderBase[] providerObjects) {
		// Null or empty input returns without calling the provider.
		if ((providerObjects == null) || (providerObjects.length == 0)) {
			return;
		}
		for (DTOProviderBase obj : providerObjects) {
			obj.setJobId(sessionContext.getPolicySnapshot().getId().toString());
			obj.setSessionId(sessionContext.getSessionId());
			obj.setHost(providerId.getHostName());
			obj.setSiteId(providerId.getSiteId());
			obj.setProviderNodeId(providerId.getNodeId());
			obj.setProviderUniqueId(providerId.getUniqueId());
			// Classes not in the type map fall back to their unqualified class name as the type
			// label.
			obj.setType(types.get(obj.getClass().getName()));
			if (obj.getType() == null) {
			    obj.setType(obj.getClass().getSimpleName());
			}
			// The UUID is cleared on every record before create is called.
			obj.setUUID(null);
		}
		try {
		   emcvnxCatalogProvider.create(providerObjects);
		   return;
		}
		   catch(XSBDiskSpaceConcernException e) {
			   logger.error(e.getMessage());
			   throw e;
		}
		
	}
	

    /**
     * Reads option.retention from the policy spec, where it is held as a string and parsed; a
     * missing option map, or a missing or non-numeric value, makes this throw.
     */
    private Integer getRetention() {
        // Get (string) value of "retention" parameter in policy.
        EndeavourPolicyDTO policyDTO = sessionContext.getPolicySnapshot();
        Map<String, Object> policySpec = policyDTO.getSpec();
        @SuppressWarnings("unchecked")
        Map<String, Object> policyOptions = (Map<String, Object>) policySpec.get("option");
    	return Integer.valueOf((String) policyOptions.get("retention"));
    }

    

	

	
	/**
	 * With preCondense the kept count is one less than retention, e.g. retention 5 condenses to 4
	 * instances when preCondense is true and to 5 otherwise.
	 */
	public void catalogCondense(boolean preCondense) {
		Integer retention = getRetention();
		if (preCondense) {
			retention--;
		}
		catalogCondense(sessionContext.getPolicySnapshot().getName(), retention.intValue());
	}
	
	public void delete(DTOProviderBase obj, String jsonFilterData, String copyType) {
		emcvnxCatalogProvider.delete(obj, jsonFilterData, copyType);
	}
	
	
     /**
      * Builds a new map from class name to a fresh instance made with the no-argument constructor;
      * classes that fail to load or instantiate are logged and left out, so the result can have
      * fewer entries than the type map.
      */
     public Map<String, Object> getTypes() {
    	    Map<String, Object> m = new HashMap<>();
    	    for (String  className : types.keySet()) {
    	    	try {
    	    		m.put(className, Class.forName(className).newInstance());
    	    	}
    	    	catch (Exception e) {
    	    		logger.warn("Type " + className + " was not set; " + e.getMessage());
    	    	}
    	    }
    	    return m;
    }
    	     


     
  
}
