/*
 * Holds the recovery job actions a user can run against an application restore session. Each
 * action is a small subclass that supplies its name, title, task name, action type and task type,
 * and each one is put into a static map keyed by name when the class loads. Static accessors look
 * an action up by that key and turn it into a JobAction for one session context. A name missing
 * from this map is looked up in the hypervisor action table instead. Force and preserve variants
 * inherit everything from their cancel or end parent and only set a flag on the hypervisor job
 * context. The start action wraps the hypervisor start action and adds a point-in-time prompt,
 * whose answer is copied into the session options.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import static com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages.*;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.Options;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OptionsContext;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.EndSessionJobAction;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobAction;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobAction;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.schema.SchemaItem;
import com.syncsort.dp.xsb.commons.translation.Translatable;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Supplies the shared display logic: a subclass gives only a LogMessages task name and a
 * Translatable title, and this base turns them into the strings the job framework asks for.
 */
public abstract class ApplicationJobAction extends RecoveryJobAction<HypervisorJobContext> {

	/**
	 * Registry of every application action, keyed by the value each action returns from getName.
	 * It is filled once in the static block and only read afterwards, so the static accessors and
	 * getActionByName all share these same instances.
	 */
	private final static Map<String, RecoveryJobAction<HypervisorJobContext>> actions = new HashMap<String, RecoveryJobAction<HypervisorJobContext>>();

	static {
		// Registration order matters only for duplicate names: addAction overwrites by key, so an
		// action added later under the same name would replace an earlier one.
		addAction(new StartWithSchema());
		addAction(new CancelRA());
		addAction(new CancelRAForce());
		addAction(new CancelRAPreserveClones());
		addAction(new StartRA());
		addAction(new IRRA());
		addAction(new CancelDevOps());
		addAction(new CancelDevOpsForce());
		addAction(new CancelDevOpsPreserveClones());
		addAction(new StartDevOps());
		addAction(new IRDevOps());
		addAction(new CancelSeed());
		addAction(new CancelSeedForce());
		addAction(new CancelSeedPreserveClones());
		addAction(new StartSeed());
		addAction(new IRSeed());
		addAction(new CancelGranular());
		addAction(new CancelGranularForce());
		addAction(new StartGranular());
		addAction(new CancelBrowseFileSystem());
		addAction(new BrowseFileSystem());
		addAction(new EndIA());
		addAction(new EndIAForce());
		addAction(new EndIAPreserveClones());
		addAction(new CancelIA());
		addAction(new CancelIAForce());
		addAction(new StartIA());
		addAction(new IRIA());
		addAction(new CancelRF());
		addAction(new CancelRFForce());
		addAction(new StartRF());
		// The session-ending action from the common package is registered here too, so
		// getActionByName can resolve it by its own name without going to the hypervisor fallback.
		addAction((RecoveryJobAction) new EndSessionJobAction());
	}

	/**
	 * Keys the action by its own getName result, so a subclass's name string is also its lookup
	 * key; a subclass that changes its name must also change every literal passed to actions.get.
	 */
	private static void addAction(final RecoveryJobAction<HypervisorJobContext> action) {
		actions.put(action.getName(), action);
	}

	/**
	 * Every accessor of this form fetches the registered instance and builds a JobAction with no
	 * hypervisor job context. A key with no registered action makes actions.get return null, so
	 * the getAction call fails; the literal must match the subclass's getName.
	 */
	public static JobAction cancelRA(final JobsessionContext jc) {
		return actions.get("cancel_ra").getAction(jc, null);
	}

	public static JobAction cancelRAForce(final JobsessionContext jc) {
		return actions.get("cancel_ra_force").getAction(jc, null);
	}

	public static JobAction cancelRAPreserveClones(final JobsessionContext jc) {
		return actions.get("cancel_ra_preserve").getAction(jc, null);
	}

	public static JobAction startRA(final JobsessionContext jc) {
		return actions.get("start_ra").getAction(jc, null);
	}

	public static JobAction irRA(final JobsessionContext jc) {
		return actions.get("ir_ra").getAction(jc, null);
	}

	public static JobAction cancelDevOps(final JobsessionContext jc) {
		return actions.get("cancel_devops").getAction(jc, null);
	}

	public static JobAction cancelDevOpsForce(final JobsessionContext jc) {
		return actions.get("cancel_devops_force").getAction(jc, null);
	}

