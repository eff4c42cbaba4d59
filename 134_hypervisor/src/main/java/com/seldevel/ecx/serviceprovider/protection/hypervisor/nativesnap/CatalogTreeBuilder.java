/*
 * Builds an in-memory catalog tree for one hypervisor after a protection job. The tree is rooted
 * at the management server and holds datacenters, folders, clusters, hosts, VMs with their disks,
 * NICs and config, volumes, networks and tags; each node carries a catalog DTO with its protection
 * info. buildCatalogTree drives the run: it loads job-session properties into fields, creates the
 * root, adds children in a fixed order, rolls storage snapshot ids up the tree and finally marks
 * selected nodes. Shared fields link the steps: volumes record snapshot ids that later virtual
 * disk nodes copy, VM processing gathers networks and tags that are attached under the root
 * afterwards, and resourcesFromPolicy decides whether protection info is built at all. The class
 * also condenses file-catalog entries and sums a VM's incremental deltas from earlier catalog
 * versions.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk.VirtualDiskType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineConfigInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualNic;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorClusterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorNetworkDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagCategoryDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO.VolumeSummary;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineGroupDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualNicDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogProviderContext;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO.AlternatePath;
import com.seldevel.ecx.serviceprovider.common.hypervisor.storage.StorageVolumeInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.helper.application.cal.AppServerObjects;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.JobObserverHandler;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog.FileCatalogExecutor;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.HypervisorData;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorNetworkInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorProviderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorStorageMapInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo.HypervisorVirtualDiskInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo.HypervisorVolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.HypervisorClientLoaderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.JobHypervisorClientLoader;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.association.Association;
import com.syncsort.dp.xsb.association.PathToID;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.utility.Tree;
import com.syncsort.dp.xsb.commons.utility.TreeNode;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo.BackupPathsInfo;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo.DestinationInfo;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo.ProtectionMethod;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo.StorageSnapshotInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.FilterSpec;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.protection.common.RetentionInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.RetentionInfo.RetentionType;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes the container create a new instance for each request of this bean, which
 * suits the per-build state kept in the fields below; init still resets the collections at the
 * start of every buildCatalogTree call.
 */
@Component
@Scope("prototype")
public class CatalogTreeBuilder {

    private static final Logger logger = LoggerFactory.getLogger(CatalogTreeBuilder.class);

    @Autowired
    private HypervisorProviderUtils utils;

    @Autowired
    Association association;

    @Autowired
    private CatalogFactory catalogFactory;

    @Autowired
    private JobHypervisorClientLoader jobHypervisorClientLoader;

    @Autowired
    private JobObserverHandler jobObserverHandler;

    /**
     * Taken from the session's catalogProvider property in createVmChildren and used by
     * getVmTotalDelta, so delta queries only work once VM processing has begun.
     */
    private ProtectionCatalogProviderContext protectionCatalogProvider;

    /**
     * Catalog lookups for already stored DTOs (tags, categories, folders, datacenters, clusters,
     * hosts, VMs, volumes, config info); filled from the session in getJobProperties.
     */
    private HypervisorCatalogProviderContext hypervisorCatalogProvider;

    private HypervisorInfo hypervisorInfo;

    /**
     * This hypervisor's entry from a job-wide session map keyed by HypervisorInfo; null means the
     * job had no such sources here, and the matching step in createChildren is skipped.
     */
    private Set<HypervisorVmInfo> sourceVms;

    private Set<HypervisorHost> hypervisorHosts;

    private Set<HypervisorVirtualDatacenter> hypervisorDatacenters;

    private Set<HypervisorVolumeInfo> sourceVolumes;

    private Set<HypervisorVmInfo> vmsOutsidePolicy;

    private Set<HypervisorVolumeInfo> volumesOutsidePolicy;

    private Tree<HypervisorData> catalogTree;

    private UserContext userId;

    private HypervisorManagementServerDTO managementServerInfo;

    private ProtectionJobHelper protectionJobHelper;

    /**
     * Selection paths per hypervisor from the session, applied to the finished tree by
     * makeSelections.
     */
    private Map<HypervisorInfo, Set<String>> allSelectionPaths;

    /**
     * Written into a protection info as its recovery point only when the object is reported as
     * protected.
     */
    private String recoveryPointPk;

    /**
     * When true, the three-argument getProtectionInfo builds a ProtectionInfo from the job's
     * policy; when false it returns null. createChildren sets it true for policy sources and false
     * for the sources handled after them.
     */
    private boolean resourcesFromPolicy;

    /**
     * The job's policy protection info; policy name, sub-policy fields, protection time and
     * retention are copied from it into every policy-based protection info.
     */
    private ProtectionInfo policyProtectionInfo;

    /**
     * Keyed by network key, so a network shared by several VMs gets only one node under the root.
     */
    private Map<String, HypervisorNetwork> virtualNetworks;

    /**
     * Tag and category DTOs keyed by catalog key, gathered across all VMs and attached under the
     * root once.
     */
    private Map<String, HypervisorTagDTO> tags;

    private Map<String, HypervisorTagCategoryDTO> tagCategories;

    /**
     * Volume primary key to snapshot infos, filled by addProtectedVolume and read by
     * addProtectedVDisk for VMs outside a VM group; volumes therefore have to be cataloged before
     * VMs.
     */
    private Map<String, ProtectionInfo.StorageSnapshotInfo[]> volumeStorageSnapshotIds;

    private SWFPolicyInfo swfPolicyInfo;

    private HypervisorManagementServer server;

    private Map<String, HypervisorClient> hypervisorClientMap;
    private Map<String, HypervisorManagementServer> serverMap;
    /**
     * VMs queued by addApplicationsForVm for log truncation; read by the caller through
     * getVmsToTruncateLogs.
     */
    private Set<HypervisorVmInfo> vmsToTruncateLogs;

    private TaskContext taskContext;

    /**
     * Overwritten on each policy-based getProtectionInfo call with the incremental flash copy
     * setting of the policy's sub-policy.
     */
    private boolean isIncrementalsSnapshot = false;

    ProtectionJobHelper jobHelper;
    private HypervisorClient hypervisorclient;
    /**
     * Storage workflow id and name from the session, copied as storage profile id and name into
     * policy-based and volume protection infos.
     */
    private Long swfId;
    private String swfName;
    /**
     * File discovery results of the VM currently being file-cataloged; replaced for each such VM.
     */
    private AppServerObjects appServerObjects;

    /**
     * Separators of the RBAC and metadata paths handled below, whose elements look like "DC:2"
     * with a type prefix and a key.
     */
    private static final String FORWARD_SLASH = "/";
    private static final String COLON = ":";

    /**
     * Returns the finished tree, or null when no hypervisor client can be obtained or no
     * management server DTO is available. The fields are assigned before getHypervisorClient runs
     * because it reads taskContext. Steps keep a fixed order: init resets per-run collections,
     * getJobProperties loads sources and policy, the root exists before any child needs its
     * primary key, snapshot ids are rolled up only after every VM and volume node exists, and
     * selections come last because they walk the completed tree.
     */
    public Tree<HypervisorData> buildCatalogTree(HypervisorInfo hypervisorInfo, TaskContext taskContext, String recoveryPointPk,
            Map<String, HypervisorManagementServer> serverMap, Map<String, HypervisorClient> hyeprvisorClientMap) {
        this.hypervisorInfo = hypervisorInfo;
        this.recoveryPointPk = recoveryPointPk;
        this.taskContext = taskContext;
        this.hypervisorClientMap = hyeprvisorClientMap;
        this.serverMap = serverMap;
        // A failing client lookup is logged and ends the build with null instead of propagating to
        // the caller.
        try {
            hypervisorclient = getHypervisorClient(hypervisorInfo);
        } catch (Exception e) {
            logger.info("Unable to get handle for hypervisor client" + e);
            return null;
        }
        // Looked up by the hypervisor's server id; createDatacenterChildren and
        // getHypervisorManagementServer read this field later.
        server = serverMap.get(hypervisorInfo.getServerId());
        userId = taskContext.getJobsessionContext().getRunAsUserContext();
        String jobSessionId = Long.toString(taskContext.getJobsessionContext().getSessionId());
        // Joins job id and session id with an underscore, e.g. job 42 in session 1001 gives
        // "42_1001"; extractOriginalErrorException uses it to find the job's resource summary
        // observer.
        String jobKey = taskContext.getJobsessionContext().getJobId() + "_" + jobSessionId;
        init();
        getJobProperties(hypervisorInfo, taskContext);
        // policyProtectionInfo must be present in the session, since it is dereferenced here and
        // by every policy-based getProtectionInfo call.
        logger.info("building catalog information " + this.hashCode() + " using policyProtectionInfo "
                + policyProtectionInfo.hashCode());

        // A null DTO ends the build before any node is created.
        managementServerInfo = getHypervisorManagementServer(hypervisorInfo, userId);
        if (managementServerInfo == null) {
            return null;
        }
        logger.info("create root element ++++++ ");
        createRootElement();
        logger.info("create childeren ++++++");
        createChildren(jobKey);
        logger.info("populate storage snapshots ++++++");
        populateStorageSnapshotIds();
        makeSelections();
        return catalogTree;
    }

    /**
     * The helper comes from the JOB_HELPER session property and is passed to PolicyUtils when
     * retention info is built.
     */
    private void getProtectionJobHelper() {
        this.protectionJobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
    }

    /**
     * Filled during createVmChildren, so it only has content after buildCatalogTree has run.
     */
    public Set<HypervisorVmInfo> getVmsToTruncateLogs() {
        return vmsToTruncateLogs;
    }

    /**
     * Resets the per-run collections and the tree so that a reused instance does not mix nodes,
     * networks, tags or snapshot ids from an earlier build; session-derived fields are overwritten
     * by getJobProperties instead.
     */
    private void init() {
        catalogTree = new Tree<HypervisorData>();
        vmsToTruncateLogs = new HashSet<>();
        virtualNetworks = new HashMap<>();
        tags = new HashMap<>();
        tagCategories = new HashMap<>();
        hypervisorDatacenters = new HashSet<>();
        volumeStorageSnapshotIds = new HashMap<>();
        getProtectionJobHelper();
    }

