/*
 * Runs hypervisor protection maintenance as a chunk executor. beforeExecution stores the task
 * context, builds the recovery catalog provider and fills a job-session cache of storage catalog
 * partners. It then purges each logically deleted hypervisor that no recovery catalog VM still
 * references, together with its hosts and clusters. next fetches the hypervisor policies on its
 * first call and hands them out one at a time; process cleans each one through a ProtectionCleanup
 * and records failures. afterExecution closes the cleanup's storage loader and turns the failure
 * count into CLEANUP_TASK_STATUS; beforeExecution must run first because it sets the task context
 * and provider the other methods use.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.maintenance;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorClusterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorRegistar;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.Policies;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense;
import com.syncsort.dp.xsb.serviceprovider.protection.common.ProtectionCleanup;
import com.syncsort.dp.xsb.serviceprovider.protection.common.ProtectionCleanupFactory;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageCatalogPartner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a new instance, so the per-task fields below (policy list,
 * counters, failures) are not shared between tasks.
 */
@Component("hypervisorVMProtectionMaintenanceChunkExecutor")
@Scope("prototype")
public class MaintenanceChunkExecutor implements ChunkExecutor {

	private static final Logger logger = LoggerFactory
			.getLogger(MaintenanceChunkExecutor.class);

	private CatalogCondense catCondense = new CatalogCondense();

	/**
	 * Catalog field used to match DTOs to the hypervisor that owns them, in both the backup check
	 * and the host and cluster delete.
	 */
	private final static String PROVIDER_NODE_ID = "providerNodeId";

	@Autowired
	private PolicyUtils policyUtils;
	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private StorageSessionFactory storageSessionFactory;
	@Autowired
	private ProtectionCleanupFactory protectionCleanupFactory;
	@Autowired
	private HypervisorRegistar registar;
	@Autowired
	private CatalogFactory catalogFactory;
	/**
	 * Injected from the property, then possibly replaced in initialize by the preference of the
	 * same name.
	 */
	@Autowired
	@Value("${protection.protectionprovider}")
	private String protectionProvider;

	private List<Policies.Policy> policies;
	private TaskContext taskContext;
	private ProtectionCleanup protectionCleanup;
	/**
	 * Maps policy name to failure reason, with an empty reason when cleanup reported a
	 * non-COMPLETED status without throwing; repeated names share one entry, which affects the
	 * comparison with totalPolicies in afterExecution.
	 */
	private final Map<String, String> failedPolicies = new HashMap<String, String>();
	/**
	 * Set only in getPolicesForCleanup, so it stays 0 when next is never called, and
	 * afterExecution then skips closing the storage loader.
	 */
	private int totalPolicies = 0;
	/**
	 * Guards the one-time policy fetch in next.
	 */
	private boolean policiesObtained = false;
	
	private ProtectionCatalogProviderContext catalogProtectionProvider;
	private JobsessionContext sessionContext;
	protected StorageSession session;

