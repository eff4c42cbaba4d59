/*
 * Catalogs datacenters by fetching them from the provider in one call and converting each to a
 * DTO. Each DTO gets tag properties, an RBAC path id and tag-derived alternate paths, and its tag
 * metadata paths are recorded in the related-objects cache. All DTOs that converted successfully
 * are then persisted in one batch and passed to processDTOObjects. In-progress and
 * completed-with-count statuses are sent around the work. The method returns a single stats entry
 * carrying API time, catalog time and item count. A cancel request or a failed conversion marks
 * that entry PARTIAL without dropping DTOs already converted.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.seldevel.ecx.serviceprovider.catalog.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.cache.RelatedObjectsCache;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorRbacPath;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cataloging logic for catalog of data center objects.
 * 
 */
public class GetDataCenter extends GetHypervisorObjects {
    private static final Logger logger = LoggerFactory.getLogger(GetDataCenter.class);
    /**
     * Serves both as the status property key and as the name and type of the single stats entry.
     */
    private static final String PROVIDER_OBJECT_NAME = "datacenter";
    /**
     * Keyed by an object's native key, with that object's tag DTOs as values. It is supplied by
     * the caller and only read here.
     */
    private Map<String,Set<HypervisorTagDTO>> tagCache;
    /**
     * For each datacenter DTO, it receives the set of metadata paths of the tags attached to that
     * datacenter.
     */
    private RelatedObjectsCache indirectObjectsCache;
    /**
     * Message key passed to the job log, together with the object kind and name, when a datacenter
     * fails to convert.
     */
    private String DTO_Conversion_Failure = "DTO_Conversion_Failure";
    
    public GetDataCenter(HypervisorCatClient session, HypervisorCatalogProviderContext catProv, EnumMessageSource msg, 
            CatalogStatusUpdater statusUpdater, Map<String, Set<HypervisorTagDTO>> tagCache, 
            RelatedObjectsCache indirectObjectsCache, HypervisorResourceAssociationManager hypervisorAssociation){
        super(session, catProv, msg, statusUpdater, hypervisorAssociation);
        this.tagCache = tagCache;
        this.indirectObjectsCache = indirectObjectsCache;
    }