    @SuppressWarnings("unchecked")
    private void getJobProperties(HypervisorInfo hypervisorInfo, TaskContext taskContext) {
        allSelectionPaths = (Map<HypervisorInfo, Set<String>>) taskContext.getJobsessionContext()
                .getProperty("SOURCE_SELECTION_PATHS");

        // The VM map is dereferenced without a null check, so the session has to carry it; the
        // host and volume maps may be absent, leaving their fields null.
        Map<HypervisorInfo, Set<HypervisorVmInfo>> allProtectedVms = (Map<HypervisorInfo, Set<HypervisorVmInfo>>) taskContext
                .getJobsessionContext().getProperty("JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS");
        sourceVms = allProtectedVms.get(hypervisorInfo);
        Map<HypervisorInfo, Set<HypervisorHost>> allHypervisorHosts = (Map<HypervisorInfo, Set<HypervisorHost>>) taskContext
                .getJobsessionContext().getProperty("ESX_HOSTS");
        hypervisorHosts = (allHypervisorHosts == null) ? null : allHypervisorHosts.get(hypervisorInfo);
        Map<HypervisorInfo, Set<HypervisorVolumeInfo>> allProtectedVolumes = (Map<HypervisorInfo, Set<HypervisorVolumeInfo>>) taskContext
                .getJobsessionContext().getProperty("SOURCE_DATASTORES");
        if (allProtectedVolumes != null) {
            this.sourceVolumes = allProtectedVolumes.get(hypervisorInfo);
        }
        this.policyProtectionInfo = (ProtectionInfo) taskContext.getJobsessionContext()
                .getProperty("PROTECTION_INFO");
        this.hypervisorCatalogProvider = (HypervisorCatalogProviderContext) taskContext.getJobsessionContext()
                .getProperty("catalogHypervisorProvider");
        Map<String, Set<HypervisorVmInfo>> allVmsOutsidePolicy = (Map<String, Set<HypervisorVmInfo>>) taskContext
                .getJobsessionContext().getProperty("VMS_NOT_IN_POLICY");
        if (allVmsOutsidePolicy != null) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.SKIPPING_CATALOGTREEBUILDER_VMSOUTSIDEPOLICY);
        }
        Map<String, Set<HypervisorVolumeInfo>> allVolumesOutsidePolicy = (Map<String, Set<HypervisorVolumeInfo>>) taskContext
                .getJobsessionContext().getProperty("DATASTORES_NOT_IN_POLICY");
        if (allVolumesOutsidePolicy != null) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.SKIPPING_CATALOGTREEBUILDER_ALLVOLUMESOUTSIDEPOLICY);
        }
        // An empty or missing workflow id leaves swfId null; a non-numeric value makes
        // Long.parseLong throw, which is not caught here.
        String workflowId = (String) taskContext.getJobsessionContext().getProperty("storageworkflowid");
        if (workflowId != null && !workflowId.isEmpty()) {
            swfId = Long.parseLong(workflowId);
        }
        swfName = (String) taskContext.getJobsessionContext().getProperty("storageworkflowname");
        this.swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext()
            .getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
    }

    /**
     * Volumes go before VMs because addProtectedVolume fills volumeStorageSnapshotIds, which
     * addProtectedVDisk reads. VMs go before hosts, networks and tags because VM processing
     * gathers the networks and tags, and the host step needs the VM list grouped by host.
     */
    private void createChildren(String jobKey) {
        /*
         * First process sources with the policy information from the job.
         */
        resourcesFromPolicy = true;
        if (sourceVolumes != null) {
            logger.info("create volume childeren +++++");
            createVolumeChildren(sourceVolumes);
        }
        if (sourceVms != null) {
            logger.info("create Vm children +++++");
            createVmChildren(sourceVms, jobKey);
        }
        if ((sourceVms != null) && (hypervisorHosts != null)) {
            // Groups source VMs by host key so each host can pick a representative VM; groupingBy
            // rejects a null classifier result, so every source VM needs a non-null host key here.
            Map<String, List<HypervisorVmInfo>> hostToVmMapping =
                    sourceVms.stream().collect(Collectors.groupingBy(HypervisorVmInfo::getHostkey,
                            HashMap::new, Collectors.toCollection(ArrayList::new)));
            logger.info("create hypervisor host children ++++");
            createHypervisorHostChildren(hostToVmMapping);
        }
        logger.info(" create datacenter children +++++");
        createDatacenterChildren();
        logger.info(" create virtual network children +++++");
        createVirtualNetworksChildren();
        logger.info("create tags and catagories children ++++++");
        createTagAndCategoriesChildren();
        logger.info(" skipped failed policy info +++++");
        /*
         * Now process unprotected (sources not selected for protection) sources. Policy information would be empty for this case.
         */
        resourcesFromPolicy = false;
        if (vmsOutsidePolicy != null) {
            createVmChildren(vmsOutsidePolicy, jobKey);
        }
        logger.info(" skipped failed policy info +++++");
        if (volumesOutsidePolicy != null) {
            createVolumeChildren(volumesOutsidePolicy);
        }
        logger.info("childrens created ++++++");
    }

    /**
     * Each host is cataloged on its own: a failure for one host is logged and the loop moves on to
     * the next.
     */
    private void createHypervisorHostChildren(Map<String, List<HypervisorVmInfo>> hostToVmMapping) {
        /*
         * Create a hypervisorHost node per host.
         */
        try {
            for (HypervisorHost hypervisorHost : hypervisorHosts) {
                try {
                    // A host with no source VMs gets an empty list, so addHypervisorHost has no
                    // representative VM and marks the host unprotected.
                    List<HypervisorVmInfo> vmsForHost = hostToVmMapping.getOrDefault(hypervisorHost.getKey(), Collections.emptyList());
                    addHypervisorHost(hypervisorHost, vmsForHost);
                } catch (Exception e) {
                    logger.info("Host catalog exception. e=" + e);
                }
            }
        } catch (Exception e) {
            logger.info("Cataloging hosts exception. e=" + e);
        }
    }

    /**
     * For each VM, nodes are added in a fixed order: ancestors from the metadata path, the VM
     * node, virtual disks, NICs, tags, machine config, log-truncation registration, then the
     * optional file catalog. A failure outside the file catalog block marks the VM unprotected and
     * appends the error to its last error message, while nodes added before the failure stay in
     * the tree.
     */
    private void createVmChildren(Set<HypervisorVmInfo> vms, String jobKey) {
        if (vms == null) {
            return; // no vms for this hypervisor
        }
        // Read here so that getVmTotalDelta, called from addProtectedVm, has a catalog to query.
        this.protectionCatalogProvider =
                (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");
        String jobId = taskContext.getJobsessionContext().getJobId();
        for (HypervisorVmInfo vmInfo : vms) {
            logger.info(LogUtil.getMessage(null, LogMessages.BUILDING_CATALOG_DATA, vmInfo.getName()));
            try {
                // VMs flagged as not to be cataloged get no node at all.
                if (vmInfo.isDoNotCatalog()) {
                    logger.info(LogUtil.getMessage(null, LogMessages.SKIPPING_VM_CATALOGING, vmInfo.getName()));
                    continue;
                }
                FileCatalogExecutor fileCatalogExecutor = vmInfo.getFileCatalogExecutor();
                boolean isFileCtalogEnabled = vmInfo.getOptions().isFileCatalogFlag();
                // The parent chain is resolved first because the VM DTO takes the parent node's
                // primary key as its parent key.
                TreeNode<HypervisorData> parent = getParentForVm(vmInfo);
                TreeNode<HypervisorData> vmNode = addProtectedVm(vmInfo, parent, jobId);
                addVDisksToVm(vmInfo, vmNode);
                addVNicsAndNetworks(vmInfo, vmNode);
                addTagAndCategories(vmInfo, vmNode);
                addMachineConfigInfo(vmInfo, vmNode);
                addApplicationsForVm(vmInfo, vmNode);
                // The file catalog runs only when the option is set and the VM is still protected
                // after the steps above.
                if (isFileCtalogEnabled && vmInfo.isProtected()) {
                    try {
                        // A null discovery result is turned into an exception so the handler below
                        // records it like any other file catalog failure.
                        appServerObjects = fileCatalogExecutor.getFileDiscoverResults();
                        if (appServerObjects == null) {
                            throw new XSBException(LogUtil.getMessage(null, LogMessages.APPSERVER_OBJECT_FOUND));
                        }
                        StorageServer storageServer = getBackupStorageServer(vmInfo);
                        // A missing backup storage server is only logged; the null server is still
                        // passed on to the metadata copy.
                        if (storageServer == null) {
                            logger.info(LogUtil.getMessage(null, LogMessages.BACKUP_STORAGE_SERVER_NULL));
                        }
                        // The disk mapping runs before the disk and volume nodes are added because
                        // it stamps the discovered disks with their virtual disk key and
                        // hypervisor id, and it returns the backing UUIDs whose metadata files are
                        // copied.
                        Set<String> vDiskUuidSet = setProtectionInfoAndDiskMappig(appServerObjects, vmInfo);
                        List<String> errorMessages = fileCatalogExecutor.copyMeataDataFilesToLocation(null, storageServer, vDiskUuidSet);
                        addDiskInfosToVm(vmInfo, appServerObjects.getDisksInfo(), vmNode);
                        addVolumeInfosToVm(vmInfo, appServerObjects.getVolumes(), vmNode);

                        // Metadata cataloging counts as complete only when the copy returned no
                        // error messages; otherwise each message goes to the job log.
                        if (errorMessages.isEmpty()) {
                            vmInfo.setFileMetaDataCatalogCompleted(true);
                            logger.info(LogUtil.getMessage(null, LogMessages.FILE_CATALOG_META_DATA_CATALOG_COMPLETED_STATUS_COMPLETED));
                        } else {
                            vmInfo.setFileMetaDataCatalogCompleted(false);
                            for (String errorMessage : errorMessages) {
                                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.CATALOG_FILE_DISCOVERY_RESULTS,
                                        errorMessage);
                            }
                        }
                    } catch (Exception e) {
                        // A file catalog failure leaves the VM's protection status alone and only
                        // marks its metadata catalog incomplete.
                        vmInfo.setFileMetaDataCatalogCompleted(false);
                        logger.info("Error cataloging discovered files", e);
                        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.CATALOG_FILE_DISCOVERY_RESULTS, e.getMessage());
                    }

                    // Set whether or not the file catalog succeeded.
                    vmInfo.setFileCatalogCondenseCompleted(true);
                }
            } catch (Exception e) {
                // Any failure in the node-building steps above lands here and turns the VM into an
                // unprotected, failed VM for the rest of the job.
                logger.info("reason " + e);
                logger.info("Cataloging childern Setting Vm snaphotted to  false for VM " + vmInfo.getName());
                vmInfo.setProtected(false);
                String errorMessage = extractOriginalErrorException(e, vmInfo, jobKey);
                vmInfo.appendToLastErrorMessage(errorMessage);
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_CATALOG_DATA_VM, vmInfo.getName(),
                        errorMessage);
            }
        }
    }

    /**
     * Prefers the VM's last error message with its first and last characters removed, e.g. "[disk
     * busy]" becomes "disk busy". If that message is missing, shorter than two characters, or
     * empty after trimming as "[]" is, the exception message is used, and failing that the
     * exception's class name. Only awsec2 VMs also get the message written into the job's resource
     * summary.
     */
    private String extractOriginalErrorException(Exception e, HypervisorVmInfo vmInfo, String jobKey) {
        String message = null;

        if (vmInfo != null && vmInfo.getLastErrorMessage() != null) {
            String errorMessage = vmInfo.getLastErrorMessage();
            if (errorMessage.length() >= 2) {
                message = vmInfo.getLastErrorMessage().substring(1, errorMessage.length() - 1);
            }
        }

        if (message == null || message.length() == 0) {
            message = e.getMessage();
            if (message == null) {
                message = e.getClass().getCanonicalName();
            }
        }

        ResourceSummaryObserver vmSummaryObserver = jobObserverHandler.getResourcesSummaryByJobId(jobKey);
        if ((vmInfo.getHypervisorType() != null && vmInfo.getHypervisorType().equals("awsec2"))
                && vmSummaryObserver != null) {
            vmSummaryObserver.updateResourceSummaryInfo(vmInfo.getUuid(),
                    JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE, message);
        }
        return message;
    }

    /**
     * Adds one child per discovered volume under the VM node; the list from the discovery results
     * must not be null.
     */
    private void addVolumeInfosToVm(HypervisorVmInfo vmInfo, List<VolumeInfo> volumeInfos, TreeNode<HypervisorData> vmNode) {
        for (VolumeInfo volumeInfo : volumeInfos) {
            addProtectedVolumeInfoFromFileCatalog(vmInfo, volumeInfo, vmNode);
        }
    }

    /**
     * Adds one child per discovered disk under the VM node, named by its covered disk name.
     */
    private void addDiskInfosToVm(HypervisorVmInfo vmInfo, List<DisksInfo> diskInfos, TreeNode<HypervisorData> vmNode) {
        for (DisksInfo diskInfo : diskInfos) {
            addProtectedDiskInfoFromFileCataog(vmInfo, diskInfo, vmNode);
        }
    }

    /**
     * Only NON_RDM, VRDM and PRDM disks get nodes, all three the same way; other disk types are
     * left out. A failing disk stops the loop for the remaining disks and marks the VM
     * unprotected.
     */
    private void addVDisksToVm(HypervisorVmInfo vmInfo, TreeNode<HypervisorData> vmNode) {
        try {
            for (HypervisorVmInfo.HypervisorVirtualDiskInfo vDisk : vmInfo.getVirtualDisks()) {
                if (vDisk.getVirtualDisk().getDiskType().equals(VirtualDiskType.NON_RDM.name())) {
                    addProtectedVDisk(vDisk, vmNode, vmInfo);
                } else if (vDisk.getVirtualDisk().getDiskType().equals(VirtualDiskType.VRDM.name())) {
                    addProtectedVDisk(vDisk, vmNode, vmInfo);
                } else if (vDisk.getVirtualDisk().getDiskType().equals(VirtualDiskType.PRDM.name())) {
                    addProtectedVDisk(vDisk, vmNode, vmInfo);
                }
            }
        } catch (Exception e) {
            logger.info("Reason " + e);
            logger.info("Cataloging addVDisksToVm Setting Vm snaphotted to  false for VM " + vmInfo.getName());
            vmInfo.setProtected(false);
            vmInfo.appendToLastErrorMessage(
                    LogUtil.getMessage(null, LogMessages.UNABLE_ADD_VDISK_VM, vmInfo.getName(), e));
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_ADD_VDISK_VM,
                    vmInfo.getName(), e);
        }
    }

    /**
     * Each NIC becomes a child of the VM node, while its network is only remembered in
     * virtualNetworks and attached once under the root later. A failure marks the VM unprotected
     * and goes to the job log, but unlike disk and config failures it is not appended to the VM's
     * last error message.
     */
    private void addVNicsAndNetworks(HypervisorVmInfo vmInfo, TreeNode<HypervisorData> vmNode) {
        try {
            if (vmInfo.getVirtualNicAndNetworks() == null) {
                logger.info(LogUtil.getMessage(null, LogMessages.NIC_NETWORK_IDENTIFIED_VM, vmInfo.getName()));
                return;
            }
            for (HypervisorNetworkInfo vNicAndNetwork : vmInfo.getVirtualNicAndNetworks()) {
                HypervisorVirtualNic vNic = vNicAndNetwork.getNic();
                if (vNic == null) {
                    logger.info(LogUtil.getMessage(null, LogMessages.NIC_VM, vmInfo.getName()));
                }
                addProtectedVNic(vNic, vmNode, vmInfo.isProtected());

                HypervisorNetwork network = vNicAndNetwork.getNetwork();
                if (network != null) {
                    this.virtualNetworks.put(network.getKey(), network);
                } else {
                    logger.info(LogUtil.getMessage(null, LogMessages.NETWORK_IDENTIFIED_NIC, vNic.getName()));
                }
            }
        } catch (Exception e) {
            logger.info("Reason " + e);
            logger.info("Cataloging addVNicsAndNetworks Setting Vm snaphotted to  false for VM " + vmInfo.getName());
            vmInfo.setProtected(false);
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_ADD_VNICS_NETWORKS_VM.toString(),
                    vmInfo.getName(), e);
        }
    }

    /**
     * Fetches tag and category DTOs by key from the catalog into the shared maps, so a tag used by
     * several VMs is stored once; createTagAndCategoriesChildren attaches them under the root.
     * Null keys and keys missing from the catalog are skipped, and failures are only warnings that
     * leave the VM's protection status unchanged.
     */
    private void addTagAndCategories(HypervisorVmInfo vmInfo, TreeNode<HypervisorData> vmNode) {
        try {
            if (vmInfo.getTags() != null) {
                for (HypervisorObjectDTO.ObjectSummary tag : vmInfo.getTags()) {
                    String key = tag.getKey();
                    if (key != null) {
                        HypervisorTagDTO tagDTO = hypervisorCatalogProvider.getTag(key);
                        if (tagDTO != null) {
                            this.tags.put(key, tagDTO);
                        } else {
                            logger.warn(LogUtil.getMessage(null, LogMessages.TAG_DTO_FOUND, tag.getName()));
                        }
                    }
                }
            }
            if (vmInfo.getTagCategories() != null) {
                for (HypervisorObjectDTO.ObjectSummary category : vmInfo.getTagCategories()) {
                    String key = category.getKey();
                    if (key != null) {
                        HypervisorTagCategoryDTO tagCategoryDTO = hypervisorCatalogProvider.getTagCategory(key);
                        if (tagCategoryDTO != null) {
                            this.tagCategories.put(key, tagCategoryDTO);
                        } else {
                            logger.warn(LogUtil.getMessage(null, LogMessages.TAG_CATEGORY_DTO_FOUND, key));
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNABLE_ADD_TAG_CATEGORIES_VM.toString(),
                    vmInfo.getName(), e);
        }
    }

    /**
     * Prefers the config taken from the live VM, converted into its catalog DTO, and falls back to
     * the catalog copy found by VM uuid; if neither exists no config node is added. Failures mark
     * the VM unprotected and append the error to its last error message.
     */
    private void addMachineConfigInfo(HypervisorVmInfo vmInfo, TreeNode<HypervisorData> vmNode) {
        try {
            HypervisorData data = new HypervisorData();
            HypervisorPathBuilder pathBuilder = new HypervisorPathBuilder(null);
            HypervisorVirtualMachineConfigInfoDTO configHLO = null;
            HypervisorVirtualMachineConfigInfo configInfo = vmInfo.getHypervisorVM().getConfig();
            if (configInfo != null) {
                /*
                 * we got object directly from the hypervisor. Need to get catalog dto.
                 */
                configHLO = HypervisorVirtualMachineConfigInfoDTO.from(configInfo,
                        hypervisorclient.getHypervisor(), hypervisorclient.getServer(),
                        pathBuilder);
            } else {
                /*
                 * Otherwise fall back to the config info stored in the catalog.
                 */
                configHLO = hypervisorCatalogProvider.getMachineConfigInfo(vmInfo.getUuid());
            }
            if (configHLO == null) {
                return;
            }
            // Both RBAC ids are keyed by the VM node's provider node id and primary key, so the
            // config node shares the VM's RBAC scope.
            configHLO.setRbacPathId(getRBACIdForPath(vmNode.getData().getObj().getProviderNodeId(),
                    vmNode.getData().getObj().getPrimaryKey(), configHLO.getRbacPath()));
            configHLO.setRbacPathIdVmHost(getRBACIdForPath(vmNode.getData().getObj().getProviderNodeId(),
                    vmNode.getData().getObj().getPrimaryKey(), configHLO.getRbacPathVmHost()));
            configHLO.setSessionId(taskContext.getJobsessionContext().getSessionId());
            ProtectionInfo protectionInfo = getProtectionInfo(vmInfo.isProtected(), null, vmInfo.getSnapshotTime());
            data.setObj(configHLO);
            TreeNode<HypervisorData> configNode = new TreeNode<HypervisorData>(data);
            // The protection method is taken from the VM node's protection info, or null when the
            // VM has none.
            ProtectionInfo parentProtectionInfo = vmNode.getData().getObj().getProtectionInfo();
            ProtectionInfo.ProtectionMethod parentProtectionMethod = (parentProtectionInfo == null) ? null
                    : parentProtectionInfo.getProtectionMethod();
            protectionInfo.setProtectionMethod(parentProtectionMethod);

            configHLO.setParentPrimaryKey(vmNode.getData().getObj().getPrimaryKey());
            vmNode.addChild(configNode);
        } catch (Exception e) {
            logger.info("Reason " + e);
            logger.info("Cataloging addMachineConfigInfo Setting Vm snaphotted to  false for VM " + vmInfo.getName());
            vmInfo.setProtected(false);
            vmInfo.appendToLastErrorMessage(LogUtil.getMessage(null, LogMessages.UNABLE_ADD_MACHINE_CONFIG_INFO_VM,
                    vmInfo.getName(), e));
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_ADD_MACHINE_CONFIG_INFO_VM,
                    vmInfo.getName(), e);
        }
    }

    /**
     * Each distinct network gathered during VM processing becomes a child of the root with
     * protection status true; a failing network is logged as a warning and the others still get
     * nodes.
     */
    private void createVirtualNetworksChildren() {
        for (Entry<String, HypervisorNetwork> networkEntry : virtualNetworks.entrySet()) {
            try {
                HypervisorNetwork network = networkEntry.getValue();
                addProtectedNetwork(network, catalogTree.getRootElement(), true);
            } catch (Exception e) {
                logger.info("reason " + e);
                logger.info("Cataloging virtual networks children snaphotted to false for network " + networkEntry.getKey());
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "Unable to catalog virtual network {0}",
                        networkEntry.getValue().getName(), e);
            }
        }
    }

    /**
     * Uses the management server picked in buildCatalogTree; its datacenters are gathered into the
     * set, then each is converted into its catalog DTO and added under the root with protection
     * status true.
     */
    private void createDatacenterChildren() {
        if (server.getDatacenters() == null) {
            logger.info("Datacenters null, skipping");
            return;
        }
        hypervisorDatacenters.addAll(server.getDatacenters());
        /*
         * Add datacenter objects
         */
        HypervisorPathBuilder pathBuilder = new HypervisorPathBuilder(null);
        for (HypervisorVirtualDatacenter dc : hypervisorDatacenters) {
            HypervisorVirtualDatacenterDTO dcdto = HypervisorVirtualDatacenterDTO.from(dc,
                    hypervisorclient.getHypervisor(), server, pathBuilder);
            addProtectedDatacenter(dcdto, catalogTree.getRootElement(), true);
        }
    }

    /**
     * Tags and categories become direct children of the root, one node per key gathered by
     * addTagAndCategories.
     */
    private void createTagAndCategoriesChildren() {
        // Add the tags
        for (Entry<String, HypervisorTagDTO> tagEntry : tags.entrySet()) {
            HypervisorTagDTO tag = tagEntry.getValue();
            addProtectedTags(tag, catalogTree.getRootElement(), true);
        }

        // Add the tag categories
        for (Entry<String, HypervisorTagCategoryDTO> tagCategoryEntry : tagCategories.entrySet()) {
            HypervisorTagCategoryDTO tagCategory = tagCategoryEntry.getValue();
            addProtectedTagCategories(tagCategory, catalogTree.getRootElement(), true);
        }
    }

    /**
     * Each volume is placed under the ancestor chain from its metadata path; addProtectedVolume
     * also records the volume's snapshot ids for virtual disks added later.
     */
    private void createVolumeChildren(Set<HypervisorVolumeInfo> volumes) {
        if (volumes == null) {
            return; // no volumes for this hypervisor
        }
        for (HypervisorVolumeInfo dsInfo : volumes) {
            if (dsInfo.isDoNotCatalog()) {
                logger.info(LogUtil.getMessage(null, LogMessages.SKIPPING_VOLUME_CATALOGING, dsInfo.getVolumeName()));
            }
            TreeNode<HypervisorData> parent = getParentForVolume(dsInfo);
            addProtectedVolume(dsInfo, parent);
        }

    }

    /**
     * Walks the metadata path from the root and creates a catalog-backed node for each missing
     * element. Index 0 is skipped because the leading slash leaves it empty, and any element
     * containing "MS" is skipped, e.g. "/MS:1/DC:2/FLDR:3" gives root, then DC:2, then FLDR:3. A
     * null path puts the volume straight under the root.
     */
    private TreeNode<HypervisorData> getParentForVolume(HypervisorVolumeInfo dsInfo) {
        String path = dsInfo.getMetadataPath();
        if (path == null) {
            return catalogTree.getRootElement();
        }
        String[] paths = path.split("/");
        TreeNode<HypervisorData> current = catalogTree.getRootElement();
        for (int i = 1; i < paths.length; i++) {
            if (paths[i].isEmpty() || paths[i].contains("MS")) {
                continue;
            }
            HypervisorData data = new HypervisorData();
            data.setName(paths[i]);
            // Nodes are matched through a data object that only carries the name, so a path
            // element already created for an earlier VM or volume reuses that node.
            TreeNode<HypervisorData> child = current.getChild(data);
            if (child == null) {
                child = new TreeNode<HypervisorData>(data);
                current.addChild(child);
                String parentPk = current.getData().getObj().getPrimaryKey();
                // A new node's DTO is loaded from the catalog, with the text after the colon as
                // key and the prefix as type; a missing catalog entry throws an XSBException.
                populateChildData(null, data, parentPk);
            }
            current = child;
        }
        return current;

    }

    /**
     * Same walk as for volumes, but only elements containing "HOST:", "MS:" or "VM:" are skipped,
     * so "/MS:1/DC:2/FLDR:3/VM:4" places the VM under root, DC:2, FLDR:3. Passing the VM lets
     * getChildObject leave vApp nodes of unprotected VMs without protection info and use the VM's
     * snapshot time.
     */
    private TreeNode<HypervisorData> getParentForVm(HypervisorVmInfo vmInfo) {
        logger.info(LogUtil.getMessage(null, LogMessages.GETTING_PARENT, vmInfo.getName()));
        String path = vmInfo.getMetadataPath();
        if (path == null) {
            return catalogTree.getRootElement();
        }
        String[] paths = path.split("/");
        TreeNode<HypervisorData> current = catalogTree.getRootElement();
        for (int i = 1; i < paths.length; i++) {
            logger.info(LogUtil.getMessage(null, LogMessages.VM_PATH, paths[i]));
            if (paths[i].isEmpty() || paths[i].contains("HOST:") || paths[i].contains("MS:")
                    || paths[i].contains("VM:")) {
                continue;
            }
            HypervisorData data = new HypervisorData();
            data.setName(paths[i]);
            TreeNode<HypervisorData> child = current.getChild(data);
            if (child == null) {
                child = new TreeNode<HypervisorData>(data);
                current.addChild(child);
                String parentPk = current.getData().getObj().getPrimaryKey();
                populateChildData(vmInfo, data, parentPk);
            }
            current = child;
        }
        return current;

    }

    /**
     * Applies this hypervisor's selection paths to the finished tree by marking the addressed node
     * and its whole subtree as selected. Elements are matched by node name from index 1 on, the
     * same way the tree was built; no selection paths means nothing is marked.
     */
    private void makeSelections() {
        // get selection paths
        Set<String> selectionPaths = allSelectionPaths.get(hypervisorInfo);
        if (selectionPaths == null) {
            return;
        }
        for (String path : selectionPaths) {
            String[] paths = path.split("/");
            TreeNode<HypervisorData> current = catalogTree.getRootElement();
            /*
             * A single vsphere path element selects the whole tree. Otherwise mark the addressed object and its children as selected.
             */
            if ((paths.length == 1) && paths[0].startsWith("vsphere")) {
                makeNodeAndChildrenSelected(current);
                continue;
            }
            for (int i = 1; i < paths.length; i++) {
                HypervisorData data = new HypervisorData();
                data.setName(paths[i]);
                TreeNode<HypervisorData> child = current.getChild(data);
                if (child == null) {
                    return;
                } else {
                    current = child;
                }
            }
            makeNodeAndChildrenSelected(current);
        }
    }

    /**
     * Depth-first recursion, so the depth of the call stack follows the height of the tree.
     */
    private void makeNodeAndChildrenSelected(TreeNode<HypervisorData> node) {
        node.getData().setSelected(true);
        for (TreeNode<HypervisorData> child : node.getChildren()) {
            makeNodeAndChildrenSelected(child);
        }
    }

    /**
     * Runs only after all children exist; the aggregate returned for the root itself is not stored
     * anywhere.
     */
    private void populateStorageSnapshotIds() {
        TreeNode<HypervisorData> root = catalogTree.getRootElement();
        getStorageSnapshots(root);
    }

    /**
     * VM and volume nodes are leaves for this roll-up: their own snapshot infos are returned and
     * their children, such as disks, are not visited. Any other node returns the union of its
     * children's sets and writes each non-empty child set into that child's protection info, so a
     * folder ends up listing every snapshot below it. Children without protection info still add
     * to their parent's set.
     */
    private Set<StorageSnapshotInfo> getStorageSnapshots(TreeNode<HypervisorData> node) {
        Set<StorageSnapshotInfo> storageSnapshotIds = new HashSet<ProtectionInfo.StorageSnapshotInfo>();
        DTOProviderBase provObj = node.getData().getObj();
        if ((provObj instanceof HypervisorVirtualMachineDTO) || (provObj instanceof HypervisorVolumeDTO)) {
            ProtectionInfo protectionInfo = provObj.getProtectionInfo();
            if (protectionInfo != null && protectionInfo.getStorageSnapshots() != null) {
                for (StorageSnapshotInfo storageSnapshotId : protectionInfo.getStorageSnapshots()) {
                    storageSnapshotIds.add(storageSnapshotId);
                }
            }
        } else {
            List<TreeNode<HypervisorData>> children = node.getChildren();
            for (TreeNode<HypervisorData> child : children) {
                Set<StorageSnapshotInfo> childStorageSnapshotCopyIds = getStorageSnapshots(child);
                if (childStorageSnapshotCopyIds == null || childStorageSnapshotCopyIds.size() == 0) {
                    continue;
                }
                DTOProviderBase providerObj = child.getData().getObj();
                if (providerObj != null && providerObj.getProtectionInfo() != null) {
                    ProtectionInfo protectionInfo = providerObj.getProtectionInfo();
                    protectionInfo
                            .setStorageSnapshots(childStorageSnapshotCopyIds.toArray(new StorageSnapshotInfo[childStorageSnapshotCopyIds.size()]));
                }
                storageSnapshotIds.addAll(childStorageSnapshotCopyIds);
            }
        }
        return storageSnapshotIds;
    }

    /**
     * Maps the prefix of a metadata path element to the type name getChildObject branches on, e.g.
     * "DC:5" gives "datacenter", "FLDR:3" gives "folder" and "CLUST:7" gives "CLUST"; an unknown
     * prefix gives the empty string.
     */
    private String getChildType(String name) {
        String childType = "";
        if (name.startsWith("MS")) {
            childType = "MS";
        } else if (name.startsWith("DC")) {
            childType = "datacenter";
        } else if (name.startsWith("FLDR")) {
            childType = "folder";
        } else if (name.startsWith("FLDR")) {
            childType = "datastorecluster";
        } else if (name.startsWith("VMGRP")) {
            childType = "vapp";
        } else if (name.startsWith("CLUST")) {
            childType = "CLUST";
        }
        return childType;
    }

    /**
     * Fills a freshly created path node with its catalog DTO, using the node name for both the key
     * and the type.
     */
    private void populateChildData(HypervisorVmInfo vmInfo, HypervisorData data, String parentPk) {
        String childPK = getChildPK(data);
        data.setObj(getChildObject(vmInfo, getChildType(data.getName()), childPK, parentPk));
    }

    /**
     * Turns the part of the path from "hypervisor:" on into the association key by swapping each
     * "/" for ":::", e.g. "/x/hypervisor:abc/vm:7" becomes "hypervisor:abc:::vm:7". A null path, a
     * path without "/hypervisor:" or a null association result gives null.
     */
    public Long getRBACIdForPath(String parentPk, String childPK, String path) {
        String pathToSearch = null;
        if (path != null) {
            int iIndex = path.indexOf("/hypervisor:");
            if (iIndex != -1) {
                pathToSearch = path.substring(iIndex + 1);
                pathToSearch = pathToSearch.replaceAll("/", ":::");
            }
        }
        if (pathToSearch != null) {
            PathToID result = association.addRBACPathToId(parentPk, childPK, pathToSearch);
            if (result != null) {
                return result.getPathID();
            }
        }
        return null;

    }

    /**
     * Loads the catalog DTO for a path node by type and throws an XSBException when the catalog
     * has no entry for the key. The DTO is then stamped with the key, the parent key, policy-based
     * protection info, and the site, provider and session ids of this build.
     */
    private DTOProviderBase getChildObject(HypervisorVmInfo vmInfo, String childType, String childPK, String parentPk) {
        DTOProviderBase o = null;
        String resType = childType;
        boolean catalogProtectionInfo = true;
        if (resType.equalsIgnoreCase("datacenter")) {
            HypervisorVirtualDatacenterDTO dto = hypervisorCatalogProvider.getDC(childPK);
            if (dto == null) {
                throw new XSBException(LogUtil.getMessage(null, LogMessages.UNABLE_FIND_DATACENTER_CATALOG_KEY, childPK));
            }
            o = dto;
        } else if (resType.equalsIgnoreCase("folder")) {
            HypervisorFolderDTO dto = hypervisorCatalogProvider.getFolder(childPK);
            if (dto == null) {
                throw new XSBException(LogUtil.getMessage(null, LogMessages.UNABLE_FIND_FOLDER_CATALOG_KEY, childPK));
            }
            o = dto;
        } else if (resType.equalsIgnoreCase("datastorecluster")) {
            HypervisorFolderDTO dto = hypervisorCatalogProvider.getFolder(childPK);
            if (dto == null) {
                throw new XSBException(LogUtil.getMessage(null, LogMessages.UNABLE_FIND_DATACENTER_CLUSTER_CATALOG_KEY, childPK));
            }
            o = dto;
            ((HypervisorFolderDTO) o).setType("storagepod");
        } else if (resType.equalsIgnoreCase("vapp")) {
            HypervisorVirtualMachineGroupDTO dto = hypervisorCatalogProvider.getVirtualMachineGroup(childPK);
            if (dto == null) {
                throw new XSBException(LogUtil.getMessage(null, LogMessages.UNABLE_FIND_VAPP_CATALOG_KEY, childPK));
            }
            o = dto;
            // The vApp of an unprotected VM is left without protection info.
            if (vmInfo != null && !vmInfo.isProtected()) {
                logger.info(LogUtil.getMessage(null, LogMessages.MARKING_PROTECTED, o.getName()));
                catalogProtectionInfo = false;
            }
        } else if (resType.equalsIgnoreCase("CLUST")) {
            HypervisorClusterDTO dto = hypervisorCatalogProvider.getHostCluster(childPK);
            if (dto == null) {
                throw new XSBException("Unable to find cluster " + childPK);
            }
            o = dto;
        }
        // The UUID is cleared and the primary key set to the path element's key, so the node is
        // identified by its catalog key.
        o.setUUID(null);
        o.setPrimaryKey(childPK);

        o.setParentPrimaryKey(parentPk);
        Long snapshotTime = (vmInfo != null) ? vmInfo.getSnapshotTime() : null;
        // Protection info follows resourcesFromPolicy rather than the VM's status, taking the VM's
        // snapshot time when a VM is given.
        ProtectionInfo protectionInfo = getProtectionInfo(this.resourcesFromPolicy, null, snapshotTime);
        if ((vmInfo != null) && vmInfo.isProtectableByCBT()) {
            protectionInfo.setProtectionMethod(ProtectionMethod.VMWARE_CBT);
        }
        /*
         * vApps of unprotected VMs get no protection info.
         */
        if (catalogProtectionInfo) {
            o.setProtectionInfo(protectionInfo);
        }
        o.setSiteId(managementServerInfo.getSiteId());
        o.setProviderUniqueId(hypervisorInfo.getKey());
        o.setProviderNodeId(managementServerInfo.getProviderNodeId());
        o.setSessionId(taskContext.getJobsessionContext().getSessionId());
        return o;
    }

    /**
     * Splits the node name on the colon, e.g. "DC:5" gives "5"; a name with no colon or with more
     * than one, such as "a:b:c", gives null.
     */
    private String getChildPK(HypervisorData data) {
        String[] parts = data.getName().split(COLON);
        if (parts.length == 2) {
            return parts[1];
        }
        return null;
    }

    /**
     * Builds the VM's catalog DTO, attaches protection info with transfer figures, group
     * membership, base size and combined delta, sets RBAC ids and alternate paths, and adds the
     * node under the given parent.
     */
    private TreeNode<HypervisorData> addProtectedVm(HypervisorVmInfo vmInfo, TreeNode<HypervisorData> parent, String jobId) {
        logger.info(LogUtil.getMessage(null, LogMessages.GETTING_VM_PROTECTION_DATA, vmInfo.getName()));
        ProtectionInfo protectionInfo = getProtectionInfo(vmInfo);
        HypervisorData data = new HypervisorData();
        data.setName(vmInfo.getName());
        HypervisorManagementServer hypervisorServer = hypervisorclient.getServer();
        // The VM already attached to vmInfo is reused; otherwise it is fetched from the server by
        // uuid and stored back, so later steps such as addMachineConfigInfo and the disk mapping
        // see it. No VM at all throws, which marks the VM unprotected in createVmChildren.
        HypervisorVirtualMachine vm = (vmInfo.getHypervisorVM() != null) ? vmInfo.getHypervisorVM()
                : hypervisorServer.getVirtualMachine(vmInfo.getUuid());
        if (vm == null) {
            logger.error(LogUtil.getMessage(null, LogMessages.UNABLE_GET_VM, vmInfo.getName(), vmInfo.getUuid()));
            throw new XSBException("Unable to get Vm " + vmInfo.getName() + " details to catalog.");
        }
        vmInfo.setHypervisorVM(vm);

        HypervisorPathBuilder pathBuilder = new HypervisorPathBuilder(null);
        HypervisorVirtualMachineDTO hypervisorVM = HypervisorVirtualMachineDTO.from(vm,
                hypervisorclient.getHypervisor(), hypervisorServer, pathBuilder);
        hypervisorVM.setParentPrimaryKey(parent.getData().getObj().getPrimaryKey());
        hypervisorVM.setProtectionInfo(protectionInfo);
        hypervisorVM.setTags(vmInfo.getTags());
        hypervisorVM.setTagCategories(vmInfo.getTagCategories());
        hypervisorVM.setVmStorageUtilization(vmInfo.getVmStorageUtilizationBytes());
        hypervisorVM.setVmPoolDedupCompressionInfo(vmInfo.getVmDedupCompressionInfo());
        // The protected and failed flags are kept opposite to each other.
        if (vmInfo.isProtected()) {
            hypervisorVM.setProtected(true);
            hypervisorVM.setFailed(false);
        } else {
            hypervisorVM.setProtected(false);
            hypervisorVM.setFailed(true);
        }
        if (protectionInfo != null) {
            protectionInfo.setTransferDuration(vmInfo.getDuration());
            protectionInfo.setTransferSize(vmInfo.getTransferSize());
            protectionInfo.setCbtBaseBackupSize(vmInfo.getCbtBaseBackupSize());
            // Check if VM is part of a VM group
            if (vmInfo.getVmGroupId() != null) {
                protectionInfo.setGroupId(vmInfo.getVmGroupId());
                protectionInfo.setGroupSize(vmInfo.getVmGroupSize());
                protectionInfo.setGroupType(vmInfo.getVmGroupType());
            }
            /*
             * Save the Base backup size in ProtectionInfo
             */
            Long storageCommitted = vm.getCommitedSize();
            if (storageCommitted != null) {
                protectionInfo.setBaseBackupSize(storageCommitted);
            }
            /*
             * Save the delta backup size in ProtectionInfo
             */
            Long totalDelta = getVmTotalDelta(vmInfo.getName(), vmInfo.getUuid(), jobId, storageCommitted);
            if (totalDelta != null) {
                protectionInfo.setCombinedDelta(totalDelta);
            }
        }
        hypervisorVM.setRbacPathId(getRBACIdForPath(hypervisorVM.getProviderNodeId(), hypervisorVM.getPrimaryKey(),
                hypervisorVM.getRbacPath()));
        hypervisorVM.setRbacPathIdVmHost(getRBACIdForPath(hypervisorVM.getProviderNodeId(), hypervisorVM.getPrimaryKey(),
                hypervisorVM.getRbacPathVmHost()));
        Set<AlternatePath> altPaths = new HashSet<>();

        // Alternate paths already stored with the catalog copy of the VM are kept alongside the
        // ones derived from its volumes.
        HypervisorVirtualMachineDTO hypVirtualMachineDTOFromCatalog = hypervisorCatalogProvider.getVM(hypervisorVM.getPrimaryKey());
        if (hypVirtualMachineDTOFromCatalog.getAlternatePaths() != null) {
            altPaths.addAll(hypVirtualMachineDTOFromCatalog.getAlternatePaths());
        }
        /*
         * Get any alternate paths from volume(s) associated with vm
         */
        List<VolumeSummary> volSummaryList = hypervisorVM.getVolumes();
        if (!volSummaryList.isEmpty()) {
            for (VolumeSummary volumeSummary : volSummaryList) {
                HypervisorVolumeDTO hypervisorVolumeDTO = hypervisorCatalogProvider.getVolume(volumeSummary.getKey());
                if (hypervisorVolumeDTO != null) {
                    Set<AlternatePath> volAltPaths = hypervisorVolumeDTO.getAlternatePaths();
                    if (volAltPaths != null) {
                        altPaths.addAll(getVmAlternatePathFromVolume(volAltPaths, hypervisorVM));
                    }
                }
            }
        }
        hypervisorVM.setAlternatePaths(altPaths);
        data.setObj(hypervisorVM);
        TreeNode<HypervisorData> vmNode = new TreeNode<HypervisorData>(data);
        parent.addChild(vmNode);
        return vmNode;
    }

    /**
     * Rewrites each volume alternate path for the VM. An RBAC path "a/b/volume:9" loses its last
     * element and gains "vm:" plus the VM key, giving "a/b/vm:12" for VM key 12. A metadata path
     * "/MS:1/DC:2/VOL:9" loses its empty first element and its last element, gains "VM:12" and
     * gets its leading slash back, giving "/MS:1/DC:2/VM:12". Each rewritten RBAC path is also
     * registered for an RBAC id.
     */
    private Set<AlternatePath> getVmAlternatePathFromVolume(Set<AlternatePath> volumeAltPaths,
            HypervisorVirtualMachineDTO hypervisorVM) {
        Set<AlternatePath> altPaths = new HashSet<>();

        for (AlternatePath volAltPath : volumeAltPaths) {
            List<String> volRbacPathObjs = new LinkedList<String>(Arrays.asList(volAltPath.getRbacPath().split(FORWARD_SLASH)));
            volRbacPathObjs.remove(volRbacPathObjs.size() - 1);
            volRbacPathObjs.add("vm" + COLON + hypervisorVM.getPrimaryKey());
            String rbacPath = volRbacPathObjs.stream().collect(Collectors.joining(FORWARD_SLASH));
            Long rbacPathId =
                    getRBACIdForPath(hypervisorVM.getProviderNodeId(), hypervisorVM.getPrimaryKey(), rbacPath);

            List<String> volMetadataObjs = new LinkedList<String>(Arrays.asList(volAltPath.getMetadataPath().split(FORWARD_SLASH)));
            volMetadataObjs.remove(0);
            volMetadataObjs.remove(volMetadataObjs.size() - 1);
            volMetadataObjs.add("VM" + COLON + hypervisorVM.getPrimaryKey());
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(FORWARD_SLASH);
            strBuilder.append(volMetadataObjs.stream().collect(Collectors.joining(FORWARD_SLASH)));
            altPaths.add(new AlternatePath(rbacPath, rbacPathId, strBuilder.toString()));
        }
        return altPaths;
    }

    /**
     * A discovered volume gets protection info built with protected status true, the VM's snapshot
     * time, the VM's storage snapshot ids and the protection method of the VM node.
     */
    private TreeNode<HypervisorData> addProtectedVolumeInfoFromFileCatalog(HypervisorVmInfo vmInfo,
            VolumeInfo volumeInfo, TreeNode<HypervisorData> parent) {
        ProtectionInfo protectionInfo = getProtectionInfo(true, null, vmInfo.getSnapshotTime());

        StorageSnapshotInfo[] storageSnapshotIds = getStorageSnapshots(vmInfo);
        protectionInfo.setStorageSnapshots(storageSnapshotIds);
        volumeInfo.setParentPrimaryKey(parent.getData().getObj().getPrimaryKey());
        ProtectionInfo parentProtectionInfo = parent.getData().getObj().getProtectionInfo();
        ProtectionInfo.ProtectionMethod parentProtectionMethod =
                (parentProtectionInfo == null) ? null : parentProtectionInfo.getProtectionMethod();
        protectionInfo.setProtectionMethod(parentProtectionMethod);
        volumeInfo.setProtectionInfo(protectionInfo);
        HypervisorData data = new HypervisorData();
        data.setName(volumeInfo.getName());
        data.setObj(volumeInfo);
        TreeNode<HypervisorData> dsNode = new TreeNode<HypervisorData>(data);
        parent.addChild(dsNode);
        return dsNode;
    }

    /**
     * Same as the volume case, but for a discovered disk, whose node is named by its covered disk
     * name.
     */
    private TreeNode<HypervisorData> addProtectedDiskInfoFromFileCataog(HypervisorVmInfo vmInfo, DisksInfo diskInfo,
            TreeNode<HypervisorData> parent) {
        ProtectionInfo protectionInfo = getProtectionInfo(true, null, vmInfo.getSnapshotTime());

        StorageSnapshotInfo[] storageSnapshotIds = getStorageSnapshots(vmInfo);
        protectionInfo.setStorageSnapshots(storageSnapshotIds);
        diskInfo.setParentPrimaryKey(parent.getData().getObj().getPrimaryKey());
        ProtectionInfo parentProtectionInfo = parent.getData().getObj().getProtectionInfo();
        ProtectionInfo.ProtectionMethod parentProtectionMethod =
                (parentProtectionInfo == null) ? null : parentProtectionInfo.getProtectionMethod();
        protectionInfo.setProtectionMethod(parentProtectionMethod);
        diskInfo.setProtectionInfo(protectionInfo);
        HypervisorData data = new HypervisorData();
        data.setName(diskInfo.getCoverdiskname());
        data.setObj(diskInfo);
        TreeNode<HypervisorData> dsNode = new TreeNode<HypervisorData>(data);
        parent.addChild(dsNode);
        return dsNode;
    }

    /**
     * Adds a volume node whose DTO is taken from the volume info, with the UUID cleared, the
     * parent key and the volume's protection info; dummy volumes get no RBAC id.
     */
    private TreeNode<HypervisorData> addProtectedVolume(HypervisorVolumeInfo dsInfo, TreeNode<HypervisorData> parent) {
        ProtectionInfo protectionInfo = getProtectionInfo(dsInfo);
        HypervisorVolumeDTO volumeDTO = dsInfo.getHypervisorVolumeDTO();
        volumeDTO.setUUID(null);
        if (!dsInfo.isDummyHypervisorVolume() && dsInfo.getHypervisorVolume() != null
                && hypervisorclient.getHypervisor().getType().equalsIgnoreCase("vmware")) {
            logger.info(volumeDTO.getName() + " convert:::volumeDTO");
        }
        volumeDTO.setParentPrimaryKey(parent.getData().getObj().getPrimaryKey());
        volumeDTO.setProtectionInfo(protectionInfo);
        if (!dsInfo.isDummyHypervisorVolume()) {
            volumeDTO.setRbacPathId(getRBACIdForPath(volumeDTO.getProviderNodeId(),
                    parent.getData().getObj().getPrimaryKey(), parent.getData().getObj().getRbacPath()));
        }
        // Recorded so that virtual disks on this volume, added later for VMs outside a VM group,
        // can copy the same snapshot ids.
        this.volumeStorageSnapshotIds.put(volumeDTO.getPrimaryKey(), protectionInfo.getStorageSnapshots());
        HypervisorData data = new HypervisorData();
        data.setName(dsInfo.getVolumeName());
        data.setObj(volumeDTO);
        TreeNode<HypervisorData> dsNode = new TreeNode<HypervisorData>(data);
        parent.addChild(dsNode);
        return dsNode;
    }

    /**
     * Builds the disk's protection info from the VM's status and snapshot time, then adds storage
     * details, snapshot ids, group data, backup paths and sub-policy fields before adding the disk
     * node under the VM node.
     */
    private TreeNode<HypervisorData> addProtectedVDisk(HypervisorVirtualDiskInfo virtualDisk,
            TreeNode<HypervisorData> parent, HypervisorVmInfo vmInfo) {
        ProtectionInfo protectionInfo = getProtectionInfo(vmInfo.isProtected(), null, vmInfo.getSnapshotTime());
        protectionInfo.setExcludedFromBackup(virtualDisk.isExcludedFromBackup());
        // A disk excluded from backup keeps its node but has no recovery point.
        if (virtualDisk.isExcludedFromBackup()) {
            protectionInfo.setRecoveryPoint(null);
        }
        ObjectMapper om = new ObjectMapper();
        HypervisorData data = new HypervisorData();
        data.setName(virtualDisk.getVirtualDisk().getName());
        HypervisorVirtualDiskDTO vDisk = virtualDisk.getVirtualDisk();
        // The disk's RBAC id is keyed by the VM uuid and the VM node's RBAC path.
        vDisk.setRbacPathId(getRBACIdForPath(vDisk.getProviderNodeId(), vmInfo.getUuid(), parent.getData().getObj().getRbacPath()));
        // Same storage summary as the VM gets: a JSON map of storage server name to its volume
        // names, serialized by Jackson; a serialization failure is logged and the storage info is
        // left unset.
        Map<String, Set<String>> storageInfo = getStorageInfo(vmInfo);
        try {
            protectionInfo.setStorageInfo(om.writeValueAsString(storageInfo));
        } catch (JsonProcessingException e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_SET_STORAGEINFO, e.getMessage());
        }
        Set<String> storageSiteIds = getStorageSiteIds(vmInfo);
        protectionInfo.setStorageSiteIds(storageSiteIds.toArray(new String[storageSiteIds.size()]));
        String volumeKey = null;
        StorageSnapshotInfo[] storageSnapshotIds = null;
        // A grouped VM takes its snapshot ids from the destination volume kept for its group on
        // the disk's source volume; other VMs reuse the ids recorded for the disk's volume by
        // addProtectedVolume, or null when the disk has no volume key.
        if (vmInfo.getVmGroupId() != null) {
            String key = virtualDisk.getVirtualDisk().getVolumeKey();
            for (HypervisorVolumeInfo volumeInfo : vmInfo.getHypervisorVolumes()) {
                if (volumeInfo.getVolumeKey().equals(key)) {
                    StorageVolumeInfo volInfo = volumeInfo.getDestinationStorageVolumeInfo(vmInfo.getVmGroupId());
                    if (volInfo != null) {
                        volumeKey = volumeInfo.getDestinationStorageVolumeInfo(vmInfo.getVmGroupId()).getKey();
                    }
                    storageSnapshotIds = getStorageSnapshots(volumeInfo, vmInfo.getVmGroupId());
                    break;
                }
            }
        } else {
            volumeKey = vmInfo.getDestinationVolumeKey();
            storageSnapshotIds = getStorageSnapshotIdsForVolume(virtualDisk.getVirtualDisk().getVolumeKey());
        }
        protectionInfo.setStorageSnapshots(storageSnapshotIds);

        if (vmInfo.getVmGroupId() != null) {
            protectionInfo.setGroupId(vmInfo.getVmGroupId());
            protectionInfo.setGroupSize(vmInfo.getVmGroupSize());
            protectionInfo.setGroupType(vmInfo.getVmGroupType());
        }

        vDisk.setProtectionInfo(protectionInfo);

        Map<String, String> vDiskMappings = vmInfo.getVDiskDestinationMappings();
        Map<String, List<String>> vDiskPathChainMappings = vmInfo.getvDiskDestinationPathCahinMappings();
        // Destination file names are keyed by the disk's backing UUID; a disk without a mapping
        // gets no backup paths or destination info.
        if (vDiskMappings != null) {
            String destFileName = vDiskMappings.get(vDisk.getBackingUuid());
            List<String> destFilePathChainMappings = vDiskPathChainMappings.get(vDisk.getBackingUuid());
            if (destFileName != null) {
                List<BackupPathsInfo> backupPathInfos = new ArrayList<>();
                BackupPathsInfo backupPathInfoForVdisk =
                        getBackupPathInfo(destFileName, destFilePathChainMappings, vmInfo.getHypervisorType());

                Set<StorageVolume> vmDestStorageVols = getVmDestinationStorageVolumeInfo(vmInfo);
                // Uses the first storage volume the set's iterator yields, or null when the VM has
                // no destination storage volumes.
                StorageVolume destStoragevolume = (vmDestStorageVols.iterator().hasNext()) ? vmDestStorageVols.iterator().next() : null;
                String destStorageVolPk = (destStoragevolume != null) ? destStoragevolume.getKey() : null;

                backupPathInfoForVdisk.setDestStorageVolumePk(destStorageVolPk);

                backupPathInfos.add(backupPathInfoForVdisk);
                protectionInfo.setBackupPathsInfos(backupPathInfos);

                DestinationInfo destinationInfo = new DestinationInfo();
                destinationInfo.setDestinationFileName(destFileName);
                // Only grouped VMs have the destination volume key copied into the disk's
                // destination info.
                if (vmInfo.getVmGroupId() != null) {
                    destinationInfo.setDestinationVolumeKey(vmInfo.getDestinationVolumeKey());
                }
                protectionInfo.setDestinationInfo(destinationInfo);
            }

        }
        if (vmInfo.getSubPolicyName() != null) {
            protectionInfo.setSubPolicyName(vmInfo.getSubPolicyName());
        }
        if (vmInfo.getSubPolicyType() != null) {
            protectionInfo.setSubPolicyType(vmInfo.getSubPolicyType());
        }
        if (vmInfo.getSubPolicySubType() != null) {
            protectionInfo.setSubPolicySubType(vmInfo.getSubPolicySubType());
        }
        data.setObj(vDisk);
        TreeNode<HypervisorData> vDiskNode = new TreeNode<HypervisorData>(data);
        String parentPk = parent.getData().getObj().getPrimaryKey();
        // The disk inherits the VM node's protection method, or null when the VM node has no
        // protection info.
        ProtectionInfo parentProtectionInfo = parent.getData().getObj().getProtectionInfo();
        ProtectionInfo.ProtectionMethod parentProtectionMethod =
                (parentProtectionInfo == null) ? null : parentProtectionInfo.getProtectionMethod();
        protectionInfo.setProtectionMethod(parentProtectionMethod);
        vDisk.setParentPrimaryKey(parentPk);
        parent.addChild(vDiskNode);
        return vDiskNode;
    }

    /**
     * Converts the NIC into its catalog DTO and adds it under the VM node; its protection info
     * reflects the VM's status and has no snapshot time.
     */
    private TreeNode<HypervisorData> addProtectedVNic(HypervisorVirtualNic virtualNIC, TreeNode<HypervisorData> parent,
            boolean protectionStatus) {
        HypervisorData data = new HypervisorData();
        HypervisorPathBuilder pathBuilder = new HypervisorPathBuilder(null);
        HypervisorVirtualNicDTO vNIC = HypervisorVirtualNicDTO.from(virtualNIC, hypervisorclient.getHypervisor(),
                hypervisorclient.getServer(), pathBuilder);
        vNIC.setRbacPathId(getRBACIdForPath(vNIC.getProviderNodeId(), parent.getData().getObj().getPrimaryKey(),
                parent.getData().getObj().getRbacPath()));
        data.setName(vNIC.getName());
        ProtectionInfo protectionInfo = getProtectionInfo(protectionStatus, null, null);
        vNIC.setProtectionInfo(protectionInfo);
        data.setObj(vNIC);
        TreeNode<HypervisorData> vDiskNode = new TreeNode<HypervisorData>(data);
        String parentPk = parent.getData().getObj().getPrimaryKey();
        vNIC.setParentPrimaryKey(parentPk);
        parent.addChild(vDiskNode);
        return vDiskNode;
    }

    /**
     * Registers a protected VM for log truncation when the option is set.
     */
    private void addApplicationsForVm(HypervisorVmInfo vmInfo, TreeNode<HypervisorData> vmNode) {
        if (vmInfo.isDoNotCatalog()) {
            logger.info(LogUtil.getMessage(null, LogMessages.SKIPPING_VM_CATALOGING, vmInfo.getName()));
            return;
        }
        // VMs carrying an offload backup id are never queued for truncation, nor are unprotected
        // VMs.
        if (vmInfo.isProtected() && vmInfo.getSppoBackupId() == null) {
            /*
             * We need to do truncation of logs after catalog but before condense and cleanup.
             */
            if (vmInfo.getOptions().isTruncateLogs()) {
                vmsToTruncateLogs.add(vmInfo);
            } else {
                logger.info(LogUtil.getMessage(null, LogMessages.LOG_TRUNCATION_PERFORMED_VM, vmInfo.getName()));
            }
        }
    }

    /**
     * Adds a datacenter node under the given parent, with its RBAC id keyed by the parent's
     * primary key and RBAC path.
     */
    private TreeNode<HypervisorData> addProtectedDatacenter(HypervisorVirtualDatacenterDTO dcdto,
            TreeNode<HypervisorData> parent, boolean protectionStatus) {
        HypervisorData data = new HypervisorData();
        data.setName(dcdto.getName());
        dcdto.setRbacPathId(getRBACIdForPath(dcdto.getProviderNodeId(), parent.getData().getObj().getPrimaryKey(),
                parent.getData().getObj().getRbacPath()));

        ProtectionInfo protectionInfo = getProtectionInfo(protectionStatus, null, null);

        dcdto.setProtectionInfo(protectionInfo);
        data.setObj(dcdto);
        TreeNode<HypervisorData> dcNode = new TreeNode<HypervisorData>(data);
        String parentPk = parent.getData().getObj().getPrimaryKey();
        dcdto.setParentPrimaryKey(parentPk);
        parent.addChild(dcNode);
        return dcNode;
    }

    /**
     * Converts the network into its catalog DTO and adds it under the given parent, with its RBAC
     * id keyed by the parent's primary key and RBAC path.
     */
    private TreeNode<HypervisorData> addProtectedNetwork(HypervisorNetwork hypervisorNetwork,
            TreeNode<HypervisorData> parent, boolean protectionStatus) {
        HypervisorData data = new HypervisorData();
        HypervisorPathBuilder pathBuilder = new HypervisorPathBuilder(null);
        HypervisorNetworkDTO network = HypervisorNetworkDTO.from(hypervisorNetwork,
                hypervisorclient.getHypervisor(), hypervisorclient.getServer(),
                pathBuilder);
        data.setName(network.getName());
        network.setRbacPathId(getRBACIdForPath(network.getProviderNodeId(), parent.getData().getObj().getPrimaryKey(),
                parent.getData().getObj().getRbacPath()));

        ProtectionInfo protectionInfo = getProtectionInfo(protectionStatus, null, null);

        network.setProtectionInfo(protectionInfo);
        data.setObj(network);
        TreeNode<HypervisorData> vDiskNode = new TreeNode<HypervisorData>(data);
        String parentPk = parent.getData().getObj().getPrimaryKey();
        network.setParentPrimaryKey(parentPk);
        parent.addChild(vDiskNode);
        return vDiskNode;
    }

    /**
     * Adds a tag node under the given parent with protection info built from the given status and
     * no snapshot time.
     */
    private TreeNode<HypervisorData> addProtectedTags(HypervisorTagDTO tagDTO, TreeNode<HypervisorData> parent, boolean protectionStatus) {
        HypervisorData data = new HypervisorData();
        data.setName(tagDTO.getName());
        ProtectionInfo protectionInfo = getProtectionInfo(protectionStatus, null, null);
        tagDTO.setProtectionInfo(protectionInfo);
        data.setObj(tagDTO);
        TreeNode<HypervisorData> vDiskNode = new TreeNode<HypervisorData>(data);
        String parentPk = parent.getData().getObj().getPrimaryKey();
        tagDTO.setParentPrimaryKey(parentPk);
        parent.addChild(vDiskNode);
        return vDiskNode;
    }

    /**
     * Adds a tag category node under the given parent with protection info built from the given
     * status and no snapshot time.
     */
    private TreeNode<HypervisorData> addProtectedTagCategories(HypervisorTagCategoryDTO tagCategoryDTO, TreeNode<HypervisorData> parent,
            boolean protectionStatus) {
        HypervisorData data = new HypervisorData();
        data.setName(tagCategoryDTO.getName());
        ProtectionInfo protectionInfo = getProtectionInfo(protectionStatus, null, null);
        tagCategoryDTO.setProtectionInfo(protectionInfo);
        data.setObj(tagCategoryDTO);
        TreeNode<HypervisorData> vDiskNode = new TreeNode<HypervisorData>(data);
        String parentPk = parent.getData().getObj().getPrimaryKey();
        tagCategoryDTO.setParentPrimaryKey(parentPk);
        parent.addChild(vDiskNode);
        return vDiskNode;
    }

    /**
     * Create the HypervisorHost node and add it to the tree. Also add ancestor nodes if needed.
     */
    private TreeNode<HypervisorData> addHypervisorHost(HypervisorHost esxHost, List<HypervisorVmInfo> vmsForHost) {
        // The host DTO is loaded from the catalog by host key; its metadata path decides where the
        // host goes in the tree.
        HypervisorHostDTO hypervisorHost = hypervisorCatalogProvider.getHost(esxHost.getKey());

        TreeNode<HypervisorData> current = catalogTree.getRootElement();
        String path = hypervisorHost.getMetadataPath();
        HypervisorVmInfo vmInfo = null;
        // Without a metadata path no host node is added and the root itself is returned.
        if (path == null) {
            return current;
        }
        if (!vmsForHost.isEmpty()) {
            // The representative VM is the first protected VM on the host, or else the first VM in
            // the list; it decides the host's protected flag and snapshot time.
            Optional<HypervisorVmInfo> successfulVm = vmsForHost.stream().filter(p -> p.isProtected()).findFirst();
            if (successfulVm.isPresent()) {
                vmInfo = successfulVm.get();
            } else {
                vmInfo = vmsForHost.get(0);
            }
        }
        String[] paths = path.split(FORWARD_SLASH);
        for (int i = 1; i < paths.length; i++) {
            // Same skipping rule as for VM paths, so the host's ancestors are the datacenter,
            // folder or cluster elements of its path.
            if (paths[i].isEmpty() || paths[i].contains("MS:") || paths[i].contains("HOST:") || paths[i].contains("VM:")) {
                continue;
            }
            HypervisorData data = new HypervisorData();
            data.setName(paths[i]);
            TreeNode<HypervisorData> child = current.getChild(data);
            if (child == null) {
                child = new TreeNode<HypervisorData>(data);
                String parentPk = current.getData().getObj().getPrimaryKey();
                populateChildData(vmInfo, data, parentPk);
                // Ancestors created on this path are marked for VMware CBT, replacing whatever
                // method getChildObject set.
                data.getObj().getProtectionInfo().setProtectionMethod(ProtectionMethod.VMWARE_CBT);
                current.addChild(child);
            }
            current = child;
        }

        /*
         * Now create the hypervisor host node.
         */
        HypervisorData hostData = new HypervisorData();
        String host = hypervisorclient.getServer().getConnectionHost();

        Long snapshotTime = (vmInfo != null) ? vmInfo.getSnapshotTime() : null;
        // A host without a representative VM is marked unprotected.
        hypervisorHost.setProtected((vmInfo != null) ? vmInfo.isProtected() : false);
        hypervisorHost.setProtectionInfo(getProtectionInfo(this.resourcesFromPolicy, null, snapshotTime));
        hypervisorHost.setSiteId(managementServerInfo.getSiteId());
        hypervisorHost.setHost(host);
        hypervisorHost.setRbacPathId(getRBACIdForPath(hypervisorHost.getProviderNodeId(),
                hypervisorHost.getPrimaryKey(), hypervisorHost.getRbacPath()));
        hypervisorHost.setParentPrimaryKey(current.getData().getObj().getPrimaryKey());
        hostData.setName(hypervisorHost.getName());
        hostData.setObj(hypervisorHost);
        TreeNode<HypervisorData> hypervisorHostNode = new TreeNode<HypervisorData>(hostData);
        current.addChild(hypervisorHostNode);
        return hypervisorHostNode;
    }

    /**
     * Returns the snapshot ids recorded by addProtectedVolume for that volume key, or null for a
     * null key or a volume that was never recorded.
     */
    private ProtectionInfo.StorageSnapshotInfo[] getStorageSnapshotIdsForVolume(String volumePk) {
        if (volumePk == null) {
            return null;
        }
        return volumeStorageSnapshotIds.get(volumePk);
    }

    /**
     * Collects backup path entries over all destination volumes of the VM, marking each call as
     * building the VM's own protection info so the config-file entry can be added.
     */
    private List<BackupPathsInfo> getBackupPathInfos(HypervisorVmInfo hypervisorVmInfo) {
        List<ProtectionInfo.BackupPathsInfo> backupPathInfos = new ArrayList<>();
        Map<String, HypervisorStorageMapInfo> dsStorageMapInfos = new TreeMap<>();

        for (HypervisorVmInfo.HypervisorVolumeInfo dsInfo : hypervisorVmInfo.getDestinationVolumes()) {
            List<BackupPathsInfo> backupPathInfosForVols = getBackupPathInfo(hypervisorVmInfo, dsInfo, true);
            backupPathInfos.addAll(backupPathInfosForVols);

        }
        return backupPathInfos;
    }

    /**
     * vmware takes only the folder of the destination file, e.g. "[ds1] vm1/disk.vmdk" gives "vm1"
     * where the platform separator is "/". hyperv takes the file name followed by its path chain.
     * Any other or null type gives an empty path list.
     */
    private BackupPathsInfo getBackupPathInfo(String destFileName, List<String> vDiskPathChainMappings,
            String hypervisorType) {
        ProtectionInfo.BackupPathsInfo backupPathInfoForVols = new ProtectionInfo.BackupPathsInfo();
        List<String> backupFolderPathForVdisk = new ArrayList<>();
        if (hypervisorType != null && hypervisorType.equalsIgnoreCase("vmware")) {
            backupFolderPathForVdisk.add(getFilteredFolderPathOnVolume(destFileName));
        } else if (hypervisorType != null && hypervisorType.equalsIgnoreCase("hyperv")) {
            backupFolderPathForVdisk.add(destFileName);
            if (vDiskPathChainMappings != null && vDiskPathChainMappings.size() > 0) {
                backupFolderPathForVdisk.addAll(vDiskPathChainMappings);
            }
        }
        backupPathInfoForVols.setBackupPaths(backupFolderPathForVdisk);

        return backupPathInfoForVols;
    }

    /**
     * Builds the backup path entries of one destination volume. hyperv returns only an entry with
     * the VM's backup path. For vmware, each mapped virtual disk adds an entry with its folder and
     * the storage volume key, and the config-file folder entry is appended only when no mapped
     * disk sits on the VM's destination volume and the VM's protection info is being built.
     */
    private List<BackupPathsInfo> getBackupPathInfo(HypervisorVmInfo hypervisorVmInfo, HypervisorVolumeInfo dsInfo,
            boolean isHypervisorVmProtectionInfo) {
        List<ProtectionInfo.BackupPathsInfo> backupPathInfos = new ArrayList<>();
        BackupPathsInfo backupPathInfoForVols = new BackupPathsInfo();
        boolean hasVmConfigFileAdded = false;
        ProtectionInfo.BackupPathsInfo vmxbackupPathInfo = new ProtectionInfo.BackupPathsInfo();
        Set<StorageVolume> vmDestStorageVols = getVmDestinationStorageVolumeInfo(hypervisorVmInfo);
        StorageVolume destStoragevolume = (vmDestStorageVols.iterator().hasNext()) ? vmDestStorageVols.iterator().next() : null;
        String destStorageVolPk = (destStoragevolume != null) ? destStoragevolume.getKey() : null;
        vmxbackupPathInfo.setDestStorageVolumePk(destStorageVolPk);
        List<String> backupFolders = new ArrayList<>();
        if (hypervisorVmInfo.getHypervisorType() != null
                && hypervisorVmInfo.getHypervisorType().equalsIgnoreCase("vmware")) {
            backupFolders.add(getFilteredFolderPathOnVolume(hypervisorVmInfo.getConfigFile()));
        } else if (hypervisorVmInfo.getHypervisorType() != null
                && hypervisorVmInfo.getHypervisorType().equalsIgnoreCase("hyperv")) {
            backupFolders.add(hypervisorVmInfo.getBackupPath());
            vmxbackupPathInfo.setBackupPaths(backupFolders);
            backupPathInfos.add(vmxbackupPathInfo);
            return backupPathInfos;
        }
        vmxbackupPathInfo.setBackupPaths(backupFolders);

        for (HypervisorStorageMapInfo.StorageControllerAndVolume ctrl_VolInfo : dsInfo.getVolumeStorageMapInfo()
                .getControllerAndVolumes()) {
            String volumeKey = ctrl_VolInfo.getVolumeInfo().getStorageVolume().getKey();
            String volumeName = ctrl_VolInfo.getVolumeInfo().getName();
            String serverName = ctrl_VolInfo.getServerName();

            List<HypervisorVmInfo.HypervisorVirtualDiskInfo> hyVdisks = hypervisorVmInfo.getVirtualDisks();
            for (HypervisorVmInfo.HypervisorVirtualDiskInfo hyVdisk : hyVdisks) {
                Map<String, String> vDiskMappings = hypervisorVmInfo.getVDiskDestinationMappings();
                if (vDiskMappings != null) {
                    String destFileName = vDiskMappings.get(hyVdisk.getVirtualDisk().getBackingUuid());
                    if (destFileName != null) {
                        List<String> backupFolderPathForVdisk = new ArrayList<>();
                        backupFolderPathForVdisk.add(getFilteredFolderPathOnVolume(destFileName));
                        backupPathInfoForVols.setBackupPaths(backupFolderPathForVdisk);
                        backupPathInfoForVols.setDestStorageVolumePk(volumeKey);
                        backupPathInfos.add(backupPathInfoForVols);
                        if (hypervisorVmInfo.getDestinationVolumeKey() != null
                                && hypervisorVmInfo.getDestinationVolumeKey().equalsIgnoreCase(volumeKey)) {
                            hasVmConfigFileAdded = true;
                        }
                    }

                }
            }

        }
        if (!hasVmConfigFileAdded && isHypervisorVmProtectionInfo) {
            backupPathInfos.add(vmxbackupPathInfo);
        }

        return backupPathInfos;
    }

    /**
     * Chooses the protection method for a protected VM in a fixed order: an offload backup id
     * means Spectrum Protect offload, then a storage snapshot, then VMware CBT, which also gets
     * destination info with config file names, backup path, destination volume key and backup path
     * entries.
     */
    private ProtectionInfo getProtectionInfo(HypervisorVmInfo vmInfo) {
        ObjectMapper om = new ObjectMapper();

        ProtectionInfo protectionInfo = getProtectionInfo(vmInfo.isProtected(), vmInfo.getLastErrorMessage(), vmInfo.getSnapshotTime());
        if (vmInfo.isProtected()) {
            if (vmInfo.getSppoBackupId() != null) {
                protectionInfo.setProtectionMethod(ProtectionMethod.SPECTRUM_PROTECT_OFFLOAD);
                protectionInfo.setSppoBackupId(vmInfo.getSppoBackupId());
                protectionInfo.setSppoDataCenter(vmInfo.getSppoDataCenter());
                protectionInfo.setSppoDataMover(vmInfo.getSppoDataMover());
                protectionInfo.setSppoFromVSnap(vmInfo.isSppoFromVSnap());
                protectionInfo.setSppoSourceVmName(vmInfo.getSppoSourceVmName());
                protectionInfo.setSppoBackupTime(vmInfo.getSppoBackupTime());
            } else if (vmInfo.isProtectableByStorageSnapshot()) {
                protectionInfo.setProtectionMethod(ProtectionMethod.STORAGE_PRIMARY_SNAPSHOT);
            } else if (vmInfo.isProtectableByCBT()) {
                protectionInfo.setProtectionMethod(ProtectionMethod.VMWARE_CBT);
                DestinationInfo destinationInfo = new DestinationInfo();
                protectionInfo.setDestinationInfo(destinationInfo);
                protectionInfo.setBackupPathsInfos(getBackupPathInfos(vmInfo));
                destinationInfo.setConfigFile(vmInfo.getConfigFile());
                destinationInfo.setConfigFileBackup(vmInfo.getConfigFileBackup());
                destinationInfo.setExtendedConfigFile(vmInfo.getExtendedConfigFile());
                destinationInfo.setExtendedConfigFileBackup(vmInfo.getExtendedConfigFileBackup());
                destinationInfo.setBackupPath(vmInfo.getBackupPath());
                destinationInfo.setDestinationVolumeKey(vmInfo.getDestinationVolumeKey());
            }
        }
        if (vmInfo.getSubPolicyName() != null) {
            protectionInfo.setSubPolicyName(vmInfo.getSubPolicyName());
        }
        if (vmInfo.getSubPolicyType() != null) {
            protectionInfo.setSubPolicyType(vmInfo.getSubPolicyType());
        }

        if (vmInfo.getSubPolicySubType() != null) {
            protectionInfo.setSubPolicySubType(vmInfo.getSubPolicySubType());
        }
        // The storage details are filled whatever the method: protected volume keys, base-backup
        // flag, a JSON map of storage server to volume names, storage site ids, snapshot ids,
        // skipped IA-mounted volumes and storage types.
        String[] volPks = getProtectedVolumePks(vmInfo);
        protectionInfo.setProtectedVolumePks(volPks);
        protectionInfo.setBaseBackup(vmInfo.isBaseBackup());
        Map<String, Set<String>> storageInfo = getStorageInfo(vmInfo);
        try {
            protectionInfo.setStorageInfo(om.writeValueAsString(storageInfo));
        } catch (JsonProcessingException e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_SET, e);
        }
        Set<String> storageSiteIds = getStorageSiteIds(vmInfo);
        protectionInfo.setStorageSiteIds(storageSiteIds.toArray(new String[storageSiteIds.size()]));
        StorageSnapshotInfo[] storageSnapshotIds = getStorageSnapshots(vmInfo);
        protectionInfo.setStorageSnapshots(storageSnapshotIds);
        String[] skippedVolumes = getSkippedVolumes(vmInfo);
        protectionInfo.setSkipVolumePks(skippedVolumes);
        String[] storageTypes = getStorageTypes(vmInfo);
        protectionInfo.setStorageType(storageTypes);
        return protectionInfo;
    }

    /**
     * A volume with a destination volume is treated as VMware CBT, with the destination key taken
     * from the destination's hypervisor volume when present and from its volume key otherwise; the
     * recovery point is set only when the destination is protected. Without a destination, an
     * offload backup id makes it Spectrum Protect offload with the recovery point set.
     */
    private ProtectionInfo getProtectionInfo(HypervisorVolumeInfo dsInfo) {
        ProtectionInfo protectionInfo = getProtectionInfo(dsInfo.isProtected(), dsInfo.getLastErrorMessage(), null);
        HypervisorVolumeInfo destVolumeInfo = dsInfo.getDestinationHypervisorVolume();
        if (destVolumeInfo != null) {
            String key = null;
            if (destVolumeInfo.getHypervisorVolume() != null) {
                key = destVolumeInfo.getHypervisorVolume().getKey();
            } else {
                key = destVolumeInfo.getVolumeKey();
            }
            protectionInfo.setDestinationPk(key);
            protectionInfo.setProtectionMethod(ProtectionMethod.VMWARE_CBT);
            if (destVolumeInfo.isProtected()) {
                protectionInfo.setRecoveryPoint(this.recoveryPointPk);
            }
        } else {
            if (dsInfo.getSppoBackupId() != null) {
                protectionInfo.setProtectionMethod(ProtectionMethod.SPECTRUM_PROTECT_OFFLOAD);
                protectionInfo.setSppoBackupId(dsInfo.getSppoBackupId());
                protectionInfo.setSppoDataCenter(dsInfo.getSppoDataCenter());
                protectionInfo.setSppoDataMover(dsInfo.getSppoDataMover());
                protectionInfo.setSppoFromVSnap(dsInfo.isSppoFromVSnap());
                protectionInfo.setSppoBackupTime(dsInfo.getSppoBackupTime());
                protectionInfo.setSppoTsmIp(dsInfo.getSppoTsmIp());
                protectionInfo.setSppoTsmPort(dsInfo.getSppoTsmPort());
                protectionInfo.setRecoveryPoint(this.recoveryPointPk);

            }
        }
        if (dsInfo.isCbtTarget()) {
            protectionInfo.setResourceType(ProtectionInfo.ResourceType.CBT_TARGET);
        }
        if (dsInfo.getSubPolicyName() != null) {
            protectionInfo.setSubPolicyName(dsInfo.getSubPolicyName());
        }
        String subPolicyId = null;
        if (dsInfo.getSubPolicyName() != null) {
            // The sub-policy id is looked up by the volume's sub-policy name in the workflow
            // policy info, so swfPolicyInfo has to be present whenever a volume carries a
            // sub-policy name.
            subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(dsInfo.getSubPolicyName());
        }
        if (subPolicyId != null) {
            protectionInfo.setSubPolicyId(subPolicyId);
        }
        protectionInfo.setDummyObject(dsInfo.isDummyHypervisorVolume());
        protectionInfo.setStorageProfileId(swfId);
        protectionInfo.setStorageProfileName(swfName);
        if (dsInfo.getSubPolicyType() != null) {
            protectionInfo.setSubPolicyType(dsInfo.getSubPolicyType());
        }

        if (dsInfo.getSubPolicySubType() != null) {
            protectionInfo.setSubPolicySubType(dsInfo.getSubPolicySubType());
        }

        String[] volPks = getProtectedVolumePks(dsInfo);
        // An unprotected volume or one without storage volume keys keeps whatever protected volume
        // keys the policy-based info already holds.
        if (volPks != null && volPks.length != 0) {
            protectionInfo.setProtectedVolumePks(volPks);
        }

        StorageSnapshotInfo[] storageSnapshotIds = getHypervisorVolumeStorageSnapshots(dsInfo);
        protectionInfo.setStorageSnapshots(storageSnapshotIds);

        String[] storageTypes = getStorageTypes(dsInfo);
        protectionInfo.setStorageType(storageTypes);
        return protectionInfo;
    }

    /**
     * Union of the storage volume keys of every protected volume of the VM; null when the VM
     * itself is unprotected.
     */
    private String[] getProtectedVolumePks(HypervisorVmInfo sourceVm) {
        if (!sourceVm.isProtected()) {
            return null;
        }
        Set<String> volumePks = new HashSet<String>();
        for (HypervisorVolumeInfo dsInfo : sourceVm.getHypervisorVolumes()) {
            String[] volumeVolPks = getProtectedVolumePks(dsInfo);
            if (volumeVolPks != null) {
                for (String dsVolPK : volumeVolPks) {
                    volumePks.add(dsVolPK);
                }
            }
        }
        return volumePks.toArray(new String[volumePks.size()]);
    }

    /**
     * Returns the storage server of the first controller entry that has one, across the VM's
     * destination volumes in order; null when none has.
     */
    private StorageServer getBackupStorageServer(HypervisorVmInfo sourceVmInfo) {
        List<HypervisorVolumeInfo> destVolumes = sourceVmInfo.getDestinationVolumes();
        for (HypervisorVolumeInfo dsInfo : destVolumes) {
            for (HypervisorStorageMapInfo.StorageControllerAndVolume ctrl_VolInfo : dsInfo.getVolumeStorageMapInfo()
                    .getControllerAndVolumes()) {
                StorageServer storageServer = ctrl_VolInfo.getStorageServer();
                if (storageServer != null) {
                    return storageServer;
                }
            }
        }
        return null;
    }

    /**
     * Builds a sorted map of storage server name to sorted volume names over all destination
     * volumes, e.g. {"srv1":["volA","volB"]} once serialized; the sorted collections keep the JSON
     * order stable between runs.
     */
    private Map<String, Set<String>> getStorageInfo(HypervisorVmInfo sourceVmInfo) {

        Map<String, Set<String>> storageInfo = new TreeMap<>();

        for (HypervisorVolumeInfo dsInfo : sourceVmInfo.getDestinationVolumes()) {
            for (HypervisorStorageMapInfo.StorageControllerAndVolume ctrl_VolInfo : dsInfo.getVolumeStorageMapInfo()
                    .getControllerAndVolumes()) {
                String volumeName = ctrl_VolInfo.getVolumeInfo().getName();
                String serverName = ctrl_VolInfo.getServerName();
                Set<String> volumeNames = null;
                if (storageInfo.containsKey(serverName)) {
                    volumeNames = storageInfo.get(serverName);
                } else {
                    volumeNames = new TreeSet<>();
                }
                volumeNames.add(volumeName);
                storageInfo.put(serverName, volumeNames);
            }
        }
        return storageInfo;

    }

    /**
     * Collects the storage volume of every controller entry on the VM's destination volumes.
     */
    private Set<StorageVolume> getVmDestinationStorageVolumeInfo(HypervisorVmInfo sourceVmInfo) {
        Set<StorageVolume> vmDestStorageVolumes = new HashSet<>();
        for (HypervisorVolumeInfo dsInfo : sourceVmInfo.getDestinationVolumes()) {
            for (HypervisorStorageMapInfo.StorageControllerAndVolume ctrl_VolInfo : dsInfo.getVolumeStorageMapInfo()
                    .getControllerAndVolumes()) {
                StorageVolume storageVolume = ctrl_VolInfo.getVolumeInfo().getStorageVolume();
                vmDestStorageVolumes.add(storageVolume);
            }
        }
        return vmDestStorageVolumes;
    }

    /**
     * Collects the site ids of the storage servers behind the VM's destination volumes, skipping
     * entries without a server.
     */
    private Set<String> getStorageSiteIds(HypervisorVmInfo sourceVmInfo) {
        Set<String> storageSiteIds = new HashSet<String>();
        List<HypervisorVolumeInfo> destVolumes = sourceVmInfo.getDestinationVolumes();
        for (HypervisorVolumeInfo dsInfo : destVolumes) {
            for (HypervisorStorageMapInfo.StorageControllerAndVolume ctrl_VolInfo : dsInfo.getVolumeStorageMapInfo()
                    .getControllerAndVolumes()) {
                StorageServer storageServer = ctrl_VolInfo.getStorageServer();
                if (storageServer != null) {
                    storageSiteIds.add(storageServer.getSiteId());
                }
            }
        }
        return storageSiteIds;
    }

    /**
     * For a protected VM, gathers snapshot infos of all its volumes, for its VM group when it has
     * one, plus one info per attached volume built from that attachment's snapshot and storage
     * volume; null for an unprotected VM.
     */
    private StorageSnapshotInfo[] getStorageSnapshots(HypervisorVmInfo sourceVm) {
        if (!sourceVm.isProtected()) {
            return null;
        }
        Set<StorageSnapshotInfo> storageSnapshotIds = new HashSet<StorageSnapshotInfo>();
        for (HypervisorVolumeInfo dsInfo : sourceVm.getHypervisorVolumes()) {
            StorageSnapshotInfo[] dsStorageSnapshotIds = getStorageSnapshots(dsInfo, sourceVm.getVmGroupId());
            if (dsStorageSnapshotIds != null) {
                for (StorageSnapshotInfo dsPk : dsStorageSnapshotIds) {
                    storageSnapshotIds.add(dsPk);
                }
            }
        }

        if (sourceVm.getAttachmentVolumeInfos() != null) {
            for (com.seldevel.ecx.serviceprovider.protection.hypervisor.common.VolumeInfo attachmentInfo : sourceVm
                    .getAttachmentVolumeInfos()) {
                StorageSnapshotInfo storageSnapshotInfo = new StorageSnapshotInfo();
                storageSnapshotInfo.setStorageSnapshotId(attachmentInfo.getStorageSnapshot().getKey());
                storageSnapshotInfo.setStorageId(attachmentInfo.getStorageSnapshot().getStorageId());
                storageSnapshotInfo.setStorageType(attachmentInfo.getStorageSnapshot().getStorageType());
                storageSnapshotInfo.setSnapshotVersionId(attachmentInfo.getStorageSnapshot().getVersionId());
                storageSnapshotInfo.setStorageVolumeId(attachmentInfo.getStorageVolume().getKey());
                storageSnapshotIds.add(storageSnapshotInfo);
            }
        }
        return storageSnapshotIds.toArray(new StorageSnapshotInfo[storageSnapshotIds.size()]);
    }

    /**
     * When the VM's option says to skip IA mounts, every storage volume key of an IA-mounted
     * volume is listed as skipped; null for an unprotected VM.
     */
    private String[] getSkippedVolumes(HypervisorVmInfo sourceVm) {
        if (!sourceVm.isProtected()) {
            return null;
        }
        Set<String> volumePks = new HashSet<String>();
        for (HypervisorVolumeInfo dsInfo : sourceVm.getHypervisorVolumes()) {
            if (dsInfo.getVolumeStorageMapInfo().isIAMounted() && sourceVm.getOptions().isSkipIAMounts()) {
                for (HypervisorStorageMapInfo.StorageControllerAndVolume controllerAndVolume : dsInfo.getVolumeStorageMapInfo()
                        .getControllerAndVolumes()) {
                    volumePks.add(controllerAndVolume.getVolumeInfo().getStorageVolume().getKey());
                }
            }
        }
        return volumePks.toArray(new String[volumePks.size()]);
    }

    /**
     * Storage volume keys behind a protected volume, skipping controller entries without a storage
     * volume; null when the volume is unprotected.
     */
    private String[] getProtectedVolumePks(HypervisorVolumeInfo dsInfo) {
        if (!dsInfo.isProtected()) {
            return null;
        }
        Set<String> volumePks = new HashSet<String>();
        for (HypervisorStorageMapInfo.StorageControllerAndVolume ctrlAndVolume : dsInfo.getVolumeStorageMapInfo()
                .getControllerAndVolumes()) {
            String volumePk = null;
            StorageVolume storageVolume = ctrlAndVolume.getVolumeInfo().getStorageVolume();
            if (storageVolume != null) {
                volumePk = storageVolume.getKey();
            }
            if (volumePk != null) {
                volumePks.add(volumePk);
            }
        }
        return volumePks.toArray(new String[volumePks.size()]);
    }

    /**
     * With a group id and a non-empty destination map, only the destination volume stored under
     * that group id is read. Otherwise the single destination volume is read, or the volume itself
     * when it has none, and an unprotected target gives an empty array. Controller entries without
     * a storage snapshot are only logged.
     */
    private StorageSnapshotInfo[] getStorageSnapshots(HypervisorVolumeInfo dsInfo, String vmGroupId) {
        HypervisorVolumeInfo targetDs = null;
        Set<StorageSnapshotInfo> storageSnapshotIds = new HashSet<StorageSnapshotInfo>();
        if (vmGroupId != null && (dsInfo.getDestinationHypervisorVolumesMap() != null)
                && !dsInfo.getDestinationHypervisorVolumesMap().isEmpty()) {
            Map<String, HypervisorVolumeInfo> targetVolumes = dsInfo.getDestinationHypervisorVolumesMap();
            for (Entry<String, HypervisorVolumeInfo> targetVolume : targetVolumes.entrySet()) {
                targetDs = targetVolume.getValue();
                if (!targetVolume.getKey().equals(vmGroupId)) {
                    continue;
                }
                for (HypervisorStorageMapInfo.StorageControllerAndVolume ctrlAndVolume : targetDs.getVolumeStorageMapInfo()
                        .getControllerAndVolumes()) {
                    StorageSnapshot storageSnapshot = ctrlAndVolume.getVolumeInfo().getStorageSnapshot();
                    if (storageSnapshot != null) {
                        StorageSnapshotInfo storageSnapshotInfo = new StorageSnapshotInfo();
                        storageSnapshotInfo.setStorageSnapshotId(storageSnapshot.getKey());
                        storageSnapshotInfo.setStorageId(storageSnapshot.getStorageId());
                        storageSnapshotInfo.setStorageType(storageSnapshot.getStorageType());
                        storageSnapshotInfo.setSnapshotReplicationId(ctrlAndVolume.getVolumeInfo().getSnapshotReplicationId());
                        storageSnapshotInfo.setSnapshotVersionId(storageSnapshot.getVersionId());
                        storageSnapshotInfo.setStorageVolumeId(ctrlAndVolume.getVolumeInfo().getStorageVolume().getKey());
                        storageSnapshotIds.add(storageSnapshotInfo);
                    } else {
                        logger.info("StorageSnapshot for ds " + dsInfo.getVolumeName() + " is null");
                    }
                }
            }
        } else {
            targetDs = (dsInfo.getDestinationHypervisorVolume() == null) ? dsInfo : dsInfo.getDestinationHypervisorVolume();
            if (!targetDs.isProtected()) {
                return storageSnapshotIds.toArray(new StorageSnapshotInfo[storageSnapshotIds.size()]);
            }
            for (HypervisorStorageMapInfo.StorageControllerAndVolume ctrlAndVolume : targetDs.getVolumeStorageMapInfo()
                    .getControllerAndVolumes()) {
                StorageSnapshot storageSnapshot = ctrlAndVolume.getVolumeInfo().getStorageSnapshot();
                if (storageSnapshot != null) {
                    StorageSnapshotInfo storageSnapshotInfo = new StorageSnapshotInfo();
                    storageSnapshotInfo.setStorageSnapshotId(storageSnapshot.getKey());
                    storageSnapshotInfo.setStorageId(storageSnapshot.getStorageId());
                    storageSnapshotInfo.setStorageType(storageSnapshot.getStorageType());
                    storageSnapshotInfo.setSnapshotReplicationId(ctrlAndVolume.getVolumeInfo().getSnapshotReplicationId());
                    storageSnapshotInfo.setSnapshotVersionId(storageSnapshot.getVersionId());
                    storageSnapshotInfo.setStorageVolumeId(ctrlAndVolume.getVolumeInfo().getStorageVolume().getKey());
                    storageSnapshotIds.add(storageSnapshotInfo);
                } else {
                    logger.info("StorageSnapshot for ds ::::" + dsInfo.getVolumeName() + " is null");
                }
            }
        }
        return storageSnapshotIds.toArray(new StorageSnapshotInfo[storageSnapshotIds.size()]);
    }

    /**
     * Unlike the group-aware variant, this one reads every entry of the destination map whatever
     * its key, and then also adds the snapshots of the single destination volume, or of the volume
     * itself, when that target is protected.
     */
    private StorageSnapshotInfo[] getHypervisorVolumeStorageSnapshots(HypervisorVolumeInfo dsInfo) {
        HypervisorVolumeInfo targetDs = null;
        Set<StorageSnapshotInfo> storageSnapshotIds = new HashSet<StorageSnapshotInfo>();
        if ((dsInfo.getDestinationHypervisorVolumesMap() != null) && !dsInfo.getDestinationHypervisorVolumesMap().isEmpty()) {
            Map<String, HypervisorVolumeInfo> targetVolumes = dsInfo.getDestinationHypervisorVolumesMap();
            for (Entry<String, HypervisorVolumeInfo> targetVolume : targetVolumes.entrySet()) {
                targetDs = targetVolume.getValue();
                for (HypervisorStorageMapInfo.StorageControllerAndVolume ctrlAndVolume : targetDs.getVolumeStorageMapInfo()
                        .getControllerAndVolumes()) {
                    StorageSnapshot storageSnapshot = ctrlAndVolume.getVolumeInfo().getStorageSnapshot();
                    if (storageSnapshot != null) {
                        StorageSnapshotInfo storageSnapshotInfo = new StorageSnapshotInfo();
                        storageSnapshotInfo.setStorageSnapshotId(storageSnapshot.getKey());
                        storageSnapshotInfo.setStorageId(storageSnapshot.getStorageId());
                        storageSnapshotInfo.setStorageType(storageSnapshot.getStorageType());
                        storageSnapshotInfo.setSnapshotReplicationId(ctrlAndVolume.getVolumeInfo().getSnapshotReplicationId());
                        storageSnapshotInfo.setSnapshotVersionId(storageSnapshot.getVersionId());
                        storageSnapshotInfo.setStorageVolumeId(ctrlAndVolume.getVolumeInfo().getStorageVolume().getKey());
                        storageSnapshotIds.add(storageSnapshotInfo);
                    }
                }
            }
        }
        targetDs = (dsInfo.getDestinationHypervisorVolume() == null) ? dsInfo : dsInfo.getDestinationHypervisorVolume();
        if (!targetDs.isProtected()) {
            return storageSnapshotIds.toArray(new StorageSnapshotInfo[storageSnapshotIds.size()]);
        }
        for (HypervisorStorageMapInfo.StorageControllerAndVolume ctrlAndVolume : targetDs.getVolumeStorageMapInfo()
                .getControllerAndVolumes()) {
            StorageSnapshot storageSnapshot = ctrlAndVolume.getVolumeInfo().getStorageSnapshot();
            if (storageSnapshot != null) {
                StorageSnapshotInfo storageSnapshotInfo = new StorageSnapshotInfo();
                storageSnapshotInfo.setStorageSnapshotId(storageSnapshot.getKey());
                storageSnapshotInfo.setStorageId(storageSnapshot.getStorageId());
                storageSnapshotInfo.setStorageType(storageSnapshot.getStorageType());
                storageSnapshotInfo.setSnapshotReplicationId(ctrlAndVolume.getVolumeInfo().getSnapshotReplicationId());
                storageSnapshotInfo.setSnapshotVersionId(storageSnapshot.getVersionId());
                storageSnapshotInfo.setStorageVolumeId(ctrlAndVolume.getVolumeInfo().getStorageVolume().getKey());
                storageSnapshotIds.add(storageSnapshotInfo);
            }
        }
        return storageSnapshotIds.toArray(new StorageSnapshotInfo[storageSnapshotIds.size()]);
    }

    /**
     * Upper-cased storage types of the snapshots on the target volume, e.g. "svc" becomes "SVC";
     * null when the target is unprotected.
     */
    private String[] getStorageTypes(HypervisorVolumeInfo dsInfo) {
        HypervisorVolumeInfo targetDs = (dsInfo.getDestinationHypervisorVolume() == null) ? dsInfo : dsInfo.getDestinationHypervisorVolume();
        if (!targetDs.isProtected()) {
            return null;
        }
        Set<String> storageTypes = new HashSet<String>();
        for (HypervisorStorageMapInfo.StorageControllerAndVolume ctrlAndVolume : targetDs.getVolumeStorageMapInfo()
                .getControllerAndVolumes()) {
            StorageSnapshot storageSnapshot = ctrlAndVolume.getVolumeInfo().getStorageSnapshot();
            if (storageSnapshot != null) {
                storageTypes.add(storageSnapshot.getStorageType().toUpperCase());
            }
        }
        return storageTypes.toArray(new String[storageTypes.size()]);
    }

    /**
     * Union of the storage types of all the VM's volumes; null for an unprotected VM.
     */
    private String[] getStorageTypes(HypervisorVmInfo sourceVm) {
        if (!sourceVm.isProtected()) {
            return null;
        }
        Set<String> storageTypes = new HashSet<String>();
        for (HypervisorVolumeInfo dsInfo : sourceVm.getHypervisorVolumes()) {
            String[] dsStorageTypes = getStorageTypes(dsInfo);
            if (dsStorageTypes != null) {
                for (String storageType : dsStorageTypes) {
                    storageTypes.add(storageType);
                }
            }
        }
        return storageTypes.toArray(new String[storageTypes.size()]);
    }

    /**
     * Returns null unless resourcesFromPolicy is set; otherwise copies the policy and sub-policy
     * fields, uses the given snapshot time or else the policy's protection time, and adds
     * sub-policy id, storage profile, retention, incremental flag, recovery point when protected,
     * and the error message.
     */
    private ProtectionInfo getProtectionInfo(boolean isProtected, String errorMessage, Long snapshotTime) {
        ProtectionInfo protectionInfo = null;
        if (this.resourcesFromPolicy) {
            protectionInfo = new ProtectionInfo();
            protectionInfo.setPolicyName(this.policyProtectionInfo.getPolicyName());
            protectionInfo.setSubPolicyName(this.policyProtectionInfo.getSubPolicyName());
            protectionInfo.setSubPolicyLabel(this.policyProtectionInfo.getSubPolicyLabel());
            protectionInfo.setSubPolicyType(this.policyProtectionInfo.getSubPolicyType());
            protectionInfo.setSubPolicySubType(this.policyProtectionInfo.getSubPolicySubType());
            if (snapshotTime != null) {
                protectionInfo.setProtectionTime(snapshotTime);
            } else {
                protectionInfo.setProtectionTime(this.policyProtectionInfo.getProtectionTime());
            }
            String subPolicyId = null;
            if (this.policyProtectionInfo.getSubPolicyName() != null) {
                // find sub policy id
                subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(this.policyProtectionInfo.getSubPolicyName());
            }
            if (subPolicyId != null) {
                protectionInfo.setSubPolicyId(subPolicyId);
            }

            protectionInfo.setStorageProfileId(swfId);
            protectionInfo.setStorageProfileName(swfName);

            /*
             * Spectrum Protect offload sub-policies get no retention info.
             */
            String subPolicyType = this.policyProtectionInfo.getSubPolicyType();
            if (subPolicyType != null && subPolicyType.equalsIgnoreCase("SP")) {
                logger.info(LogUtil.getMessage(null, LogMessages.SETTING_RETENTION_INFO_SPECTRUM_PROTECT_OFFLOAD));
            } else {
                // The retention count is treated as days when the expiration is derived: a count
                // of 7 adds 7 × 86,400,000 = 604,800,000 ms to the policy's protection time.
                RetentionInfo retentionInfo = PolicyUtils.getRetentionInfo(protectionJobHelper,
                        policyProtectionInfo.getSubPolicyName());
                ProtectionInfo.RetentionInfo retInfo = new ProtectionInfo.RetentionInfo();
                retInfo.setType(retentionInfo.getRetentionType().toString());
                retInfo.setCount(retentionInfo.getRetentionCount());
                Long expiration = retentionInfo.getRetentionCount() * 60L * 60L * 24L * 1000L + policyProtectionInfo.getProtectionTime();
                retInfo.setExpiration(expiration);
                protectionInfo.setRetentionInfo(retInfo);
            }

            // Also stores the flag in the isIncrementalsSnapshot field, overwriting the value from
            // the previous call.
            isIncrementalsSnapshot = isIncSnapshotEnabled(this.policyProtectionInfo.getSubPolicyName());
            if (isIncrementalsSnapshot) {
                protectionInfo.setIncrementalSnapshot(true);
            }
            if (isProtected) {
                protectionInfo.setRecoveryPoint(this.recoveryPointPk);
            }
            protectionInfo.setLastErrorMessage(errorMessage);
        }
        return protectionInfo;
    }

    /**
     * The root carries the management server DTO; every other node hangs below it and takes its
     * primary key as the parent key of first-level children.
     */
    private void createRootElement() {
        managementServerInfo = getHypervisorManagementServer(hypervisorInfo, userId);
        if (managementServerInfo == null) {
            return;
        }
        HypervisorData hypervisorData = new HypervisorData();
        hypervisorData.setName(managementServerInfo.getName());
        hypervisorData.setObj(managementServerInfo);
        String nodeId = managementServerInfo.getProviderNodeId(); // this should be set by now.
        // The root has no parent, so its provider node id serves as both the parent and the child
        // key of its RBAC entry.
        managementServerInfo.setRbacPathId(
                getRBACIdForPath(nodeId, nodeId, managementServerInfo.getRbacPath()));
        TreeNode<HypervisorData> rootElement = new TreeNode<HypervisorData>(hypervisorData);
        catalogTree.setRootElement(rootElement);
    }

    /**
     * With a server found in the caller's map, converts it into the root's catalog DTO using the
     * hypervisor of the client obtained in buildCatalogTree.
     */
    private HypervisorManagementServerDTO getHypervisorManagementServer(HypervisorInfo hypervisorInfo, UserContext userId) {
        HypervisorManagementServer hypervisorManagementServer = null;
        if (server == null) {
            try {
                HypervisorClient hypervisorclient = HypervisorClientLoaderUtils.getHypervisorClient(
                        jobHypervisorClientLoader, hypervisorInfo, taskContext);
                hypervisorManagementServer = hypervisorclient.getServer();
                return null;
            } catch (Exception e) {
            }
        } else {
            hypervisorManagementServer = server;
        }

        HypervisorPathBuilder pathBuilder = new HypervisorPathBuilder(null);
        HypervisorManagementServerDTO nodeInfo = HypervisorManagementServerDTO.from(hypervisorManagementServer,
                this.hypervisorclient.getHypervisor(), pathBuilder);
        return nodeInfo;
    }

    /**
     * Reads the job helper from the session on every call; without a sub-policy name or a helper
     * the answer is false.
     */
    private boolean isIncSnapshotEnabled(String subPolicyName) {
        jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
        boolean incrementalFcEnaled = false;
        if (subPolicyName != null && jobHelper != null) {
            incrementalFcEnaled = jobHelper.isIncrementalFlashCopy(subPolicyName);
        }
        return incrementalFcEnaled;
    }

    /**
     * Maps the discovered disks to the VM's virtual disks and sets their protection info.
     *
     * @return the normalized backing UUIDs of the VM's virtual disks that are not excluded from backup
     */
    private Set<String> setProtectionInfoAndDiskMappig(AppServerObjects appServerObjects, HypervisorVmInfo sourceVm) {
        Map<String, HypervisorVirtualDiskDTO> vDisksMap = new HashMap<>();
        Set<String> vDiskUuidList = new HashSet<>();
        String hypervisorType = sourceVm.getHypervisorVM().getManagementServer().getHypervisorType();
        if (sourceVm != null && sourceVm.getVirtualDisks() != null) {
            int size = sourceVm.getVirtualDisks().size();
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.NUMBER_VIRTUAL_DISKS_FOUND.toString(), size);
        }
        for (HypervisorVmInfo.HypervisorVirtualDiskInfo vDisk : sourceVm.getVirtualDisks()) {
            if (vDisk.getVirtualDisk() != null && vDisk.getVirtualDisk().getBackingUuid() != null) {
                if (vDisk.isExcludedFromBackup()) {
                    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SKIPPING_VDISK_EXCLUDED_BACKUP.toString(),
                            vDisk.getVirtualDisk().getName());
                    continue;
                }
                String backingUuid = vDisk.getVirtualDisk().getBackingUuid();
                logger.info(LogUtil.getMessage(null, LogMessages.BACKING_UUID, backingUuid));
                if (backingUuid == null) {
                    continue;
                }
                // lower case the uuid and remove the -
                backingUuid = backingUuid.replaceAll("-", "").toLowerCase();
                vDisksMap.put(backingUuid, vDisk.getVirtualDisk());
                logger.info(LogUtil.getMessage(null, LogMessages.LEGIT_VDISK_LIT_BAKING_UUID, backingUuid));

                vDiskUuidList.add(backingUuid);
            } else {
                logger.info(LogUtil.getMessage(null, LogMessages.SKIPPING_VDISK_UUID_NULL, vDisk.getVirtualDisk().getName()));
            }
        }
        // set of file indexed disks
        Set<String> fileIndexedDisks = new HashSet<>();
        // Only volumes with a file index and at least one disk contribute; their disks' parent
        // disk UUIDs, lower-cased, form the set of file-indexed disks.
        for (VolumeInfo volInfo : appServerObjects.getVolumes()) {
            List<VolumeInfo.DiskInfo> diskInfos = volInfo.getDisks();
            if (volInfo.getFileIndex() == null) {
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.VOLUME_FILE_INDEXED_AGENT.toString(),
                        volInfo.getName());
            } else if (diskInfos == null || diskInfos.isEmpty()) {
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.NUMBER_DISKS_FOUND_AGENT_VOLUME.toString(),
                        volInfo.getName());
            } else {
                for (VolumeInfo.DiskInfo fileIndexedDisk : diskInfos) {
                    if (fileIndexedDisk.getParentDisk() != null) {
                        fileIndexedDisks.add(fileIndexedDisk.getParentDisk().toLowerCase());
                    } else {
                        logger.info(LogUtil.getMessage(null, LogMessages.MISSING_FILE_INDEXED_PARENT_DISK_UUID));
                    }
                }
            }
        }
        /*
         * Iterate over disks returned by Discover Result code and protect only those disks which are found in file indexed disks
         */
        for (DisksInfo discoverDisk : appServerObjects.getDisksInfo()) {
            if (discoverDisk.getUuid() == null) {
                logger.info(LogUtil.getMessage(null, LogMessages.SKIPPING_DISK_GOT_AGENT_DISK_UUID_NULL, discoverDisk.getName()));
                continue;
            }
            // With no file-indexed disks at all, no discovered disk is mapped.
            if (fileIndexedDisks == null || fileIndexedDisks.isEmpty()) {
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.NUMBER_FILE_INDEXED_DISKS.toString(), 0);
                continue;
            }
            String discrDisk = discoverDisk.getUuid().toLowerCase();
            if (!fileIndexedDisks.contains(discrDisk)) {
                logger.info(LogUtil.getMessage(null, LogMessages.DSICOVERY_DISK_UUIS_FILDEINDEXEDDISK, discrDisk));
                continue;
            }
            /*
             * Fetch the virtual disk for the corresponding disk returned by the discover results
             */
            HypervisorVirtualDiskDTO vsphereVDisk = null;
            // For hyperv a virtual disk matches when its normalized backing UUID ends with the
            // lower-cased discovered UUID.
            if (hypervisorType.equalsIgnoreCase("hyperv")) {
                for (Entry<String, HypervisorVirtualDiskDTO> entry : vDisksMap.entrySet()) {
                    String backingVdiskUUID = entry.getKey();
                    if (backingVdiskUUID.toLowerCase().endsWith(discrDisk)) {

                        vsphereVDisk = entry.getValue();
                        break;
                    }
                }
            } else {
                vsphereVDisk = vDisksMap.get(discoverDisk.getUuid());
            }
            logger.info(LogUtil.getMessage(null, LogMessages.VSPHEREVDISK, vsphereVDisk));

            if (vsphereVDisk == null) {
                /*
                 * Fall back to matching Msft disks by the end of their UUID.
                 */
                String vendor = discoverDisk.getVendor();
                logger.info(LogUtil.getMessage(null, LogMessages.VENDOR_NAME, vendor));
                // Disks reported with vendor "Msft" get a second try by the same suffix match
                // against the normalized backing UUIDs.
                if (vendor != null && vendor.equalsIgnoreCase("Msft")) {
                    String uuid = discoverDisk.getUuid().toLowerCase();
                    logger.info(LogUtil.getMessage(null, LogMessages.OS_VOLUME_DISK_HYPERV_DISK_UUID, discoverDisk.getName(), uuid));
                    for (Entry<String, HypervisorVirtualDiskDTO> diskEntry : vDisksMap.entrySet()) {
                        logger.info(LogUtil.getMessage(null, LogMessages.COMPARING_VIRTUAL_DISK_UUID, diskEntry.getKey()));
                        if (diskEntry.getKey().endsWith(uuid)) {
                            logger.info(LogUtil.getMessage(null, LogMessages.FOUND_MATCHING_VIRTUAL_DISK_OS_DISK));
                            vsphereVDisk = diskEntry.getValue();
                            logger.info(LogUtil.getMessage(null, LogMessages.VSPHERE_VDISK_VALUE, vsphereVDisk.getBackingUuid()));
                            break;
                        }
                    }
                }

            }
            // A matched disk gets the virtual disk's primary key, protection info built with
            // protected status true and the VM's snapshot time, and the hypervisor's server id;
            // unmatched disks are only logged.
            if (vsphereVDisk != null) {
                discoverDisk.setVirtualDiskPk(vsphereVDisk.getPrimaryKey());
                discoverDisk.setProtectionInfo(getProtectionInfo(true, null, sourceVm.getSnapshotTime()));
                discoverDisk.setHypervisorId(sourceVm.getHypervisorInfo().getServerId());
            } else {
                if (discoverDisk.getVendor() != null) {
                    logger.warn(LogUtil.getMessage(null, LogMessages.DISK_VENDOR_CANNOT_PROTECTED, discoverDisk.getName(),
                            discoverDisk.getVendor()));
                } else {
                    logger.info(LogUtil.getMessage(null, LogMessages.DISK_CANNOT_PROTECTED, discoverDisk.getName()));
                }

            }
        }
        // Every discovered volume is stamped with the hypervisor's server id, whether or not its
        // disks were matched.
        for (VolumeInfo volume : appServerObjects.getVolumes()) {
            volume.setHypervisorId(sourceVm.getHypervisorInfo().getServerId());
        }
        return vDiskUuidList;
    }

    /**
     * Connects to the application catalog and condenses the VolumeInfo and DisksInfo entries of
     * this job, keeping either instancesToKeep sessions or noOfDays days, and returns the ids of
     * the deleted sessions.
     */
    public Long[] condense(TaskContext taskContext, SessionIdentifier userSessionId, int instancesToKeep, int noOfDays) {
        AppCatalogProviderContext appCatalogProviderContext = new AppCatalogProviderContext(
                (ApplicationCatalogProvider) catalogFactory.getCatalog("application", null).connect(null), taskContext.getJobsessionContext(), null);
        String jobId = taskContext.getJobsessionContext().getJobId();
        Long currentJobSessionId = taskContext.getJobsessionContext().getSessionId();
        Set<String> objTypesToCondnse = getObjTypesToCondense();
        Long[] deletedSessions = appCatalogProviderContext.condenseCatalogByJobSession(jobId, objTypesToCondnse, currentJobSessionId, userSessionId, instancesToKeep,
                noOfDays);
        return deletedSessions;
    }

    /**
     * Gets the catalog object types to be condensed
     *
     * @return the class names of the file catalog objects
     */
    private Set<String> getObjTypesToCondense() {
        Set<String> objs = new HashSet<String>();
        objs.add(VolumeInfo.class.getName());
        objs.add(DisksInfo.class.getName());
        return objs;
    }

    /**
     * An "instances" retention keeps that many sessions and passes 0 days; a "days" retention
     * passes 0 instances and that many days. Any other type condenses nothing and returns null.
     */
    public Long[] fileCatalogCondense(TaskContext taskContext, RetentionInfo retentionInfo, SessionIdentifier userSessionId) {
        RetentionType type = retentionInfo.getRetentionType();
        Long[] deletedSessions = null;
        int retentionCount = retentionInfo.getRetentionCount();
        logger.info(LogUtil.getMessage(null, LogMessages.RETENTION_COUNT, retentionCount));
        if (type.toString().equalsIgnoreCase("instances")) {
            deletedSessions = condense(taskContext, userSessionId, retentionCount, 0);
        } else if (type.toString().equalsIgnoreCase("days")) {
            deletedSessions = condense(taskContext, userSessionId, 0, retentionCount);
        }
        return deletedSessions;
    }

    /**
     * The method will go through all the incremental versions and calculate the total delta of all the incremental versions.
     *
     * @param name name of the Vm for which delta needs to be calculated.
     * @param pk primary key of the Vm for which delta needs to be calculated.
     * @param jobId primary key of the current job.
     * @param vmStorageCommited Vm storage commit on data store in bytes.
     */
    public Long getVmTotalDelta(String name, String pk, String jobId, Long vmStorageCommited) {

        try {
            List<FilterSpec> filterSpecs = null;
            // Versions are filtered by this job and the VM's primary key.
            filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
            filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "pk", "=", pk);

            List<Object> sortList = new ArrayList<>();
            Map<String, Object> sort = new HashMap<>();
            // The property and direction values carry embedded quotes so they appear quoted in the
            // list's string form, which is passed as the sort argument.
            sort.put("property", "\"sessionId\"");
            sort.put("direction", "\"DESC\"");
            sortList.add(sort);
            String filterString = ApiFilterUtils.getFilterString(filterSpecs);
            boolean hasAllVersions = false;
            int versionCount = 50;
            Long totalDelta = 0L;
            // The page size starts at 50 and grows by 50 whenever a query fills it, re-querying
            // from the start: with 120 versions, queries of 50 and 100 come back full and the
            // query for 150 returns all 120. Only then are the transfer sizes of non-base versions
            // summed. Any exception makes the method return null.
            while (!hasAllVersions) {
                List<HypervisorVirtualMachineDTO> versions = protectionCatalogProvider.query(new HypervisorVirtualMachineDTO(),
                        filterString, sortList.toString(), 0, versionCount,
                        FilterCriteria.CollectionCriteria.VERSIONONLY.name());
                if (versions.size() == versionCount) {
                    versionCount = versionCount + 50;
                    continue;
                }
                hasAllVersions = true;
                for (HypervisorVirtualMachineDTO vmDTO : versions) {
                    if (vmDTO.getProtectionInfo() != null && vmDTO.getProtectionInfo() != null
                            && !vmDTO.getProtectionInfo().getBaseBackup()) {
                        totalDelta = totalDelta + vmDTO.getProtectionInfo().getTransferSize();
                    }
                }
            }
            return totalDelta;
        } catch (Exception e) {
            logger.info("Unable to calculate total delta for VM: " + name);
        }
        return null;
    }

    /*
     * The path comes as [<datastore name>] <VM folder name>/<file> e.g. [datastore01] vm_clone33/virtual-machine.vmx. The method strips
     * the datastore part and the file name to get the folder path on the datastore.
     */
    private String getFilteredFolderPathOnVolume(String path) {

        // Returns null for a null path or one without a bracketed datastore prefix.
        if (path == null) {
            logger.info("completed folder path is null .." + path);
            return null;
        }
        String words[] = splitPathString(path);
        if (words == null || words[1] == null) {
            logger.info("folder path is incorrect" + path);
            return null;
        }
        String nativeDir;
        try {
            // Everything before the last platform file separator is kept; on a platform whose
            // separator is not "/" the remainder is returned whole.
            if (words[1].contains(File.separator)) {
                nativeDir = words[1].substring(0, words[1].lastIndexOf(File.separator));
            } else {
                nativeDir = words[1];
            }
            return nativeDir;
        } catch (Exception e) {
            logger.info("Error while parsing path " + e.getLocalizedMessage());
            return words[1];
        }
    }

    /**
     * Returns the bracketed prefix including its trailing whitespace character and the rest of the
     * path. The pattern is greedy, so "[a] b [c] d" takes "[a] b [c] " as the prefix. A path
     * without a match, or any exception, gives null.
     */
    public String[] splitPathString(String path) {
        try {
            String[] pathWords = new String[2];
            Pattern pattern = Pattern.compile("(\\[.*\\]\\s)");
            Matcher m = pattern.matcher(path);
            if (!m.find()) {
                return null;
            }
            String group0 = m.group(0);
            pathWords[0] = group0;
            String nativeDir = path.replace(group0, "");
            System.out.println("group 0" + group0);
            logger.info("datastore name " + group0 + " native dir path " + nativeDir);
            pathWords[1] = nativeDir;
            return pathWords;
        } catch (Exception e) {
            System.out.println("Exception " + e);
            return null;
        }
    }

    /**
     * Returns null for a null hypervisor info; otherwise loads the client through the job's
     * loader, which relies on taskContext already being set.
     */
    public HypervisorClient getHypervisorClient(HypervisorInfo hypervisorInfo)
    {
        if (hypervisorInfo == null)
        {
            return null;
        }
        HypervisorClient hypervisorClient =
                HypervisorClientLoaderUtils.getHypervisorClient(jobHypervisorClientLoader, hypervisorInfo, taskContext);
        return hypervisorClient;
    }
}