	private Map<StorageControllerInfo, Set<StorageCatalogSnapshot>> storageControllerSnapshots;
	/**
	 * Partner cache keyed by primary key and shared with other executors through the job session
	 * property "partnersMap".
	 */
	private Map<String, StorageCatalogPartner> partnersMap = null;
	
	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;
	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}
	/**
	 * Runs after injection; a non-null preference overrides the injected provider, and any failure
	 * reading it leaves the injected value in place.
	 */
	@PostConstruct
	private void initialize() {
		try {
	        String valueString = (String) (preferenceServiceFactory.getService()).getValue("pref.protection.protectionprovider"); 
	        if (valueString != null) {
	        	protectionProvider = valueString;
	        }                        
	    } catch (Exception ex) {
	    	//ignore exception in case setting does not exist or service failed to connect.
	    }            
	}

	/**
	 * A class where the type and name or id are stored
	 */
	class StorageControllerInfo {
		// storage server id
		String storageId;
		// storage server type
		String storageType;

		StorageControllerInfo(String storageId, String storageType) {
			this.storageId = storageId;
			this.storageType = storageType;
		}

		/**
		 * Hash and equality use only storageId, so two infos with the same id but different types
		 * are the same map key; a null id falls back to identity hashing.
		 */
		@Override
		public int hashCode() {
			return storageId == null ? super.hashCode() : storageId.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}

			if (!(obj instanceof StorageControllerInfo)) {
				return false;
			}

			if (obj == this) {
				return true;
			}
			StorageControllerInfo rhs = (StorageControllerInfo) obj;

			return storageId.equals(rhs.getStorageId());
		}

		public String getStorageId() {
			return storageId;
		}

		public void setStorageId(String storageId) {
			this.storageId = storageId;
		}

		public String getStorageType() {
			return storageType;
		}

		public void setStorageType(String storageType) {
			this.storageType = storageType;
		}
	}

	/**
	 * Opens a storage session as the run-as user, lists the servers of the info's storage type and
	 * returns the first whose id matches ignoring case, or null when none matches.
	 */
	private StorageServer getStorageServer(
			StorageControllerInfo storageControllerInfo)
			throws StorageException {

		UserContext userContext = taskContext.getJobsessionContext()
				.getRunAsUserContext();
		session = storageSessionFactory.getStorageSession(userContext);

		try {
			List<StorageServer> servers = session
					.getServersByStorageType(storageControllerInfo
							.getStorageType());

			for (StorageServer server : servers) {
				if (server.getStorageServerId().equalsIgnoreCase(
						storageControllerInfo.getStorageId())) {
					return server;
				}
			}
		} finally {
			// The finally closes the session even on the early return, so the session field
			// afterwards holds a closed session.
			session.close();
		}

		return null;
	}

	@Override
	public void beforeExecution(TaskContext context) {
		// name and id track the hypervisor being handled so the catch block can log which one
		// failed; an exception stops the loop for all remaining hypervisors.
		String name = "";
		String id ="";
		taskContext = context;
		try {
			sessionContext = taskContext.getJobsessionContext();
			// The provider is built before the cache and the loop because both query through it.
			getCatalogProtectionProvider();
			initalizeCache(taskContext);
			
			// find all logical deleted hypervisors and delete their hosts and clusters before delete the hypervisors
			List<HypervisorCommon> hypervisors = registar.getDeletedHypervisors();
			for (HypervisorCommon hypervisor : hypervisors) {
				name = hypervisor.getName();
				id = hypervisor.getId();
				// A hypervisor is purged only when no VM in the recovery catalog references it;
				// otherwise it is logged and left for a later run.
				if(!isRecoveryCatalogExisting(hypervisor.getId())){
					// Hosts and clusters are removed before the hypervisor record itself.
					removeAssociatedHostsAndClusters(hypervisor.getId());
					registar.deleteNow(hypervisor.getId());
					String message = LogUtil.getMessage(null, LogMessages.REMOVE_LOGICAL_DELETED_HYPERVISOR, name, id);
					logger.info(message);
				}else{
					String message = LogUtil.getMessage(null, LogMessages.FAILED_TO_REMOVE_LOGICAL_DELETED_HYPERVISOR, name, id, "Associated backups exist");
					logger.info(message);
				}
			}
		} catch (Exception e) {
			// The error is logged once at error level and again, with its stack trace, at info
			// level.
			String message = LogUtil.getMessage(null, LogMessages.FAILED_TO_REMOVE_LOGICAL_DELETED_HYPERVISOR, name, id, "Associated backups exist");
			logger.error(message);
			logger.info(message, e);
		}
	}
	
	/**
	 * Builds a one-condition filter providerNodeId = given id, serialized through the list's
	 * toString, and treats any non-empty VM result as existing backups; with no provider it
	 * reports none.
	 */
	private boolean isRecoveryCatalogExisting(String hostId){
		if(catalogProtectionProvider != null){
			FilterWithOp jsonFilter = new FilterWithOp(PROVIDER_NODE_ID, "=", hostId);
			String jsonFilterData = Arrays.asList(jsonFilter).toString();
			List<HypervisorVirtualMachineDTO> vmList = catalogProtectionProvider.query(new HypervisorVirtualMachineDTO(), jsonFilterData, null, 0, 1, null);
			if(vmList != null && vmList.size() > 0){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Deletes every host and cluster DTO whose providerNodeId equals the hypervisor id; does
	 * nothing when the provider is missing.
	 */
	private void removeAssociatedHostsAndClusters(String hypervisorId){
		if(catalogProtectionProvider != null){
			FilterWithOp jsonFilter = new FilterWithOp(PROVIDER_NODE_ID, "=", hypervisorId);
			String jsonFilterData = Arrays.asList(jsonFilter).toString();
			catalogProtectionProvider.deleteDTO(new HypervisorHostDTO(), jsonFilterData);
			catalogProtectionProvider.deleteDTO(new HypervisorClusterDTO(), jsonFilterData);
		}
	}
	
	/**
	 * Creates the provider context once per instance around the recovery catalog connection; a
	 * connection of another type fails the cast, and beforeExecution's catch absorbs it.
	 */
	private void getCatalogProtectionProvider(){
		if (catalogProtectionProvider == null) {
			catalogProtectionProvider = new ProtectionCatalogProviderContext((RecoveryVmwareCatalogProvider)catalogFactory.getCatalog("recovery", null).connect(null), sessionContext, messageSource);
					
		}	
	
	}
	
	
	@Override
	public Object next() {
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			JobAndTaskContextUtils.setJobSessionResults(taskContext,
					XSBStatus.CANCELLED);

			return null;
		}
		if (!this.policiesObtained) {
			getPolicesForCleanup();
			this.policiesObtained = true;
		}
		Policies.Policy policy = null;
		// Policies are popped from the head in list order; with three policies, three calls return
		// them and the fourth returns null.
		if (this.policies.size() != 0)
			policy = this.policies.remove(0);

		return policy;
	}

	@Override
	public Object process(Object item) {
		Policies.Policy policy = (Policies.Policy) item;
		// Unlike next, a cancel seen here also marks the task FAILED.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			JobAndTaskContextUtils.setJobSessionResults(taskContext,
					XSBStatus.CANCELLED);
			JobAndTaskContextUtils.setTaskStatus(taskContext, XSBStatus.FAILED);
			return null;
		}
		try {
			try{
	            // For a logically deleted policy, the text after the nine-character "_deleted_"
	            // marker is taken as the policy name, e.g. "x_deleted_gold" gives index 1 and
	            // substring(10) = "gold", whose snapshots are then aged.
	            int iIndex=policy.getName().indexOf("_deleted_");
	            if (iIndex!=-1 && policy.isLogicalDelete()) {
	                String policyName = policy.getName().substring(iIndex+9);
	                logger.info(LogUtil.getMessage(null, LogMessages.UPDATING_RETENTION_POLICY_INSTANCES_AGE, policy.getName()));
	                catalogProtectionProvider.updateStorageSnasphotsToAge(policyName);
	            }
	        }catch (Exception e) {
	        	logger.info(LogUtil.getMessage(null, LogMessages.FAILED_CHANGE_INSTANCES_DAYS_SNAPSHOT, e));
	        }
			logger.info(LogUtil.getMessage(null, LogMessages.CLEANING_POLICY, policy.getName()));
			protectionCleanup.cleanupPolicy(policy, taskContext);
			// Cleanup reports its outcome through the task property; a null status counts as
			// success.
			XSBStatus status = (XSBStatus)taskContext.getProperty("CLEANUP_TASK_STATUS");
			if (status != null && !status.equals(XSBStatus.COMPLETED)) {
				failedPolicies.put(policy.getName(), "");
			}
		} catch (Exception e) {
			String message = LogUtil.getMessage(null, LogMessages.CLEANUP_FAILED, policy.getName(), e.getMessage()); 
			logger.error(message);
			logger.info(message, e);
			failedPolicies.put(policy.getName(), e.getMessage());
		}
		// Always returns null, since the work is done here and nothing goes to consume.
		return null;
	}

	
	@SuppressWarnings("unused")
	private Set<String> getSubpolicyNames(Policies.Policy policy) {
		Set<String> subpolicyNames = new HashSet<String>();
		
		for (Map<String, Object> subpolicy : policyUtils
				.getSWFSubpolicies(
						policy,
						taskContext.getJobsessionContext().getRunAsUserContext(), true)) {
			if (subpolicy == null) {
				continue;
			}
			if (subpolicy.get("name") instanceof String) {
				String subname = (String) subpolicy.get("name");
				subpolicyNames.add(subname);
			}
		}
		return subpolicyNames;
	}
	 /**
	  * Returns the type of the first subpolicy whose name matches ignoring case, or null when none
	  * matches.
	  */
	 private String getSubPolicyType(Policies.Policy policy, String name){
		 for (Map<String, Object> subpolicy : policyUtils.getSWFSubpolicies(policy, taskContext.getJobsessionContext().getRunAsUserContext(), true)) {
				 if(subpolicy == null ){
					 continue;
				 }
				 if (subpolicy.get("name") instanceof String) {
					 String subPolicyName = (String) subpolicy.get("name");
					 if(subPolicyName.equalsIgnoreCase(name)){
						 return (String) subpolicy.get("type");
					 }
					 }
			 }
		 
		 return null;
	 }
	@Override
	public List<JobTaskParameters> consume(Object object) {
		// No follow-on task parameters are produced.
		return null;
	}

	@Override
	public void afterExecution(XSBStatus status) {
		// protectionCleanup exists only after the policy fetch, and the loader is closed only when
		// at least one policy was fetched.
		if (protectionCleanup != null && totalPolicies > 0)
			protectionCleanup.closeJobStorageServerLoaderWithCache(taskContext);
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			LogUtil.jobLog(
					logger,
					LogUtil.LogType.INFO,
					null,
					LogMessages.CANCEL_RECEIVED_HYPERVISOR_MAINTENANCE
							.toString(), new Object[0]);
			JobAndTaskContextUtils.setJobSessionResults(taskContext,
					XSBStatus.CANCELLED);
			JobAndTaskContextUtils.setTaskStatus(taskContext, XSBStatus.FAILED);
		}

		// With 4 policies, 4 failures give FAILED and 1 gives PARTIAL; with no failures the
		// property keeps whatever the last cleanupPolicy call set.
		if (this.failedPolicies.size() != 0)
			if (this.failedPolicies.size() == this.totalPolicies) {
				this.taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.FAILED);
			}
			else {
				this.taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.PARTIAL);
			}
	}

	/**
	 * Fetches all policies for the hypervisor service as the run-as user and obtains the cleanup;
	 * a null list becomes empty so next can call size on it.
	 */
	private void getPolicesForCleanup() {
		this.policies = this.policyUtils.getAllPolicies(
				"serviceprovider.protection.hypervisor",
				this.taskContext.getJobsessionContext()
						.getRunAsUserContext());

		this.protectionCleanup = this.protectionCleanupFactory
				.getProtectionCleanup();

		if ((this.policies == null) || (this.policies.size() == 0)) {
			LogUtil.jobLog(
					logger,
					LogUtil.LogType.INFO,
					null,
					LogMessages.NO_VMWARE_POLICIES_TO_CLEANUP
							.toString(), new Object[0]);
			if (this.policies == null) {
				this.policies = new ArrayList<Policies.Policy>();
			}
		} else {
			LogUtil.jobLog(
					logger,
					LogUtil.LogType.INFO,
					null,
					LogMessages.NUMBER_POLICIES_VMWARE_TO_CLEANUP
							.toString(), new Object[] { Integer
							.valueOf(this.policies.size()) });
		}

		this.totalPolicies = this.policies.size();
	}

	private Map<String, StorageCatalogPartner> getStorageCatalogPartnerCache() {
		String filter = null;
		List<StorageCatalogPartner> partners = getAllStorageCatalogPartners(filter);
		if (partners != null && partners.size() > 0) {
			// Null partners are dropped; Collectors.toMap throws IllegalStateException on a
			// duplicate primary key, which initalizeCache catches.
			return partners.stream().filter(p-> p!=null).collect(Collectors.toMap(p -> p.getPrimaryKey() , p -> p));
		}
		// A null or empty query result yields the immutable empty map.
		return Collections.EMPTY_MAP;
	}

	private List<StorageCatalogPartner> getAllStorageCatalogPartners(
			String filter) {
		// A null filter with Integer.MAX_VALUE as the size argument asks for every partner, with
		// version-only collection criteria.
		List<StorageCatalogPartner> partners = catalogProtectionProvider.query(
				new StorageCatalogPartner(), filter, null, 0,
				Integer.MAX_VALUE,
				FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		return partners;
	}
	
	private void initalizeCache(TaskContext taskContext ) {
		try {
			// A map already in the job session is reused; an empty one is rebuilt and stored again
			// on each call.
			partnersMap = (Map<String, StorageCatalogPartner>) taskContext.getJobsessionContext().getProperty("partnersMap");
			if (partnersMap == null || partnersMap.size() == 0) {
				partnersMap = getStorageCatalogPartnerCache();
				taskContext.getJobsessionContext().setProperty("partnersMap", partnersMap);
			}
		}catch(Exception e ) {
			// On failure the error is only logged, and partnersMap may be left null.
			logger.info(" Error initaliatizing parrtner cache " + e);
		}
	}
	
}
