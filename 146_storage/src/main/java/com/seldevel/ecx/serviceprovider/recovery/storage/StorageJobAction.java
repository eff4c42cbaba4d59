/*
 * Registry of named storage recovery job actions, filled once in a static initializer and looked
 * up by name string. Each private subclass supplies a fixed name, title key, action type, continue
 * flag, log message and task type string, and the base class turns these into localized task names
 * and titles. Static helpers fetch a registered action by its key and call getAction with a null
 * session context. JobActionGetter does the same lookup but passes the session context it is
 * given. Resume is not registered and is built fresh on each request.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.recovery.common.EndSessionJobAction;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobAction;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.translation.Translatable;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Instances are stateless, so one shared instance per name in the map serves every job.
 */
public abstract class StorageJobAction extends RecoveryJobAction<StorageJobContext> {
	/**
	 * Keyed by each action's getName. A second action with the same name would replace the first,
	 * and a missing key yields null.
	 */
	private static final Map<String,RecoveryJobAction<StorageJobContext>> actions = new HashMap<>();

	static {
		// Registration order does not matter for lookups, because the map is keyed by name.
		addAction(new Start());

		addAction(new EndIAVol());
		addAction(new CancelIAVol());
		addAction(new StartIAVol());
		addAction(new IRIAVol());

		addAction(new CancelRV());
		addAction(new StartRV());

		addAction(new CancelRF());
		addAction(new StartRF());

		addAction(new EndIALun());
		addAction(new CancelIALun());
		addAction(new StartIALun());
		addAction(new IRIALun());

		// The raw cast is needed to store an action from the common package in this map, which is
		// typed for StorageJobContext. endSession later finds it under end_session, so it works
		// only if that action's getName returns that key.
		addAction((RecoveryJobAction) new EndSessionJobAction());
	}

	/**
	 * Runs only from the static initializer, so the map is complete before any lookup.
	 */
	private static void addAction(RecoveryJobAction<StorageJobContext> action) {
		actions.put(action.getName(), action);
	}

	/**
	 * Returns the registered instance itself, not a JobAction built from it, unlike the helpers
	 * below.
	 */
	public static RecoveryJobAction<StorageJobContext> start() {
		return actions.get("start");
	}

	/**
	 * Each helper like this one fetches the action by its fixed key and builds the JobAction with
	 * no session context.
	 */
	public static JobAction endIAVol(StorageJobContext jc) {
		return actions.get("end_ia_vol").getAction(null, jc);
	}

	public static JobAction IRIAVol(StorageJobContext jc) {
		return actions.get("ir_ia_vol").getAction(null, jc);
	}

	public static JobAction cancelIAVol(StorageJobContext jc) {
		return actions.get("cancel_ia_vol").getAction(null, jc);
	}

	public static JobAction startIAVol(StorageJobContext jc) {
		return actions.get("start_ia_vol").getAction(null, jc);
	}

	public static JobAction cancelRV(StorageJobContext jc) {
		return actions.get("cancel_rv").getAction(null, jc);
	}

	public static JobAction startRV(StorageJobContext jc) {
		return actions.get("start_rv").getAction(null, jc);
	}

	public static JobAction cancelRF(StorageJobContext jc) {
		return actions.get("cancel_rf").getAction(null, jc);
	}

	public static JobAction startRF(StorageJobContext jc) {
		return actions.get("start_rf").getAction(null, jc);
	}

	public static JobAction endIALun(StorageJobContext jc) {
		return actions.get("end_ia_lun").getAction(null, jc);
	}

	public static JobAction cancelIALun(StorageJobContext jc) {
		return actions.get("cancel_ia_lun").getAction(null, jc);
	}

	public static JobAction startIALun(StorageJobContext jc) {
		return actions.get("start_ia_lun").getAction(null, jc);
	}

	public static JobAction IRIALun(StorageJobContext jc) {
		return actions.get("ir_ia_lun").getAction(null, jc);
	}

	/**
	 * The key end_session is not set in this class, so this lookup depends on the name reported by
	 * the registered common action.
	 */
	public static JobAction endSession(StorageJobContext rjc) {
		return actions.get("end_session").getAction(null, rjc);
	}

	/**
	 * Returns null for an unknown name. Callers that chain getAction on the result, as
	 * JobActionGetter does, then throw NullPointerException.
	 */
	public static RecoveryJobAction<StorageJobContext> getActionByName(String name) {
		return actions.get(name);
	}

	/**
	 * Gives a new Resume on each call. It is never in the map, so getActionByName cannot find it.
	 */
	public static StorageJobAction getResumeAction() {
		return new Resume();
	}

