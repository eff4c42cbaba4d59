/*
 * Ties a catalog provider to one job session: it stamps each batch of catalog records with the
 * job, session and source identifiers before the provider stores them, and it condenses older
 * catalog instances according to the policy's retention. The types map is filled once in the
 * constructor. It links each record class's fully qualified name to a short lowercase tag;
 * persistProviderObjects reads it to tag records, and getTypes creates one instance of each listed
 * class. Every policy-derived value comes from the session's policy snapshot, so that snapshot
 * must carry an id, a name and an "option" spec.
 */
package com.seldevel.ecx.serviceprovider.catalog.purestorage;

import com.seldevel.ecx.catalog.catalogprovider.purestorage.PureStorageCatalogProvider;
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
import com.seldevel.ecx.serviceprovider.catalog.purestorage.messages.LogMessages;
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

public class PureStorageCatalogProviderContext implements MaintenanceProviderContext {
    private static final Logger logger = LoggerFactory.getLogger(PureStorageCatalogProviderContext.class.getSimpleName());
    private PureStorageCatalogProvider catProvider;
    private JobsessionContext sessionContext;
    /**
     * Keyed by fully qualified class name with a short tag as value; the 11 entries are all put by
     * initTypes, and the field is package-visible rather than private.
     */
    Map<String, String> types = new HashMap<String, String>();
    private EnumMessageSource messageSource;

    /**
     * Package-private; initTypes runs here so the tag map is complete before any records can be
     * persisted.
     */
    PureStorageCatalogProviderContext(PureStorageCatalogProvider prov, JobsessionContext ctx, EnumMessageSource messageSource) {
        this.catProvider = prov;
        this.sessionContext = ctx;
        this.messageSource = messageSource;
        this.initTypes();
    }

    void initTypes() {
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
     * PureStorageIndexChunkExecutor.init calls this with the node's host name, so a host's latest
     * catalog instances are cleared before new records for it are queued.
     */
    void deletePreviousHostInfo(String host) {
        catProvider.deleteLatestInstancesForHost(host);
    }

    /**
     * The condense is keyed by the policy snapshot id as a string; policyName only appears in the
     * log message.
     */
    void catalogCondense(String policyName, int numInstances) {
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_CONDENSE_INSTANCE, policyName, this.sessionContext.getPolicySnapshot().getId(), numInstances));
        catProvider.catalogCondense(this.sessionContext.getPolicySnapshot().getId().toString(), numInstances);
    }

    /**
     * Overwrites job, session and source identity on every object with values from this session
     * and providerId, then hands the whole array to the provider in one create call; a null or
     * empty array returns before the provider is touched.
     */
    void persistProviderObjects(CatalogProviderId providerId, DTOProviderBase[] providerObjects) {
        if (providerObjects == null || providerObjects.length == 0) {
            return;
        }
        for (DTOProviderBase obj : providerObjects) {
            obj.setJobId(sessionContext.getPolicySnapshot().getId().toString());
            obj.setSessionId(sessionContext.getSessionId());
            obj.setHost(providerId.getHostName());
            obj.setSiteId(providerId.getSiteId());
            obj.setProviderNodeId(providerId.getNodeId());
            obj.setProviderUniqueId(providerId.getUniqueId());
            // The lookup uses the exact runtime class, so a PureVolume record is tagged "volume"
            // while a subclass of it has no entry.
            obj.setType(types.get(obj.getClass().getName()));
            // Unmapped classes fall back to their simple class name as type
            if (obj.getType() == null)
                obj.setType(obj.getClass().getSimpleName());
            // The UUID is cleared on every object, so any value set earlier is not passed to
            // create.
            obj.setUUID(null);
        }
        // A disk-space exception is logged and rethrown so the caller still sees it; other
        // exceptions propagate without this log line.
        try {
            catProvider.create(providerObjects);
        } catch (XSBDiskSpaceConcernException e) {
            logger.error(e.getMessage());
            throw e;
        }
    }

    /**
     * Reads spec.option.retention, which must be a decimal string: "7" gives 7, and a non-numeric
     * value makes Integer.valueOf throw NumberFormatException.
     */
    private Integer getRetention() {
        EndeavourPolicyDTO policyDTO = sessionContext.getPolicySnapshot();
        Map<String, Object> policySpec = policyDTO.getSpec();
        Map<String, Object> policyOptions = (Map<String, Object>) policySpec.get("option");
        return Integer.valueOf((String) policyOptions.get("retention"));
    }

    /**
     * With preCondense true, a retention of 7 condenses to 6 instances; with false it condenses to
     * 7.
     */
    public void catalogCondense(boolean preCondense) {
        Integer retention = this.getRetention();
        if (preCondense)
            retention--;
        catalogCondense(this.sessionContext.getPolicySnapshot().getName(), retention);
    }

    @Override
    public void delete(DTOProviderBase obj, String jsonFilterData, String copyType) {
        catProvider.delete(obj, jsonFilterData, copyType);
    }

    /**
     * Builds a fresh map on each call, creating each class through its no-argument constructor; a
     * class that fails to load or instantiate is logged and left out, so the result can hold fewer
     * than 11 entries.
     */
    @Override
    public Map<String, Object> getTypes() {
        Map<String, Object> instances = new HashMap<String, Object>();
        for (String className : types.keySet()) {
            try {
                instances.put(className, Class.forName(className).newInstance());
            } catch (Exception e) {
                logger.warn("Type " + className + " was not set; " + e.getMessage());
            }
        }
        return instances;
    }
}
