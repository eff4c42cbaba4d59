/*
 * Holds the catalog provider, job session context and message source for one FCM catalog or
 * maintenance job, and routes catalog writes, deletes, queries and condensing through that
 * provider. The constructor fills a set of catalogable class names, which getTypes turns into
 * fresh instances by reflection so that deleteAll can issue one delete per type.
 * persistProviderObjects stamps each object with job, session, host and provider identity before a
 * single batch create. deleteFromSearch instead sends an HTTP DELETE to the search service with a
 * catalogTime filter.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmBackup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.serviceprovider.catalog.ibmfcm.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dao.XSBDiskSpaceConcernException;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.QueryIterator;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.syncsort.dp.xsb.serviceprovider.commons.MaintenanceProviderContext;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatacenter;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereHost;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereNodeInfo;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapShot;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 * This provider context is used by maintenance and catalog provider 
 * to store the context required to use the catalog provider.
 *
 */
public class FCMCatalogProviderContext implements MaintenanceProviderContext {
    
    private static final  Logger logger = LoggerFactory.getLogger(FCMCatalogProviderContext.class.getSimpleName());
    private RecoveryVmwareCatalogProvider ibmCatalogProvider;
    
    private JobsessionContext sessionContext;
    /**
     * Fully qualified class names of every type this context catalogs; being a HashSet, getTypes
     * and deleteAll visit them in no fixed order.
     */
    Set<String> types = new HashSet<String>();
    private EnumMessageSource messageSource;
    
    /**
     * Search endpoint whose {filter} placeholder is filled as a URI variable by deleteFromSearch.
     */
    private static String SEARCH_URL = "http://localhost:8082/api/endeavour/search?filter={filter}";

    /**
     * Constructor for this class.
     * @param prov The catalog provider for this job.
     * @param ctx job session context to be used during this job.
     * @param messageSource:  message source to log messages with
     */
    FCMCatalogProviderContext(RecoveryVmwareCatalogProvider prov, JobsessionContext ctx, EnumMessageSource messageSource) {
        ibmCatalogProvider = prov;
        sessionContext = ctx;
        this.messageSource = messageSource;
        // Filling the type set here means getTypes and deleteAll see all thirteen names from the
        // first call.
        initTypes();
    }
    
    void initTypes() {
        types.add(IBMSVCFlashCopy.class.getName());
        types.add(IBMSVCSystemInfo.class.getName());
        types.add(IBMSVCVolume.class.getName());
        types.add(IbmFcmBackup.class.getName());
        types.add(VsphereDatacenter.class.getName());
        types.add(VsphereVsnapShot.class.getName());
        types.add(VsphereFolder.class.getName());
        types.add(VsphereHost.class.getName());
        types.add(VsphereDatastore.class.getName());
        types.add(VsphereNodeInfo.class.getName());
        types.add(VsphereVM.class.getName());
        types.add(VsphereVDisk.class.getName());
        types.add(RecoveryPoint.class.getName());

    }
    
    void deletePreviousHostInfo(String host) {
        ibmCatalogProvider.deleteLatestInstancesForHost(host);
    }
    
    /**
     * policyName appears only in the log message; the provider is keyed by the policy snapshot's
     * ID rendered as a string, with numInstances passed through unchanged.
     */
    void catalogCondense(String policyName, int numInstances) {
        logger.info(messageSource.getMessage(
                XSBEnv.getLogLocale(), 
                LogMessages.CATALOG_CONDENSE_INSTANCE, 
                new Object[] { 
                        policyName, 
                        sessionContext.getPolicySnapshot().getId(), 
                        numInstances }
                ));
        ibmCatalogProvider.catalogCondense(sessionContext.getPolicySnapshot().getId().toString(), numInstances);
    }

