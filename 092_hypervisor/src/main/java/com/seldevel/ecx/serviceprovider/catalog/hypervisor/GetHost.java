/*
 * Catalogs a hypervisor's hosts, clusters and networks in three phases run one after another. Each
 * phase fetches objects from the provider, converts each to a DTO carrying an RBAC path id, and
 * persists the batch through the catalog provider. Hosts and clusters also take tag properties
 * from the shared tag cache, and their tag metadata paths are recorded in the related-objects
 * cache. Each phase fills its own CatalogingStats with API time, persist time and count, then
 * posts a completed status with that count. Failures are absorbed per object or per phase by
 * logging a warning and marking the result partial, so later phases still run.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.seldevel.ecx.serviceprovider.catalog.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorClusterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorNetworkDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.cache.RelatedObjectsCache;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorRbacPath;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetHost extends GetHypervisorObjects {

    private static final Logger logger = LoggerFactory.getLogger(GetHost.class);
    private static final String PROVIDER_OBJECT_NAME = "host";
    private static final String PROVIDER_OBJECT_CLUSTER = "cluster";
    private static final String PROVIDER_OBJECT_NETWORK = "network";
    /**
     * Message keys handed to LogUtil.jobLog for per-object conversion warnings and for skipping a
     * whole object kind; the Verbose key takes four arguments (kind, name, "server", server name).
     */
    private String DTO_Conversion_Failure = "DTO_Conversion_Failure";
    private String DTO_Conversion_Failure_Verbose = "DTO_Conversion_Failure_Verbose";
    private String skip_Catalog = "Skip_Catalog";

    /**
     * Tag DTOs keyed by an object's native key, supplied by the caller; hosts or clusters with no
     * entry are treated as untagged.
     */
    private Map<String, Set<HypervisorTagDTO>> tagCache;
    /**
     * Receives, for each host and cluster DTO, the set of metadata paths of the tags attached to
     * it.
     */
    private RelatedObjectsCache indirectObjectsCache;
    /**
     * Volume-to-cluster lookup built once at construction; volumes with no cluster are left out.
     */
    private Map<HypervisorVolume, HypervisorCluster> contentVolumeClusterMap;

    public GetHost(HypervisorCatClient session, HypervisorCatalogProviderContext catProv, EnumMessageSource msg, CatalogStatusUpdater statusUpdater, Map<String, Set<HypervisorTagDTO>> tagCache, RelatedObjectsCache indirectObjectsCache,HypervisorResourceAssociationManager hypervisorAssociation) {
        super(session,catProv,msg,statusUpdater,hypervisorAssociation);
        this.tagCache = tagCache;
        this.indirectObjectsCache = indirectObjectsCache;
        // This runs after super(...), so the inherited provider is already set; an exception from
        // provider.getVolumes() propagates out of the constructor.
        this.contentVolumeClusterMap = populateVolumeClusterMap();
    }

    /**
     * Walks every provider volume and keeps only those whose getCluster() is non-null, keyed by
     * the volume object itself.
     */
    private Map<HypervisorVolume, HypervisorCluster> populateVolumeClusterMap() {
        Map<HypervisorVolume, HypervisorCluster> volumeClusterMap = new HashMap<>();
        Collection<HypervisorVolume> volumes = provider.getVolumes();
        for(HypervisorVolume volume : volumes) {
            HypervisorCluster cluster = volume.getCluster();
            if(cluster!=null) {
                volumeClusterMap.put(volume, cluster);
            }
        }
        return volumeClusterMap;
    }

    /**
     * Runs the host, cluster and network phases in that order and, on normal return, yields three
     * stats entries in the same order; only the host phase posts an in-progress status first.
     */
    @Override
    public List<CatalogingStats> catalogProviderObject() {

        String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
        statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
        statusUpdater.sendStatusUpdate();
        String serverName = session.getCatProvId().getHostName();
        TaskContext taskContext = statusUpdater.getTaskContext();
        // Resets the inherited stats list on every call, so stats from an earlier run are not
        // carried over.
        objStats = new ArrayList<CatalogingStats>(1);

        CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME,PROVIDER_OBJECT_NAME);
        Collection<HypervisorHost> hosts = null;
        // The API time covers only the provider.getHosts() call, not the conversion or persistence
        // that follow.
        long apistartTime = System.currentTimeMillis();
        try {
            hosts = provider.getHosts();
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.WARN,
                    null, skip_Catalog, new Object[] {"hosts", "server", serverName});
            objStat.setObjectResult(XSBStatus.PARTIAL);
            taskContext.setProperty("TASK_STATUS_PARTIAL", true);
        }

        hosts = hosts == null ? Collections.emptyList() : hosts;
        long apiTime = System.currentTimeMillis() - apistartTime;

        long catTimeStart = System.currentTimeMillis();
        List<DTOProviderBase> dpb = new ArrayList<>();
        for (HypervisorHost host : hosts) {
            // Cancellation is checked before each host; on cancel the loop stops, but the hosts
            // converted so far are still persisted below.
            if (!JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                try {

                    // A failure in conversion, RBAC lookup or tagging drops only this host: it
                    // never reaches dpb, the host stats become PARTIAL, and the loop moves on.
                    final HypervisorHostDTO hypervisorHostDTO = HypervisorHostDTO.from(host, session.getHypervisor(), provider, session.getPathBuilder());
                    // The RBAC id is looked up from the DTO's provider node id, primary key and
                    // RBAC path, so these must be filled in by from() before this call.
                    hypervisorHostDTO.setRbacPathId(catProvider.getRBACIdForPath(hypervisorHostDTO.getProviderNodeId(), hypervisorHostDTO.getPrimaryKey(),hypervisorHostDTO.getRbacPath()));
                    // set additional properties
                    HypervisorCatalogUtil.setTagProperties(hypervisorHostDTO, tagCache);
                    dpb.add(hypervisorHostDTO);

                    // The tag lookup uses the host's native key; an untagged host records an empty
                    // path set. Example: a host with two tags records a set of their two metadata
                    // paths.
                    indirectObjectsCache.saveIndirectRelation(hypervisorHostDTO, tagCache.getOrDefault(host.getNativeKey(), Collections.emptySet()).stream().map(p -> p.getMetadataPath()).collect(Collectors.toSet()));
                } catch (Exception e) {
                    objStat.setObjectResult(XSBStatus.PARTIAL);
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN,
                            null, DTO_Conversion_Failure, new Object[]{PROVIDER_OBJECT_NAME, host.getName()});
                    logger.info("exception:", e);
                    taskContext.setProperty("TASK_STATUS_PARTIAL", true);
                }
            } else {
                objStat.setObjectResult(XSBStatus.PARTIAL);
                break;
            }
        }

        // Persisted in one call after the loop, even when dpb is empty. Example: 10 hosts with 2
        // conversion failures persist 8, and 8 is the reported count.
        catProvider.persistProviderObjects(session.getCatProvId(), dpb.toArray(new DTOProviderBase[]{}));
        // Handed to the inherited post-processing step only after the batch has been persisted.
        processDTOObjects(dpb);
        long catTime = System.currentTimeMillis() - catTimeStart;
        int itemsCount = dpb.size();

        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, PROVIDER_OBJECT_NAME, serverName, itemsCount, apiTime, catTime));
        objStat.addApiTime(apiTime);
        objStat.addPersistTime(catTime);
        objStat.addObjectCount(itemsCount);
        objStats.add(objStat);
        status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, itemsCount);
        statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
        statusUpdater.sendStatusUpdate();


        // Reset so that if processCluster throws, the cluster status and stats report 0 instead of
        // the host count.
        itemsCount = 0;
        objStat = new CatalogingStats(PROVIDER_OBJECT_CLUSTER, PROVIDER_OBJECT_CLUSTER);
        try {
            // An exception here skips the whole cluster phase but not the network phase that
            // follows.
            itemsCount = processCluster(serverName, objStat,hosts);
        } catch(Exception e) {
            objStat.setObjectResult(XSBStatus.PARTIAL);
            LogUtil.jobLog(logger, LogUtil.LogType.WARN,
                    null, skip_Catalog, new Object[] {"clusters", serverName});
            taskContext.setProperty("TASK_STATUS_PARTIAL", true);
        }

        status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, itemsCount);
        statusUpdater.setStatus(PROVIDER_OBJECT_CLUSTER, status);
        statusUpdater.sendStatusUpdate();
        objStat.addObjectCount(itemsCount);
        objStats.add(objStat);


        // Same reset as for clusters, so a failed network phase reports 0 items.
        itemsCount = 0;
        objStat = new CatalogingStats(PROVIDER_OBJECT_NETWORK, PROVIDER_OBJECT_NETWORK);
        try {
            itemsCount = processNetworks(serverName,objStat);
        }
        catch(Exception e) {
            objStat.setObjectResult(XSBStatus.PARTIAL);
            LogUtil.jobLog(logger, LogUtil.LogType.WARN,
                    null, skip_Catalog, new Object[] {"networks", "server", serverName});
            taskContext.setProperty("TASK_STATUS_PARTIAL", true);
        }

        status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, itemsCount);
        statusUpdater.setStatus(PROVIDER_OBJECT_NETWORK, status);
        statusUpdater.sendStatusUpdate();
        objStat.addObjectCount(itemsCount);
        objStats.add(objStat);

        // The list holds the host, cluster and network stats in that order.
        return objStats;
    }

    private void setContentOfHost(HypervisorHost host, HypervisorHostDTO hypervisorHostDTO) {
        try {
            hypervisorHostDTO.setNumberOfVirtualMachines(HypervisorUtil.filterVirtualMachinesAndCount(host.getVirtualMachines()));
            hypervisorHostDTO.setNumberOfTemplates(HypervisorUtil.filterTemplatesAndCount(host.getVirtualMachines()));
            hypervisorHostDTO.setNumberOfVolumes(host.getVolumes() == null ? 0 : host.getVolumes().size());
            OptionalLong hostStorageSize = host.getVolumes().stream().mapToLong(HypervisorVolume::getSize).reduce((volume1, volume2) -> volume1 + volume2);
            hypervisorHostDTO.setSize(hostStorageSize.isPresent() ? hostStorageSize.getAsLong() : null);
        } catch (Exception e) {
        	logger.info("setContentOfHost failed: ", e);
        }
    }

    private void setHostTagPaths(HypervisorHostDTO hypervisorHostdto, Map<String, Set<HypervisorTagDTO>> tagCache) {
        Set<HypervisorTagDTO> tagDTOs = tagCache.get(hypervisorHostdto.getNativeKey());
        final String TYPE_HOST = "HOST";
        if (tagDTOs != null && !tagDTOs.isEmpty()) {
            Set<HypervisorObjectDTO.AlternatePath> alternatePaths = hypervisorHostdto.getAlternatePaths();
            alternatePaths = alternatePaths == null ? new HashSet<>() : alternatePaths;

            for (HypervisorTagDTO tagDto : tagDTOs) {
                String metadataPath = tagDto.getMetadataPath() + "/" + TYPE_HOST + ":" + hypervisorHostdto.getPrimaryKey();
                String rbacPath = HypervisorRbacPath.getRbacPathFromMetadataPath(metadataPath, hypervisorHostdto.getHypervisorType());
                Long rbacPathId = catProvider.getRBACIdForPath(hypervisorHostdto.getProviderNodeId(), hypervisorHostdto.getPrimaryKey(), rbacPath);
                HypervisorObjectDTO.AlternatePath altPath = new HypervisorObjectDTO.AlternatePath(rbacPath, rbacPathId, metadataPath);
                alternatePaths.add(altPath);
            }
            hypervisorHostdto.setAlternatePaths(alternatePaths);
        }
    }

    /**
     * Returns the host key, the same one used above for the host status and stats.
     */
    @Override
    public String getProviderObjectName() {
        return PROVIDER_OBJECT_NAME;
    }

    //Process networks
    private int processNetworks(String serverName, CatalogingStats objStat) {
        // Follows the same fetch, convert, persist and time pattern as the host phase, but
        // networks get no tag properties and no entry in the related-objects cache.
        long apistartTime = System.currentTimeMillis();
        Collection<HypervisorNetwork> networks = provider.getNetworks();
        // A null result from the provider becomes an empty list, so the phase persists nothing and
        // returns 0.
        networks = networks == null ? Collections.emptyList() : networks;
        long apiTime = System.currentTimeMillis() - apistartTime;
        long catTimeStart = System.currentTimeMillis();
        TaskContext taskContext = statusUpdater.getTaskContext();
        List<DTOProviderBase> dpb = new ArrayList<>();
        for (HypervisorNetwork network : networks) {
            if (!JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                try {
                    final HypervisorNetworkDTO dto = HypervisorNetworkDTO.from(network, session.getHypervisor(), provider, session.getPathBuilder());
                    dto.setRbacPathId(catProvider.getRBACIdForPath(dto.getProviderNodeId(), dto.getPrimaryKey(), dto.getRbacPath()));
                    dpb.add(dto);
                } catch (Exception e) {
                    // A failed network is logged and skipped, and only the task property records
                    // partial status. Like every call inside the loop but before the persist, it
                    // stays part of the whole phase's try block in the caller.
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN,
                            null, DTO_Conversion_Failure_Verbose, new Object[]{"network", network.getName(), "server", serverName});
                    logger.info("exception:", e);
                    taskContext.setProperty("TASK_STATUS_PARTIAL", true);
                }
            } else {
                // On cancel the stats become PARTIAL, and the networks converted before the break
                // are still persisted.
                objStat.setObjectResult(XSBStatus.PARTIAL);
                break;
            }
        }
        catProvider.persistProviderObjects(session.getCatProvId(), dpb.toArray(new DTOProviderBase[]{}));
        long catTime = System.currentTimeMillis() - catTimeStart;
        // The count covers only networks converted before any cancel, not the number the provider
        // returned.
        int itemsCount = dpb.size();
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, PROVIDER_OBJECT_NETWORK, serverName, itemsCount, apiTime, catTime));
        objStat.addApiTime(apiTime);
        objStat.addPersistTime(catTime);
        return itemsCount;
    }

    /**
     * Returns the number of cluster DTOs persisted; any exception not caught per cluster, such as
     * from getClusters or the persist call, goes up to catalogProviderObject, which marks the
     * cluster stats partial.
     */
    private int processCluster(String serverName, CatalogingStats objStat, Collection<HypervisorHost> hosts) {
        long apistartTime = System.currentTimeMillis();
        Collection<HypervisorCluster> clusters = provider.getClusters();

        clusters = clusters == null ? Collections.emptyList() : clusters;
        // The API time covers only provider.getClusters().
        long apiTime = System.currentTimeMillis() - apistartTime;
        long catTimeStart = System.currentTimeMillis();
        TaskContext taskContext = statusUpdater.getTaskContext();
        List<DTOProviderBase> dpb = new ArrayList<>();
        for (HypervisorCluster cluster : clusters) {
            if (!JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                try {
                    final HypervisorClusterDTO dto = HypervisorClusterDTO.from(cluster, session.getHypervisor(), provider, session.getPathBuilder());
                    dto.setRbacPathId(catProvider.getRBACIdForPath(dto.getProviderNodeId(), dto.getPrimaryKey(), dto.getRbacPath()));
                    // Clusters are tagged from the same shared tag cache as hosts, keyed by the
                    // cluster's native key.
                    HypervisorCatalogUtil.setTagProperties(dto, tagCache);
                    dpb.add(dto);
                    // Records this cluster's tag metadata paths in the related-objects cache, or
                    // an empty set if it has no tags.
                    indirectObjectsCache.saveIndirectRelation(dto, tagCache.getOrDefault(cluster.getNativeKey(), Collections.emptySet()).stream().map(p -> p.getMetadataPath()).collect(Collectors.toSet()));
                } catch (Exception e) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN,
                            null, DTO_Conversion_Failure_Verbose, new Object[]{"cluster", cluster.getName(), "server", serverName});
                    logger.info("exception:", e);
                    taskContext.setProperty("TASK_STATUS_PARTIAL", true);
                }
            } else {
                // Cancellation stops the loop and marks the cluster stats PARTIAL, while the
                // clusters already converted are still persisted below.
                objStat.setObjectResult(XSBStatus.PARTIAL);
                break;
            }
        }
        catProvider.persistProviderObjects(session.getCatProvId(), dpb.toArray(new DTOProviderBase[]{}));
        long catTime = System.currentTimeMillis() - catTimeStart;
        // The count excludes clusters whose conversion failed. Example: 5 clusters with 1 failure
        // give 4.
        int itemsCount = dpb.size();
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, PROVIDER_OBJECT_CLUSTER, serverName, itemsCount, apiTime, catTime));
        objStat.addApiTime(apiTime);
        objStat.addPersistTime(catTime);
        return itemsCount;
    }

    private void setContentOfCluster(HypervisorClusterDTO clusterDTO, HypervisorCluster cluster,Collection<HypervisorHost> hosts) {
        try {
            int hostsNumber = (int) hosts.stream().filter(host-> host.getCluster().getNativeKey().equals(clusterDTO.getNativeKey())).count();
            List<HypervisorVolume> clusterVolumes = new ArrayList<>();
            for(Map.Entry<HypervisorVolume, HypervisorCluster> entry : contentVolumeClusterMap.entrySet()){
                if(entry.getValue().getNativeKey().equals(clusterDTO.getNativeKey())){
                    clusterVolumes.add(entry.getKey());
                }
            }
            clusterDTO.setNumberOfHosts(hostsNumber);
            clusterDTO.setNumberOfVirtualMachines(cluster.getVMs().size());
            clusterDTO.setNumberOfVolumes(clusterVolumes.size());
            clusterDTO.setSize(clusterVolumes.stream().collect(Collectors.summingLong(vol -> vol.getSize())));
        } catch (Exception e) {
        	logger.info("setContentOfCluster failed:", e);
        }
    }
}
