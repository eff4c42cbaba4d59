/*
 * Turns a parsed hypervisor recovery policy into the single task that runs the recovery.
 * parsePolicy fetches the task's HypervisorJobContext into vnjc and stores the parsed policy
 * there. fillContext then copies the first subpolicy's type, options and destination into that
 * context. It also checks through a REST session whether the sources are offloaded, attaches a
 * statistics updater and reads the hot-add-only preference. getNextTask reads the context's type
 * and mode to pick an executor type and a task name. parsePolicy must run first, because only it
 * assigns vnjc and the other methods use it without null checks.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.PolicySpecTypes;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryResolveChunkExecutor;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_recoveryResolveChunkExecutor")
@Scope("prototype")
public class HypervisorResolveChunkExecutor extends RecoveryResolveChunkExecutor {
	private static final Logger	logger							= LoggerFactory.getLogger(HypervisorResolveChunkExecutor.class);

	/**
	 * Used only by getTsmInfo, to open and then delete a REST session for the job's user.
	 */
	@Autowired
	private AuthService			authService;

	/**
	 * The context.
	 */
	private HypervisorJobContext	vnjc;

	/**
	 * Flag indicating if this is a TSM Recovery.
	 */
	private boolean				isTsm	= false;

	/**
	 * Supplies the preference service that fillContext reads at its end.
	 */
	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;

	@Override
	public void parsePolicy() {
		vnjc = HypervisorJobContext.getContext(getTaskContext());
		PolicySpec policy = null;
		try {
			// An invalid policy is written to the job log and rethrown, so setPolicy is never
			// reached and the context keeps whatever policy it had.
			policy = PolicySpec.parse(getTaskContext().getJobsessionContext());
		} catch (final InvalidPolicyDefinitionException e) {
			LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_DEFN, e.getMessage());
			throw e;
		}
		// Runs before setPolicy, so the options are logged even though the context still holds the
		// old policy at this point.
		printRecoveryPolicyOptions(policy);
		vnjc.setPolicy(policy);
	}

	/**
	 * Joins the metadata entries in map iteration order into one string, e.g. keys a=1 and b=true
	 * give {a=1, b=true}; null metadata logs nothing.
	 */
	private void printRecoveryPolicyOptions(PolicySpec policy) {
		Map<String, Object> policyMetadata = policy.getMetadata();
		if (policyMetadata != null) {
			String policyOptions = policyMetadata.keySet().stream()
					.map(key -> key + "=" + policyMetadata.get(key))
					.collect(Collectors.joining(", ", "{", "}"));
			LogUtil.jobLogDetail(logger, LogMessages.RECOVERY_POLICY_OPTIONS.name(), policyOptions);
		}
	}

	@Override
	public void fillContext() {
		PolicySpec policy = vnjc.getPolicy();
		// Only the first subpolicy is read, and an empty list throws. Types match
		// case-insensitively, and an unknown type leaves the context type unchanged.
		PolicySpec.Subpolicy subpolicy = policy.getSubpolicy().get(0);
		if ("IV".equalsIgnoreCase(subpolicy.getType())) {
			vnjc.setType(HypervisorJobContext.Type.IV);
		} else if ("IA".equalsIgnoreCase(subpolicy.getType())) {
			vnjc.setType(HypervisorJobContext.Type.IA);
		} else if ("LDIV".equalsIgnoreCase(subpolicy.getType())) {
			vnjc.setType(HypervisorJobContext.Type.LDIV);
		}
		PolicySpec.Subpolicy.Option options = subpolicy.getOption();
		if (options != null) {
			vnjc.setPowerOn(options.isPoweron());
			vnjc.setVmScripts(options.getVmscripts());
			vnjc.setAutoCleanup(options.isAutoCleanUp());
			vnjc.setAllowsessoverwrite(options.isAllowsessoverwrite());
			vnjc.setContinueOnError(options.isContinueonerror());
			vnjc.setAllowVmOverwrite(options.isAllowVmOverwrite());
			vnjc.setRestoreVmTag(options.isRestoreVmTag());
			vnjc.setRestoreVmCustomAttribute(options.isRestoreVmCustomAttribute());

			// Any value other than the FC flag, including no protocol flag at all, falls back to
			// ISCSI.
			if (options.isProtocolPriorityFc()) {
				vnjc.setStorageProtocolPriority(HypervisorJobContext.StorageProtocolPriorty.FC);
			} else {
				vnjc.setStorageProtocolPriority(HypervisorJobContext.StorageProtocolPriorty.ISCSI);
			}

			// A mode already set on the context wins over the policy. Otherwise the first flag
			// set, in the order test, recovery, clone, disk replace, is used, and with no flag the
			// mode stays null.
			if (vnjc.getMode() == null) {
				if (options.isModeTest()) {
					vnjc.setMode(HypervisorJobContext.Mode.TEST);
				} else if (options.isModeRecovery()) {
					vnjc.setMode(HypervisorJobContext.Mode.RECOVERY);
				} else if (options.isModeClone()) {
					vnjc.setMode(HypervisorJobContext.Mode.CLONE);
				} else if (options.isModeDiskReplace()) {
					vnjc.setMode(HypervisorJobContext.Mode.DISKREPLACE);
				}
			}

			// The IR flag is read only when none of the three make-permanent flags is set.
			if (options.isMakePermenantEnabled()) {
				vnjc.setMakePermanent(HypervisorJobContext.MakePermanent.ENABLED);
			} else if (options.isMakePermenantDisabled()) {
				vnjc.setMakePermanent(HypervisorJobContext.MakePermanent.DISABLED);
			} else if (options.isMakePermenantUser()) {
				vnjc.setMakePermanent(HypervisorJobContext.MakePermanent.USER);
			} else {
				vnjc.setIR(options.isIR());
			}

			vnjc.setVmPrefix(options.getVmNamePrefix());
			vnjc.setVmSuffix(options.getVmNameSuffix());
			vnjc.setStreaming(options.isStreaming());
		} else {
			// With no options block, only autoCleanup and IR are set; every other option keeps the
			// context's default.
			vnjc.setAutoCleanup(true);
			vnjc.setIR(false);
		}

		PolicySpec.Subpolicy.Destination dest = subpolicy.getDestination();
		if (dest != null) {
			PolicySpec.Subpolicy.Destination.Target target = dest.getTarget();
			if (target != null) {
				vnjc.setTargetSpecified(true);
				// Any target marks the destination as specified. A target whose resource type is
				// "datacenter", in any case, is also flagged as a datacenter.
				if (target.getResourceType().equalsIgnoreCase("datacenter")) {
					vnjc.setTargetIsDatacenter(true);
				}
			}
		}
		getTsmInfo(policy.getSource());

		// Built after the context is filled, because the updater reads the context's type and
		// objects when statistics are requested.
		vnjc.setStatisticsUpdater(new HypervisorStatisticsUpdater(getTaskContext().getJobsessionContext(), vnjc));

		//Get hotAddOnly pref
		try {
			// A failure to read the preference is only logged at info level, and a non-Boolean
			// value is ignored; in both cases hotAddOnly keeps its value.
			PreferenceService preferenceService = preferenceServiceFactory.getService();
			Object isHotAddOnly = preferenceService.getValue("pref.protection.protectionprovider.vadpproxy.transport.hotaddonly");
			if (isHotAddOnly instanceof Boolean) {
				vnjc.setHotAddOnly((Boolean)isHotAddOnly);
			}
		} catch (Exception e) {
			logger.info("Failed to load global preferences", e);
		}
	}

	/**
	 * Sources that are excluded or have no version href are skipped. For each remaining source,
	 * the catalog object is fetched and its offload flag is compared with the first flag seen.
	 * Flags true,true give isTsm true and source type 1, while true,false gives source type 2. A
	 * source whose lookup fails is logged and left out of the comparison.
	 */
	private void getTsmInfo(List<PolicySpecTypes.Source> sources) {
		SessionIdentifier sessionId = null;
		try {
			sessionId = Util.createSession(authService, vnjc.getUserId());
			Boolean isJobTsm = null;
			for (PolicySpecTypes.Source source : sources) {
				if (source.isExcluded() || source.getVersion() == null
						|| source.getVersion().getHref() == null) {
					continue;
				}
				try {
					Catalog.ObjectWithProtectionInfo obj = Util.getRestObject(sessionId,
							source.getVersion().getHref(), Catalog.ObjectWithProtectionInfo.class);
					boolean isSourceTsm = obj.isSPPOffload();
					if (isJobTsm == null) {
						isJobTsm = new Boolean(isSourceTsm);
					} else {
						if (isJobTsm.booleanValue() != isSourceTsm) {
							vnjc.setSourceType(2);
						}
					}
				} catch (Exception e) {
					logger.info("Failed to get TSM info for (" + source.getVersion().getHref()
							+ ")", e);
				}
			}
			if (isJobTsm != null) {
				isTsm = isJobTsm.booleanValue();
				// The check for 0 keeps a mixed result of 2, set in the loop, from being
				// overwritten by 1.
				if (vnjc.getSourceType() == 0 && isJobTsm.booleanValue()) {
					vnjc.setSourceType(1);
				}
			}
		} finally {
			// Runs in finally so the session is removed even when a lookup loop step throws.
			Util.deleteSession(authService, sessionId);
		}
	}

	@Override
	public JobTaskParameters getNextTask() {
		JobTaskParameters jp = new JobTaskParameters();
		// Order matters: disk replace is checked before the IA, LDIV and IV types. A context
		// matching none returns parameters with no executor type set.
		if (vnjc.isDiskReplace()) {
			jp.setTaskExecutorType("RECOVERY_HYPERVISOR_DISK_REPLACE_RECOVERY_TASK");
			jp.setTaskType(
					LogUtil.getMessage(null, LogMessages.INFO_TASK_NAME_DISK_REPLACE_START));
		} else if (vnjc.isIA()) {
			LogUtil.jobLogDebug(logger, LogMessages.INFO_RESOLVE_IA);
			if (isAttachment()) {
				jp.setTaskType(
						LogUtil.getMessage(null, LogMessages.INFO_TASK_NAME_IA_ATTACHMENT_START));
				jp.setTaskExecutorType(
						"RECOVERY_HYPERVISOR_IA_ATTACHMENT_RECOVERY_TASK");
			} else {
				jp.setTaskType(LogUtil.getMessage(null, LogMessages.INFO_TASK_NAME_IA_START));
				jp.setTaskExecutorType("RECOVERY_HYPERVISOR_IA_RECOVERY_TASK");
			}
		} else if (vnjc.isLDIV()) {
			LogUtil.jobLogDebug(logger, LogMessages.INFO_RESOLVE_IV_LD);
			jp.setTaskType(
					LogUtil.getMessage(null, LogMessages.INFO_TASK_NAME_LDIV_RECOVER_START));
			jp.setTaskExecutorType("RECOVERY_HYPERVISOR_LDIV_RECOVERY_TASK");
		} else if (vnjc.isIV()) {
			// Clone is tested only inside test mode and changes just the debug log. Test and
			// production use the same IV executor and differ only in task name.
			if (vnjc.isTestMode()) {
				if (vnjc.isCloneMode()) {
					LogUtil.jobLogDebug(logger, LogMessages.INFO_RESOLVE_IV_CLONE);
				} else {
					LogUtil.jobLogDebug(logger, LogMessages.INFO_RESOLVE_IV_TEST);
				}
				jp.setTaskType(
						LogUtil.getMessage(null, LogMessages.INFO_TASK_NAME_IV_TEST_START));
			} else {
				LogUtil.jobLogDebug(logger, LogMessages.INFO_RESOLVE_IV_PRODUCTION);
				jp.setTaskType(
						LogUtil.getMessage(null, LogMessages.INFO_TASK_NAME_IV_RECOVER_START));
			}
			jp.setTaskExecutorType("RECOVERY_HYPERVISOR_IV_RECOVERY_TASK");
		}
		return jp;
	}

	/**
	 * Decides by the first source alone; an empty source list throws.
	 */
	private boolean isAttachment() {
		PolicySpec policy = vnjc.getPolicy();
		PolicySpecTypes.Source source = policy.getSource().get(0);
		return "attachment".equalsIgnoreCase(source.getResourceType());
	}
}
