/*
 * Cleans up every catalog-protection policy in turn as a chunked job step, with one policy as each
 * work item. beforeExecution keeps the task context, and the first next() call loads the policies
 * and the cleanup helper; later calls hand out one policy each. For each policy, process() checks
 * whether its destination is cloud storage and, if so, places that provider's connection details
 * on the task context before running the cleanup, which reports back through the
 * CLEANUP_TASK_STATUS property. afterExecution turns the failures collected along the way into a
 * FAILED or PARTIAL status. The resourceId field carries the cloud id from the detection step to
 * the provider lookup.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog.maintenance;

import com.seldevel.ecx.serviceprovider.common.storage.StorageCloudPartnerInfo;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.cloud.CloudProvider;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.cloud.CloudProviderService;
import com.seldevel.ecx.serviceprovider.protection.catalog.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.persistence.dto.JobsessionDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.Policies.Policy;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.protection.common.JobSessionUtility;
import com.syncsort.dp.xsb.serviceprovider.protection.common.JobSessionUtilityFactory;
import com.syncsort.dp.xsb.serviceprovider.protection.common.ProtectionCleanup;
import com.syncsort.dp.xsb.serviceprovider.protection.common.ProtectionCleanupFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("catalogProtectionMaintenanceChunkExecutor")
@Scope(value = "prototype")
public class MaintenanceChunkExecutor implements ChunkExecutor {

	private static final Logger logger = LoggerFactory.getLogger(MaintenanceChunkExecutor.class);

	@Autowired
	private PolicyUtils policyUtils;

	@Autowired
	private JobSessionUtilityFactory jobSessionUtilityFactory;

	private JobSessionUtility jobSessionUtility;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private ProtectionCleanupFactory protectionCleanupFactory;

	@Autowired
	private CatalogFactory catalogFactory;

	@Autowired
	private CloudProviderService cloudProviderService;

	private List<Policy> policies;

	private TaskContext taskContext;

	private ProtectionCleanup protectionCleanup;

	private ProtectionCatalogProviderContext catalogProtectionProvider;

	private JobsessionContext sessionContext;

	/**
	 * Keyed by policy name; the value is the exception message, or an empty string when cleanup
	 * ran but reported a non-COMPLETED status. Policies that share a name count once, and
	 * afterExecution compares this count with totalPolicies.
	 */
	private final Map<String, String> failedPolicies = new HashMap<>();

	/**
	 * Set once, when the policies are loaded, before any are removed from the list.
	 */
	private int totalPolicies = 0;

	/**
	 * Lets next() load the policy list on its first call only, even though it is called once per
	 * item.
	 */
	private boolean policiesObtained = false;
	
	/**
	 * Written by isObjectStorage or findFromJobSessionContext and read by prepareForCloudCleanup.
	 * It is not cleared between policies, so it keeps the last value found until something
	 * overwrites it.
	 */
	private String resourceId = null; 

	@Override
	public void beforeExecution(TaskContext context) {
		taskContext = context;
		jobSessionUtility = jobSessionUtilityFactory.getJobSessionUtility();
		getCatalogProtectionProvider();
		sessionContext = taskContext.getJobsessionContext();
	}

	@Override
	public Object next() {
		// A pending cancel makes next() return null, the same value it returns when no policies
		// are left.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return null;
		}
		if (!policiesObtained) {
			getPolicesForCleanup();
			policiesObtained = true;
		}
		Policy policy = null;
		// Each policy is taken from the head of the list and removed, so it is handed out exactly
		// once and the list ends up empty.
		if (policies.size() != 0) {
			policy = policies.remove(0);
		}
		return policy;
	}

	@Override
	public Object process(Object item) {
		Policy policy = (Policy) item;
		try {
			boolean isObjectStorage = isObjectStorage(policy, taskContext);
			// The cloud details must be on the task context before cleanupPolicy runs, so that the
			// cleanup can read them.
			if(isObjectStorage)
				isObjectStorage = prepareForCloudCleanup(policy, taskContext);
			protectionCleanup.cleanupPolicy(policy, taskContext);
			// The cleanup reports its result through this shared property; a null value counts as
			// success.
			XSBStatus status = (XSBStatus) taskContext.getProperty("CLEANUP_TASK_STATUS");
			if (status != null && !status.equals(XSBStatus.COMPLETED)) {
				failedPolicies.put(policy.getName(), "");
			}
		} catch (Exception e) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.CLEANUP_FAILED, new Object[]{policy.getName(), e.getMessage()});
			logger.error(message);
			logger.info(message, e);
			failedPolicies.put(policy.getName(), e.getMessage());
		}
		return null;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		return null;
	}

	@Override
	public void afterExecution(XSBStatus status) {
		// Runs only when the list still holds unhandled policies, for example after a cancel ended
		// next() early.
		if (policies != null && policies.size() > 0) {
			protectionCleanup.closeJobStorageServerLoaderWithCache(taskContext);
		}
		if (failedPolicies.size() != 0) {
			// Example: with 3 policies, 3 failures give FAILED and 1 failure gives PARTIAL. With
			// no failures, the property keeps whatever the last cleanup set.
			if (failedPolicies.size() == totalPolicies) {
				taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.FAILED);
			} else {
				taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.PARTIAL);
			}
		}
	}

	private void getPolicesForCleanup() {
		// Loads all policies of the catalog protection service for the run-as user. The cleanup
		// helper is also created here, so process() depends on next() having run first.
		policies = policyUtils.getAllPolicies("serviceprovider.protection.catalog", taskContext.getJobsessionContext().getRunAsUserContext());
		protectionCleanup = protectionCleanupFactory.getProtectionCleanup();
		// A null or empty result becomes an empty list, so the size() calls in next() and
		// afterExecution stay valid.
		if (policies == null || policies.size() == 0) {
			policies = new ArrayList<>();
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.NO_POLICIES_TO_CLEANUP.toString());
		} else {
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.NUMBER_POLICIES_TO_CLEANUP.toString(),
					new Object[] { "Protection Catalog", policies.size() });
		}
		totalPolicies = policies.size();
	}

	private void getCatalogProtectionProvider() {
		// Built only once per instance, from the connected "recovery" catalog cast to the VMware
		// recovery provider.
		if (catalogProtectionProvider == null) {
			catalogProtectionProvider = new ProtectionCatalogProviderContext(
					((RecoveryVmwareCatalogProvider) catalogFactory.getCatalog("recovery", null).connect(null)),
					sessionContext, messageSource);
		}
	}
	
	private boolean isObjectStorage(Policy policy, TaskContext taskContext) {

		List<Map<String,Object>> subpolicyList = new ArrayList<>();
		try {
			subpolicyList = policyUtils.getSWFSubpolicies(policy, taskContext.getJobsessionContext().getRunAsUserContext());
		} catch (Exception e) {
			logger.warn("Subpolicy does not exists for policy: "+policy.getId()+" in the isObjectStorage", e);
			return findFromJobSessionContext(policy);
		}
		// Returns true at the first subpolicy whose destination target has resourceType "cloud"
		// (compared case-insensitively) and stores that target's id in resourceId. A missing spec,
		// destination, target or resourceType throws, and process() records the policy as failed.
		for (Map<String, Object> subPolicy : subpolicyList) {
			Map<String,Object> spec = (Map<String,Object>) subPolicy.get("spec");
			Map<String, Object> destination = (Map<String, Object>) spec.get("destination");
			Map<String, String> target = (Map<String,String>) destination.get("target");
			String resourceType	= target.get("resourceType");
			String href			= target.get("href");
			if(resourceType.equalsIgnoreCase("cloud")) {
				resourceId = target.get("id");
				return true;
			}
		}
		return false ;
	}
	
	/**
	 * Used when the subpolicies cannot be read. It walks every job session of the policy, and each
	 * session with a cloudProvider property overwrites resourceId, so the last such session wins.
	 * Any exception gives false.
	 */
	private boolean findFromJobSessionContext(Policy policy) {
		boolean isObjectStorage = false; 
		try {
			List<JobsessionDTO> jobsessionsList = jobSessionUtility.getJobsessionsForJob(policy.getId());
			for(JobsessionDTO jobsessionDTO : jobsessionsList) {
				Optional<String> cloudIdOptional = 
						Optional.ofNullable((String)jobsessionDTO.getContextProperties().get("cloudProvider"));
				if(cloudIdOptional.isPresent()) {
					this.resourceId = cloudIdOptional.get();
					isObjectStorage = true;
				}
			}			
		} catch (Exception e) {
			logger.warn("Can not identify object storage for session: "+taskContext.getSessionId() + " Exception: ", e);
			isObjectStorage = false;
		}
		return isObjectStorage;
	}
	
	private boolean prepareForCloudCleanup(Policy policy,TaskContext taskContext) throws IOException {
		CloudProvider selectedProvider = null;
		List<CloudProvider> providerList = cloudProviderService.getRegisteredProviders();
		// Matches the text before the first '-' in the provider details against resourceId,
		// ignoring case. Example: details "abc-east" match resourceId "ABC". If nothing matches,
		// the method returns false and leaves the policy and the context unchanged.
		for(CloudProvider provider : providerList) {
			String providerDetails = provider.getProviderDetails();
			String[] tokens = providerDetails.split("-");
			if(tokens[0].equalsIgnoreCase(resourceId)) {
				selectedProvider = provider;
				break;
			}
		}
		
		if(selectedProvider == null)
			return false;
		
		policy.setS3Policy(true);
		// Epoch seconds make the certificate file name. Two calls within the same second produce
		// the same name, and FileWriter overwrites that file.
		String epochTime = String.valueOf(System.currentTimeMillis()/1000);
		StorageCloudPartnerInfo cloudInfo = selectedProvider.toStorageCloud();
		logger.info("CLOUD_ENDPOINT: "+cloudInfo.getEndpoint());
		logger.info("CLOUD_APIKEY: "+cloudInfo.getKey());
		logger.info("CLOUD_APISECRET: ********");
		logger.info("CLOUD_BUCKET: "+cloudInfo.getBucket());
		logger.info("CLOUD_PROVIDER: "+cloudInfo.getProvider());
		logger.info("CLOUD_S3RESOURCEID: "+resourceId);
		
		String certificateData = cloudInfo.getCertData();
		String certFileName = "/data/log/catalogprotection/" + "cloud-provider-" + epochTime+".crt";
		// The certificate file is written, and CLOUD_CERTIFICATE set, only when the provider has
		// certificate data. An IOException propagates to process(), which marks the policy failed.
		if(certificateData != null && !certificateData.isEmpty()) {
			File certFile = new File(certFileName);
			certFile.createNewFile();
			FileWriter fileWriter = new FileWriter(certFileName);
			try {
				fileWriter.write(certificateData);
			} finally {
				fileWriter.close();
			}
			taskContext.setProperty("CLOUD_CERTIFICATE", certFileName);
			logger.info("CLOUD_CERTIFICATE: "+certFileName);
		}
		// These properties are set again for each matched policy, replacing the values left by the
		// previous one.
		taskContext.setProperty("CLOUD_ENDPOINT", cloudInfo.getEndpoint());
		taskContext.setProperty("CLOUD_APIKEY", cloudInfo.getKey());
		taskContext.setProperty("CLOUD_APISECRET", cloudInfo.getSecret());
		taskContext.setProperty("CLOUD_BUCKET", cloudInfo.getBucket());
		taskContext.setProperty("CLOUD_PROVIDER", cloudInfo.getProvider());
		taskContext.setProperty("CLOUD_S3RESOURCEID", String.valueOf(this.resourceId));
		
		return true;
	}

}