	public static JobAction cancelDevOpsPreserveClones(final JobsessionContext jc) {
		return actions.get("cancel_devops_preserve").getAction(jc, null);
	}

	public static JobAction startDevOps(final JobsessionContext jc) {
		return actions.get("start_devops").getAction(jc, null);
	}

	public static JobAction irDevOps(final JobsessionContext jc) {
		return actions.get("ir_devops").getAction(jc, null);
	}

	public static JobAction cancelSeed(final JobsessionContext jc) {
		return actions.get("cancel_seed").getAction(jc, null);
	}

	public static JobAction cancelSeedForce(final JobsessionContext jc) {
		return actions.get("cancel_seed_force").getAction(jc, null);
	}

	public static JobAction cancelSeedPreserveClones(final JobsessionContext jc) {
		return actions.get("cancel_seed_preserve").getAction(jc, null);
	}

	public static JobAction startSeed(final JobsessionContext jc) {
		return actions.get("start_seed").getAction(jc, null);
	}

	public static JobAction irSeed(final JobsessionContext jc) {
		return actions.get("ir_seed").getAction(jc, null);
	}

	public static JobAction startGranular(final JobsessionContext jc) {
		return actions.get("start_granular").getAction(jc, null);
	}

	/**
	 * Returns the cancel action registered as cancel_file_restore, which is the
	 * CancelBrowseFileSystem subclass. getAutoCleanupAction reaches the same instance for granular
	 * sessions whose policy subtype is file.
	 */
	public static JobAction cancelFileSystem(final JobsessionContext jc) {
		return actions.get("cancel_file_restore").getAction(jc, null);
	}

	/**
	 * Unlike the other accessors, this builds a fresh BrowseFileSystem instead of using the
	 * registered one, then attaches a link for the browse user interface as the CUSTOM_ACTION_URL
	 * parameter.
	 */
	public static JobAction browseFileSystem(final JobsessionContext jc) {
		BrowseFileSystem action = new ApplicationJobAction.BrowseFileSystem();
		String secret = jc.getGranularSecret();
		String address = jc.getGranularAddress();

		String url = null;
		// The link is built only when the session has both a granular secret and a granular
		// address; if either is null, url stays null and the parameter is still added with a null
		// value.
		if (secret != null && address != null) {
			url = "https://" + address + ":9085/bagui/#/spplogin/" + address + "/9085/" + secret;
		}

		// The JobAction is built first and the parameter is added to it afterwards, so
		// CUSTOM_ACTION_URL comes on top of whatever getAction itself put on the action.
		JobAction ja = action.getAction(jc, null);
		ja.addParameter("CUSTOM_ACTION_URL", url);

		return ja;
	}

	public static JobAction cancelGranular(final JobsessionContext jc) {
		return actions.get("cancel_granular").getAction(jc, null);
	}

	public static JobAction cancelGranularForce(final JobsessionContext jc) {
		return actions.get("cancel_granular_force").getAction(jc, null);
	}

	public static JobAction endIA(final JobsessionContext jc) {
		return actions.get("end_ia").getAction(jc, null);
	}

	public static JobAction endIAForce(final JobsessionContext jc) {
		return actions.get("end_ia_force").getAction(jc, null);
	}

	public static JobAction endIAPreserveClones(final JobsessionContext jc) {
		return actions.get("end_ia_preserve").getAction(jc, null);
	}

	public static JobAction cancelIA(final JobsessionContext jc) {
		return actions.get("cancel_ia").getAction(jc, null);
	}

	public static JobAction cancelIAForce(final JobsessionContext jc) {
		return actions.get("cancel_ia_force").getAction(jc, null);
	}

	public static JobAction startIA(final JobsessionContext jc) {
		return actions.get("start_ia").getAction(jc, null);
	}

	public static JobAction irIA(final JobsessionContext jc) {
		return actions.get("ir_ia").getAction(jc, null);
	}

	/**
	 * Unlike the other accessors, this passes the caller's hypervisor job context through to the
	 * start action, so StartWithSchema's delegate gets a real context.
	 */
	public static JobAction start(final JobsessionContext jc, final HypervisorJobContext hjc) {
		return getStartAction().getAction(jc, hjc);
	}

