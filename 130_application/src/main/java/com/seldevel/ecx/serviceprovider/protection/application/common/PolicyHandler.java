/*
 * Gathers the policy settings and source objects that an application protection task needs. As a
 * prototype-scoped bean, each injection gets its own instance. setTaskContext must be called
 * before anything else: it pulls the policy snapshot, name, policy info and job helper from the
 * job session, writes the skip option back into the session, and collects either volumes (for the
 * osvolume type) or databases. The remaining methods build prefixes, labels and destination pool
 * maps from that state.
 */
package com.seldevel.ecx.serviceprovider.protection.application.common;

import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.PolicyUtils;
import com.seldevel.ecx.serviceprovider.protection.application.SourceObjectsCollector;
import com.seldevel.ecx.serviceprovider.protection.application.Volumes;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderMdiskGroup;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.ServiceProviderConstants;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value = "prototype")
public class PolicyHandler {

	private static final Logger logger = LoggerFactory.getLogger(PolicyHandler.class);

	/**
	 * These four fields are set only by populatePolicyInformation and stay null until
	 * setTaskContext runs.
	 */
	private TaskContext taskContext;
	private EndeavourPolicyDTO policyDTO;
	private String policyName;
	private SWFPolicyInfo swfPolicyInfo;
	private ProtectionJobHelper protectionJobHelper;

	//These are populated later according to the application type of the task
	private Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect;
	/**
	 * Only one of the two maps is filled per call, chosen by application type; the other stays
	 * null.
	 */
	private Map<String, Set<Volumes.Volume>> volumesToProtect;

	@Autowired
	private SourceObjectsCollector sourceObjectsCollector;

	public EndeavourPolicyDTO getPolicyDTO() {
		return policyDTO;
	}

	public String getPolicyName() {
		return policyName;
	}

	public SWFPolicyInfo getSwfPolicyInfo() {
		return swfPolicyInfo;
	}

	public Map<ApplicationServerInfo, Set<DatabaseInfo>> getDatabasesToProtect() {
		return databasesToProtect;
	}

	public Map<String, Set<Volumes.Volume>> getVolumesToProtect() {
		return volumesToProtect;
	}

	/**
	 * Calling again re-reads policy data and databases, but an existing volume map is kept because
	 * volumes are only collected while the field is null.
	 */
	public void setTaskContext(TaskContext taskContext) {
		this.taskContext = taskContext;
		populatePolicyInformation();

	}

	private void populatePolicyInformation() {
		policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		policyName = policyDTO.getName();
		// Both session properties are cast without checks; a missing key leaves the field null,
		// and later methods that call through it then fail.
		swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		protectionJobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");

		// Must follow the helper assignment above, since isSkipIAMountsPolicyOption calls through
		// protectionJobHelper.
		taskContext.getJobsessionContext().setProperty("SKIPIAVOLUME", this.isSkipIAMountsPolicyOption());

		if (ApplicationProtectionUtils.getApplicationType(taskContext).equals("osvolume")) {

			if (volumesToProtect == null)
				volumesToProtect = sourceObjectsCollector.getVolumesToProtect(taskContext);

			// An empty result is only logged; no exception is raised, so callers must check the
			// map themselves.
			if (volumesToProtect == null || volumesToProtect.size() == 0) {
				logger.error("Failed to find any volumes to protect");
			}

		} else {

			databasesToProtect = sourceObjectsCollector.getDatabasesToProtect(taskContext);

			if (databasesToProtect == null || databasesToProtect.size() == 0) {

				logger.error("Failed to find any databases to protect");
			}
		}
	}

	public ProtectionJobHelper getProtectionJobHelper() {

		return protectionJobHelper;
	}

	// check whether the policy contains a storage snapshot, mirror, replication or safeguard backup
	public boolean isStorageProtectionJob() {
		// Returns true at the first of the four storage kinds the policy contains, checked in the
		// order snapshot, mirror, replication, safeguard; false when none match.
		if (swfPolicyInfo.isStorageBackup("SNAPSHOT"))
			return true;
		else if (swfPolicyInfo.isStorageBackup("MIRROR"))
			return true;
		else if (swfPolicyInfo.isStorageBackup("REPLICATION"))
			return true;
		else if (swfPolicyInfo.isStorageBackup("SAFEGUARD"))
			return true;
		else
			return false;

	}

