/*
 * Works out which VMs and datastores a hypervisor protection job should act on, and groups them by
 * management server for later steps. collectSourceObjects is the entry point. It records the task
 * context and then takes one of three paths: VMs handed over from another policy, a catalog-driven
 * path for cloud, archive, vsnap and replication partners, or a selection path that resolves rerun
 * failures, ad hoc selections or SLA-associated objects. The two working paths filter candidates
 * by exclusion patterns, live presence on the hypervisor and catalog state, and write each VM's
 * status into job summary observers. VMs that pass are added to the shared SelectedObjects holder,
 * which callers read through the getters. Hypervisor clients are loaded per job session during
 * resolution, and closeServers asks the loader to close them for that same session.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.resource.association.AssociationObjectWrapper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineSnapshot;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogProviderContext;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO.ObjectSummary;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceReasonCode;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo.ResourceStatusType;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.CbtExistingVmSnapshotException;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorProviderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo.HypervisorVolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.HypervisorCLientInvalidParamException;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.HypervisorManagementServerRepository;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.JobHypervisorClientLoader;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBAlert;
import com.syncsort.dp.xsb.commons.XSBCategory;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBMessageType;
import com.syncsort.dp.xsb.commons.XSBSubtype;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dao.NotificationDAO;
import com.syncsort.dp.xsb.persistence.dto.AlertDTO;
import com.syncsort.dp.xsb.persistence.dto.LogMessageLangType;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.FilterSpec;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyJobInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageWorkFlowHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.StorageWorkFlowHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPointError;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils.PolicySelection;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes the container create a new instance on each request. The selections, the
 * exclusion set and the capability flags below therefore belong to one collector and are not
 * shared with other injected collectors.
 */
@Component
@Scope(value = "prototype")
public class SourceObjectsCollector {

	/**
	 * Passed to SelectedObjects.includeOrExcludeVm whenever a VM is selected, in both the
	 * selection path and the replication path.
	 */
	@Autowired
	private EnumMessageSource messageSource;

	/**
	 * Key in each association object's options map that holds the proxy URL. getOptions fills it
	 * for policies that are not primary snapshot backups.
	 */
	private final static String PROXY_SELECTION = "proxySelection";

	/**
	 * Key in the policy spec's "option" map for the name exclusion pattern. Both resolution paths
	 * read it.
	 */
	private static final String EXCLUDE_RESOURCES = "excluderesources";
	
	/**
	 * Key in the same "option" map for the tag exclusion pattern. Only getVmsFromSpec reads it;
	 * the replication path does not filter by tag.
	 */
	private static final String EXCLUDE_TAGS = "excludeTags";

	private static final Logger logger = LoggerFactory.getLogger(SourceObjectsCollector.class);

	/**
	 * Holds the results of every resolution run. Nothing here clears it, so a second
	 * collectSourceObjects call on the same instance adds to the earlier selections.
	 */
	private final SelectedObjects selectedObjects = new SelectedObjects();

	/**
	 * Names of VMs dropped by name, by tag or for not being on the hypervisor, filled only by
	 * setObjectSelection. The replication path never adds to it.
	 */
	private final Set<String> excludedVms = new HashSet<>();

	private final UserSelectionPaths userSelectionPaths = new UserSelectionPaths();

	/**
	 * Set by collectSourceObjects, and nearly every helper reads the job session from it. Calling
	 * getLatestStorageSnapshotSessionId, loadServer or getHypervisorClient before
	 * collectSourceObjects fails with a NullPointerException.
	 */
	private TaskContext taskContext;

	/**
	 * Compared with "snapshot" in setObjectSelection. Snapshot tasks keep VMs that have no catalog
	 * entry yet.
	 */
	private String taskType;

	/**
	 * Filled by setStatusUpdater, or otherwise by collectSourceObjects from the STATUS_UPDATER
	 * session property.
	 */
	private TaskStatusUpdater statusUpdater;

	/**
	 * Loaded from the job session by getCatalogHypervisorProvider. It serves datastore lookups and
	 * failed-protection updates in setObjectSelection.
	 */
	private HypervisorCatalogProviderContext hypervisorCatalogProvider;

	/**
	 * Loaded by getCatalogHypervisorProvider and loaded again by
	 * getLatestStorageSnapshotSessionId. The replication filter queries use this field.
	 */
	private ProtectionCatalogProviderContext protectionCatalogProvider;

	/**
	 * Built in getVmsFromSpec and used only to turn server ids into names for log messages. The
	 * replication path does not build it.
	 */
	private HypervisorManagementServerRepository managementServerRepository;
	
	/**
	 * Subpolicy type passed to the replication check for the CLOUD partner type; see
	 * getSubPolicyTypeFromPartner.
	 */
	private static String SUBPOLICY_TYPE_OFFLOAD = "SPPOFFLOAD";

	/**
	 * Subpolicy type used for the ARCHIVE partner type.
	 */
	private static String SUBPOLICY_TYPE_ARCHIVE = "SPPARCHIVE";
	
	/**
	 * Subpolicy type shared by the VSNAP and REPLICATION partner types.
	 */
	private static String SUBPOLICY_TYPE_REPLICATION = "REPLICATION";

	@Autowired
	private HypervisorProviderUtils utils;
	
	@Autowired
	private NotificationDAO notificationDAO;
	
	@Autowired
	private MessageUtils messageUtils;

	@Autowired
	private StorageWorkFlowHelperFactory storageWorkflowPolicyHelperFactory;

	@Autowired
	private JobHypervisorClientLoader jobClientLoader;
	
	@Autowired
	private ProtectionUtils protectionUtils;
	
	@Autowired
	private CommonProtectionUtils commonProtectionUtil;


	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;