	/**
	 * Reads the key start from the registry. StartWithSchema is registered under the hypervisor
	 * start action's name, so this finds it only when that name is start; otherwise it returns
	 * null.
	 */
	public static RecoveryJobAction<HypervisorJobContext> getStartAction() {
		return actions.get("start");
	}

	public static JobAction cancelRF(final JobsessionContext jc) {
		return actions.get("cancel_rf").getAction(jc, null);
	}

	public static JobAction cancelRFForce(final JobsessionContext jc) {
		return actions.get("cancel_rf_force").getAction(jc, null);
	}

	public static JobAction startRF(final JobsessionContext jc) {
		return actions.get("start_rf").getAction(jc, null);
	}

	/**
	 * Picks the action that tears down a session when cleanup runs automatically, based on the
	 * session's Options. The checks run in a fixed order (IA, then RA, then DevOps, then
	 * granular), so a session for which several flags are true gets the first match.
	 */
	public static RecoveryJobAction<HypervisorJobContext> getAutoCleanupAction(final JobsessionContext jc) {
		final Options options = OptionsContext.get(jc);

		// IA sessions are ended rather than cancelled, which is why this branch uses end_ia while
		// the other session kinds use a cancel action.
		if (options.isIA()) {
			return getActionByName("end_ia");
		} else if (options.isRA()) {
			return getActionByName("cancel_ra");
		} else if (options.isDevOps()) {
			return getActionByName("cancel_devops");
		} else if (options.isGranular()) {
			// Granular sessions split on the policy snapshot's subtype: exactly file (a
			// case-sensitive match) selects the file-restore cancel; any other subtype selects
			// cancel_granular.
			if (jc.getPolicySnapshot().getSubType().equals("file")) {
				return getActionByName("cancel_file_restore");
			} else {
				return getActionByName("cancel_granular");
			}
		}

		// Reached for sessions that match none of the four flags, for example seed or RF sessions.
		// Callers get null and must handle having no cleanup action.
		return null;
	}

	/**
	 * Resume is not defined among the application actions, so this hands back the hypervisor
	 * resume action unchanged.
	 */
	public static HypervisorJobAction getResumeAction() {
		return HypervisorJobAction.getResumeAction();
	}

	/**
	 * Looks in the application registry first and only then asks HypervisorJobAction. An
	 * application action that shares a name with a hypervisor action therefore hides the
	 * hypervisor one for every caller of this method.
	 */
	public static RecoveryJobAction<HypervisorJobContext> getActionByName(final String name) {
		final RecoveryJobAction<HypervisorJobContext> action = actions.get(name);

		if (action != null) {
			return action;
		}

		return HypervisorJobAction.getActionByName(name);
	}

	@Override
	public String getTaskNameStr(final JobsessionContext jc, final HypervisorJobContext hjc) {
		// A subclass returns null from getApplicationTaskName to mean "no task name"; that null is
		// passed on instead of being resolved. Otherwise the message is resolved through LogUtil
		// with a null first argument.
		LogMessages message = getApplicationTaskName(hjc);

		if (message != null) {
			return LogUtil.getMessage(null, message);
		}
		return null;
	}

	/**
	 * Falls back to the translation key unknown when a subclass returns no title, so callers never
	 * receive a null title from this base implementation.
	 */
	@Override
	public Translatable getTitleStr(final JobsessionContext jc, final HypervisorJobContext hjc) {
		Translatable message = getApplicationTitle();
		if (message != null) {
			return message;
		}
		return Translatable.fromKey("unknown");
	}

	/**
	 * Returning null means the action asks the user for no input. Only StartWithSchema overrides
	 * this to prompt for a value.
	 */
	@Override
	public Map<String, Object> getParameters(final JobsessionContext jc, final HypervisorJobContext hjc) {
		return null;
	}

	/**
	 * Plain actions leave both contexts unchanged. Force and preserve variants override this to
	 * set one flag on the hypervisor job context and do not call this version.
	 */
	@Override
	public void updateContext(final JobsessionContext jc, final HypervisorJobContext hjc) {
		//noop
	}

	/**
	 * Returns the message key for the task name. The hypervisor context is passed in, but none of
	 * the subclasses here read it.
	 */
	public abstract LogMessages getApplicationTaskName(final HypervisorJobContext hjc);

	/**
	 * Returns the title shown for the action; a null return makes getTitleStr use the unknown key.
	 */
	public abstract Translatable getApplicationTitle();

