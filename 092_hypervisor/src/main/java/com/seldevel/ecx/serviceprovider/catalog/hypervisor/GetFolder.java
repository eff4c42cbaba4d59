/*
 * Catalogs the hypervisor's folders. It fetches every folder from the provider and turns each one
 * into a HypervisorFolderDTO carrying its tag properties, its own RBAC path id and one extra
 * alternate path per assigned tag. For each folder it also records the folder-to-tag relation in
 * the shared indirect-objects cache. Converted DTOs are gathered into a single batch, which is
 * persisted and then passed to processDTOObjects. The run is bracketed by an in-progress status
 * and a completed status, and it ends with one stats entry holding the API time and the cataloging
 * time.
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
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.cache.RelatedObjectsCache;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorRbacPath;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.VMwareManagedObject;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Catalog all the folders that have been discovered. Each discovered folder will be
 * mapped to a HypervisorFolderDTO object which is persisted.
 *
 */
public class GetFolder extends GetHypervisorObjects {
    private final static Logger logger = LoggerFactory.getLogger(GetFolder.class);
    /**
     * Used as the status key, as the stats name and as the first argument of the log messages.
     */
    private final static String PROVIDER_OBJECT_NAME = "folder";
    /**
     * Keyed by a folder's native key; each lookup falls back to an empty set, or skips the folder,
     * when the key is absent.
     */
    private Map<String, Set<HypervisorTagDTO>> tagCache;
    /**
     * Receives, for each converted folder, the metadata paths of its tags, so that relations
     * between the folder and those tags can be looked up later.
     */
    private RelatedObjectsCache indirectObjectsCache;
    /**
     * Message key for the warning logged when a single folder cannot be converted; the folder name
     * goes in as an argument.
     */
    private String DTO_Conversion_Failure = "DTO_Conversion_Failure";

    public GetFolder(HypervisorCatClient session,
                     HypervisorCatalogProviderContext catProv, EnumMessageSource msg, CatalogStatusUpdater statusUpdater, Map<String, Set<HypervisorTagDTO>> tagCache, RelatedObjectsCache indirectObjectsCache,HypervisorResourceAssociationManager hypervisorAssociation) {

        // The caches are stored by reference, so anything written into them lands in the caller's
        // objects.
        super(session, catProv, msg , statusUpdater, hypervisorAssociation);
        this.tagCache = tagCache;
        this.indirectObjectsCache = indirectObjectsCache;
    }

    /**
     * Converts folders one at a time and keeps going after per-folder failures, so a run can
     * finish PARTIAL and still persist whatever converted.
     */
    @Override
    public List<CatalogingStats> catalogProviderObject() {

        // Update status to in_progress
        String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
        // The in-progress status is sent before the provider call, so it is visible while folders
        // are being fetched.
        statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
        statusUpdater.sendStatusUpdate();
        // Rebuilt on every call, so the returned list only ever holds this run's single entry.
        objStats = new ArrayList<>(1);
        CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME, PROVIDER_OBJECT_NAME);
        long apistartTime = System.currentTimeMillis();
        Collection<HypervisorFolder> folders = provider.getFolders();
        // A null result is treated as no folders: the loop is skipped and an empty batch is
        // persisted with a count of 0.
        folders = (folders == null) ? Collections.emptyList() : folders;
        // apiTime covers only the getFolders call; conversion and persistence are timed separately
        // from catTimeStart.
        long apiTime = (System.currentTimeMillis() - apistartTime);