    void persistProviderObjects(Long sessionId, CatalogProviderId providerId, DTOProviderBase[] providerObjects) 
    {
        // Null or empty input returns early, so the provider's create is never called with nothing
        // to save.
        if (providerObjects == null || providerObjects.length == 0)
            return;

        for (DTOProviderBase obj : providerObjects) 
        {            
            logger.info("Cataloging provider objects: " + obj.getName());
            // Job ID, session ID and host are overwritten on every object, while site, node,
            // unique ID and type below are filled only where the object has none.
            obj.setJobId(sessionContext.getPolicySnapshot().getId().toString());
            obj.setSessionId(sessionContext.getSessionId());
            
            obj.setHost(providerId.getHostName());
            
            if (obj.getSiteId() == null) {
                obj.setSiteId(providerId.getSiteId()); 
            }
            if (obj.getProviderNodeId() == null) {
                obj.setProviderNodeId(providerId.getNodeId());
            }
            if (obj.getProviderUniqueId() == null) {
                // The provider's unique ID is upper-cased when copied, e.g. abc-1 becomes ABC-1.
                obj.setProviderUniqueId(providerId.getUniqueId().toUpperCase());
            }

            if (obj.getType() == null) {
                // Defaults to the fully qualified class name, the same form stored in the types
                // set.
                obj.setType(obj.getClass().getName());
            }
        
            // The sessionId argument replaces the session context's ID set earlier in the loop, so
            // the argument is what gets persisted.
            obj.setSessionId(sessionId);
            if (obj.getType() == null) {
               obj.setType(obj.getClass().getSimpleName());
            }     
            // The UUID is cleared on each object before the whole array is handed to create in one
            // call.
            obj.setUUID(null);
        }

        // save it using provider
        try {
            ibmCatalogProvider.create(providerObjects);
        } catch (XSBDiskSpaceConcernException e) {
            // Ex. no disk space left on appliance
            logger.error(e.getMessage());
            // The exception is logged and rethrown unchanged so the job sees the disk-space
            // failure; it is unchecked, since the method declares no throws.
            throw e;
        }
    }
    
    private Integer getRetention() {
        
        // Reads the retention string under spec, option, retention; a missing option map gives a
        // NullPointerException and a non-numeric value a NumberFormatException.
        EndeavourPolicyDTO policyDTO = sessionContext.getPolicySnapshot();
        
        Map<String, Object> policySpec = policyDTO.getSpec();
        Map<String, Object> policyOptions = (Map<String, Object>) policySpec.get("option");

        return Integer.valueOf((String) policyOptions.get("retention"));
   
    }
    
    public void catalogCondense(boolean preCondense) {
       
        // Passes 0 instances when preCondense is true and 1 otherwise, together with the
        // snapshot's policy name for logging.
        Integer retention = 1;
        if (preCondense) {
            retention--;
        }
        
        catalogCondense(sessionContext.getPolicySnapshot().getName(), retention);
    }
    
    public void delete(DTOProviderBase obj, String jsonFilterData, String copyType) {
        ibmCatalogProvider.delete(obj, jsonFilterData, copyType);
    }
    
    public void deleteAll(String jsonFilterData, String copyType) {
        
        // Each value is a freshly constructed instance used as the type template for one provider
        // delete; classes that failed to instantiate are simply absent.
        Map<String, Object> types = getTypes();
        
        for (String key : types.keySet()) {
            delete((DTOProviderBase) types.get(key), jsonFilterData, copyType);
        }
    }
    
    public void deleteFromSearch(SessionIdentifier sessionId, String sessionToDel) {
        String url = SEARCH_URL; 
        
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            
            FilterWithOp filterOp = new FilterWithOp();
            filterOp.setOp(FilterOperator.EQUAL.toString());
            filterOp.setProperty("catalogTime");
            // One EQUAL filter on catalogTime selects the search entries of the session being
            // removed, serialized into the filter URI variable.
            filterOp.setValue(sessionToDel);
            
            FilterWithOp[] filterarray = {filterOp};
            
            String filter = FilterWithOp.toString(filterarray); 
            
            CustomRestTemplate restTemplate = new CustomRestTemplate();
            restTemplate.exchange(url, HttpMethod.DELETE, request, Object.class, filter);
        
        } catch (Exception e) {
            // Any failure, including the HTTP call, is logged at info level and swallowed, so
            // search cleanup never fails the caller.
            logger.info("Failed to get information for :" + url, e);
        }
    }
    
    public QueryIterator queryForData(DTOProviderBase obj, String jsonFilterData, String copyType) {
        // The third query argument is always passed as null.
        return ibmCatalogProvider.query(obj, jsonFilterData, null, copyType);
    }
    
    public Map<String, Object> getTypes() {
        
        Map<String, Object> m = new HashMap<String, Object>();
        
        for (String className: types) {
            
            try {
                // Each class needs an accessible no-argument constructor; failures are logged as
                // warnings and that type is left out of the map.
                m.put(className, Class.forName(className).newInstance());
            } catch (Exception e) {
                logger.warn("Type " + className + " was not set; " + e.getMessage());
            }
        }
        
        return m;
    }
}
