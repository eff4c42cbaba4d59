/*
 * Resolves a storage recovery job into a single task. parsePolicy parses the job session's policy
 * into the shared StorageJobContext, fillContext copies the first subpolicy's type, options and
 * target flag into that context, and getNextTask maps the type to task parameters. The methods
 * must run in that order, because each reads what the one before it stored, and jc is null until
 * parsePolicy runs.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryResolveChunkExecutor;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_STORAGE_recoveryResolveChunkExecutor")
@Scope("prototype")
public class StorageResolveChunkExecutor extends RecoveryResolveChunkExecutor {

	private static final Logger logger = LoggerFactory
			.getLogger(StorageResolveChunkExecutor.class);

	/**
	 * Job context shared by these methods; assigned only in parsePolicy, then read by fillContext
	 * and getNextTask.
	 */
	private StorageJobContext jc;

	@Override
	public Object next() {
		// A placeholder is returned only while parsePolicy has not yet stored the context; after
		// that this returns null, as nothing here clears jc.
		if (jc == null) {
			return new Object();
		} else {
			return null;
		}
	}

	@Override
	public void parsePolicy() {
		// The context is attached before parsing, so it stays set, and next returns null, even
		// when the policy proves invalid.
		this.jc = (StorageJobContext) StorageJobContext.getContext(getTaskContext());

		PolicySpec policy = null;
		try {
			policy = PolicySpec.parse(getTaskContext().getJobsessionContext(),
					jc.getMessageSource());
		} catch (InvalidPolicyDefinitionException e) {
			String errmsg = jc
					.getMessageSource()
					.getMessage(XSBEnv.getLogLocale(),
							LogMessages.ERROR_INVALID_POLICY_DEFN)
					+ " " + e.getMessage();
			LogUtil.jobLog(logger, errmsg);
			// Rethrown after logging, so the policy is never stored on the context.
			throw e;
		}
		jc.setPolicy(policy);
	}

	@Override
	public void fillContext() {
		PolicySpec policy = this.jc.getPolicy();
		// Only the first subpolicy is read, and an empty subpolicy list makes this throw.
		PolicySpec.Subpolicy subpolicy = policy.getSubpolicy().get(0);

		// Get the subpolicy-type
		if ("IA_VOL".equalsIgnoreCase(subpolicy.getType())) {
			jc.setType(StorageOptions.Type.IAV);
		} else if ("IA_LUN".equalsIgnoreCase(subpolicy.getType())) {
			jc.setType(StorageOptions.Type.IAL);
		} else if ("RESTORE_VOL".equalsIgnoreCase(subpolicy.getType())) {
			jc.setType(StorageOptions.Type.RV);
		} else if ("RESTORE_FILE".equalsIgnoreCase(subpolicy.getType())) {
			jc.setType(StorageOptions.Type.RF);
		} else if ("MANAGE_MIRROR".equalsIgnoreCase(subpolicy.getType())) {
			jc.setType(StorageOptions.Type.MM);
		} else {
			// Matching ignores case, so "ia_vol" also gives IAV; a null or unknown type ends up as
			// INVALID.
			jc.setType(StorageOptions.Type.INVALID);
		}

		// Get the Options
		PolicySpec.Subpolicy.Option options = subpolicy.getOption();
		if (options != null) {
			jc.setAutoCleanup(options.isAutoCleanUp());
			jc.setOverwrite(options.isOverwrite());
			jc.setAllowsessoverwrite(options.isAllowsessoverwrite());
			jc.setAutocleanafterpost(options.isAutocleanafterpost());
			jc.setContinueOnError(options.isContinueonerror());
			jc.setAll2one(options.isAll2one());

			// The make-permanent flags are checked as enabled, then disabled, then user, and the
			// first set one wins; IR is copied only when none is set, otherwise it keeps its
			// earlier value.
			if (options.isMakePermenantEnabled())
				jc.setMakePermanent(StorageJobContext.MakePermanent.ENABLED);
			else if (options.isMakePermenantDisabled())
				jc.setMakePermanent(StorageJobContext.MakePermanent.DISABLED);
			else if (options.isMakePermenantUser())
				jc.setMakePermanent(StorageJobContext.MakePermanent.USER);
			else
				jc.setIR(options.isIR());

			jc.setAutoMountNFS(options.isAutoMountNFS());
			jc.setUseSourceName(options.isUseSourceName());
		} else {
			// defaults
			jc.setAutoCleanup(true);
			// Without options, overwrite, autocleanafterpost, continueOnError and make-permanent
			// keep whatever the context already held.
			jc.setAllowsessoverwrite(true);
			jc.setAll2one(false);
			jc.setIR(false);
			jc.setAutoMountNFS(false);
			jc.setUseSourceName(false);
		}

		// Get the Destination
		PolicySpec.Subpolicy.Destination dest = subpolicy.getDestination();
		if (dest != null) {
			PolicySpec.Subpolicy.Destination.Target target = dest.getTarget();
			if (target != null) {
				// Set true only when both a destination and its target exist; nothing here sets it
				// back to false.
				jc.setTargetSpecified(true);
			}
		}

		// log the job type
		if (jc.isIAV()) {
			LogUtil.jobLog(logger, "Job subpolicy type - IA volume");
		} else if (jc.isIAL()) {
			LogUtil.jobLog(logger, "Job subpolicy type - IA LUN");
		} else if (jc.isRV()) {
			LogUtil.jobLog(logger, "Job subpolicy type - Restore volume");
		} else if (jc.isRF()) {
			LogUtil.jobLog(logger, "Job subpolicy type - Restore file");
		} else if (jc.isMM()) {
			LogUtil.jobLog(logger, "Job subpolicy type - Manage mirror");
		} else {
			LogUtil.jobLog(logger, "Job subpolicy type - Invalid");
		}

		// Only the first source's version href is logged, and an empty source list makes this
		// throw.
		PolicySpec.Source source = policy.getSource().get(0);
		LogUtil.jobLog(logger, "Recovery point" + " href = ("
				+ source.getVersion().getHref() + ")");

	}

	@Override
	public JobTaskParameters getNextTask() {
		// prepare target params
		JobTaskParameters jp = new JobTaskParameters();
		// MM and INVALID match no branch, so their parameters carry neither a task type nor an
		// executor type.
		if (jc.isIAV()) {
			LogUtil.jobLog(logger, "Resolved policy to (IA_VOL): IA Volume");
			jp.setTaskType(jc.getMessageSource().getMessage(
					XSBEnv.getLogLocale(),
					LogMessages.INFO_TASK_NAME_IA_VOL_START));
			jp.setTaskExecutorType("RECOVERY_STORAGE_IA_VOL_RECOVERY_TASK");
		} else if (jc.isRV()) {
			LogUtil.jobLog(logger, "Resolved policy to (RESTORE_VOL): Restore Volume");
			jp.setTaskType(jc.getMessageSource().getMessage(
					XSBEnv.getLogLocale(),
					LogMessages.INFO_TASK_NAME_RV_START));
			jp.setTaskExecutorType("RECOVERY_STORAGE_RV_RECOVERY_TASK");
		} else if (jc.isRF()) {
			LogUtil.jobLog(logger, "Resolved policy to (RESTORE_FILE): Restore File");
			jp.setTaskType(jc.getMessageSource().getMessage(
					XSBEnv.getLogLocale(),
					LogMessages.INFO_TASK_NAME_RF_START));
			jp.setTaskExecutorType("RECOVERY_STORAGE_RF_RECOVERY_TASK");
		} else if (jc.isIAL()) {
			LogUtil.jobLog(logger, "Resolved policy to (IA_LUN): IA LUN");
			jp.setTaskType(jc.getMessageSource().getMessage(
					XSBEnv.getLogLocale(),
					LogMessages.INFO_TASK_NAME_IA_LUN_START));
			jp.setTaskExecutorType("RECOVERY_STORAGE_IA_LUN_RECOVERY_TASK");
		}

		return jp;
	}

}