	/**
	 * Binds one hypervisor job context so that later lookups by action name build JobActions
	 * carrying that context, which the static accessors do not do.
	 */
	public static class JobActionGetter implements RecoveryJobActionGetter {
		private final HypervisorJobContext hjc;

		public JobActionGetter(final HypervisorJobContext hjc) {
			this.hjc = hjc;
		}

		/**
		 * Resolves the name through getActionByName, so hypervisor-only action names work here as
		 * well as application ones.
		 */
		public JobAction get(final JobsessionContext jc, final String jobAction) {
			return getActionByName(jobAction).getAction(jc,  hjc);
		}
	}

	/**
	 * Stands in for the hypervisor start action. It takes its name, type, continue flag, task name
	 * and title from that action, and adds a point-in-time prompt plus the step that stores the
	 * answer.
	 */
	public static class StartWithSchema extends ApplicationJobAction {
		/**
		 * Resolved when each instance is created. The single registered instance is made during
		 * class loading, so HypervisorJobAction must already be able to return its start action by
		 * then.
		 */
		private RecoveryJobAction<HypervisorJobContext> vmwareStart = HypervisorJobAction.getStartAction();

		/**
		 * Overrides the base version, so the task name and title come from the delegate and the
		 * null returned by getApplicationTaskName below is never consulted.
		 */
		@Override
		public String getTaskNameStr(final JobsessionContext jc, final HypervisorJobContext hjc) {
			return vmwareStart.getTaskNameStr(jc, hjc);
		}

		@Override
		public Translatable getTitleStr(final JobsessionContext jc, final HypervisorJobContext hjc) {
			return vmwareStart.getTitleStr(jc, hjc);
		}

		@Override
		public LogMessages getApplicationTaskName(final HypervisorJobContext hjc) {
			return null;
		}

		/**
		 * Not used by getTitleStr, which this class overrides; it only matters to code that calls
		 * getApplicationTitle directly.
		 */
		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey(JobAction.CommonTitles.START);
		}

		/**
		 * Builds a one-entry schema under the key pit that describes a required, single-valued
		 * datetime prompt. updateContext later reads the user's answer back from the session
		 * property with the same key.
		 */
		@Override
		public Map<String, Object> getParameters(final JobsessionContext jc, final HypervisorJobContext hjc) {
	        SchemaItem si = new SchemaItem();

            si.setType("datetime");
            si.setPromptText(LogUtil.getMessage(null, LogMessages.JOBACTION_PROMPT_PIT));
            si.setRequired(Boolean.TRUE);
            si.setAllowMultipleValue(Boolean.FALSE);

        	Map<String, Object> parameters = new HashMap<String, Object>();

        	// The key pit must match the property name read in updateContext; if the two differ,
        	// the point in time reaches Options as whatever the property lookup returns for the
        	// other name.
        	parameters.put("pit", si);

			return parameters;
		}

		/**
		 * Uses the delegate's name, so this action is registered under the same key as the
		 * hypervisor start action and hides it in getActionByName.
		 */
		@Override
		public String getName() {
			return vmwareStart.getName();
		}

		@Override
		public JobAction.JobActionType getType() {
			return vmwareStart.getType();
		}

		@Override
		public boolean isContinueTask() {
			return vmwareStart.isContinueTask();
		}

		public String getTaskType() {
			return "RECOVERY_APPLICATION_RESOLVE_TASK";
		}