	/**
	 * init reads the preference only once, after injection. Replacing the factory through this
	 * setter afterwards does not change replicateAllPrefernce.
	 */
	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}

	
	/**
	 * Capability flags taken from the server of each VM whose hypervisor client was obtained,
	 * overwriting the previous VM's values. They therefore describe the last such VM in the loop.
	 */
	private boolean supportsDatastores;
	
	private boolean supportsVirtualDisks;
	
	/**
	 * A boxed Boolean, unlike its siblings, so it stays null until some VM's client has been
	 * obtained. The other two flags default to false.
	 */
	private Boolean supportRDMs;

	/**
	 * Value of the replicate-all preference. When true, setObjectSelectionForReplications turns
	 * off every optional replication filter.
	 */
	private boolean replicateAllPrefernce;
	
	/**
	 * The three filter switches are loaded from commonProtectionUtil at the start of each
	 * setObjectSelectionForReplications run. They are forced to false when replicateAllPrefernce
	 * is set.
	 */
	private boolean doesExclusionApply;
	
	private boolean doesSLASelectionApply;
	
	private boolean doesCatalogBasedReplicationResolveFilterApply;

	/**
	 * Runs once after injection. A missing preference value leaves replicateAllPrefernce false,
	 * and so does any exception, which is caught and ignored.
	 */
	@PostConstruct
	private void init(){
		try {
			PreferenceService preferenceService =preferenceServiceFactory.getService();
			// A stored value that is not a Boolean throws ClassCastException here. The catch below
			// absorbs it and the default of false stays.
			Boolean value = (Boolean) preferenceService.getValue("pref.protection.protectionprovider.replicateALL");
			if(value != null) {
				replicateAllPrefernce= value;
			}

		}catch(Exception e) {

		}
	}

	/**
	 * Must be called before the selection getters return anything. The three map arguments and ids
	 * are only used on the replication branch.
	 */
	public void collectSourceObjects(final TaskContext taskContext, String subPolicyType, String partnerType,
			String source, String desSiteId, String repTargetStorageId, String cloudProviderId,
			Map<String, HypervisorVirtualMachineDTO> volumeToVmNothingToReplicateMap) {
		this.taskContext = taskContext;
		this.taskType = taskContext.getParameters().getTaskType();

		// The session-wide updater is taken only when setStatusUpdater has not already supplied
		// one.
		if (statusUpdater == null) { // set status updater
			Object statusUpterObj = taskContext.getJobsessionContext().getProperty("STATUS_UPDATER");
			if (statusUpterObj != null) {
				this.statusUpdater = (TaskStatusUpdater) statusUpterObj;
			}
		}
		verifySubPolicySourceSelections();
		// The hand-over from another policy is checked first, so it wins over any partner type.
		if (ProtectionUtils.isSourceVmsFromAnotherPolicy(taskContext)) {
			getVmsToProtectFromAnotherPolicy(true);
		} else if ("CLOUD".equalsIgnoreCase(partnerType) || "ARCHIVE".equalsIgnoreCase(partnerType) || "VSNAP".equalsIgnoreCase(partnerType) || "REPLICATION".equalsIgnoreCase(partnerType)) {
		 	getVmsFromSpecForReplications(subPolicyType,partnerType,source,messageSource, repTargetStorageId, desSiteId, cloudProviderId,
					volumeToVmNothingToReplicateMap);
		} else {
			getVmsFromSpec(subPolicyType, messageSource);
		}
	}

	private boolean verifySubPolicySourceSelections() {
		return true;
	}

	/**
	 * Returns the set that was registered last, or null if no resolution path has registered one
	 * yet.
	 */
	public Set<AssociationObjectWrapper> getUserSelectedVms() {
		return selectedObjects.getUserSelectedVms();
	}

	/**
	 * Returns the live internal map. Changes made by the caller affect the collector's later
	 * counts.
	 */
	public Map<HypervisorInfo, Set<HypervisorVmInfo>> getSelectedVms() {
		return selectedObjects.getSelectedVms();
	}

	public Set<String> getExcludedVms() {
		return excludedVms;
	}

	public Map<HypervisorInfo, Set<HypervisorVolumeInfo>> getSelectedDatastores() {
		return selectedObjects.getSelectedDatastores();
	}

	public Map<HypervisorInfo, Set<String>> getSelectionPaths() {
		return userSelectionPaths.getSelectionPaths();
	}

	/**
	 * Also hands the updater to messageUtils. Call it before collectSourceObjects so that the
	 * session's STATUS_UPDATER property is not used instead.
	 */
	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		messageUtils.setStatusUpdater(statusUpdater);
		this.statusUpdater = statusUpdater;
	}

	/**
	 * Both providers come from job session properties by name. A missing property leaves the field
	 * null, and later catalog calls would then fail.
	 */
	private void getCatalogHypervisorProvider() {
		this.hypervisorCatalogProvider = (HypervisorCatalogProviderContext) taskContext.getJobsessionContext()
				.getProperty("catalogHypervisorProvider");
		
		this.protectionCatalogProvider = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");
	}

	/**
	 * Resolves the href of the destination target for whichever subpolicy the SWF policy info
	 * reports. getOptions uses it as the default proxy selection.
	 */
	private String getPolicySiteUrl() {
		SWFPolicyInfo policyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		String subPolicyName = policyInfo.getAnySubPolicyName();
		ProtectionJobHelper jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext()
				.getProperty("JOB_HELPER");
		@SuppressWarnings("unchecked")
		Map<String, Object> destinationTarget = jobHelper.getDestinationTarget(subPolicyName);
		String siteHref = jobHelper.getHref(destinationTarget);
		return siteHref;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getOptions(AssociationObjectWrapper objWrapper) {


		Map<String, Object> retVal = objWrapper.getOptions();
		SWFPolicyInfo policyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		// If it is backup policy we do not set proxy Selection
		if (policyInfo.isPrimarySnapshotBackup()) {
			return retVal;
		}
		// if policy is ARCHIVE or SPPOFFLOAD, then check proxy Selection.
		if (isValidProxySelection(retVal)) {
			// do nothing
		} else {
			if (policyInfo.isSpectrumProtectOffLoad()) {
				//nothing to do for SPPOFFLOAD
			} else {
				logger.info(LogUtil.getMessage(null, LogMessages.SETTING_PROXYSELECTION_POLICY));
				retVal.put(PROXY_SELECTION, getPolicySiteUrl());
			}
		}
		logger.debug(String.format("ProxySelection url: %s",retVal.get(PROXY_SELECTION)));
		return retVal;
	}

	private boolean isValidProxySelection(Map<String, Object> options) {
		try {
			if (!options.containsKey(PROXY_SELECTION) || options.get(PROXY_SELECTION) == null)
				return false;
			if (!(options.get(PROXY_SELECTION) instanceof String))
				return false;
			if (((String) options.get(PROXY_SELECTION)).isEmpty())
				return false;

			new URL((String) options.get(PROXY_SELECTION));
			return true;
		} catch (Exception e) {
			logger.error(String.format("Exception isValidProxySelection. %s",e.getMessage()));
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	public long getLatestStorageSnapshotSessionId(String jobId) {
		protectionCatalogProvider = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");
		List<ApiFilterUtils.FilterSpec> filterSpecs = null;
		filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyType", "=", "BACKUP");
		List<Object> sortList = new ArrayList<Object>();
		Map<String, Object> sort = new HashMap<String, Object>();
		// The sort list is sent in its toString form, so the escaped quotes become part of the
		// property and direction values that the query receives.
		sort.put("property", "\"sessionId\"");
		sort.put("direction", "\"DESC\"");
		sortList.add(sort);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		// Offset 0 and limit 1 keep only the first row of the descending sort, which is the
		// highest session id.
		List<StorageCatalogSnapshot> dbs = protectionCatalogProvider.query(new StorageCatalogSnapshot(), filterString, sortList.toString(), 0, 1, FilterCriteria.CollectionCriteria.BASEONLY.name());
		if (dbs != null && dbs.size() > 0) {
			return dbs.get(0).getSessionId();
		}

		return Long.MAX_VALUE;
	}

	@SuppressWarnings("unchecked")
	public RecoveryPointError getLastRecoveryPointErrorForPolicy(RecoveryPointError dto, String primaryKey, String jobId, ProtectionCatalogProviderContext protectionCatalogProvider) {

		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("pk", "=", primaryKey);
		filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "errObj.jobId", "=", jobId);

		String filter = ApiFilterUtils.getFilterString(filterSpec);
		List<Object> sortList = new ArrayList<Object>();
		Map<String, Object> sort = new HashMap<String, Object>();
		sort.put("property", "\"protectionInfo.protectionTime\"");
		sort.put("direction", "\"DESC\"");
		sortList.add(sort);
		List<RecoveryPointError> hypervisorObject = protectionCatalogProvider.query(dto, filter, sortList.toString(), 0, 1, FilterCriteria.CollectionCriteria.BASEONLY.name());
		if (hypervisorObject.size() > 0)
			return hypervisorObject.get(0);
		return null;
	}
	
	/**
	 * A VM counts as cataloged when the catalog holds a recovery object for it in this job. It
	 * also counts when its latest error record belongs to the newest backup session. For example,
	 * with latestSessionId 57 and an error record at session 57, the result is true even with no
	 * recovery object. An error record at 55 alone gives false.
	 */
	private boolean isCataloged(HypervisorVmInfo hypervisorVmInfo, long latestSessionId) {
		ProtectionCatalogProviderContext protectionCatalogProvider = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");
		
		HypervisorVirtualMachineDTO vm = protectionCatalogProvider.getLastRecoveryObjectForPolicy(new HypervisorVirtualMachineDTO(), hypervisorVmInfo.getUuid(), this.taskContext.getJobsessionContext().getJobId());
		RecoveryPointError failedVm = getLastRecoveryPointErrorForPolicy(new RecoveryPointError(), hypervisorVmInfo.getUuid(), this.taskContext.getJobsessionContext().getJobId(), protectionCatalogProvider);
		// check if the failed vm last session is present in the catalog, it has not been pruned.
		if (failedVm != null && failedVm.getSessionId() == latestSessionId) {
			return true;
		}
		else if (vm != null) {
			return true;
		}
		
		return false;
	}

	/**
	 * Resolves the job's candidate objects and hands them to setObjectSelection, then logs the
	 * selected total. The begin and end messages bracket the whole search.
	 */
	private void getVmsFromSpec(String subType, EnumMessageSource messageSource) {
		messageUtils.findVmsBeginMessages(this.taskType);	
		Object excludePatternObj = ((Map<String, Object>) taskContext.getJobsessionContext().getPolicySnapshot().getSpec()
				.get("option")).get(EXCLUDE_RESOURCES);

		Object excudeTagPatternObj = ((Map<String, Object>) taskContext.getJobsessionContext().getPolicySnapshot().getSpec()
				.get("option")).get(EXCLUDE_TAGS);;

		String excludePattern = null;
		String excludeTagsPattern = null;
		getCatalogHypervisorProvider();
		managementServerRepository = new HypervisorManagementServerRepository(hypervisorCatalogProvider);

		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL("http://localhost:8082/api/endeavour/job/");
		SessionIdentifier sessionId = (SessionIdentifier) taskContext.getJobsessionContext().getProperty("userSessionId");
		jInfo.setSessionId(sessionId.getID());

		StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory.getStorageWorkflowHelper(
						taskContext.getJobsessionContext().getPolicySnapshot().getSpec(), jInfo);
		// Only the first storage workflow key is used. The spec must define at least one;
		// otherwise swfID stays null and Long.valueOf below throws NumberFormatException.
		String swfID = null;
		Iterator iterator = swfHelper.getStorageWorkFlows().entrySet().iterator();
		if (iterator.hasNext()) {
			Map.Entry<String, String> swfEntry = (Map.Entry<String, String>) iterator.next();
			swfID = swfEntry.getKey();
		}

		List<PolicySelection> policySelections = PolicyUtils.getSourceSelections(taskContext);
		Set<AssociationObjectWrapper> wrappers = Collections.emptySet();
		// A rerun takes priority over explicit selections. It resolves only the VMs recorded as
		// failed in this job session.
		boolean isReunJOb = PolicyUtils.isJobReRun(this.taskContext);
		if(isReunJOb) {
			// The job is flagged as already rerun before the failed VMs are resolved.
			PolicyUtils.setJobAlreadyReRun( this.taskContext.getJobsessionContext() );
			 List<HypervisorVirtualMachineDTO> lastFailedVMs = VmAndVolumeUtils.getFailedVmsForJobSessionsFromCatalog( this.taskContext.getJobsessionContext().getSessionId(), this.taskContext.getJobsessionContext() );
			 wrappers = utils.getResolvedVmObjects(Long.valueOf(swfID), subType,lastFailedVMs );
		}
		else if (policySelections != null && policySelections.isEmpty() == false) {
			wrappers = utils.getSelectedVmObjectsWithExclusions( Long.valueOf(swfID), subType, policySelections );
			// The name exclusion pattern is discarded for explicit user selections, so a VM the
			// user picked is not dropped by name. The tag pattern still applies.
			excludePatternObj=null;
			// Explicit selections mark the job as ad hoc. The flag is set only once, and later
			// calls just log.
			if (!PolicyUtils.isJobAdhocRun(this.taskContext)) {
				PolicyUtils.setJobAdhocRun(this.taskContext, true);
				logger.info("set job as adhoc in taskContext");
			} else {
				logger.info("job is adhoc");
			}
		}
		else {
			// With no rerun and no explicit selection, the objects associated with the SLA profile
			// of the first storage workflow are used.
			wrappers = utils.getHypervisorObjectsForAssociatedProfile(Long.valueOf(swfID), subType);
		}
		logger.info("Selected object count: " + wrappers.size());
		
		wrappers.stream().forEach(wrapper -> {
				logger.info("Selected object: " + wrapper.getDtoObject().getName() + ", " + wrapper.getDtoObject().getPrimaryKey());
		});
		excludePattern = ProtectionServiceProviderUtils.compileExclusionPattern(excludePatternObj);
		excludeTagsPattern = ProtectionServiceProviderUtils.compileExclusionPattern(excudeTagPatternObj);
		// Registered before the fallback below, so getUserSelectedVms reports the resolved set.
		// When that set is empty, it reports the empty set, not the pre-inventory one.
		selectedObjects.registerUserSelectedVms(wrappers);
		// An empty resolution falls back to the wrappers stored in the task's "wrapper" property
		// by an earlier inventory step. Without them, nothing is selected.
		if (wrappers.size() <= 0) {
			// Fall back to the wrappers set by the pre-inventory process
			Object wrapperPreInventoryObj = taskContext.getProperty("wrapper");
			if(wrapperPreInventoryObj != null) {
				Set<AssociationObjectWrapper> wrapperPreInventory = (Set<AssociationObjectWrapper>)wrapperPreInventoryObj;
				wrappers = wrapperPreInventory;
			}
			else
				wrappers = Collections.emptySet();
		}

		setObjectSelection(subType, wrappers, excludePattern,excludeTagsPattern);

		// Counts every VM in the grouped sets, including VMs that includeOrExcludeVm marked as
		// backup-skipped.
		int totalVms = selectedObjects.getTotalVmsSelected();
		LogUtil.jobLog(logger, LogType.SUMMARY, null, LogMessages.SELECTED.toString(),
				totalVms, taskContext.getJobsessionContext().getPolicySnapshot().getName(),
				taskContext.getJobsessionContext().getJobId());
		messageUtils.findVmsEndMessages(totalVms, this.taskType);
	}

	public int getTotalSelectedVms() {
		return selectedObjects.getTotalVmsSelected();
	}

	/**
	 * Walks each association object. A VM object goes through the exclusion, reachability,
	 * live-presence and catalog checks before it is selected. A datastore object selects itself
	 * and queues its VMs for a containment check. Excluded names are collected and reported once
	 * at the end.
	 */
	private void setObjectSelection(String subPolicyType, Set<AssociationObjectWrapper> wrappers,
			String excludePattern, String excludeTagPattern) {
		List<HypervisorVmInfo> dsVMs = new ArrayList<>();
		Set<String> excludedTagVms = new HashSet<>();
		Set<String> excludedByNameVms = new HashSet<>();
		Set<String> excludedScsiBusSharingVms = new HashSet<>();

		// Looked up once per call and shared by every VM's catalog check below.
		long latestSessionId = getLatestStorageSnapshotSessionId(this.taskContext.getJobsessionContext().getJobId());
		logger.info(LogUtil.getMessage(null, LogMessages.RECEIVED_OBJECTS_ASSOCIATION_TABLE,
				new Object[] { wrappers.size() }));
		for (AssociationObjectWrapper objWrapper : wrappers) {
			logger.info(LogUtil.getMessage(null, LogMessages.VMWRAPPER_TYPE,
					new Object[] { objWrapper.getDtoObject().getName(), objWrapper.getDtoObject().getType() }));
			// Any type other than "VM" is handled as a volume and cast to HypervisorVolumeDTO.
			if (objWrapper.getDtoObject().getType().equalsIgnoreCase("VM")) {
				HypervisorClient hypervisorClient = null;
				HypervisorManagementServer hypervisorServer = null;
				HypervisorVirtualMachineDTO vmDTO = (HypervisorVirtualMachineDTO) objWrapper.getDtoObject();
				// Marks the VM as pending in its summary before any check, so that VMs skipped
				// later still appear in the job summary.
				setVmSummaryByHypervisorVirtualMachineDTO(vmDTO);
				logger.info( "VM name " + vmDTO.getName() + " pk " + vmDTO.getPrimaryKey() );
				HypervisorInfo hypervisorInfo = new HypervisorInfo(vmDTO.getHypervisorManagementServerID());
				// A failed client load is recorded as a failed protection in the catalog and
				// logged, but the loop goes on. The availability check below then decides whether
				// the VM is dropped.
				try {
					this.loadServer(hypervisorInfo);
					hypervisorClient = this.getHypervisorClient(hypervisorInfo);
					logger.info(String.format("hypervisorClient for vm %s: %s",vmDTO.getName(), hypervisorClient));
				}
				catch(Exception e) {
					commonProtectionUtil.upateFailedHLOProtection(Arrays.asList(vmDTO.getPrimaryKey()), HypervisorVirtualMachineDTO.class, this.hypervisorCatalogProvider.getCatalogProvider() );
					LogUtil.jobLogError(logger, LogMessages.SKIP_VM_HYPERVISOR_NOT_FOUND, vmDTO.getName(), managementServerRepository.getNameById( hypervisorInfo.getServerId()), e.getMessage() );
					
				}
				// The name check comes first. A VM that matches both patterns is listed under
				// names and under tags, but its summary shows only the name reason.
				if ( ProtectionServiceProviderUtils.isResourceExcluded( excludePattern, vmDTO ) ) {
					if(areAnyTagsExcludedForVm(excludeTagPattern, vmDTO)) {
						excludedVms.add(vmDTO.getName());
						excludedTagVms.add(vmDTO.getName());
					}
					setVmSummaryByHypervisorVirtualMachineDTOStatusSkipped(vmDTO, "Resource is excluded");
					excludedByNameVms.add(vmDTO.getName());
					excludedVms.add(vmDTO.getName());
					continue;
				} else if (areAnyTagsExcludedForVm(excludeTagPattern, vmDTO)) {
					setVmSummaryByHypervisorVirtualMachineDTOStatusSkipped(vmDTO, "Resource tag excluded");
					excludedTagVms.add(vmDTO.getName());
					excludedVms.add(vmDTO.getName());
					continue;
				}
				// Server capabilities are copied only when a client was obtained above.
				if(hypervisorClient != null) {
					hypervisorServer = hypervisorClient.getServer();
					setSupportsDatastores(hypervisorServer.supportsDatastore());
					setSupportRDMs(hypervisorServer.supportsRDMs());
					setSupportsVirtualDisks(hypervisorServer.supportsVirtualDisks());
				}
				logger.info(String.format("getting sourceVmInfo for vm %s ...",vmDTO.getName()));

				// Builds the job's view of the VM from the catalog record and the wrapper's
				// options, which getOptions may have just completed with a proxy URL.
				HypervisorVmInfo sourceVmInfo = VmAndVolumeUtils.getSourceVmInfo(vmDTO, objWrapper, getOptions(objWrapper));
				// If hypervisor client is not available or logged in then no point in continuing
				if (!isHypervisorClientAvailable(hypervisorInfo)) {
					LogUtil.jobLog(logger, LogType.ERROR,
							new Object[]{LogMessages.SKIP_VM_HYPERVISOR_NOT_FOUND, sourceVmInfo.getName(),managementServerRepository.getNameById( hypervisorInfo.getServerId()),""});
					sourceVmInfo.setProtectableByCBT(false);
					logger.info("SourceObjectCollector isHypervisorClientAvailable false,Setting Vm snaphotted to  false for VM " + sourceVmInfo.getName());
					sourceVmInfo.setProtected(false);
					setVmSummaryByHypervisorVirtualMachineDTOStatusFailed(vmDTO);
					VmAndVolumeUtils.setFailedVmsNotExist(sourceVmInfo);
					continue;
				}
				// Both checks run before either result is used. The live check raises an alert
				// when the VM lookup throws.
				boolean isLiveVmPresent = isLiveVmPresent(sourceVmInfo, hypervisorInfo);
				boolean isCataloged = isCataloged(sourceVmInfo, latestSessionId);

				if(!isLiveVmPresent) {
					String skipMessage=LogUtil.getMessage(null, LogMessages.VM_NOT_PRESENT_HYPERVISOR, new Object[]{sourceVmInfo.getName(),"VM not found on Hypervisor "+managementServerRepository.getNameById( hypervisorInfo.getServerId() ) , taskContext.getJobsessionContext().getPolicySnapshot().getName(), managementServerRepository.getNameById( hypervisorInfo.getServerId() )});
					LogUtil.jobLog(logger, LogType.WARN, null, LogMessages.VM_NOT_PRESENT_HYPERVISOR,sourceVmInfo.getName(),"VM not found on Hypervisor "+managementServerRepository.getNameById( hypervisorInfo.getServerId() ), taskContext.getJobsessionContext().getPolicySnapshot().getName(), managementServerRepository.getNameById( hypervisorInfo.getServerId()));
					setVmSummaryByHypervisorVirtualMachineKeyStatusSkippedAndNotOnHypervisor(vmDTO,skipMessage);
					excludedByNameVms.add(vmDTO.getName());
					excludedVms.add(vmDTO.getName());
					continue;
				}
				
				// Outside snapshot tasks, a VM with no usable catalog entry is skipped with only a
				// warning. Its summary keeps the status it had, normally pending.
				if(!isCataloged && !this.taskType.equalsIgnoreCase("snapshot")) {
						LogUtil.jobLogWarn(logger, 
						LogUtil.getMessage(null, LogMessages.VM_NOT_BACKEDUP_YET, new Object[]{sourceVmInfo.getName()}));
					continue;
				}
				if (vmDTO.getDatacenter() != null) {
					sourceVmInfo.setDataCenterName(vmDTO.getDatacenter().getName());
				}
				sourceVmInfo.setSlaResourceType(HypervisorVmInfo.SLAResourceType.VM);
				sourceVmInfo.setHypervisorInfo(hypervisorInfo);
				sourceVmInfo.setTags(vmDTO.getTags());
				sourceVmInfo.setTagCategories(vmDTO.getTagCategories());;
				sourceVmInfo.setLocation(vmDTO.getLocation());
				// AWS EC2 instances use the account name as host name
				if(hypervisorClient != null && hypervisorClient.getHypervisor() != null && hypervisorClient.getHypervisor().getAccountName() != null && hypervisorClient.getHypervisor().getType() != null &&
						hypervisorClient.getHypervisor().getType().equals("awsec2")) {
					sourceVmInfo.setHostName(hypervisorClient.getHypervisor().getAccountName());
					}
					 
				
					// When the source info has no live VM handle yet, it is fetched here. A fetch
					// failure marks the VM as resolve-failed and failed in the summary, but the VM
					// is still added below.
					if(hypervisorInfo !=null && sourceVmInfo.getHypervisorVM() == null) {
						try {
							hypervisorClient = this.getHypervisorClient(hypervisorInfo);
							HypervisorVirtualMachine virtualMachine = hypervisorClient.getServer()
									.getVirtualMachine(sourceVmInfo.getUuid());
							sourceVmInfo.setHypervisorVM(virtualMachine);
						}
						catch(Exception e) {
							sourceVmInfo.setProtectableByCBT(false);
							sourceVmInfo.setProtected(false);
							logger.info("SourceObjectCollector Live Virtual machine unavailable,Setting Vm snaphotted to  false for VM " + sourceVmInfo.getName());
							sourceVmInfo.setResolveFailed(true);
							String msg = LogUtil.getMessage(null, LogMessages.VM_PRESENT_HYPERVISOR, new Object[]{sourceVmInfo.getName()});
							sourceVmInfo.appendToLastErrorMessage(msg);
							setVmSummaryByHypervisorVirtualMachineDTOStatusFailed(vmDTO);
							logger.info(" error occured for getting virtual machine "+e);
							LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.VM_PRESENT_HYPERVISOR.toString(), sourceVmInfo.getName());
							// the VM is still selected
						}
					}

					// Only VMs that passed every check above reach this point and are grouped
					// under their hypervisor.
					ResourceSummaryObserver vmSummaryObserver = protectionUtils.registerJobVmSummaryObserver(taskContext, sourceVmInfo);
					selectedObjects.includeOrExcludeVm( sourceVmInfo, true, messageSource, taskContext, vmSummaryObserver );
				// Read after includeOrExcludeVm, because that call is what sets the SCSI bus
				// sharing flag from the live VM.
				if (sourceVmInfo.isHasScsiBusEnabled()) {
					excludedScsiBusSharingVms.add(sourceVmInfo.getName());
				}
				sourceVmInfo.setTemplate(vmDTO.isTemplate());
			} else {
				// Datastore objects are not checked for liveness or catalog state. Only name and
				// tag exclusions are applied to the VMs found on them.
				HypervisorVolumeDTO volumeDTO = (HypervisorVolumeDTO) objWrapper.getDtoObject();
				// Collect all the VMs associated with the volume.
				Collection<HypervisorVirtualMachineDTO> vms = utils.getVMsfromVolume(volumeDTO.getPrimaryKey());
				// Each VM that survives the exclusions is queued in dsVMs with its volume summary.
				// Whether it is selected is decided after the datastore itself is recorded.
				for (HypervisorVirtualMachineDTO vmDTO : vms) {
					setVmSummaryByHypervisorVirtualMachineDTO(vmDTO);
					if ( ProtectionServiceProviderUtils.isResourceExcluded( excludePattern, vmDTO ) ) {
						if (areAnyTagsExcludedForVm(excludeTagPattern, vmDTO)) {
							excludedTagVms.add(vmDTO.getName());
						}
						setVmSummaryByHypervisorVirtualMachineDTOStatusSkipped(vmDTO, "Resource is excluded");
						excludedByNameVms.add(vmDTO.getName());
						excludedVms.add(vmDTO.getName());
						continue;
					} else if (areAnyTagsExcludedForVm(excludeTagPattern, vmDTO)) {
						setVmSummaryByHypervisorVirtualMachineDTOStatusSkipped(vmDTO, "Resource Tag excluded");
						excludedTagVms.add(vmDTO.getName());
						excludedVms.add(vmDTO.getName());

						continue;
					}
					HypervisorInfo hypervisorInfo = new HypervisorInfo(vmDTO.getHypervisorManagementServerID());
					HypervisorVmInfo sourceVmInfo = VmAndVolumeUtils.getSourceVmInfo(vmDTO, objWrapper,
							this.getOptions(objWrapper));
					if (vmDTO.getDatacenter() != null) {
						sourceVmInfo.setDataCenterName(vmDTO.getDatacenter().getName());
					}
					sourceVmInfo.setVolumeSummary(vmDTO.getVolumes());
					sourceVmInfo.setHypervisorInfo(hypervisorInfo);
					sourceVmInfo.setTags(vmDTO.getTags());
					sourceVmInfo.setTagCategories(vmDTO.getTagCategories());;
					sourceVmInfo.setTemplate(vmDTO.isTemplate());
					dsVMs.add(sourceVmInfo);
				}
				// The datastore is recorded even when every VM on it was excluded.
				HypervisorVolumeInfo volumeInfo = VmAndVolumeUtils.getDatastoreInfo(volumeDTO);
				HypervisorInfo hypervisorInfo = new HypervisorInfo(volumeDTO.getHypervisorManagementServerID());
				volumeInfo.setHypervisorInfo(hypervisorInfo);
				volumeInfo.setSlaResourceType(HypervisorVmInfo.SLAResourceType.VOLUME);
				selectedObjects.includeOrExcludeDatastore(volumeInfo);
			}
			// Runs after each object, over every VM queued so far. It checks whether all of a VM's
			// volumes are among the selected datastores.
			for (HypervisorVmInfo sourceVmInfo : dsVMs) {
				boolean resolved = true;

				for (ObjectSummary volumeSummary : (List<ObjectSummary>) (List) sourceVmInfo.getVolumeSummary()) {
					// A volume that is missing is looked up and added to the selected datastores.
					// It is added even if the VM ends up skipped, so it stays in
					// getSelectedDatastores.
					if (!selectedObjects.containsVolume(volumeSummary.getKey())) {
						resolved = false;
						HypervisorVolumeDTO volumeDTO = hypervisorCatalogProvider.getVolume(volumeSummary.getKey());
						HypervisorVolumeInfo volumeInfo = VmAndVolumeUtils.getDatastoreInfo(volumeDTO);
						HypervisorInfo hypervisorInfo = new HypervisorInfo(volumeDTO.getHypervisorManagementServerID());
						volumeInfo.setHypervisorInfo(hypervisorInfo);
						volumeInfo.setSlaResourceType(HypervisorVmInfo.SLAResourceType.VOLUME);
						selectedObjects.includeOrExcludeDatastore(volumeInfo);
					}
				}

				// Example: a VM on DS1 and DS2 where only DS1 is selected. DS2 is added above and
				// resolved becomes false, so the VM is kept only if its options allow VMs spanning
				// several datastores.
				if (resolved || sourceVmInfo.getOptions().getIncludeVMswithMultipleDS()) {
					ResourceSummaryObserver vmSummaryObserver = protectionUtils.registerJobVmSummaryObserver(taskContext, sourceVmInfo);
					selectedObjects.includeOrExcludeVm( sourceVmInfo, true, messageSource, taskContext, vmSummaryObserver );
					if (sourceVmInfo.isHasScsiBusEnabled()) {
						excludedScsiBusSharingVms.add(sourceVmInfo.getName());
					}
					logger.info(LogUtil.getMessage(null, LogMessages.VM, sourceVmInfo.getName()));
					// Copies any error text gathered during selection, such as the SCSI bus
					// sharing notice, into the VM's summary message.
					setVmSummaryByHypervisorVirtualMachineUpdateMessage(sourceVmInfo.getUuid(), sourceVmInfo.getLastErrorMessage());
				} else {
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
							LogMessages.VM_CONTAINS_VOLUMES_PART_POLICYDEFINITION_SKIPPED.toString(),
							sourceVmInfo.getName());
				}
			}
		}
		// Lists VMs whose SCSI bus sharing flag was set during selection. Such VMs stay in the
		// selected sets with backup marked as skipped.
		printScsiBusEnabledSkippedVm(excludedScsiBusSharingVms);
		if(!excludedVms.isEmpty()) {
			printExculdeVmMessage(excludedVms, excludedByNameVms, excludedTagVms);
		}
		

	}

	/**
	 * Returns true as soon as any tag with a non-null name matches the pattern. A VM with no tags
	 * is never excluded by tag.
	 */
	public boolean areAnyTagsExcludedForVm(String excludeTagPattern, HypervisorVirtualMachineDTO vmDTO) {
		List<ObjectSummary> tagsForVm = vmDTO.getTags();
		if(tagsForVm == null || tagsForVm.isEmpty())
			return false;
		for(ObjectSummary os : tagsForVm) {
			if(os.getName() != null) {
				if(ProtectionServiceProviderUtils.isResourceExcludedByTag(excludeTagPattern, os.getName()))
				return true;
			}
		}
		return false;
	}

	/**
	 * Registers the VM's summary observer by primary key and seeds name, key, location, resource
	 * type and PENDING status. If the observer is null, nothing is written.
	 */
	private void setVmSummaryByHypervisorVirtualMachineDTO(HypervisorVirtualMachineDTO vmDTO) {
		ResourceSummaryObserver vmSummaryObserver = protectionUtils.registerJobVmSummaryObserver(taskContext, vmDTO.getPrimaryKey());
		if( vmSummaryObserver != null ) {
			vmSummaryObserver.updateResourceSummaryInfo(vmDTO.getPrimaryKey(), JobObserverConstants.SUMMARY_PROPERTY_NAME, vmDTO.getName());
			vmSummaryObserver.updateResourceSummaryInfo(vmDTO.getPrimaryKey(), JobObserverConstants.SUMMARY_PROPERTY_VMPK, vmDTO.getPrimaryKey());
			vmSummaryObserver.updateResourceSummaryInfo(vmDTO.getPrimaryKey(), JobObserverConstants.SUMMARY_PROPERTY_RESOURCE_LOCATION, vmDTO.getLocation());
			vmSummaryObserver.updateResourceSummaryInfo(vmDTO.getPrimaryKey(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_TYPE, JobObserverConstants.SUMMARY_TYPE_HYPERVISORVM );
			vmSummaryObserver.updateResourceSummaryInfo(vmDTO.getPrimaryKey(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceStatusType.PENDING.toString() );
			// For hypervisor types other than "awsec2", the location is written again, possibly
			// without its first character, and the source host name is added. A null hypervisor
			// type skips both.
			if(vmDTO.getHypervisorType() != null && !vmDTO.getHypervisorType().equals("awsec2")) {
				String location = vmDTO.getLocation();
				if(location != null && location.length() != 0) {
					if (location.charAt(0) != '/')
						location = location.substring(1);
				}
			vmSummaryObserver.updateResourceSummaryInfo(vmDTO.getPrimaryKey(), JobObserverConstants.SUMMARY_PROPERTY_RESOURCE_LOCATION, location);
			vmSummaryObserver.updateResourceSummaryInfo(vmDTO.getPrimaryKey(), JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_HOST, vmDTO.getHypervisorHostname());
			}
		}
	}

	/**
	 * Sets the VM's summary status to FAILED through the observer registered under its primary
	 * key.
	 */
	private void setVmSummaryByHypervisorVirtualMachineDTOStatusFailed(HypervisorVirtualMachineDTO vmDTO) {
		ResourceSummaryObserver vmSummaryObserver = protectionUtils.registerJobVmSummaryObserver(taskContext, vmDTO.getPrimaryKey());
		vmSummaryObserver.updateResourceSummaryInfo(vmDTO.getPrimaryKey(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceStatusType.FAILED.toString() );
	}

	/**
	 * Sets the status to SKIPPED and stores the given reason as the VM message.
	 */
	private void setVmSummaryByHypervisorVirtualMachineDTOStatusSkipped(HypervisorVirtualMachineDTO vmDTO, String message) {
		ResourceSummaryObserver vmSummaryObserver = protectionUtils.registerJobVmSummaryObserver(taskContext, vmDTO.getPrimaryKey());
		vmSummaryObserver.updateResourceSummaryInfo(vmDTO.getPrimaryKey(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceStatusType.SKIPPED.toString() );
		vmSummaryObserver.updateResourceSummaryInfo(vmDTO.getPrimaryKey(), JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE, message );

	}
	/**
	 * Also records the VM_NOT_ON_HYPERVISOR reason code, so the summary can tell VMs missing from
	 * the hypervisor apart from excluded ones.
	 */
	private void setVmSummaryByHypervisorVirtualMachineKeyStatusSkippedAndNotOnHypervisor(HypervisorVirtualMachineDTO vmDTO, String message) {
		ResourceSummaryObserver vmSummaryObserver = protectionUtils.registerJobVmSummaryObserver(taskContext, vmDTO.getPrimaryKey());
		vmSummaryObserver.updateResourceSummaryInfo(vmDTO.getPrimaryKey(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceStatusType.SKIPPED.toString() );
		vmSummaryObserver.updateResourceSummaryInfo(vmDTO.getPrimaryKey(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS_REASON_CODE, ResourceReasonCode.VM_NOT_ON_HYPERVISOR.toString() );
		vmSummaryObserver.updateResourceSummaryInfo(vmDTO.getPrimaryKey(), JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE, message );

	}

	/**
	 * Same update as the DTO overload, keyed directly by primary key.
	 */
	private void setVmSummaryByHypervisorVirtualMachineDTOStatusSkipped(String vmPk, String message) {
		ResourceSummaryObserver vmSummaryObserver = protectionUtils.registerJobVmSummaryObserver(taskContext, vmPk);
		vmSummaryObserver.updateResourceSummaryInfo(vmPk, JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceStatusType.SKIPPED.toString() );
		vmSummaryObserver.updateResourceSummaryInfo(vmPk, JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE, message );

	}
	/**
	 * Writes only the message and leaves the status as it is.
	 */
	private void setVmSummaryByHypervisorVirtualMachineUpdateMessage(String vmPk, String message) {
		ResourceSummaryObserver vmSummaryObserver = protectionUtils.registerJobVmSummaryObserver(taskContext, vmPk);
		vmSummaryObserver.updateResourceSummaryInfo(vmPk, JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE, message );
	}

	/**
	 * Any exception while getting the client or its server counts as unavailable. This includes
	 * the NullPointerException thrown when no client is registered. An ALERT_HYPERVISOR_NOT_FOUND
	 * alert is then stored and logged.
	 */
	private boolean isHypervisorClientAvailable(HypervisorInfo hypervisorInfo) {
		HypervisorClient hypervisorClient = null;
		HypervisorManagementServer hypervisorServer = null;
		try {
			hypervisorClient = this.getHypervisorClient(hypervisorInfo);
			hypervisorServer = hypervisorClient.getServer();
		}
		catch(Exception e) {
			String messageName = "ALERT_HYPERVISOR_NOT_FOUND";
			Object[] params = {hypervisorInfo.getHref(),e.getMessage()};
			AlertDTO alertDto = this.getAlertDTO( this.taskContext.getSessionId(), messageName, taskContext, params );
			notificationDAO.addAlert(alertDto);
			String msg = LogUtil.getLogMessage(null, messageName,params );
			logger.info(msg);
			return false;
		}
		return true;
	}

	/**
	 * A null VM from the server means absent, with no alert. An exception also means absent, but
	 * adds an ALERT_HYPERVISOR_VM_NOT_FOUND alert for the job session.
	 */
	private boolean isLiveVmPresent(HypervisorVmInfo sourceVmInfo, HypervisorInfo hypervisorInfo) {
		HypervisorClient hypervisorClient = null;
		HypervisorManagementServer hypervisorServer = null;
		try {
			hypervisorClient = this.getHypervisorClient(hypervisorInfo);
			hypervisorServer = hypervisorClient.getServer();
			HypervisorVirtualMachine virtualMachine = hypervisorServer.getVirtualMachine(sourceVmInfo.getUuid());
			if(virtualMachine == null)
				return false;
		}
		catch(Exception e) {
			logger.info( "vm not found reason " + e.getMessage() );
			String messageName = "ALERT_HYPERVISOR_VM_NOT_FOUND";
			Object[] params = {sourceVmInfo.getName(),e.getMessage()};
			AlertDTO alertDto = this.getAlertDTO( this.taskContext.getSessionId(), messageName, taskContext, params );
			notificationDAO.addAlert(alertDto);
			return false;
		}
		return true;
	}


	@SuppressWarnings("unchecked")
	private void getVmsToProtectFromAnotherPolicy(boolean skipIAMounts) {
		messageUtils.findVmsBeginMessages(this.taskType);

		Object vmsFromAnotherPolicy = taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_VMS_TO_PROTECT_FROM_ANOTHER_POLICY");
		if (!(vmsFromAnotherPolicy instanceof Set)) {
			throw new XSBException(LogUtil.getMessage(null, LogMessages.FAILED_FIND_VMS));
		}
		Set<String> vmsToProtect = (Set<String>) vmsFromAnotherPolicy;
		
		//TODO: impelement the getVmOptions api 
		vmsToProtect.forEach(s -> LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.GETVMSTOPROTECTFROMANOTHERPOLICY_GETVMOPTIONS_IMPLEMENTENTED));
		
		int totalVms = selectedObjects.getTotalVmsSelected();
		messageUtils.findVmsEndMessages(totalVms, this.taskType);
	}
	
	/**
	 * Returns true if the VM is among the failed VMs of the given job session.
	 */
	public boolean isVmEligibleForReRun( HypervisorVirtualMachineDTO vmDto, Long jobSession) {
		 // The failed VMs are loaded from the catalog on every call, and keys are compared without
		 // regard to case.
		 List<HypervisorVirtualMachineDTO> failedVMs = VmAndVolumeUtils.getFailedVmsForJobSessionsFromCatalog( jobSession, taskContext.getJobsessionContext());
		 logger.info( "User Selected vm  " + vmDto.getName() + " pk " + vmDto.getPrimaryKey() );
		 for (HypervisorVirtualMachineDTO vm : failedVMs ) {
			 logger.info( "Failed Vm " + vm.getName() + " pk " + vm.getPrimaryKey());
			 if(vm.getPrimaryKey().equalsIgnoreCase(vmDto.getPrimaryKey()))
				 return true;
		 }
		return false;
	}

	public boolean isJobSessionsReRun() {
		return true;
	}

	/**
	 * Builds the base alert from the localized text, then attaches the message name, a copy of the
	 * parameters and the EN_US language type.
	 */
	public AlertDTO getAlertDTO(final Long jobSessionId,final String messageName,TaskContext taskContext, Object... params) {

		AlertDTO alert = getAlertDTO(jobSessionId, LogUtil.getLogMessage(null, messageName, params), taskContext);
		alert.setMessageName(messageName);
		alert.setMessageParams(new ArrayList<>(Arrays.asList(params)));
		alert.setMessageLangType(LogMessageLangType.EN_US.name());

		return alert;
	}

	/**
	 * Every alert built here is an active, unique SERVER_DOWN warning in the SERVER category with
	 * zero thresholds. Only the message and job fields vary.
	 */
	public AlertDTO getAlertDTO(final Long jobSessionId, final String message, TaskContext taskContext) {

		AlertDTO alert = new AlertDTO();

		alert.setId(null);
		alert.setUUID(null);
		alert.setName(XSBAlert.SERVER_DOWN.name());
		alert.setCategory(XSBCategory.SERVER.name());
		alert.setType(XSBMessageType.WARN.name());
		alert.setThreshold(0L);
		alert.setThresholdWarning(0L);
		alert.setThresholdError(0L);

		alert.setSubType(XSBSubtype.ALERT.name());
		// Combines the policy name and session id, so policy "Gold" in session 42 gives "Gold:42".
		alert.setDataSource(taskContext.getJobsessionContext().getPolicySnapshot().getName() + ":" + jobSessionId);
		alert.setJobId(taskContext.getJobsessionContext().getJobId());
		alert.setJobsessionId(jobSessionId);
		alert.setNotificationTime(new Date());
		alert.setStatus(XSBStatus.ACTIVE.name());
		alert.setUnique(true);
		alert.setMessage(message);
		
		return alert;
	}

	/**
	 * Rejects a missing server id up front. Otherwise the loader is asked for a client under this
	 * job id and the session id rendered as a decimal string.
	 */
	public void  loadServer(HypervisorInfo hypervisorInfo) throws Exception {
		if(hypervisorInfo ==null || hypervisorInfo.getServerId()== null ) {
			throw new HypervisorCLientInvalidParamException("Paramter null or missing while loading hypervisor client");
		}
			jobClientLoader.loadJobSessionHypervisorClient(this.taskContext.getJobsessionContext().getJobId(),
				Long.toString(this.taskContext.getJobsessionContext().getSessionId().longValue()), hypervisorInfo);

	}
	/**
	 * Passes the same job id and session id string as loadServer, so it affects the clients loaded
	 * for this session.
	 */
	public void closeServers() {
		jobClientLoader.closeHypervisorClientsForJobSession(this.taskContext.getJobsessionContext().getJobId(),
				Long.toString(this.taskContext.getJobsessionContext().getSessionId().longValue()));
	}
	/**
	 * Looks the client up with the same job and session key that loadServer used. The result may
	 * be null, and callers treat a failure on it as an unreachable server.
	 */
	public HypervisorClient getHypervisorClient(HypervisorInfo hypervisorInfo) {
		if (hypervisorInfo == null) {
			throw new XSBException("Paramter null or missing");
		}
		HypervisorClient hypervisorCLient = jobClientLoader.getHypervisorCLientForJobSession(
				this.taskContext.getJobsessionContext().getJobId(),
				Long.toString(this.taskContext.getJobsessionContext().getSessionId().longValue()), hypervisorInfo);
		return hypervisorCLient;
	}
	
	
	
	/********
	 * Below are the methods to set Vms for the new flow when using the
	 * filter to handle replications
	 * ********/
	
	public void getVmsFromSpecForReplications(String subType, String partnerType, String source,
			EnumMessageSource messageSource, String targetStorageId, String destSiteId, String cloudProviderId,
			Map<String, HypervisorVirtualMachineDTO> volumeToVmNothingToReplicateMap) {
		// Candidates come from the job's catalog records rather than from the association objects.
		// The association objects only serve the SLA membership check.
		messageUtils.findVmsBeginMessages(this.taskType);	
		
		Object excludePatternObj = ((Map<String, Object>) taskContext.getJobsessionContext().getPolicySnapshot().getSpec()
				.get("option")).get(EXCLUDE_RESOURCES);

		String excludePattern = null;
		getCatalogHypervisorProvider();

		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL("http://localhost:8082/api/endeavour/job/");
		SessionIdentifier sessionId = (SessionIdentifier) taskContext.getJobsessionContext().getProperty("userSessionId");
		jInfo.setSessionId(sessionId.getID());
		StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory.getStorageWorkflowHelper(
						taskContext.getJobsessionContext().getPolicySnapshot().getSpec(), jInfo);
		String swfID = null;
		Iterator iterator = swfHelper.getStorageWorkFlows().entrySet().iterator();
		if (iterator.hasNext()) {
			Map.Entry<String, String> swfEntry = (Map.Entry<String, String>) iterator.next();
			swfID = swfEntry.getKey();
		}

		// Only SLA-associated objects are considered here. Reruns and explicit selections are not
		// resolved on this path.
		Set<AssociationObjectWrapper> wrappers = utils.getHypervisorObjectsForAssociatedProfile(Long.valueOf(swfID), subType);
		logger.info("wrappers is length is ");
		if (wrappers != null) {
			logger.info("length :::::: " + wrappers.size());
		}
		excludePattern = ProtectionServiceProviderUtils.compileExclusionPattern(excludePatternObj);
		logger.info(" exclude pattern :::::::" + excludePattern);
		selectedObjects.registerUserSelectedVms(wrappers);
		// When the association is empty, the pre-inventory wrappers are used if present; otherwise
		// the empty set goes ahead. With SLA filtering on, an empty set means no VM is selected.
		if (wrappers.size() > 0) {
			logger.info("Set vms to replicate for selection :::");
			setObjectSelectionForReplications(subType, partnerType, source, wrappers, excludePattern, targetStorageId, destSiteId, cloudProviderId,
					volumeToVmNothingToReplicateMap);
		} else {
			logger.info("Set vms to replicate for selection from preInventory wrappers :::");
			Object wrapperPreInventory = taskContext.getProperty("wrapper");
			if (wrapperPreInventory != null) {
				wrappers = (Set<AssociationObjectWrapper>) wrapperPreInventory;
			} 
			setObjectSelectionForReplications(subType, partnerType, source, wrappers, excludePattern, targetStorageId, destSiteId, cloudProviderId,
					volumeToVmNothingToReplicateMap);
		}
		logger.info("Debug log set Vms job log ::::");
		int totalVms = selectedObjects.getTotalVmsSelected();
		LogUtil.jobLog(logger, LogType.SUMMARY, null, LogMessages.SELECTED.toString(),
				totalVms, taskContext.getJobsessionContext().getPolicySnapshot().getName(),
				taskContext.getJobsessionContext().getJobId());
		messageUtils.findVmsEndMessages(totalVms, this.taskType);
	}

	/**
	 * Filters the job's cataloged VMs newer than the replication filter session through a chain of
	 * checks, and selects those that fail none.
	 */
	private void setObjectSelectionForReplications(String subType, String partnerType, String source, Set<AssociationObjectWrapper> wrappers,
			String excludePattern, String targetStorageId, String destSiteId, String cloudProviderId, Map<String, HypervisorVirtualMachineDTO> volumeToVmNothingToReplicateMap) {
		logger.info("set Vms to replicated");
		
		Set<String> vmsNothingToReplicate = new HashSet<String>();

		String policyName = this.taskContext.getJobsessionContext().getPolicySnapshot().getName();

		// The returned id is not kept. The call does load protectionCatalogProvider again from the
		// session, and the filter queries below use that field.
		getLatestStorageSnapshotSessionId(this.taskContext.getJobsessionContext().getJobId());
		logger.info(LogUtil.getMessage(null, LogMessages.RECEIVED_OBJECTS_ASSOCIATION_TABLE,
				new Object[] { wrappers.size() }));

		List<HypervisorVirtualMachineDTO> vmsFromToReplicate = VmAndVolumeUtils.getVmsForJobFromCatalog(this.taskContext.getJobsessionContext().getJobId(), this.taskContext.getJobsessionContext());
		logger.info("Vms to filter for replication ::: " + vmsFromToReplicate.size());
		// Catalog sessions at or below this id are treated as already handled. The id depends on
		// the partner type and the replicate-all preference.
		Long replicationFilterSessionId = commonProtectionUtil.getReplicationFilterSessionId(taskContext.getJobsessionContext().getJobId(), partnerType, protectionCatalogProvider,true,replicateAllPrefernce);
		doesExclusionApply = commonProtectionUtil.isApplyExclusionEnabled();
		doesSLASelectionApply = commonProtectionUtil.isApplySLaSelectionsEnabled();
		doesCatalogBasedReplicationResolveFilterApply = commonProtectionUtil.isCatalogBasedReplicationResolveFilterEnabled();
		// Throws XSBException for partner types outside CLOUD, ARCHIVE, VSNAP and REPLICATION,
		// before any VM is checked.
		String subPolicyType = getSubPolicyTypeFromPartner(partnerType);
		
		// Names already warned about, so each missing VM is reported once per run.
		Set<String> vmAlertSet = new HashSet<String>();

		/* Line intentionally added to filter logs for debugging - please dont remove */
		Set<String> vmNames = vmsFromToReplicate.stream()
				.filter(vm -> vm != null && vm.getName() != null)
				.map(vm -> vm.getName())
				.collect(Collectors.toSet());
		
		logger.info("Vm data to filter for replication :: " + commonProtectionUtil.messageFormat(vmNames));
		
		// Fetched once and reused by the retention check for every VM.
		Map<String, StorageCatalogVolume> volsMap = VmAndVolumeUtils.getStorageCatalogVolumes(taskContext);

		// Null entries are dropped. A VM is kept only if its session id is strictly greater than
		// the filter id: with a filter id of 100, a VM at session 101 passes and one at 100 does
		// not.
		vmsFromToReplicate.stream()
		.filter(vm -> vm != null)
		.filter(vm -> vm.getSessionId() >  replicationFilterSessionId)
		.forEach(vm -> {
			// Replicate-all turns off the three optional checks, so only the retention check can
			// still skip a VM.
			if (replicateAllPrefernce) {
				logger.info("Overriding exclusions option due to replicate all global pref enabled");
				doesExclusionApply = false;
				doesSLASelectionApply = false;
				doesCatalogBasedReplicationResolveFilterApply = false;
			}
			HypervisorVmInfo sourceVmInfo = VmAndVolumeUtils.getSourceVmInfoForReplications(vm);
			
			// Only the first matching branch runs. A VM is skipped if its backup volumes are gone,
			// its latest snapshot is already replicated, it is excluded by name, it is not live,
			// or it is outside the SLA association. Only the final branch selects it.
			if (!VmAndVolumeUtils.doesVmHasStorageCatalogVolume(vm, taskContext, volsMap)) {
				logger.info("Vm " + vm.getName() + " backup reached retention and phased out");
			} else if (doesCatalogBasedReplicationResolveFilterApply && commonProtectionUtil.checkLatestSnapshotReplicatedForVm(vm, taskContext.getJobsessionContext().getJobId(), targetStorageId,
					destSiteId, cloudProviderId, policyName, source, subPolicyType, protectionCatalogProvider,volumeToVmNothingToReplicateMap)) {
				vmsNothingToReplicate.add(vm.getName());
				
			} else if (doesExclusionApply && ProtectionServiceProviderUtils.isResourceExcluded(excludePattern, vm)) {
				logger.info("Vm " + vm.getName()  + "  is applied exclusion");
			} else if (doesExclusionApply && !isLiveVmPresent(vm, sourceVmInfo)) {
				logLiveVmNotPresentLog(vm, sourceVmInfo, vmAlertSet);
			} else if (doesSLASelectionApply && !isVmPartOfSLaAsssociation(vm,wrappers)) {
				logger.info("Vm "+ vm.getName() +"  is not present in SLA association hence excluded ");
			} else {
				setVmSummaryByHypervisorVirtualMachineDTO(vm);
				ResourceSummaryObserver vmSummaryObserver = protectionUtils
						.registerJobVmSummaryObserver(taskContext, sourceVmInfo);
				selectedObjects.includeOrExcludeVm(sourceVmInfo, true, messageSource, taskContext, vmSummaryObserver);
				setVmSummaryByHypervisorVirtualMachineUpdateMessage(sourceVmInfo.getUuid(),
						sourceVmInfo.getLastErrorMessage());
			}
		
		});
	}

	/**
	 * Logs the exclusion every time, but adds the job warning only the first time a VM name is
	 * seen in vmAlertSet.
	 */
	private void logLiveVmNotPresentLog(HypervisorVirtualMachineDTO vm, HypervisorVmInfo sourceVmInfo, Set<String> vmAlertSet) {
		logger.info("Vm " + vm.getName()  + "  is not present on Live hence excluded ");
		Object[] params = {sourceVmInfo.getName(),"VM not found on Hypervisor "};
		if(vmAlertSet.add(sourceVmInfo.getName())) {
			String msg = LogUtil.getLogMessage(null, "ALERT_HYPERVISOR_VM_NOT_FOUND",params);
			LogUtil.jobLogWarn(logger, msg);
		}
	}
	
	
	/**
	 * VSNAP and REPLICATION map to the same subpolicy type. Any other value, including null,
	 * throws.
	 */
	private String getSubPolicyTypeFromPartner(String partnerType) {
		if("CLOUD".equalsIgnoreCase(partnerType)) {
			return SUBPOLICY_TYPE_OFFLOAD;
		}else if("ARCHIVE".equalsIgnoreCase(partnerType)) {
			return SUBPOLICY_TYPE_ARCHIVE;
		}else if("VSNAP".equalsIgnoreCase(partnerType) || "REPLICATION".equalsIgnoreCase(partnerType)) {
			return SUBPOLICY_TYPE_REPLICATION;
		}else {
			throw new XSBException("partner type null");
		}
	}

	/**
	 * Does nothing for a null or empty set. Otherwise it writes one warning that lists all the
	 * names.
	 */
	public void printScsiBusEnabledSkippedVm(Set<String> scsiBusSharingExcludedVms) {
		
		if (scsiBusSharingExcludedVms == null || scsiBusSharingExcludedVms.isEmpty())
			return;
		String excludedVms = commonProtectionUtil.messageFormat(scsiBusSharingExcludedVms);
		LogUtil.jobLog(logger, LogType.WARN, null, LogMessages.SCSI_BUS_SHARING_ENABLED_SKIP_VM.toString(),
				excludedVms);
	}

	/**
	 * Reads the applyExclusionForReplications custom property through commonProtectionUtil.
	 */
	public boolean isApplyExclusionEnabled() {
		
		return commonProtectionUtil.getBooleanCustomProperties("applyExclusionForReplications");
	}
	
	
	/**
	 * Nothing is logged unless excludedVms has entries. The name and tag lists are then logged
	 * separately, so a VM in both appears twice.
	 */
	public void printExculdeVmMessage(Set<String> excludedVms, Set<String> excludedByNameVms, Set<String> excludedTagsVms) {
		
		if (excludedVms == null || excludedVms.isEmpty())
			return;
		if (excludedByNameVms != null && !excludedByNameVms.isEmpty()) {
			LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.VMS_EXCLUDED.toString(),
					excludedByNameVms, "by name");
		}
		if (excludedTagsVms != null && !excludedTagsVms.isEmpty()) {
			LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.VMS_EXCLUDED.toString(),
					excludedTagsVms, "by tags");
		}
	}
	
	/**
	 * This overload loads the server itself, because the replication path never does. The inner
	 * check catches its own lookup errors and returns false, so only load or client errors reach
	 * the catch here.
	 */
	private boolean isLiveVmPresent(HypervisorVirtualMachineDTO vm, HypervisorVmInfo sourceVmInfo) {
		
		//this method can be invoked by multithreaded nature , hence use local reference to create hypervisor client
		HypervisorClient hypervisorClient = null;
		HypervisorInfo hypervisorInfo = new HypervisorInfo(vm.getHypervisorManagementServerID());
		try {
			
			this.loadServer(hypervisorInfo);
			hypervisorClient = this.getHypervisorClient(hypervisorInfo);
			logger.info(String.format("hypervisorClient for vm %s: %s",vm.getName(), hypervisorClient));
			boolean isLiveVmPresent = isLiveVmPresent(sourceVmInfo, hypervisorInfo);
			logger.info("Check if live Vm " + vm.getName()+ " is present " + isLiveVmPresent);
			return isLiveVmPresent;
		}
		catch(Exception e) {
			logger.info("Unable to access the Hypervisor for Vm "+vm.getName() + " reason " + e);
			// an unreachable hypervisor does not exclude the VM
			return true;
		}
	}
	
	/**
	 * Only VM-typed association objects count, matched by primary key without regard to case. A VM
	 * that is covered only through a selected datastore is not a member.
	 */
	private boolean isVmPartOfSLaAsssociation(HypervisorVirtualMachineDTO vm,Set<AssociationObjectWrapper> wrappers ) {
		if(vm == null)
			return false;
		for (AssociationObjectWrapper objWrapper : wrappers) {
		if (objWrapper.getDtoObject().getType().equalsIgnoreCase("VM")) {
			HypervisorClient hypervisorClient = null;
			HypervisorManagementServer hypervisorServer = null;
			HypervisorVirtualMachineDTO vmDTO = (HypervisorVirtualMachineDTO) objWrapper.getDtoObject();
			if(vmDTO != null && vmDTO.getPrimaryKey().equalsIgnoreCase(vm.getPrimaryKey())) {
				logger.info("Vm "+ objWrapper.getDtoObject().getName() + " is part of association , pk : {}" ,objWrapper.getDtoObject().getPrimaryKey());
				return true;
			}
		}
		}
		return false;
	}

	/**
	 * Collects the job's selections, with VMs and datastores each grouped per hypervisor. Grouping
	 * depends on HypervisorInfo equality, so VMs share a set only when their HypervisorInfo keys
	 * compare equal.
	 */
	static class SelectedObjects {

		/**
		 * Null until a resolution path registers the resolved association objects.
		 */
		private Set<AssociationObjectWrapper> userSelectedVms = null;

		private final Map<HypervisorInfo, Set<HypervisorVmInfo>> selectedVms = new HashMap<>();

		private final Map<HypervisorInfo, Set<HypervisorVolumeInfo>> selectedDatastores = new HashMap<>();

		public void registerUserSelectedVms(Set<AssociationObjectWrapper> userSelectionsWarappers) {
			userSelectedVms = userSelectionsWarappers;
		}

		/**
		 * Groups the VM under its hypervisor and checks the live VM for problems that block
		 * backup. Every caller in this file passes include as true, so the removal branch runs
		 * only for other callers.
		 */
		public void includeOrExcludeVm(HypervisorVmInfo sourceVm, boolean include,
				EnumMessageSource messageSource, TaskContext taskContext, ResourceSummaryObserver vmSummaryObserver) {

			// VMs of seldevel type "test" are dropped before grouping. They get no summary update
			// and are not counted.
			if(sourceVm.getSeldevelVmType() != null && sourceVm.getSeldevelVmType().equals("test")) {
				LogUtil.jobLog(logger, LogType.WARN, null,
						LogMessages.SKIPPING_SELDEVEL_TEST_VM, sourceVm.getName());
				return;
			}

			logger.info("Adding source Vm ::: " + sourceVm.getName() + " include " + include);
			HypervisorInfo hypervisor = null;
			if (sourceVm.getHypervisorInfo() != null) {
				hypervisor = sourceVm.getHypervisorInfo();
			} else {
				// Used only when the VM carries no HypervisorInfo. The key is then built from its
				// registration URL and hypervisor type.
				hypervisor = new HypervisorInfo(sourceVm.getRegistrationUrl(), sourceVm.getHypervisorType());
			}

			Set<HypervisorVmInfo> vms = selectedVms.get(hypervisor);
			if (vms == null) {
				vms = new HashSet<>();
				selectedVms.put(hypervisor, vms);
			}

			// Checking VM for existing snapshots only when the live VM is known
			if (sourceVm.getHypervisorVM() != null) {
				// A null result from the CBT query leaves the snapshot check below unrun.
				Boolean enabled = sourceVm.getHypervisorVM() != null ? sourceVm.getHypervisorVM().isCBTEnabled( String.valueOf(taskContext.getSessionId()) )
						: Boolean.FALSE;

				// With CBT off and at least one existing VM snapshot, the VM is marked as skipped
				// and given a CbtExistingVmSnapshotException. The message in that exception
				// explains why.
				if (enabled != null && !enabled) {
					Collection<HypervisorVirtualMachineSnapshot> snapshots = sourceVm.getHypervisorVM().getSnapshots();
					if (snapshots.size() > 0) {

						String msg = "Cannot enable change block tracking because there are existing VM snapshots";

						//Skip protection of the vm if there are existing snapshots
						sourceVm.appendToLastErrorMessage(msg);
						sourceVm.setBackupSkipped(true) ;
						sourceVm.setSkippedException(new CbtExistingVmSnapshotException(msg));
					}
				}
				// Stores the flag on the VM so that callers can list it. A VM with bus sharing is
				// marked as backup-skipped.
				boolean isSCSIBUsSharingEnabled = sourceVm.getHypervisorVM().hasAnyScsiControllerBusSharingEnabled();
				sourceVm.setHasScsiBusEnabled(isSCSIBUsSharingEnabled);
				if (isSCSIBUsSharingEnabled) {
					sourceVm.setBackupSkipped(true) ;
					sourceVm.appendToLastErrorMessage("SCSI bus sharing enabled");
				}
			}

			// VMs marked as skipped above are still added. They remain in the selected sets and in
			// the totals.
			if (include) {
				vms.add(sourceVm);
			} else {

				// Removal also marks the VM as FAILED when an observer is given.
				vms.remove(sourceVm);

				if(vmSummaryObserver != null) {
					vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceStatusType.FAILED.toString());
				}

			}
		}

		public Set<AssociationObjectWrapper> getUserSelectedVms() {
			return userSelectedVms;
		}

		public Map<HypervisorInfo, Set<HypervisorVmInfo>> getSelectedVms() {
			return selectedVms;
		}

		/**
		 * Creates the per-hypervisor set on first use. Adding the same volume again depends on
		 * HypervisorVolumeInfo equality to avoid a duplicate.
		 */
		public void includeOrExcludeDatastore(HypervisorVolumeInfo sourceVolume) {
			Set<HypervisorVolumeInfo> volumes = selectedDatastores.get(sourceVolume.getHypervisorInfo());
			if (volumes == null) {
				volumes = new HashSet<>();
				selectedDatastores.put(sourceVolume.getHypervisorInfo(), volumes);
			}
			volumes.add(sourceVolume);
		}

		/**
		 * Scans every datastore of every hypervisor, comparing volume keys exactly.
		 */
		public boolean containsVolume(String volumeKey) {
			for (Map.Entry<HypervisorInfo, Set<HypervisorVolumeInfo>> datastoresEntry : selectedDatastores
					.entrySet()) {
				for (HypervisorVolumeInfo volumeInfo : datastoresEntry.getValue()) {
					if (volumeInfo.getVolumeKey().equals(volumeKey)) {
						return true;
					}
				}
			}
			return false;
		}

		public Map<HypervisorInfo, Set<HypervisorVolumeInfo>> getSelectedDatastores() {
			return selectedDatastores;
		}

		/**
		 * Sums the set sizes across hypervisors. A VM held under two different hypervisor keys is
		 * counted twice.
		 */
		public int getTotalVmsSelected() {
			int total = 0;
			for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> vmsEntry : selectedVms.entrySet()) {
				total += vmsEntry.getValue().size();
			}
			return total;
		}

		/**
		 * Counts datastores the same way as getTotalVmsSelected.
		 */
		public int getTotalDatastoresSelected() {
			int total = 0;
			for (Map.Entry<HypervisorInfo, Set<HypervisorVolumeInfo>> datastoresEntry : selectedDatastores
					.entrySet()) {
				total += datastoresEntry.getValue().size();
			}
			return total;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("Selected vms: ");
			sb.append(selectedVms.toString());
			sb.append("Selected datastores: ");
			sb.append(selectedDatastores.toString());
			return sb.toString();
		}

	}

	/**
	 * Keeps a set of path strings per hypervisor, created on first add. getSelectionPaths returns
	 * the live map.
	 */
	static class UserSelectionPaths {

		private final Map<HypervisorInfo, Set<String>> selectionPaths = new HashMap<>();

		public void addSelectionPath(HypervisorInfo hypervisorInfo, String path) {
			Set<String> paths = selectionPaths.get(hypervisorInfo);
			if (paths == null) {
				paths = new HashSet<>();
				selectionPaths.put(hypervisorInfo, paths);
			}
			paths.add(path);
		}

		public Map<HypervisorInfo, Set<String>> getSelectionPaths() {
			return selectionPaths;
		}

		@Override
		public String toString() {
			return selectionPaths.toString();
		}

	}

	/**
	 * Autoboxes the primitive flags, so these getters return false, not null, before any server
	 * was seen. getSupportRDMs alone can return null.
	 */
	public Boolean getSupportsDatastores() {
		return supportsDatastores;
	}
	
	public Boolean getSupportsVirtualDisks() {
		return supportsVirtualDisks;
	}

	public Boolean getSupportRDMs() {
		return supportRDMs;
	}
	
	private void setSupportsDatastores(Boolean supportsDatastores) {
		this.supportsDatastores = supportsDatastores;
	}

	private void setSupportsVirtualDisks(Boolean supportsVirtualDisks) {
		
		this.supportsVirtualDisks = supportsVirtualDisks;
	}

	private void setSupportRDMs(Boolean supportRDMs) {
	
		this.supportRDMs = supportRDMs;
	}
	
	
}
