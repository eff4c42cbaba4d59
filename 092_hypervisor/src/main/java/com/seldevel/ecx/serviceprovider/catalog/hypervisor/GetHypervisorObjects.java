/*
 * Base class for cataloging one type of hypervisor object. It holds the session, the catalog
 * context, the status updater and the association manager that subclasses share. Each subclass
 * replaces objStats in catalogProviderObject, and condenseProviderObject then walks that list.
 * Completed types are condensed by the catalog context. For partial types, each object from the
 * old session is checked against the server through a lookup method found by reflection in the
 * constructor, and objects the server no longer returns are deleted. Calling condense before
 * cataloging does nothing, because objStats starts empty.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.seldevel.ecx.resource.association.AssociableDto;
import com.seldevel.ecx.resource.association.profile.AssociatedProfile;
import com.seldevel.ecx.serviceprovider.catalog.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.QueryIterator;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GetHypervisorObjects implements GetProviderObjects {

    protected static final Logger logger = LoggerFactory.getLogger(GetHypervisorObjects.class);

    protected HypervisorManagementServer provider;
    protected HypervisorCatClient session;
    protected HypervisorCatalogProviderContext catProvider;
    protected EnumMessageSource messageSource;
    protected CatalogStatusUpdater statusUpdater;
    /**
     * Starts as an empty immutable list, so subclasses must assign a new list rather than add to
     * this one.
     */
    protected List<CatalogingStats> objStats;
    /**
     * Maps a lowercase object type to the provider's public lookup method that takes a String key;
     * it is filled once in the constructor and never changed.
     */
    private Map<String, Method> stringMethodInvokerMap;
    private HypervisorResourceAssociationManager hypervisorAssociation;
    /**
     * Read only for the "tag" type during partial condense, to keep tag keys known to be on the
     * server.
     */
    protected List<String> objectkeysOnServer;
    protected boolean isPartialGetObjects = false;

    public GetHypervisorObjects(HypervisorCatClient session, HypervisorCatalogProviderContext catProv,
            EnumMessageSource msg, CatalogStatusUpdater statusUpdater,
            HypervisorResourceAssociationManager hypervisorAssociation) {
        this.provider = session.getServer();
        this.session = session;
        this.catProvider = catProv;
        this.messageSource =  msg;
        this.statusUpdater = statusUpdater;
        this.hypervisorAssociation = hypervisorAssociation;
        this.objStats = Collections.emptyList();

        // The lookups run against the provider's runtime class, so a provider without one of the
        // eight methods makes construction fail with an XSBException that wraps the reflection
        // error.
        try {
            initMethodInvokerMap();
        } catch (Exception e) {
            throw new XSBException(e.getMessage(), e);
        }
    }

    /**
     * Updates storage-profile and options associations for the whole batch first, then checks each
     * resource by primary key. An existing association keeps its metadata path in step with the
     * resource, and a resource with no association is marked unprotected.
     */
    public void processDTOObjects(List<DTOProviderBase> dpb) {

        hypervisorAssociation.updateStorageProfileAssociations(AssociableDto.listOf(dpb));
        hypervisorAssociation.updateOptionsAssociations(AssociableDto.listOf(dpb));

        for (DTOProviderBase resource : dpb) {
            Optional<AssociatedProfile> pkAssociation = hypervisorAssociation.findAssociatedProfileByPk(resource.getPrimaryKey());
            if (pkAssociation.isPresent()) {
                // An unchanged path needs no save. For example, a resource whose path moved from
                // /dc1/vmA to /dc2/vmA gets its profile path rewritten and saved.
                if (pkAssociation.get().getMetadataPath().equals(resource.getMetadataPath())) {
                    continue;
                }
                logger.info("Updating new metadatapath for association: "
                        + resource.getMetadataPath());
                AssociatedProfile updatedProfile = pkAssociation.get();
                updatedProfile.setMetadataPath(resource.getMetadataPath());
                hypervisorAssociation.saveAssociatedProfile(updatedProfile);
            } else {
                logger.info(resource.getName() + " protected = false *****");
                resource.setProtected(false);
            }
        }
    }

    @Override
    public void condenseProviderObject() {
        String providerId = this.session.getHypervisor().getId();
        TaskContext taskContext = statusUpdater.getTaskContext();
        for (CatalogingStats objStat : this.objStats) {
            String objectType = objStat.getObjectType();
            if (objectType == null) {
                continue;
            }

            if (XSBStatus.COMPLETED == objStat.getObjectResult()){
                LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
                        LogMessages.CONDENSE_IN_PROGRESS.toString(), new Object[] {objStat.getObjectName(), session.getCatProvId().getHostName()});
                catProvider.catalogObjectCondense(objectType, providerId);
            } else {
                // Once the job is cancelled, every non-completed type is skipped, so an
                // interrupted run never deletes entries.
                if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                    LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
                            LogMessages.CONDENSE_SKIPPED_BY_CANCEL.toString(), new Object[] {objStat.getObjectName(), session.getCatProvId().getHostName()});
                    continue;
                } else if (XSBStatus.PARTIAL == objStat.getObjectResult()) {
                    LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
                            LogMessages.CONDENSE_IN_PROGRESS_PARTIAL.toString(),
                            new Object[] {objStat.getObjectName(), session.getCatProvId().getHostName()});
                    // Only the eight mapped types get a live check; for any other type, such as
                    // "scsidisk", a partial result prunes nothing.
                    Method method = stringMethodInvokerMap.get(objectType);
                    if (method != null) {
                        // Old-session entries are pulled one at a time with nextAsList(1), and the
                        // loop ends when the iterator returns null or an empty list.
                        QueryIterator oldDTOIt = catProvider.getOldSessionObjects(objectType,providerId);
                        List<HypervisorObjectDTO> oldDTOs = oldDTOIt.nextAsList(1);
                        Set<String> delPks = new HashSet<String>();
                        while (oldDTOs != null && !oldDTOs.isEmpty()) {
                            HypervisorObjectDTO oldDTO = oldDTOs.get(0);
                            String pk = oldDTO.getPrimaryKey();
                            // The type comparison ignores case, while the lookup in
                            // stringMethodInvokerMap above is exact. Every path through the loop
                            // must advance the iterator, or it would spin forever on the same
                            // entry.
                            if (objectType.equalsIgnoreCase("tag") && objectkeysOnServer.contains(pk)) {
                                logger.info("Tag Object with Key " + pk +
                                        " not removed as found on server");
                                oldDTOs = oldDTOIt.nextAsList(1);
                                continue;
                            }
                            try {
                                // For example, the "vm" type calls getVirtualMachine(pk) on the
                                // provider. A null result queues the key for deletion, while an
                                // exception is only logged and the key stays in the catalog.
                                HypervisorPathObject obj =(HypervisorPathObject) method.invoke(provider, pk);
                                if (obj == null) {
                                    logger.info("Unable to get virtual machine with pk " + pk + " will be removed from inventory catalog");
                                    delPks.add(pk);
                                }
                            } catch (Exception e) {
                                logger.error("Reflection live call failed", e);
                            }
                            oldDTOs = oldDTOIt.nextAsList(1);
                        }
                        // All stale keys go in one delete with a pk IN filter. For example, stale
                        // keys a and b produce a single call with the set {a, b}.
                        if (!delPks.isEmpty()) {
                            catProvider.deleteCatalogObjectByFilter(objectType, ApiFilterUtils.getFilterSpec("pk", "IN", delPks));
                        }
                    }
                }
            }
        }
    }

    /**
     * getMethod finds only public methods, so each provider class must expose these names with a
     * single String parameter.
     */
    private void initMethodInvokerMap() throws NoSuchMethodException, SecurityException {
        stringMethodInvokerMap = new HashMap<>();
        stringMethodInvokerMap.put("host", provider.getClass().getMethod("getHost", String.class));
        stringMethodInvokerMap.put("vm", provider.getClass().getMethod("getVirtualMachine", String.class));
        stringMethodInvokerMap.put("vmgroup", provider.getClass().getMethod("getVirtualMachineGroup", String.class));
        stringMethodInvokerMap.put("volume", provider.getClass().getMethod("getVolume", String.class));
        stringMethodInvokerMap.put("datacenter", provider.getClass().getMethod("getDatacenter", String.class));
        stringMethodInvokerMap.put("cluster", provider.getClass().getMethod("getCluster", String.class));
        stringMethodInvokerMap.put("tag", provider.getClass().getMethod("getTag", String.class));
        stringMethodInvokerMap.put("tagcategory", provider.getClass().getMethod("getTagCategory", String.class));
    }
}