	/**
	 * The volume check comes first, so a context for which both checks are true gets end_ia_vol. A
	 * context matching neither gets null, meaning there is no cleanup action.
	 */
	public static RecoveryJobAction<StorageJobContext> getAutoCleanupAction(StorageJobContext jc) {
		if (jc.isIAV())
			return getActionByName("end_ia_vol");

		if (jc.isIAL())
			return getActionByName("end_ia_lun");

		return null;
	}

	/**
	 * Localizes the subclass's log message with the context's message source and the environment's
	 * log locale. It returns null when the subclass has no message, as with Resume.
	 */
	@Override
	public String getTaskNameStr(JobsessionContext jsc, StorageJobContext jc) {
		LogMessages message = this.getTaskName();
		if (message != null) {
			return jc.getMessageSource().getMessage(XSBEnv.getLogLocale(), message);
		}
		return null;
	}

	/**
	 * Start and Resume return a null title, so they get the key unknown here instead.
	 */
	@Override
	public Translatable getTitleStr(JobsessionContext jsc, StorageJobContext jc) {
		Translatable message = this.getTitle();
		if (message != null) {
			return message;
		}
		return Translatable.fromKey("unknown");
	}

	/**
	 * None of these actions supply parameters, and every subclass inherits this.
	 */
	@Override
	public Map<String, Object> getParameters(JobsessionContext jc, StorageJobContext rjc) {
		return null;
	}

	@Override
	public void updateContext(JobsessionContext jc, StorageJobContext rjc) {
		// nothing to update
	}

	/**
	 * The log message used to build the localized task name, or null if there is none.
	 */
	public abstract LogMessages getTaskName();

	/**
	 * Translation key for the action title. Returning null makes getTitleStr fall back to unknown.
	 */
	public abstract Translatable getTitle();

	/**
	 * Binds one StorageJobContext, so callers that know only a session context and an action name
	 * can build storage actions.
	 */
	public static class JobActionGetter implements RecoveryJobAction.RecoveryJobActionGetter {
		private final StorageJobContext sjc;

		public JobActionGetter(StorageJobContext sjc) {
			this.sjc = sjc;
		}

		/**
		 * Unlike the static helpers, this passes the given session context through to getAction.
		 */
		public JobAction get(JobsessionContext jc, String jobAction) {
			return StorageJobAction.getActionByName(jobAction).getAction(jc, sjc);
		}
	}

	/**
	 * The only registered action of type START. Every other subclass here reports RESUME.
	 */
	private static class Start extends StorageJobAction {
		@Override
		public String getName() {
			return "start";
		}

		@Override
		public Translatable getTitle() {
			return null;
		}

		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.START;
		}