	/**
	 * Same composition as getSnapshotPrefix except that the middle part is the flash copy label
	 * rather than the snapshot label.
	 */
	public String getFlashCopyPrefix(String subPolicyId, String subPolicyName) {
		return ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId, getFlashCopyLabel(subPolicyName), policyDTO.getId());
	}

	public String getSnapshotLabel(String subPolicyName) {
		return PolicyUtils.getSnapshotLabel(protectionJobHelper, subPolicyName);
	}

	public String getFlashCopyLabel(String subPolicyName) {
		return PolicyUtils.getFlashCopyLabel(protectionJobHelper, subPolicyName);
	}

	public String getSnapshotPrefix(String subPolicyId, String subPolicyName) {
		return ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId, getSnapshotLabel(subPolicyName), policyDTO.getId());
	}

	/**
	 * Passes null where the other prefix methods pass the sub-policy id.
	 */
	public String getBackwardSnapPrefix(String subPolicyName) {
		return ProtectionServiceProviderUtils.getBackwardSnapshotPrefix(null, getSnapshotLabel(subPolicyName), policyDTO.getId());
	}

	@Autowired
	private ApplicationProtectionUtils protectionUtils;

	/**
	 * Returns an empty map when the sub-policy has no flash copy destination. Only storage pool
	 * entries are looked up through the controller, as the session's run-as user; others are
	 * skipped. Each pool adds one entry keyed by one of its ids and holding the other, and a
	 * repeated key overwrites. Example: destinations [storage pool A, another type] give a single
	 * entry for A.
	 */
	public Map<String, String> getFlashCopyTargetSGPoolMapping(String subPolicyName) {

		List<Object> flashCopyDestination = protectionJobHelper.getFlashCopyDestination(subPolicyName);

		Map<String, String> nodeMDiskMap = new HashMap<>();
		if(flashCopyDestination != null) {
			for (Object destRes: flashCopyDestination)
			{
				// Each destination is treated as a JSON-like map; getResourceType must return
				// non-null here or equals throws.
				String resType = protectionJobHelper.getResourceType((Map<String, Object>) destRes);

				if(resType.equals(ServiceProviderConstants.RESOURCE_TYPE_STORAGEPOOL))
				{
					String hRef = protectionJobHelper.getHref((Map<String, Object>) destRes);
					UserContext usrContext = taskContext.getJobsessionContext().getRunAsUserContext();
					IBMProviderMdiskGroup pool = protectionUtils.getIBMProviderMdiskGroupFromController(hRef, usrContext);
					nodeMDiskMap.put(pool.getIbmId(), pool.getId());
				}
			}
		}
		return nodeMDiskMap;
	}

	/**
	 * Same mapping as getFlashCopyTargetSGPoolMapping, but over the incremental flash copy
	 * destination list.
	 */
	public Map<String, String> getIncFlashCopyTargetSGPoolMapping(String subPolicyName) {

		List<Object> flashCopyDestination = protectionJobHelper.getIncrementalFlashCopyDestination(subPolicyName);

		Map<String, String> nodeMDiskMap = new HashMap<>();
		if(flashCopyDestination != null) {
			for (Object destRes: flashCopyDestination)
			{
				String resType = protectionJobHelper.getResourceType((Map<String, Object>) destRes);

				if(resType.equals(ServiceProviderConstants.RESOURCE_TYPE_STORAGEPOOL))
				{
					String hRef = protectionJobHelper.getHref((Map<String, Object>) destRes);
					UserContext usr = taskContext.getJobsessionContext().getRunAsUserContext();
					IBMProviderMdiskGroup pool = protectionUtils.getIBMProviderMdiskGroupFromController(hRef, usr);
					nodeMDiskMap.put(pool.getIbmId(), pool.getId());
				}
			}
		}

		return nodeMDiskMap;
	}

	/**
	 * Reads the policy snapshot from the session again rather than using the field set during
	 * population.
	 */
	public boolean isLogBackupSelected() {
		EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();

		PolicyUtils.LogBackupOptions logBackupOptions = PolicyUtils.getLogBackupOptions(policyDTO);
		return logBackupOptions.isLogBackupEnabled();
	}

	/**
	 * Re-reads the policy info from the session and asks the helper using any one sub-policy name,
	 * so the answer comes from a single sub-policy.
	 */
	public boolean isSkipIAMountsPolicyOption() {
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		return protectionJobHelper.isSkipIAMountsPolicyOption(swfPolicyInfo.getAnySubPolicyName());
	}

}
