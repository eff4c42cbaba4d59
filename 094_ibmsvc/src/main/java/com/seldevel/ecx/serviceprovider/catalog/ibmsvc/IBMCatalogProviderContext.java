/*
 * Bridges catalog objects and the IBMCatalogProvider store for one job session. Before a batch is
 * created, each object is stamped with the policy snapshot ID, session ID, provider identity and a
 * type string taken from a class-name map. The same session's policy snapshot also supplies the
 * retention count used to condense older catalog instances.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmsvc;

import com.seldevel.ecx.catalog.catalogprovider.ibmsvc.IBMCatalogProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHost;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCIoGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDisk;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCNodeCanister;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCPortIp;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.serviceprovider.catalog.ibmsvc.messages.LogMessages;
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

public class IBMCatalogProviderContext implements MaintenanceProviderContext {
    private static final Logger logger = LoggerFactory.getLogger(IBMCatalogProviderContext.class.getSimpleName());

    private IBMCatalogProvider ibmCatalogProvider;
    private JobsessionContext sessionContext;
    /**
     * This map goes from fully qualified class name to catalog type string. persistProviderObjects
     * reads it, and getTypes instantiates its keys.
     */
    Map<String, String> types = new HashMap<String, String>();
    private EnumMessageSource messageSource;

    IBMCatalogProviderContext(IBMCatalogProvider prov, JobsessionContext ctx, EnumMessageSource messageSource) {
        this.ibmCatalogProvider = prov;
        this.sessionContext = ctx;
        this.messageSource = messageSource;
        initTypes();
    }

    void initTypes() {
        types.put(IBMSVCSystemInfo.class.getName(), "systeminfo");
        types.put(IBMSVCPortIp.class.getName(), "portip");
        types.put(IBMSVCHost.class.getName(), "host");
        types.put(IBMSVCMDiskGroup.class.getName(), "mdiskgroup");
        types.put(IBMSVCMDisk.class.getName(), "mdisk");
        types.put(IBMSVCVolume.class.getName(), "volume");
        types.put(IBMSVCFlashCopy.class.getName(), "flashcopy");
        types.put(IBMSVCMirror.class.getName(), "mirror");
        types.put(IBMSVCIoGroup.class.getName(), "iogroup");
        types.put(IBMSVCNodeCanister.class.getName(), "nodecanister");
    }

    void deletePreviousHostInfo(String host) {
        ibmCatalogProvider.deleteLatestInstancesForHost(host);
    }

    void catalogCondense(String policyName, int numInstances) {
        logger.info(messageSource.getMessage (XSBEnv.getLogLocale(), LogMessages.CATALOG_CONDENSE_INSTANCE, new Object[] { policyName, sessionContext.getPolicySnapshot().getId(), numInstances } ));
        // The condense call is keyed by the policy snapshot's ID as a string. The policy name is
        // used only in the log message.
        ibmCatalogProvider.catalogCondense(sessionContext.getPolicySnapshot().getId().toString(), numInstances);
    }

    void persistProviderObjects(CatalogProviderId providerId, DTOProviderBase[] providerObjects) {
        // A null or empty batch returns before any stamping or create call.
        if (providerObjects == null || providerObjects.length == 0)
            return;
        for(DTOProviderBase obj : providerObjects) {
            // The job ID written here is the policy snapshot ID, not a job-instance ID.
            obj.setJobId(sessionContext.getPolicySnapshot().getId().toString());
            obj.setSessionId(sessionContext.getSessionId());
            obj.setHost(providerId.getHostName());
            obj.setSiteId(providerId.getSiteId());
            obj.setProviderNodeId(providerId.getNodeId());
            obj.setProviderUniqueId(providerId.getUniqueId());

            // Classes missing from the map fall back to the simple class name. An
            // IBMSVCFCConsistGroup is stored with type "IBMSVCFCConsistGroup" because that class
            // was never added in initTypes.
            obj.setType(types.get(obj.getClass().getName()));
            if (obj.getType() == null)
                obj.setType(obj.getClass().getSimpleName());
            obj.setUUID(null); // ensure UUID is null
        }

        try {
            // The disk space exception is logged here and then rethrown unchanged to the caller.
            ibmCatalogProvider.create(providerObjects);
        } catch (XSBDiskSpaceConcernException e) {
            logger.error(e.getMessage());
            throw e;
        }
    }

    private Integer getRetention() {
        EndeavourPolicyDTO policyDTO = sessionContext.getPolicySnapshot();
        Map<String,Object> policySpec = policyDTO.getSpec();
        Map<String,Object> policyOptions = (Map<String,Object>)policySpec.get("option");
        // The retention value must sit under the spec's "option" map as a decimal string. A
        // missing key or a non-numeric string makes Integer.valueOf throw.
        return Integer.valueOf((String)policyOptions.get("retention"));
    }

    public void catalogCondense(boolean preCondense) {
        Integer retention = getRetention();
        // For a pre-condense, one instance fewer is kept, so a retention of 5 condenses to 4.
        if(preCondense)
            retention--;
        catalogCondense(sessionContext.getPolicySnapshot().getName(), retention);
    }

    @Override
    public void delete(DTOProviderBase obj, String jsonFilterData, String copyType) {
        this.ibmCatalogProvider.delete(obj, jsonFilterData, copyType);
    }

    @Override
    public Map<String, Object> getTypes() {
        Map<String, Object> m = new HashMap<>();
        for (String className : types.keySet()) {
            try {
                // Each mapped class is created through its no-argument constructor. A class that
                // fails to load or instantiate is logged and left out of the result instead of
                // aborting the method.
                m.put(className, Class.forName(className).newInstance());
            } catch (Exception e) {
                logger.warn("Type " + className + " was not set; " + e.getMessage());
            }
        }
        return m;
    }
}