		/**
		 * False here, as for every end, cancel and ir action. Only the start_* recovery actions
		 * and Resume return true.
		 */
		public boolean isContinueTask() {
			return false;
		}

		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_RESOLVE;
		}

		public String getTaskType() {
			return "RECOVERY_STORAGE_RESOLVE_TASK";
		}
	}

	/**
	 * Also served by getAutoCleanupAction for volume contexts.
	 */
	private static class EndIAVol extends StorageJobAction {
		@Override
		public String getName() {
			return "end_ia_vol";
		}

		@Override
		public Translatable getTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_END_IA_VOL");
		}

		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		public boolean isContinueTask() {
			return false;
		}

		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_IA_VOL_END;
		}

		public String getTaskType() {
			return "RECOVERY_STORAGE_IA_VOL_END_TASK";
		}
	}

	private static class CancelIAVol extends StorageJobAction {
		@Override
		public String getName() {
			return "cancel_ia_vol";
		}

		@Override
		public Translatable getTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_CANCEL_IA_VOL");
		}

		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		public boolean isContinueTask() {
			return false;
		}

		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_IA_VOL_CANCEL;
		}

		public String getTaskType() {
			return "RECOVERY_STORAGE_IA_VOL_CANCEL_TASK";
		}
	}

	/**
	 * Its task type is the volume recovery entry in StorageExecutorTypes, not a type with start in
	 * its name.
	 */
	private static class StartIAVol extends StorageJobAction {
		@Override
		public String getName() {
			return "start_ia_vol";
		}

		@Override
		public Translatable getTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_START_IA_VOL");
		}

		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		/**
		 * One of the four registered actions that report a continuing task.
		 */
		public boolean isContinueTask() {
			return true;
		}

		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_IA_VOL_START;
		}

		public String getTaskType() {
			return "RECOVERY_STORAGE_IA_VOL_RECOVERY_TASK";
		}
	}

	/**
	 * Same shape as the other volume actions, differing only in its key, title, log message and
	 * task type.
	 */
	private static class IRIAVol extends StorageJobAction {
		@Override
		public String getName() {
			return "ir_ia_vol";
		}

		@Override
		public Translatable getTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_IR_IA_VOL");
		}

		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		public boolean isContinueTask() {
			return false;
		}

		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_IA_VOL_IR;
		}

		public String getTaskType() {
			return "RECOVERY_STORAGE_IA_VOL_IR_TASK";
		}
	}

	private static class EndIALun extends StorageJobAction {
		@Override
		public String getName() {
			return "end_ia_lun";
		}

		@Override
		public Translatable getTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_END_IA_LUN");
		}

		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		public boolean isContinueTask() {
			return false;
		}

		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_IA_LUN_END;
		}

		public String getTaskType() {
			return "RECOVERY_STORAGE_IA_LUN_END_TASK";
		}
	}

	private static class CancelIALun extends StorageJobAction {
		@Override
		public String getName() {
			return "cancel_ia_lun";
		}

		@Override
		public Translatable getTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_CANCEL_IA_LUN");
		}

		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		public boolean isContinueTask() {
			return false;
		}

		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_IA_LUN_CANCEL;
		}

		public String getTaskType() {
			return "RECOVERY_STORAGE_IA_LUN_CANCEL_TASK";
		}
	}

	private static class StartIALun extends StorageJobAction {
		@Override
		public String getName() {
			return "start_ia_lun";
		}

		@Override
		public Translatable getTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_START_IA_LUN");
		}

		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		public boolean isContinueTask() {
			return true;
		}

		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_IA_LUN_START;
		}

		public String getTaskType() {
			return "RECOVERY_STORAGE_IA_LUN_RECOVERY_TASK";
		}
	}

	private static class IRIALun extends StorageJobAction {
		@Override
		public String getName() {
			return "ir_ia_lun";
		}

		@Override
		public Translatable getTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_IR_IA_LUN");
		}

		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		public boolean isContinueTask() {
			return false;
		}

		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_IA_LUN_IR;
		}

		public String getTaskType() {
			return "RECOVERY_STORAGE_IA_LUN_IR_TASK";
		}
	}

	/**
	 * The rv and rf pairs have no end or ir action, so getAutoCleanupAction never returns one of
	 * them.
	 */
	private static class CancelRV extends StorageJobAction {
		@Override
		public String getName() {
			return "cancel_rv";
		}

		@Override
		public Translatable getTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_CANCEL_RV");
		}

		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		public boolean isContinueTask() {
			return false;
		}

		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_RV_CANCEL;
		}

		public String getTaskType() {
			return "RECOVERY_STORAGE_RV_CANCEL_TASK";
		}
	}

	/**
	 * Maps to the rv recovery task type and, like the other start_* actions, continues the task.
	 */
	private static class StartRV extends StorageJobAction {
		@Override
		public String getName() {
			return "start_rv";
		}

		@Override
		public Translatable getTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_START_RV");
		}

		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		public boolean isContinueTask() {
			return true;
		}

		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_RV_START;
		}

		public String getTaskType() {
			return "RECOVERY_STORAGE_RV_RECOVERY_TASK";
		}
	}

	private static class CancelRF extends StorageJobAction {
		@Override
		public String getName() {
			return "cancel_rf";
		}

		@Override
		public Translatable getTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_CANCEL_RF");
		}

		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		public boolean isContinueTask() {
			return false;
		}

		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_RF_CANCEL;
		}

		public String getTaskType() {
			return "RECOVERY_STORAGE_RF_CANCEL_TASK";
		}
	}

	/**
	 * Last registered start_* action. Its task type pairs with the rf recovery executor in
	 * StorageExecutorTypes.
	 */
	private static class StartRF extends StorageJobAction {
		@Override
		public String getName() {
			return "start_rf";
		}

		@Override
		public Translatable getTitle() {
			return Translatable.fromKey("JOBACTION_TITLE_START_RF");
		}

		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}

		public boolean isContinueTask() {
			return true;
		}

		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_RF_START;
		}

		public String getTaskType() {
			return "RECOVERY_STORAGE_RF_RECOVERY_TASK";
		}
	}

	/**
	 * Placeholder action whose name, title, type, task name and task type are all null.
	 * getTitleStr therefore yields unknown and getTaskNameStr yields null.
	 */
	private static class Resume extends StorageJobAction {
		@Override
		public String getName() {
			return null;
		}

		@Override
		public Translatable getTitle() {
			return null;
		}

		public JobAction.JobActionType getType() {
			return null;
		}

		/**
		 * The only non-null answer Resume gives, so it is treated as a continuing task.
		 */
		public boolean isContinueTask() {
			return true;
		}

		@Override
		public LogMessages getTaskName() {
			return null;
		}

		public String getTaskType() {
			return null;
		}
	}
}