        List<DTOProviderBase> dpb;
        long catTimeStart = System.currentTimeMillis();
        TaskContext taskContext = statusUpdater.getTaskContext();
        dpb = new ArrayList<>();
        for (HypervisorFolder folder : folders) {
            // Cancellation is checked before each folder. On cancel the result becomes PARTIAL and
            // the loop stops, but folders already converted are still persisted below.
            if (!JobAndTaskContextUtils.isJobCancelRequested(statusUpdater.getTaskContext())) {
                try {
                    HypervisorFolderDTO hypervisorFolderDTO = HypervisorFolderDTO.from(folder, session.getHypervisor(), provider, session.getPathBuilder());

                    HypervisorCatalogUtil.setTagProperties(hypervisorFolderDTO, tagCache);
                    // The RBAC id comes from the DTO's own path; tag-based paths get their ids
                    // separately in setFolderTagPaths.
                    hypervisorFolderDTO.setRbacPathId(catProvider.getRBACIdForPath(hypervisorFolderDTO.getProviderNodeId(),
                            hypervisorFolderDTO.getPrimaryKey(),
                            hypervisorFolderDTO.getRbacPath()));
                    // object tags path,should contain object tag path along with object's own path.
                    setFolderTagPaths(hypervisorFolderDTO,tagCache);
                    // A DTO is added only after tagging and path setup succeed. If
                    // saveIndirectRelation throws after this point, the folder stays in the batch
                    // even though the run is marked PARTIAL.
                    dpb.add(hypervisorFolderDTO);
                    // Cache mapping of indirect RBAC Paths, related to given (main) DTO. Allows to establish/query relation later.
                    // Indirect RBAC Path is based on folder tag(s), assigned to main RBAC path/DTO.
                    indirectObjectsCache.saveIndirectRelation(hypervisorFolderDTO,
                            tagCache.getOrDefault(folder.getNativeKey(), Collections.emptySet())
                                    .stream()
                                    .map(HypervisorTagDTO::getMetadataPath)
                                    .collect(Collectors.toSet()));
                } catch(Exception e) {
                    // Any exception from a single folder is logged and that folder is skipped, so
                    // one bad folder does not stop the rest.
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, DTO_Conversion_Failure, (new Object[] {PROVIDER_OBJECT_NAME, folder.getName()}));
                    objStat.setObjectResult(XSBStatus.PARTIAL);
                    // Unlike the cancel branch, a conversion failure also flags the whole task as
                    // partial, not just this object's stats.
                    taskContext.setProperty("TASK_STATUS_PARTIAL", true);
                }
            } else {
                objStat.setObjectResult(XSBStatus.PARTIAL);
                break;
            }
        }

        // Everything is persisted in a single call with the full array, even when it is empty.
        catProvider.persistProviderObjects(session.getCatProvId(), dpb.toArray(new DTOProviderBase[0]));

        // Runs only after persistence, so it sees the same DTO list that was just saved.
        processDTOObjects(dpb);
        // catTime covers conversion, persistence and processDTOObjects.
        long catTime = (System.currentTimeMillis() - catTimeStart);

        // Only successfully added DTOs are counted. For example, with 10 folders where 2 throw
        // during conversion, itemsCount is 8.
        int itemsCount = dpb.size();
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.CATALOG_STATS,
                new Object[] {PROVIDER_OBJECT_NAME, session.getCatProvId().getHostName(), itemsCount, apiTime, catTime}));

        // The stats entry is added to objStats only after all timings and counts are set on it.
        objStat.addApiTime(apiTime);
        objStat.addPersistTime(catTime);
        objStat.addObjectCount(itemsCount);
        objStats.add(objStat);
        // Update status to completed.
        status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[]{itemsCount});
        // The completed status reports the same itemsCount that was logged, including when the run
        // ended PARTIAL.
        statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
        statusUpdater.sendStatusUpdate();
        return objStats;
    }

    private void setFolderContent(HypervisorFolderDTO hypervisorFolderDTO){
        try {
            Collection<HypervisorCluster> clusters = provider.getClusters();
            Collection<HypervisorHost> hosts = provider.getHosts();
            Collection<HypervisorVirtualMachine> virtualMachines = provider.getVirtualMachines();
            Collection<HypervisorVolume> volumes = provider.getVolumes();
            Collection<HypervisorFolder> folders = provider.getFolders();
            Collection<HypervisorVirtualDatacenter> datacenters = provider.getDatacenters();
            Collection<VMwareManagedObject> collectionOfResources = new ArrayList<>();
            // Folders are VMware's, so their contents are VMware managed objects; the hypervisor
            // interfaces the provider returns them as do not say so.
            collectionOfResources.addAll((Collection<? extends VMwareManagedObject>) (Collection<?>) hosts);
            collectionOfResources.addAll((Collection<? extends VMwareManagedObject>) (Collection<?>) virtualMachines);
            collectionOfResources.addAll((Collection<? extends VMwareManagedObject>) (Collection<?>) volumes);
            collectionOfResources.addAll((Collection<? extends VMwareManagedObject>) (Collection<?>) datacenters);
            collectionOfResources.addAll((Collection<? extends VMwareManagedObject>) (Collection<?>) folders);
            collectionOfResources.addAll((Collection<? extends VMwareManagedObject>) (Collection<?>) clusters);
            ContentCounter contentCounter  = HypervisorUtil.countContent(collectionOfResources, hypervisorFolderDTO.getNativeKey());
            hypervisorFolderDTO.setNumberOfVirtualMachines(contentCounter.getNumberOfVirtualMachines().intValue());
            hypervisorFolderDTO.setNumberOfDatacenters(contentCounter.getNumberOfDatacenters().intValue());
            hypervisorFolderDTO.setNumberOfTemplates(contentCounter.getNumberOfTemplates().intValue());
            hypervisorFolderDTO.setNumberOfTags(contentCounter.getNumberOfTags().intValue());
            hypervisorFolderDTO.setNumberOfHosts(contentCounter.getNumberOfHosts().intValue());
            hypervisorFolderDTO.setNumberOfVolumes(contentCounter.getNumberOfVolumes().intValue());
            hypervisorFolderDTO.setNumberOfFolders(contentCounter.getNumberOfFolders().intValue());
            hypervisorFolderDTO.setNumberOfClusters(contentCounter.getNumberOfClusters().intValue());
            OptionalLong folderSize = contentCounter.getFolderVolumes().stream().mapToLong(HypervisorVolume::getSize).reduce((x, y)->x + y);
            hypervisorFolderDTO.setSize(folderSize.isPresent() ? folderSize.getAsLong() : null);
        } catch (Exception e){
            logger.info("setFolderContent failed:" , e);
        }
    }

    /**
     * Gives the folder one alternate path per assigned tag, on top of its primary path. A null or
     * empty tag set leaves the DTO unchanged.
     */
    private void setFolderTagPaths(HypervisorFolderDTO hypervisorFolderDTO, Map<String, Set<HypervisorTagDTO>> tagCache) {
        Set<HypervisorTagDTO> tagDTOs = tagCache.get(hypervisorFolderDTO.getNativeKey());

        if (tagDTOs!=null) {
            if (!tagDTOs.isEmpty()) {
                Set<HypervisorObjectDTO.AlternatePath> alternatePaths = hypervisorFolderDTO.getAlternatePaths();
                if(alternatePaths == null){
                    // When the DTO has no set yet, a new one is created here; it reaches the DTO
                    // only through the setter below.
                    alternatePaths = new HashSet<HypervisorObjectDTO.AlternatePath>();
                }
                for (HypervisorTagDTO tagDto: tagDTOs) {
                    // The folder is appended under the tag's metadata path. A tag path P and
                    // primary key 42 give P/FLDR:42.
                    String metadataPath = new StringBuilder()
                            .append(tagDto.getMetadataPath())
                            .append("/")
                            .append("FLDR")
                            .append(":")
                            .append(hypervisorFolderDTO.getPrimaryKey())
                            .toString();
                    // The RBAC path is derived from the built metadata path and the DTO's
                    // hypervisor type, then looked up for its own id.
                    String rbacPath = HypervisorRbacPath.getRbacPathFromMetadataPath(metadataPath,hypervisorFolderDTO.getHypervisorType());
                    Long rbacPathId = catProvider.getRBACIdForPath(hypervisorFolderDTO.getProviderNodeId(),
                            hypervisorFolderDTO.getPrimaryKey(),
                            rbacPath);

                    // Each alternate path holds the RBAC path, its id and the metadata path it
                    // came from.
                    HypervisorObjectDTO.AlternatePath altPath = new HypervisorObjectDTO.AlternatePath(rbacPath,rbacPathId,metadataPath);
                    alternatePaths.add(altPath);
                }
                // This call is needed when the set was created above; for an existing set it sets
                // the same set back.
                hypervisorFolderDTO.setAlternatePaths(alternatePaths);
            }
        }
    }

    @Override
    public String getProviderObjectName() {
        // Returns the same name used for the status and stats in catalogProviderObject.
        return PROVIDER_OBJECT_NAME;
    }
}