    @Override
    public List<CatalogingStats> catalogProviderObject() {
        
        // The in-progress status is sent before the provider is queried, so it is visible while
        // the fetch and conversion run.
        String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
        statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
        statusUpdater.sendStatusUpdate();
        
        // API time covers only the getDatacenters call, measured up to the line that computes
        // apiTime.
        long apistartTime = System.currentTimeMillis();
        // Resets the inherited stats list. It always ends up holding exactly one entry.
        objStats = new ArrayList<CatalogingStats>(1);
        CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME, PROVIDER_OBJECT_NAME);
        Collection<HypervisorVirtualDatacenter> dataCenters = provider.getDatacenters();
        // A null provider result is treated as empty. The loop is skipped, an empty array is
        // persisted, and the reported count is 0 with a COMPLETED result.
        dataCenters = (dataCenters != null) ? dataCenters : Collections.<HypervisorVirtualDatacenter> emptyList();
        long apiTime = System.currentTimeMillis() - apistartTime;
        // Catalog time covers conversion, tagging, RBAC lookups, the batch persist and
        // processDTOObjects.
        long catTimeStart = System.currentTimeMillis();
        List<DTOProviderBase> dpb = new ArrayList<DTOProviderBase>();
        for (HypervisorVirtualDatacenter dataCenter : dataCenters) {      
            // Cancellation is checked before each datacenter, so a cancel takes effect between
            // items, never in the middle of one.
            if(!JobAndTaskContextUtils.isJobCancelRequested(statusUpdater.getTaskContext())){
                try {
                    HypervisorVirtualDatacenterDTO hypervisorVirtualDatacenterDTO = HypervisorVirtualDatacenterDTO.from(dataCenter, 
                            session.getHypervisor(), provider, session.getPathBuilder());
                    HypervisorCatalogUtil.setTagProperties(hypervisorVirtualDatacenterDTO, tagCache);
                    // The RBAC id is resolved from the DTO's provider node id, primary key and
                    // RBAC path. Tag properties are applied just before this.
                    hypervisorVirtualDatacenterDTO.setRbacPathId(catProvider.getRBACIdForPath(hypervisorVirtualDatacenterDTO.getProviderNodeId(), 
                            hypervisorVirtualDatacenterDTO.getPrimaryKey(),
                            hypervisorVirtualDatacenterDTO.getRbacPath()));
                    setDatacenterTagPaths(hypervisorVirtualDatacenterDTO, tagCache);
                    // A DTO is added only if every step above succeeded. If any step throws, the
                    // datacenter is left out of the batch and out of the cache.
                    dpb.add(hypervisorVirtualDatacenterDTO);
                    // Tags are looked up by the datacenter's native key. An untagged datacenter is
                    // still saved, with an empty path set.
                    indirectObjectsCache.saveIndirectRelation(hypervisorVirtualDatacenterDTO, 
                            tagCache.getOrDefault(dataCenter.getNativeKey(), 
                                    Collections.emptySet()).stream().map(p -> p.getMetadataPath()).collect(Collectors.toSet()));
                }
                catch (Exception e) {
                    // The failure is logged with the datacenter name, and the loop continues with
                    // the next datacenter. The stats entry and the task are both flagged partial.
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, DTO_Conversion_Failure, new Object[] { "data center", dataCenter.getName() });
                    objStat.setObjectResult(XSBStatus.PARTIAL);
                    statusUpdater.getTaskContext().setProperty("TASK_STATUS_PARTIAL", true);
                }
            }
            else{
                // On cancel the entry is marked PARTIAL and the loop stops. Unlike the failure
                // path, this does not set the TASK_STATUS_PARTIAL task property.
                objStat.setObjectResult(XSBStatus.PARTIAL);
                break;
            }
        }
        
        // Runs even after a cancel or failed conversions, so whatever was converted before the
        // stop is still persisted.
        catProvider.persistProviderObjects(session.getCatProvId(), dpb.toArray(new DTOProviderBase[0]));
        processDTOObjects(dpb);
        long catTime = System.currentTimeMillis() - catTimeStart;
        // Counts only converted DTOs, not datacenters fetched. For example, five fetched with one
        // failing gives 4 and a PARTIAL result. Three converted before a cancel gives 3.
        int itemsCount = dpb.size();
        
        // Logs the object name, host name, item count, API time and catalog time in milliseconds.
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, new Object[] { PROVIDER_OBJECT_NAME,
                session.getCatProvId().getHostName(), itemsCount, apiTime, catTime }));
        // The stats object is new, so each add here has the same effect as setting the value.
        objStat.addApiTime(apiTime);
        objStat.addPersistTime(catTime);
        objStat.addObjectCount(itemsCount);
        objStats.add(objStat);
        
        // The completed status with the item count is sent even when the result is PARTIAL. The
        // status text itself does not show partial.
        status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] { itemsCount });
        statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
        statusUpdater.sendStatusUpdate();
        
        return objStats;
    }
    private void setDatacenterContent(HypervisorVirtualDatacenterDTO hypervisorVirtualDatacenterDTO) {
        try {
            Optional<Collection<HypervisorHost>> hosts = Optional.ofNullable(provider.getHosts());
            Optional<Collection<HypervisorVirtualMachine>> virtualMachines = Optional.ofNullable(provider.getVirtualMachines());
            Optional<Collection<HypervisorCluster>> clusters = Optional.ofNullable(provider.getClusters());
            Optional<Collection<HypervisorVolume>> volumes = Optional.ofNullable(provider.getVolumes());
            Optional<Collection<HypervisorFolder>> folders = Optional.ofNullable(provider.getFolders());
            
            
            Integer hostsNumber = 0;
            List<HypervisorVirtualMachine> virtualMachinesAndTemplates = Collections.emptyList();
            Integer clustersNumber = 0;
            List<HypervisorVolume> dataCentervolumes = Collections.emptyList();
            int foldersNumber = 0;
            
            hostsNumber = hosts.map(hosts2 -> hosts2.
                                                        stream().
                                                        filter(host -> host.getDatacenter().getNativeKey().equals(hypervisorVirtualDatacenterDTO.getNativeKey())).
                                                        collect(Collectors.toList()).
                                                        size()).
                                                           orElse(null);

            virtualMachinesAndTemplates = virtualMachines.
                                                               map(virtualMachines2 -> virtualMachines2.
                                                                                                            stream(). 
                                                                                                            filter(virtualMachine -> virtualMachine.getDatacenter().getNativeKey().equals(hypervisorVirtualDatacenterDTO.getNativeKey())).
                                                                                                            collect(Collectors.toList())).
                                                                                                                       orElse(null);
            
            clustersNumber = clusters.map(clusters2 -> clusters2.
                                                                         stream().
                                                                         filter(cluster -> cluster.getDatacenter().getNativeKey().equals(hypervisorVirtualDatacenterDTO.getNativeKey())).
                                                                         collect(Collectors.toList()).
                                                                         size()).
                                                                            orElse(null).
                                                                                      intValue();
            
            dataCentervolumes = volumes.map(volumes2 -> volumes2.
                                                              stream().
                                                              filter(volume -> volume.getDatacenter().isPresent() && volume.getDatacenter().get()
                                                                      .getNativeKey().equals(hypervisorVirtualDatacenterDTO.getNativeKey())).
                                                              collect(Collectors.toList())).
                                                                 orElse(null);
            
            foldersNumber = folders.map(folders2 -> folders2.
                                                                      stream().
                                                                      filter(folder -> folder.getDatacenter().isPresent() && folder.getDatacenter().get().getNativeKey().
                                                                              equals(hypervisorVirtualDatacenterDTO.getNativeKey())).
                                                                      count()).
                                                                         orElse(null).
                                                                                      intValue();
 
                
            hypervisorVirtualDatacenterDTO.setNumberOfHosts((hostsNumber != null) ? hostsNumber : null);
            hypervisorVirtualDatacenterDTO.setNumberOfVirtualMachines(HypervisorUtil.filterVirtualMachinesAndCount(virtualMachinesAndTemplates));
            hypervisorVirtualDatacenterDTO.setNumberOfTemplates(HypervisorUtil.filterTemplatesAndCount(virtualMachinesAndTemplates));
            hypervisorVirtualDatacenterDTO.setNumberOfClusters(clustersNumber);
            hypervisorVirtualDatacenterDTO.setNumberOfVolumes(HypervisorUtil.safeSizeOfCollection(dataCentervolumes));
            hypervisorVirtualDatacenterDTO.setNumberOfFolders(foldersNumber);
            Long serverStorageSize = (dataCentervolumes != null) ? dataCentervolumes.stream().
                                                                                   mapToLong(HypervisorVolume::getSize).
                                                                                   reduce((volume1, volume2) -> volume1 + volume2).
                                                                                   orElse(0) :
                                                                                       null;
            hypervisorVirtualDatacenterDTO.setSize(serverStorageSize);
        }catch (Exception e) {
            logger.info("setDatacenterContent failed: ", e);
        }
    }

    /**
     * Adds one alternate path per tag on the datacenter. Each path is built by appending "/DC:"
     * and the primary key to the tag's metadata path. For example, a tag path "/a/b" with primary
     * key "42" gives "/a/b/DC:42". An RBAC path for the hypervisor type and its RBAC id are
     * derived from that path. With no tags for the native key, the DTO is left untouched.
     */
    private void setDatacenterTagPaths(HypervisorVirtualDatacenterDTO hypervisorVirtualDatacenterDTO, Map<String, Set<HypervisorTagDTO>> tagCache) {
        Set<HypervisorTagDTO> tagDTOs = tagCache.get(hypervisorVirtualDatacenterDTO.getNativeKey());
        if (tagDTOs != null && !tagDTOs.isEmpty()) {
            Set<HypervisorObjectDTO.AlternatePath> alternatePaths = hypervisorVirtualDatacenterDTO.getAlternatePaths();
            // When the DTO has no set yet, a new one is created. It only reaches the DTO through
            // the setAlternatePaths call after the loop. Existing alternate paths are kept and
            // added to.
            if (alternatePaths == null) {
                alternatePaths = new HashSet<>();
            }

            for (HypervisorTagDTO tagDto : tagDTOs) {
                String metadataPath = tagDto.getMetadataPath() + "/" + "DC" + ":" + hypervisorVirtualDatacenterDTO.getPrimaryKey();
                String rbacPath = HypervisorRbacPath.getRbacPathFromMetadataPath(metadataPath, hypervisorVirtualDatacenterDTO.getHypervisorType());
                Long rbacPathId = catProvider.getRBACIdForPath(hypervisorVirtualDatacenterDTO.getProviderNodeId(), hypervisorVirtualDatacenterDTO.getPrimaryKey(), rbacPath);
                HypervisorObjectDTO.AlternatePath altPath = new HypervisorObjectDTO.AlternatePath(rbacPath, rbacPathId, metadataPath);
                alternatePaths.add(altPath);
            }
            hypervisorVirtualDatacenterDTO.setAlternatePaths(alternatePaths);
        }
    }
    
    /**
     * Returns the same name used for status keys and stats.
     */
    @Override
    public String getProviderObjectName() {
        return PROVIDER_OBJECT_NAME;
    }
}