		/**
		 * Runs the delegate's context update first, then copies the user's pit answer into the
		 * session Options. A missing answer is passed on as whatever getProperty returns.
		 */
		@Override
		public void updateContext(final JobsessionContext jc, final HypervisorJobContext hjc) {
			vmwareStart.updateContext(jc, hjc);

	        Object pit = jc.getProperty("pit");

	        OptionsContext.get(jc).setPointInTime(pit);
		}
	}

	/**
	 * Base for the RA cancel family: a resume-type action that does not continue the task. The
	 * force and preserve variants below inherit its type, continue flag, task name and task type.
	 */
	private static class CancelRA extends ApplicationJobAction {

		@Override
		public String getName() {
			return "cancel_ra";
		}


		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_CANCEL_RA");
		}

		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		/**
		 * false here and in the other cancel, end and IR actions; only the start actions and the
		 * browse action return true.
		 */
		@Override
		public boolean isContinueTask() {
			return false;
		}

		@Override
		public LogMessages getApplicationTaskName(final HypervisorJobContext hjc) {
			return INFO_TASK_NAME_RA_CANCEL;
		}

		public String getTaskType() {
			return "RECOVERY_APPLICATION_RA_CANCEL_TASK";
		}
	}

	/**
	 * Same task as CancelRA. updateContext marks the hypervisor job context for best-effort
	 * cleanup and nothing else.
	 */
	private static class CancelRAForce extends ApplicationJobAction.CancelRA {

		@Override
		public String getName() {
			return "cancel_ra_force";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_CANCEL_RA_FORCE");
		}

		@Override
		public void updateContext(final JobsessionContext jc, final HypervisorJobContext hjc) {
			hjc.setBestEffortCleanup(true);
		}
	}

	/**
	 * Same task as CancelRA. updateContext asks the hypervisor job context to preserve clones and
	 * nothing else.
	 */
	private static class CancelRAPreserveClones extends ApplicationJobAction.CancelRA {

		@Override
		public String getName() {
			return "cancel_ra_preserve";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_CANCEL_RA_PRESERVE");
		}

		@Override
		public void updateContext(final JobsessionContext jc, final HypervisorJobContext hjc) {
			hjc.setPreserveClones(true);
		}
	}

	/**
	 * Resumes the RA recovery. The true continue flag separates it from the cancel and IR actions,
	 * which share the RESUME type.
	 */
	private static class StartRA extends ApplicationJobAction {

		@Override
		public String getName() {
			return "start_ra";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_START_RA");
		}

		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		@Override
		public boolean isContinueTask() {
			return true;
		}

		@Override
		public LogMessages getApplicationTaskName(final HypervisorJobContext hjc) {
			return INFO_TASK_NAME_RA_START;
		}

		public String getTaskType() {
			return "RECOVERY_APPLICATION_RA_RECOVERY_TASK";
		}
	}

	/**
	 * RA IR action: resume type, not a continuing task, with its own task name and task type.
	 */
	private static class IRRA extends ApplicationJobAction {

		@Override
		public String getName() {
			return "ir_ra";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_IR_RA");
		}

		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		@Override
		public boolean isContinueTask() {
			return false;
		}

		@Override
		public LogMessages getApplicationTaskName(final HypervisorJobContext hjc) {
			return INFO_TASK_NAME_RA_IR;
		}

		public String getTaskType() {
			return "RECOVERY_APPLICATION_RA_IR_TASK";
		}
	}

	/**
	 * DevOps counterpart of CancelRA, with the same type and continue flag. Its force and preserve
	 * subclasses change only the name, the title and one context flag.
	 */
	private static class CancelDevOps  extends ApplicationJobAction {

		@Override
		public String getName() {
			return "cancel_devops";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_CANCEL_DEVOPS");
		}

		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		@Override
		public boolean isContinueTask() {
			return false;
		}

		@Override
		public LogMessages getApplicationTaskName(final HypervisorJobContext hjc) {
			return INFO_TASK_NAME_DEVOPS_CANCEL;
		}

		public String getTaskType() {
			return "RECOVERY_APPLICATION_DEVOPS_CANCEL_TASK";
		}
	}

	/**
	 * Inherits everything from CancelDevOps apart from the name and title, and sets best-effort
	 * cleanup on the hypervisor job context.
	 */
	private static class CancelDevOpsForce extends ApplicationJobAction.CancelDevOps {

		@Override
		public String getName() {
			return "cancel_devops_force";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_CANCEL_DEVOPS_FORCE");
		}

		@Override
		public void updateContext(final JobsessionContext jc, final HypervisorJobContext hjc) {
			hjc.setBestEffortCleanup(true);
		}
	}

	/**
	 * Inherits everything from CancelDevOps apart from the name and title, and sets clone
	 * preservation on the hypervisor job context.
	 */
	private static class CancelDevOpsPreserveClones extends ApplicationJobAction.CancelDevOps {

		@Override
		public String getName() {
			return "cancel_devops_preserve";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_CANCEL_DEVOPS_PRESERVE");
		}

		@Override
		public void updateContext(final JobsessionContext jc, final HypervisorJobContext hjc) {
			hjc.setPreserveClones(true);
		}
	}

	/**
	 * DevOps start action: resume type with the continue flag set, paired with the DevOps recovery
	 * task type.
	 */
	private static class StartDevOps extends ApplicationJobAction {

		@Override
		public String getName() {
			return "start_devops";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_START_DEVOPS");
		}

		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		@Override
		public boolean isContinueTask() {
			return true;
		}

		@Override
		public LogMessages getApplicationTaskName(final HypervisorJobContext hjc) {
			return INFO_TASK_NAME_DEVOPS_START;
		}

		public String getTaskType() {
			return "RECOVERY_APPLICATION_DEVOPS_RECOVERY_TASK";
		}
	}

	/**
	 * DevOps IR action: same shape as IRRA, with DevOps keys and task type.
	 */
	private static class IRDevOps extends ApplicationJobAction {

		@Override
		public String getName() {
			return "ir_devops";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_IR_DEVOPS");
		}

		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		@Override
		public boolean isContinueTask() {
			return false;
		}

		@Override
		public LogMessages getApplicationTaskName(final HypervisorJobContext hjc) {
			return INFO_TASK_NAME_DEVOPS_IR;
		}

		public String getTaskType() {
			return "RECOVERY_APPLICATION_DEVOPS_IR_TASK";
		}
	}

	/**
	 * Seed cancel base. It is not chosen by getAutoCleanupAction, so seed sessions get no
	 * automatic cleanup action from there.
	 */
	private static class CancelSeed extends ApplicationJobAction{

		@Override
		public String getName() {
			return "cancel_seed";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_CANCEL_SEED");
		}

		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		@Override
		public boolean isContinueTask() {
			return false;
		}

		@Override
		public LogMessages getApplicationTaskName(final HypervisorJobContext hjc) {
			return INFO_TASK_NAME_SEED_CANCEL;
		}

		public String getTaskType() {
			return "RECOVERY_APPLICATION_SEED_CANCEL_TASK";
		}
	}

	/**
	 * CancelSeed with best-effort cleanup set on the hypervisor job context.
	 */
	private static class CancelSeedForce extends ApplicationJobAction.CancelSeed {

		@Override
		public String getName() {
			return "cancel_seed_force";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_CANCEL_SEED_FORCE");
		}

		@Override
		public void updateContext(final JobsessionContext jc, final HypervisorJobContext hjc) {
			hjc.setBestEffortCleanup(true);
		}
	}

	/**
	 * CancelSeed with clone preservation set on the hypervisor job context.
	 */
	private static class CancelSeedPreserveClones extends ApplicationJobAction.CancelSeed {

		@Override
		public String getName() {
			return "cancel_seed_preserve";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_CANCEL_SEED_PRESERVE");
		}

		@Override
		public void updateContext(final JobsessionContext jc, final HypervisorJobContext hjc) {
			hjc.setPreserveClones(true);
		}
	}

	/**
	 * Seed start action: continuing resume, seed recovery task type.
	 */
	private static class StartSeed extends ApplicationJobAction {

		@Override
		public String getName() {
			return "start_seed";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_START_SEED");
		}

		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		@Override
		public boolean isContinueTask() {
			return true;
		}

		@Override
		public LogMessages getApplicationTaskName(final HypervisorJobContext hjc) {
			return INFO_TASK_NAME_SEED_START;
		}

		public String getTaskType() {
			return "RECOVERY_APPLICATION_SEED_RECOVERY_TASK";
		}
	}

	/**
	 * Seed IR action: non-continuing resume, seed IR task type.
	 */
	private static class IRSeed extends ApplicationJobAction {

		@Override
		public String getName() {
			return "ir_seed";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_IR_SEED");
		}

		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		@Override
		public boolean isContinueTask() {
			return false;
		}

		@Override
		public LogMessages getApplicationTaskName(final HypervisorJobContext hjc) {
			return INFO_TASK_NAME_SEED_IR;
		}

		public String getTaskType() {
			return "RECOVERY_APPLICATION_SEED_IR_TASK";
		}
	}

	/**
	 * Cancel action used for granular sessions whose policy subtype is not file. It has a force
	 * variant but no preserve variant.
	 */
	private static class CancelGranular  extends ApplicationJobAction {

		@Override
		public String getName() {
			return "cancel_granular";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_CANCEL_GRANULAR");
		}

		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		@Override
		public boolean isContinueTask() {
			return false;
		}

		@Override
		public LogMessages getApplicationTaskName(final HypervisorJobContext hjc) {
			return INFO_TASK_NAME_GRANULAR_CANCEL;
		}

		public String getTaskType() {
			return "RECOVERY_APPLICATION_GRANULAR_CANCEL_TASK";
		}
	}

	/**
	 * CancelGranular with best-effort cleanup set on the hypervisor job context.
	 */
	private static class CancelGranularForce extends ApplicationJobAction.CancelGranular {

		@Override
		public String getName() {
			return "cancel_granular_force";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_CANCEL_GRANULAR_FORCE");
		}

		@Override
		public void updateContext(final JobsessionContext jc, final HypervisorJobContext hjc) {
			hjc.setBestEffortCleanup(true);
		}
	}

	/**
	 * Granular start action; BrowseFileSystem shares its task type.
	 */
	private static class StartGranular extends ApplicationJobAction {

		@Override
		public String getName() {
			return "start_granular";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_START_GRANULAR");
		}

		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		@Override
		public boolean isContinueTask() {
			return true;
		}

		@Override
		public LogMessages getApplicationTaskName(final HypervisorJobContext hjc) {
			return INFO_TASK_NAME_GRANULAR_START;
		}

		public String getTaskType() {
			return "RECOVERY_APPLICATION_GRANULAR_RECOVERY_TASK";
		}
	}

	/**
	 * Registered as cancel_file_restore. It reuses the granular cancel task name and task type, so
	 * only its name and title set it apart from CancelGranular.
	 */
	private static class CancelBrowseFileSystem  extends ApplicationJobAction {

		@Override
		public String getName() {
			return "cancel_file_restore";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_CANCEL_FILE_SYSTEM");
		}

		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		@Override
		public boolean isContinueTask() {
			return false;
		}

		@Override
		public LogMessages getApplicationTaskName(final HypervisorJobContext hjc) {
			return INFO_TASK_NAME_GRANULAR_CANCEL;
		}

		public String getTaskType() {
			return "RECOVERY_APPLICATION_GRANULAR_CANCEL_TASK";
		}
	}

	/**
	 * The only CUSTOM-type action here. The browseFileSystem accessor builds a new instance of it
	 * and adds the link parameter rather than using the registered instance.
	 */
	private static class BrowseFileSystem extends ApplicationJobAction {

		@Override
		public LogMessages getApplicationTaskName(final HypervisorJobContext hjc) {
			return INFO_TASK_NAME_BROWSE_FILE_RESTORE;
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_BROWSE_FILE_RESTORE");
		}

		@Override
		public String getName() {
			return "browse_file_restore";
		}

		/**
		 * CUSTOM instead of the RESUME type used by the other application actions;
		 * browseFileSystem attaches the CUSTOM_ACTION_URL parameter to the JobAction built from
		 * it.
		 */
		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.CUSTOM;
		}

		@Override
		public boolean isContinueTask() {
			return true;
		}

		public String getTaskType() {
			return "RECOVERY_APPLICATION_GRANULAR_RECOVERY_TASK";
		}
	}

	/**
	 * Ends an IA session; getAutoCleanupAction selects this for IA sessions in place of a cancel
	 * action.
	 */
	private static class EndIA extends ApplicationJobAction {

		@Override
		public String getName() {
			return "end_ia";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_END_APP_IA");
		}

		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		@Override
		public boolean isContinueTask() {
			return false;
		}

		@Override
		public LogMessages getApplicationTaskName(final HypervisorJobContext hjc) {
			return INFO_TASK_NAME_APP_IA_END;
		}

		public String getTaskType() {
			return "RECOVERY_APPLICATION_IA_END_TASK";
		}
	}

	/**
	 * EndIA with best-effort cleanup set on the hypervisor job context.
	 */
	private static class EndIAForce extends ApplicationJobAction.EndIA {

		@Override
		public String getName() {
			return "end_ia_force";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_END_APP_IA_FORCE");
		}

		@Override
		public void updateContext(final JobsessionContext jc, final HypervisorJobContext hjc) {
			hjc.setBestEffortCleanup(true);
		}
	}

	/**
	 * EndIA with clone preservation set on the hypervisor job context.
	 */
	private static class EndIAPreserveClones extends ApplicationJobAction.EndIA {

		@Override
		public String getName() {
			return "end_ia_preserve";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_END_APP_IA_PRESERVE");
		}

		@Override
		public void updateContext(final JobsessionContext jc, final HypervisorJobContext hjc) {
			hjc.setPreserveClones(true);
		}
	}

	/**
	 * IA cancel, kept apart from EndIA by its name, title, task name and task type. It has a force
	 * variant but no preserve variant.
	 */
	private static class CancelIA extends ApplicationJobAction {

		@Override
		public String getName() {
			return "cancel_ia";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_CANCEL_APP_IA");
		}

		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		@Override
		public boolean isContinueTask() {
			return false;
		}

		@Override
		public LogMessages getApplicationTaskName(final HypervisorJobContext hjc) {
			return INFO_TASK_NAME_APP_IA_CANCEL;
		}

		public String getTaskType() {
			return "RECOVERY_APPLICATION_IA_CANCEL_TASK";
		}
	}

	/**
	 * CancelIA with best-effort cleanup set on the hypervisor job context.
	 */
	private static class CancelIAForce extends ApplicationJobAction.CancelIA {

		@Override
		public String getName() {
			return "cancel_ia_force";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_CANCEL_APP_IA_FORCE");
		}

		@Override
		public void updateContext(final JobsessionContext jc, final HypervisorJobContext hjc) {
			hjc.setBestEffortCleanup(true);
		}
	}

	/**
	 * IA start action: continuing resume, IA recovery task type.
	 */
	private static class StartIA extends ApplicationJobAction {

		@Override
		public String getName() {
			return "start_ia";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_START_APP_IA");
		}

		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		@Override
		public boolean isContinueTask() {
			return true;
		}

		@Override
		public LogMessages getApplicationTaskName(final HypervisorJobContext hjc) {
			return INFO_TASK_NAME_APP_IA_START;
		}

		public String getTaskType() {
			return "RECOVERY_APPLICATION_IA_RECOVERY_TASK";
		}
	}

	/**
	 * IA IR action: non-continuing resume, IA IR task type.
	 */
	private static class IRIA extends ApplicationJobAction {

		@Override
		public String getName() {
			return "ir_ia";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_IR_APP_IA");
		}

		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		@Override
		public boolean isContinueTask() {
			return false;
		}

		@Override
		public LogMessages getApplicationTaskName(final HypervisorJobContext hjc) {
			return INFO_TASK_NAME_APP_IA_IR;
		}

		public String getTaskType() {
			return "RECOVERY_APPLICATION_IA_IR_TASK";
		}
	}

	/**
	 * RF cancel base. Like seed, RF is not handled by getAutoCleanupAction.
	 */
	private static class CancelRF extends ApplicationJobAction {

		@Override
		public String getName() {
			return "cancel_rf";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_CANCEL_RF");
		}

		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		@Override
		public boolean isContinueTask() {
			return false;
		}

		@Override
		public LogMessages getApplicationTaskName(final HypervisorJobContext hjc) {
			return INFO_TASK_NAME_RF_CANCEL;
		}

		public String getTaskType() {
			return "RECOVERY_APPLICATION_RF_CANCEL_TASK";
		}
	}

	/**
	 * CancelRF with best-effort cleanup set on the hypervisor job context; RF has no preserve
	 * variant.
	 */
	private static class CancelRFForce extends ApplicationJobAction.CancelRF {

		@Override
		public String getName() {
			return "cancel_rf_force";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_CANCEL_RF_FORCE");
		}

		@Override
		public void updateContext(final JobsessionContext jc, final HypervisorJobContext hjc) {
			hjc.setBestEffortCleanup(true);
		}
	}

	/**
	 * RF start action: continuing resume, RF recovery task type.
	 */
	private static class StartRF extends ApplicationJobAction {

		@Override
		public String getName() {
			return "start_rf";
		}

		@Override
		public Translatable getApplicationTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_START_RF");
		}

		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		@Override
		public boolean isContinueTask() {
			return true;
		}

		@Override
		public LogMessages getApplicationTaskName(HypervisorJobContext hjc) {
			return INFO_TASK_NAME_RF_START;
		}

		public String getTaskType() {
			return "RECOVERY_APPLICATION_RF_RECOVERY_TASK";
		}
	}
}
