/*
 * Keeps one shared instance of each hypervisor recovery job action in a static map keyed by the
 * action's getName() value, and hands them out through static accessors and JobActionGetter, which
 * call getAction with a HypervisorJobContext. Each nested action fixes its name, title key, task
 * name, task type, action type and continue flag. Its updateContext either does nothing or writes
 * cleanup flags or a mode into the context it is given. The base class turns the framework's
 * session-aware methods into context-only abstract ones, and falls back to an "unknown" title key.
 * The "start" action builds a single-choice prompt whose choice values are the names of the
 * start_* actions that set the mode.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.recovery.common.EndSessionJobAction;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobAction;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext.Mode;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.schema.SchemaItem;
import com.syncsort.dp.xsb.commons.schema.SchemaNameValue;
import com.syncsort.dp.xsb.commons.translation.Translatable;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobAction.JobActionType;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for every hypervisor action here. The static part is a registry and lookup facade. The
 * instance part maps the framework's session-aware overrides onto the four abstract context-only
 * methods that each nested class fills in.
 */
public abstract class HypervisorJobAction extends
        RecoveryJobAction<HypervisorJobContext> {

    /**
     * Shared by all callers. It is filled only by addAction, which the static initializer alone
     * calls, so after class initialization the shown code only reads it.
     */
    private final static Map<String, RecoveryJobAction<HypervisorJobContext>> actions =
            new HashMap<String, RecoveryJobAction<HypervisorJobContext>>();

    static {
        // One instance per action is created during class initialization. Two actions with equal
        // names would leave only the later one in the map, because put replaces the earlier entry.
        addAction(new EndIA());
        addAction(new EndIAForce());
        addAction(new EndIAPreserveClones());
        addAction(new CancelIA());
        addAction(new CancelIAForce());
        addAction(new StartIA());
        addAction(new IRIA());
        addAction(new EndIAAttachment());
        addAction(new EndIAAttachmentForce());
        addAction(new CancelIAAttachment());
        addAction(new CancelIAAttachmentForce());
        addAction(new StartIAAttachment());
        addAction(new IRIAAttachment());
        addAction(new EndIV());
        addAction(new EndIVForce());
        addAction(new EndIVPreserveClones());
        addAction(new CancelIV());
        addAction(new CancelIVForce());
        addAction(new StartIV());
        addAction(new RRP());
        addAction(new Clone());
        addAction(new StartIVWithSchema());
        addAction(new StartTestIV());
        addAction(new StartRecoveryIV());
        addAction(new StartCloneIV());
        addAction(new StartDiskReplace());
        addAction(new StartLDIV());
        addAction(new LDRRP());
        addAction(new LDClone());
        // The raw cast lets this action, which is not declared as a RecoveryJobAction of
        // HypervisorJobContext, fit the map's element type. The compiler does not check it, and
        // the entry is keyed by whatever name that action reports.
        addAction((RecoveryJobAction) new EndSessionJobAction());
    }

    /**
     * The key comes from the action itself, so the lookup strings used below must match each
     * class's getName() exactly, for example "end_ia" for EndIA.
     */
    private static void addAction(RecoveryJobAction<HypervisorJobContext> action) {
        actions.put(action.getName(), action);
    }

    /**
     * All the accessors from here on follow one pattern: look up a fixed name and call getAction
     * with a null session context. An unregistered name makes get return null, and the chained
     * call then throws NullPointerException.
     */
    public static JobAction endIA(HypervisorJobContext rjc) {
        return actions.get("end_ia").getAction(null, rjc);
    }

    public static JobAction endIAForce(HypervisorJobContext rjc) {
        return actions.get("end_ia_force").getAction(null, rjc);
    }

    public static JobAction endIAPreserveClones(HypervisorJobContext rjc) {
        return actions.get("end_ia_preserve").getAction(null, rjc);
    }

    /**
     * Returns the job action of the "ir_ia" entry, which is the IRIA class below.
     */
    public static JobAction IRIA(HypervisorJobContext rjc) {
        return actions.get("ir_ia").getAction(null, rjc);
    }

    public static JobAction cancelIA(HypervisorJobContext rjc) {
        return actions.get("cancel_ia").getAction(null, rjc);
    }

    public static JobAction cancelIAForce(HypervisorJobContext rjc) {
        return actions.get("cancel_ia_force").getAction(null, rjc);
    }

    public static JobAction startIA(HypervisorJobContext rjc) {
        return actions.get("start_ia").getAction(null, rjc);
    }

    public static JobAction endIAAttachment(HypervisorJobContext rjc) {
        return actions.get("end_ia_attachment").getAction(null, rjc);
    }

    public static JobAction endIAAttachmentForce(HypervisorJobContext rjc) {
        return actions.get("end_ia_attachment_force").getAction(null, rjc);
    }

    /**
     * Returns the job action of the "ir_ia_attachment" entry, which is IRIAAttachment, a subclass
     * of IRIA.
     */
    public static JobAction IRIAAttachment(HypervisorJobContext rjc) {
        return actions.get("ir_ia_attachment").getAction(null, rjc);
    }

    public static JobAction cancelIAAttachment(HypervisorJobContext rjc) {
        return actions.get("cancel_ia_attachment").getAction(null, rjc);
    }

    public static JobAction cancelIAAttachmentForce(HypervisorJobContext rjc) {
        return actions.get("cancel_ia_attachment_force").getAction(null, rjc);
    }

    public static JobAction startIAAttachment(HypervisorJobContext rjc) {
        return actions.get("start_ia_attachment").getAction(null, rjc);
    }

    public static JobAction endIV(HypervisorJobContext rjc) {
        return actions.get("end_iv").getAction(null, rjc);
    }

    public static JobAction endIVForce(HypervisorJobContext rjc) {
        return actions.get("end_iv_force").getAction(null, rjc);
    }

    public static JobAction endIVPreserveClones(HypervisorJobContext rjc) {
        return actions.get("end_iv_preserve").getAction(null, rjc);
    }

    public static JobAction cancelIV(HypervisorJobContext rjc) {
        return actions.get("cancel_iv").getAction(null, rjc);
    }

    public static JobAction cancelIVForce(HypervisorJobContext rjc) {
        return actions.get("cancel_iv_force").getAction(null, rjc);
    }

    public static JobAction startIV(HypervisorJobContext rjc) {
        return actions.get("start_iv").getAction(null, rjc);
    }

    /**
     * Returns the job action of the "start_ldiv" entry, StartLDIV, which is one of the actions
     * that report isContinueTask as true.
     */
    public static JobAction startLDIV(HypervisorJobContext rjc) {
        return actions.get("start_ldiv").getAction(null, rjc);
    }

    /**
     * Unlike most accessors, this one forwards the caller's session context rather than null.
     * RRP's two-argument getTitle reads the hypervisor type through that context.
     */
    public static JobAction rrp(JobsessionContext jc, HypervisorJobContext rjc) {
        return actions.get("rrp").getAction(jc, rjc);
    }

    /**
     * The LD variant passes null for the session context. LDRRP does not override the
     * context-aware title, so it never reads the session.
     */
    public static JobAction ldRrp(HypervisorJobContext rjc) {
        return actions.get("ldrrp").getAction(null, rjc);
    }

    /**
     * Forwards the session context for the same reason as rrp: Clone picks its title key from the
     * hypervisor type of the session.
     */
    public static JobAction cloneAction(JobsessionContext jc,
            HypervisorJobContext rjc) {
        return actions.get("clone").getAction(jc, rjc);
    }

    public static JobAction ldCloneAction(HypervisorJobContext rjc) {
        return actions.get("ldclone").getAction(null, rjc);
    }

    /**
     * Resolves the action registered as "start", which is StartIVWithSchema, through
     * getStartAction, and builds its job action with no session context.
     */
    public static JobAction start(HypervisorJobContext rjc) {
        return getStartAction().getAction(null, rjc);
    }

    /**
     * Returns null for a name that was never registered. This includes the null name reported by
     * Resume, which is not in the map.
     */
    public static RecoveryJobAction<HypervisorJobContext> getActionByName(
            String name) {
        return actions.get(name);
    }

    /**
     * A new Resume is built on each call and is never stored in the map, so it can only be reached
     * here.
     */
    public static HypervisorJobAction getResumeAction() {
        return new Resume();
    }

    /**
     * The key "start" belongs to StartIVWithSchema, not StartIV, which is registered as
     * "start_iv".
     */
    public static RecoveryJobAction<HypervisorJobContext> getStartAction() {
        return actions.get("start");
    }

    /**
     * Chooses the plain end action for cleanup. The IA check comes first, so a context that
     * reports both IA and IV gets "end_ia".
     */
    public static RecoveryJobAction<HypervisorJobContext> getAutoCleanupAction(
            final HypervisorJobContext vnjc) {
        if (vnjc.isIA()) {
            return getActionByName("end_ia");
        }
        else if (vnjc.isIV()) {
            return getActionByName("end_iv");
        }
        else {
            // A context that is neither IA nor IV has no cleanup action, and callers receive null.
            return null;
        }
    }

    /**
     * Asks the subclass for a LogMessages constant and turns it into text with LogUtil.getMessage,
     * passing null as the first argument. Resume returns a null constant, so its task name string
     * is null too.
     */
    @Override
    public String getTaskNameStr(JobsessionContext jc,
            HypervisorJobContext vnajc) {
        LogMessages message = getTaskName(vnajc);
        if (message != null) {
            return LogUtil.getMessage(null, message);
        }
        else {
            return null;
        }
    }

    /**
     * Calls the two-argument getTitle so that subclasses overriding it, such as CancelIV or RRP,
     * can use the session. A null result is replaced by the "unknown" key.
     */
    @Override
    public Translatable getTitleStr(JobsessionContext jc,
    		HypervisorJobContext vnajc) {
        Translatable message = getTitle(jc, vnajc);
        if (message != null) {
            return message;
        }
        else {
            // Reached for StartTestIV, StartRecoveryIV, StartCloneIV and StartDiskReplace, whose
            // getTitle returns null, so those actions all show the "unknown" title.
            return Translatable.fromKey("unknown");
        }
    }

    /**
     * Default ignores both contexts and returns the fixed key from the no-argument getTitle. Only
     * actions whose title depends on the hypervisor type override it.
     */
    public Translatable getTitle(JobsessionContext jc, HypervisorJobContext vnajc) {
        return getTitle();
    }

    /**
     * Drops the session context. Subclasses build their parameters from the HypervisorJobContext
     * alone.
     */
    @Override
    public Map<String, Object> getParameters(JobsessionContext jc,
            HypervisorJobContext vnajc) {
        return getParameters(vnajc);
    }

    /**
     * Drops the session context, so the per-action context changes (best-effort cleanup, preserve
     * clones, mode) depend only on the HypervisorJobContext.
     */
    @Override
    public void updateContext(JobsessionContext jc, HypervisorJobContext vnajc) {
        updateContext(vnajc);
    }

    /**
     * Returning null is allowed. getTaskNameStr then returns null instead of looking up a message.
     */
    public abstract LogMessages getTaskName(HypervisorJobContext vnajc);

    /**
     * Returning null is allowed. getTitleStr then substitutes the "unknown" key, unless a subclass
     * overrides the two-argument getTitle.
     */
    public abstract Translatable getTitle();

    public abstract Map<String, Object> getParameters(
            HypervisorJobContext vnajc);

    /**
     * Runs the action's change to the shared context. Most actions leave this empty, while the
     * force, preserve and start_* variants set a single flag or mode.
     */
    public abstract void updateContext(HypervisorJobContext vnajc);

    /**
     * Binds one HypervisorJobContext at construction, so name lookups made through it all build
     * job actions for that same context.
     */
    public static class JobActionGetter implements RecoveryJobActionGetter {

        private final HypervisorJobContext hjc;

        public JobActionGetter(final HypervisorJobContext hjc) {
            this.hjc = hjc;
        }

        @Override
        public JobAction get(JobsessionContext jc, String jobAction) {
            // The name must be registered. An unknown name gives a null action, and calling
            // getAction on it throws NullPointerException.
            return getActionByName(jobAction).getAction(jc, hjc);
        }

    }

    /**
     * Ends an IA session. It is a RESUME-type action that does not continue the task, has no
     * parameters and leaves the context unchanged. Its force and preserve variants change only
     * updateContext and the title.
     */
    private static class EndIA extends HypervisorJobAction {
        @Override
        public String getName() {
            return "end_ia";
        }

        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_END_IA");
        }

        @Override
        public Map<String, Object> getParameters(HypervisorJobContext vnajc) {
            return null;
        }

        @Override
        public JobActionType getType() {
            return JobActionType.RESUME;
        }

        @Override
        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_IA_END;
        }

        @Override
        public String getTaskType() {
            return "RECOVERY_HYPERVISOR_IA_END_TASK";
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            // Do nothing
        }
    }

    /**
     * Keeps EndIA's type, task name and task type, and replaces the empty updateContext with one
     * that requests best-effort cleanup.
     */
    private static class EndIAForce extends EndIA {
        @Override
        public String getName() {
            return "end_ia_force";
        }

        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_END_IA_FORCE");
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            vnajc.setBestEffortCleanup(true);
        }
    }

    /**
     * Same as EndIA, except that updateContext marks clones to be preserved instead of doing
     * nothing.
     */
    private final static class EndIAPreserveClones extends EndIA {
        @Override
        public String getName() {
            return "end_ia_preserve";
        }

        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_END_IA_PRESERVE");
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            vnajc.setPreserveClones(true);
        }
    }

    /**
     * Cancels an IA session, with the same RESUME type and no-continue setting as EndIA, but with
     * cancel task name and task type values.
     */
    private static class CancelIA extends HypervisorJobAction {
        @Override
        public String getName() {
            return "cancel_ia";
        }

        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_CANCEL_IA");
        }

        @Override
        public Map<String, Object> getParameters(HypervisorJobContext vnajc) {
            return null;
        }

        @Override
        public JobActionType getType() {
            return JobActionType.RESUME;
        }

        @Override
        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_IA_CANCEL;
        }

        @Override
        public String getTaskType() {
            return "RECOVERY_HYPERVISOR_IA_CANCEL_TASK";
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            // Do nothing
        }
    }

    /**
     * Inherits CancelIA's task name and type, and sets best-effort cleanup in the context.
     */
    private static class CancelIAForce extends CancelIA {
        @Override
        public String getName() {
            return "cancel_ia_force";
        }

        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_CANCEL_IA_FORCE");
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            vnajc.setBestEffortCleanup(true);
        }
    }

    /**
     * Starts IA recovery. It is one of the few actions that report isContinueTask as true,
     * together with StartIV, StartLDIV, Resume and subclasses such as StartIAAttachment.
     */
    private static class StartIA extends HypervisorJobAction {
        @Override
        public String getName() {
            return "start_ia";
        }

        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_START_IA");
        }

        @Override
        public Map<String, Object> getParameters(HypervisorJobContext vnajc) {
            return null;
        }

        @Override
        public JobActionType getType() {
            return JobActionType.RESUME;
        }

        @Override
        public boolean isContinueTask() {
            return true;
        }

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_IA_START;
        }

        @Override
        public String getTaskType() {
            return "RECOVERY_HYPERVISOR_IA_RECOVERY_TASK";
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            // Do nothing
        }
    }

    /**
     * The "ir_ia" action. It is RESUME type, does not continue the task, and reports the IA IR
     * task name and task type.
     */
    private static class IRIA extends HypervisorJobAction {
        @Override
        public String getName() {
            return "ir_ia";
        }

        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_IR_IA");
        }

        @Override
        public JobActionType getType() {
            return JobActionType.RESUME;
        }

        @Override
        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_IA_IR;
        }

        @Override
        public Map<String, Object> getParameters(HypervisorJobContext vnajc) {
            return null;
        }

        @Override
        public String getTaskType() {
            return "RECOVERY_HYPERVISOR_IA_IR_TASK";
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            // Do nothing
        }
    }

    /**
     * Changes only the name, title, task name and task type. The empty updateContext is inherited
     * from EndIA.
     */
    private final static class EndIAAttachment extends EndIA {
        @Override
        public String getName() {
            return "end_ia_attachment";
        }

        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_END_IA_ATTACHMENT");
        }

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_IA_ATTACHMENT_END;
        }

        @Override
        public String getTaskType() {
            return "RECOVERY_HYPERVISOR_IA_ATTACHMENT_END_TASK";
        }
    }

    /**
     * Because it extends EndIAForce, it sets best-effort cleanup and keeps EndIA's task name and
     * task type values.
     */
    private final static class EndIAAttachmentForce extends EndIAForce {
        @Override
        public String getName() {
            return "end_ia_attachment_force";
        }

        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_END_IA_ATTACHMENT_FORCE");
        }
    }

    /**
     * Uses the attachment cancel task name and type, and inherits CancelIA's empty updateContext.
     */
    private final static class CancelIAAttachment extends CancelIA {
        @Override
        public String getName() {
            return "cancel_ia_attachment";
        }

        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_CANCEL_IA_ATTACHMENT");
        }

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_IA_ATTACHMENT_CANCEL;
        }

        @Override
        public String getTaskType() {
            return "RECOVERY_HYPERVISOR_IA_ATTACHMENT_CANCEL_TASK";
        }
    }

    /**
     * Extends CancelIAForce, so it sets best-effort cleanup and reports CancelIA's task name and
     * task type.
     */
    private final static class CancelIAAttachmentForce extends CancelIAForce {
        @Override
        public String getName() {
            return "cancel_ia_attachment_force";
        }

        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_CANCEL_IA_ATTACHMENT_FORCE");
        }
    }

    /**
     * Inherits isContinueTask true and the empty updateContext from StartIA. It replaces the
     * title, task name and task type with the attachment values.
     */
    private final static class StartIAAttachment extends StartIA {
        @Override
        public String getName() {
            return "start_ia_attachment";
        }

        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_START_IA_ATTACHMENT");
        }

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_IA_ATTACHMENT_START;
        }

        @Override
        public String getTaskType() {
            return "RECOVERY_HYPERVISOR_IA_ATTACHMENT_RECOVERY_TASK";
        }
    }

    /**
     * Keeps IRIA's type, continue flag and empty updateContext, and uses the attachment task name
     * and task type.
     */
    private final static class IRIAAttachment extends IRIA {
        @Override
        public String getName() {
            return "ir_ia_attachment";
        }

        /**
         * Uses the same title key as IRIA.
         */
        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_IR_IA");
        }

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_IA_ATTACHMENT_IR;
        }

        @Override
        public String getTaskType() {
            return "RECOVERY_HYPERVISOR_IA_ATTACHMENT_IR_TASK";
        }
    }

    /**
     * Ends an IV session. Its task name depends on whether the context is in test mode.
     */
    private static class EndIV extends HypervisorJobAction {
        @Override
        public String getName() {
            return "end_iv";
        }

        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_END_IV");
        }

        @Override
        public Map<String, Object> getParameters(HypervisorJobContext vnajc) {
            return null;
        }

        @Override
        public JobActionType getType() {
            return JobActionType.RESUME;
        }

        @Override
        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            // Example: a test-mode context gets INFO_TASK_NAME_IV_TEST_END, and any other context
            // gets INFO_TASK_NAME_IV_RECOVER_END.
            if (vnajc.isTestMode()) {
                return LogMessages.INFO_TASK_NAME_IV_TEST_END;
            }
            else {
                return LogMessages.INFO_TASK_NAME_IV_RECOVER_END;
            }
        }

        @Override
        public String getTaskType() {
            return "RECOVERY_HYPERVISOR_IV_END_TASK";
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            // Do nothing
        }
    }

    /**
     * Inherits EndIV's test-mode-dependent task name and sets best-effort cleanup.
     */
    private final static class EndIVForce extends EndIV {
        @Override
        public String getName() {
            return "end_iv_force";
        }

        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_END_IV_FORCE");
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            vnajc.setBestEffortCleanup(true);
        }
    }

    /**
     * Inherits everything from EndIV except the name and title, and marks clones to be preserved.
     */
    private final static class EndIVPreserveClones extends EndIV {
        @Override
        public String getName() {
            return "end_iv_preserve";
        }

        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_END_IV_PRESERVE");
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            vnajc.setPreserveClones(true);
        }
    }

    /**
     * Cancels an IV session. It overrides both getTitle methods, so the shown getTitleStr never
     * reaches the fixed no-argument key.
     */
    private static class CancelIV extends HypervisorJobAction {
        @Override
        public String getName() {
            return "cancel_iv";
        }

        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_CANCEL_IV");
        }

        /**
         * Builds the title key from the base cancel message and the hypervisor type that hjc
         * reports for the given session. The jc argument is therefore used here, unlike in the
         * base class.
         */
        @Override
        public Translatable getTitle(JobsessionContext jc, HypervisorJobContext hjc) {
            String key = HypervisorMessage.get(LogMessages.JOBACTION_TITLE_CANCEL_IV,
                                               hjc.getHypervisorType(jc));
            return Translatable.fromKey(key);
        }

        @Override
        public Map<String, Object> getParameters(HypervisorJobContext vnajc) {
            return null;
        }

        @Override
        public JobActionType getType() {
            return JobActionType.RESUME;
        }

        @Override
        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            if (vnajc.isTestMode()) {
                return LogMessages.INFO_TASK_NAME_IV_TEST_CANCEL;
            }
            else {
                return LogMessages.INFO_TASK_NAME_IV_RECOVER_CANCEL;
            }
        }

        @Override
        public String getTaskType() {
            return "RECOVERY_HYPERVISOR_IV_CANCEL_TASK";
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            // Do nothing
        }
    }

    /**
     * Overrides both title methods with the force key, and sets best-effort cleanup while keeping
     * CancelIV's test-mode-dependent task name.
     */
    private final static class CancelIVForce extends CancelIV {
        @Override
        public String getName() {
            return "cancel_iv_force";
        }

        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_CANCEL_IV_FORCE");
        }

        @Override
        public Translatable getTitle(JobsessionContext jc, HypervisorJobContext hjc) {
            String key = HypervisorMessage.get(LogMessages.JOBACTION_TITLE_CANCEL_IV_FORCE,
                                               hjc.getHypervisorType(jc));
            return Translatable.fromKey(key);
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            vnajc.setBestEffortCleanup(true);
        }
    }

    /**
     * Starts IV recovery and continues the task. Its title key depends on the hypervisor type, and
     * its task name depends on test mode.
     */
    private final static class StartIV extends HypervisorJobAction {
        @Override
        public String getName() {
            return "start_iv";
        }

        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_START_IV");
        }

        /**
         * Same lookup as CancelIV, but starting from the JOBACTION_TITLE_START_IV message.
         */
        @Override
        public Translatable getTitle(JobsessionContext jc, HypervisorJobContext hjc) {
            String key = HypervisorMessage.get(LogMessages.JOBACTION_TITLE_START_IV,
                                               hjc.getHypervisorType(jc));
            return Translatable.fromKey(key);
        }

        @Override
        public Map<String, Object> getParameters(HypervisorJobContext vnajc) {
            return null;
        }

        @Override
        public JobActionType getType() {
            return JobActionType.RESUME;
        }

        @Override
        public boolean isContinueTask() {
            return true;
        }

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            if (vnajc.isTestMode()) {
                return LogMessages.INFO_TASK_NAME_IV_TEST_START;
            }
            else {
                return LogMessages.INFO_TASK_NAME_IV_RECOVER_START;
            }
        }

        @Override
        public String getTaskType() {
            return "RECOVERY_HYPERVISOR_IV_RECOVERY_TASK";
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            // Do nothing
        }
    }

    /**
     * Starts LDIV recovery with a fixed title and task name, does not depend on test mode, and
     * continues the task.
     */
    private final static class StartLDIV extends HypervisorJobAction {
        @Override
        public String getName() {
            return "start_ldiv";
        }

        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_START_LDIV");
        }

        @Override
        public Map<String, Object> getParameters(HypervisorJobContext vnajc) {
            return null;
        }

        @Override
        public JobActionType getType() {
            return JobActionType.RESUME;
        }

        @Override
        public boolean isContinueTask() {
            return true;
        }

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_LDIV_RECOVER_START;
        }

        @Override
        public String getTaskType() {
            return "RECOVERY_HYPERVISOR_LDIV_RECOVERY_TASK";
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            // Do nothing
        }
    }

    /**
     * Its title depends on the hypervisor type, and its task name depends on two context flags.
     */
    private final static class RRP extends HypervisorJobAction {
        @Override
        public String getName() {
            return "rrp";
        }

        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_RRP");
        }

        @Override
        public Translatable getTitle(JobsessionContext jc, HypervisorJobContext hjc) {
            String key = HypervisorMessage.get(LogMessages.JOBACTION_TITLE_RRP,
                                               hjc.getHypervisorType(jc));
            return Translatable.fromKey(key);
        }

        @Override
        public Map<String, Object> getParameters(HypervisorJobContext vnajc) {
            return null;
        }

        @Override
        public JobActionType getType() {
            return JobActionType.RESUME;
        }

        @Override
        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            // Either flag selects the test variant. For example, a non-test context that moves to
            // production still gets INFO_TASK_NAME_IV_TEST_RRP, and only when both flags are false
            // is INFO_TASK_NAME_IV_RECOVER_RRP returned.
            if (vnajc.isTestMode() || vnajc.isMoveToProduction()) {
                return LogMessages.INFO_TASK_NAME_IV_TEST_RRP;
            }
            else {
                return LogMessages.INFO_TASK_NAME_IV_RECOVER_RRP;
            }
        }

        @Override
        public String getTaskType() {
            return "RECOVERY_HYPERVISOR_IV_RRP_TASK";
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            // Do nothing
        }
    }

    /**
     * The LD counterpart of RRP, with a fixed task name and its own task type.
     */
    private final static class LDRRP extends HypervisorJobAction {
        @Override
        public String getName() {
            return "ldrrp";
        }

        /**
         * Uses the plain RRP title key without the hypervisor-type lookup that RRP performs.
         */
        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_RRP");
        }

        @Override
        public Map<String, Object> getParameters(HypervisorJobContext vnajc) {
            return null;
        }

        @Override
        public JobActionType getType() {
            return JobActionType.RESUME;
        }

        @Override
        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_LDIV_RECOVER_RRP;
        }

        @Override
        public String getTaskType() {
            return "RECOVERY_HYPERVISOR_LDIV_RRP_TASK";
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            // Do nothing
        }
    }

    /**
     * Like RRP, its title depends on the hypervisor type and its task name on two context flags.
     */
    private final static class Clone extends HypervisorJobAction {
        @Override
        public String getName() {
            return "clone";
        }

        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_CLONE");
        }

        @Override
        public Translatable getTitle(JobsessionContext jc, HypervisorJobContext hjc) {
            String key = HypervisorMessage.get(LogMessages.JOBACTION_TITLE_CLONE,
                                               hjc.getHypervisorType(jc));
            return Translatable.fromKey(key);
        }

        @Override
        public Map<String, Object> getParameters(HypervisorJobContext vnajc) {
            return null;
        }

        @Override
        public JobActionType getType() {
            return JobActionType.RESUME;
        }

        @Override
        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            // Test mode or move-to-clone selects INFO_TASK_NAME_IV_TEST_CLONE. Only when both are
            // false is INFO_TASK_NAME_IV_CLONE returned.
            if (vnajc.isTestMode() || vnajc.isMoveToClone()) {
                return LogMessages.INFO_TASK_NAME_IV_TEST_CLONE;
            }
            else {
                return LogMessages.INFO_TASK_NAME_IV_CLONE;
            }
        }

        @Override
        public String getTaskType() {
            return "RECOVERY_HYPERVISOR_IV_CLONE_TASK";
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            // Do nothing
        }
    }

    /**
     * The LD counterpart of Clone, with a fixed title, task name and task type.
     */
    private final static class LDClone extends HypervisorJobAction {
        @Override
        public String getName() {
            return "ldclone";
        }

        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_LDCLONE");
        }

        @Override
        public Map<String, Object> getParameters(HypervisorJobContext vnajc) {
            return null;
        }

        @Override
        public JobActionType getType() {
            return JobActionType.RESUME;
        }

        @Override
        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_LDIV_CLONE;
        }

        @Override
        public String getTaskType() {
            return "RECOVERY_HYPERVISOR_LDIV_CLONE_TASK";
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            // Do nothing
        }
    }

    /**
     * Registered under the name "start" and returned by getStartAction. It is a START-type action
     * whose parameters prompt for which start mode to use.
     */
    private final static class StartIVWithSchema extends HypervisorJobAction {
        @Override
        public String getName() {
            return "start";
        }

        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("JOBACTION_TITLE_START");
        }

        /**
         * Builds a map with one entry, "actionname", holding a required single-choice string item.
         * The choices depend on the context type and the default on the context mode.
         */
        @Override
        public Map<String, Object> getParameters(HypervisorJobContext vnajc) {
            // Declared as a list of Object because SchemaItem.setValues receives it. Each entry is
            // a SchemaNameValue pairing a localized label with the name of a registered start_*
            // action.
            final List<Object> nameValueList = new ArrayList<Object>();

            // Each choice's value equals the getName() of an action in this file: start_test_iv,
            // start_clone_iv, start_recovery_iv and start_disk_replace.
            final SchemaNameValue test = new SchemaNameValue(LogUtil.getMessage(null,
                                         LogMessages.JOBACTION_PARAMETER_TEST), "start_test_iv");
            final SchemaNameValue clone = new SchemaNameValue(LogUtil.getMessage(null,
                                          LogMessages.JOBACTION_PARAMETER_CLONE), "start_clone_iv");
            final SchemaNameValue recovery = new SchemaNameValue(LogUtil.getMessage(null,
                                             LogMessages.JOBACTION_PARAMETER_RECOVERY), "start_recovery_iv");
            final SchemaNameValue diskreplace = new SchemaNameValue(LogUtil.getMessage(null,
                                             LogMessages.JOBACTION_PARAMETER_DISKREPLACE), "start_disk_replace" );

            // The checks run in order and stop at the first match. An LDIV context gets clone and
            // recovery, a disk-replace context gets only disk replace, and an IV context gets
            // test, clone and recovery. Any other context gets an empty list.
            if (vnajc.isLDIV()) {
                nameValueList.add(clone);
                nameValueList.add(recovery);
            }
            else if (vnajc.isDiskReplace()){
                // Only this choice is listed for a disk-replace context that is not LDIV, even if
                // the context also reports IV.
                nameValueList.add(diskreplace);
            }
            else if (vnajc.isIV()) {
                nameValueList.add(test);
                nameValueList.add(clone);
                nameValueList.add(recovery);
            }

            // The default is taken from the mode alone, separately from the list above. For
            // example, mode TEST yields the test choice even when the LDIV branch left it out of
            // the list.
            SchemaNameValue defaultValue;
            // A switch on a null mode throws NullPointerException, so getMode must return a value
            // here.
            switch (vnajc.getMode()) {
            case CLONE:
                defaultValue = clone;
                break;
            case RECOVERY:
                defaultValue = recovery;
                break;
            case TEST:
                defaultValue = test;
                break;
            case DISKREPLACE:
                defaultValue = diskreplace;
                break;
            // Any mode not named above leaves the item with no default.
            default:
                defaultValue = null;
            }

            // Required with no multiple values, so exactly one of the listed choices is expected.
            final SchemaItem si = new SchemaItem();
            si.setType("string");
            si.setPromptText(LogUtil.getMessage(null, LogMessages.JOBACTION_PROMPT_MODE));
            si.setRequired(Boolean.TRUE);
            // The item's name is the localized start title text, not a fixed identifier. The fixed
            // key is the map key "actionname".
            si.setName(LogUtil.getMessage(null, LogMessages.JOBACTION_TITLE_START));
            si.setValues(nameValueList);
            si.setAllowMultipleValue(Boolean.FALSE);
            si.setDefaultValue(defaultValue);

            final Map<String, Object> parameters = new HashMap<String, Object>();
            // A new map is built on every call, so changes a caller makes to it do not reach later
            // calls.
            parameters.put("actionname", si);

            return parameters;
        }

        @Override
        public JobActionType getType() {
            // START type, like the four start_* actions, while most other actions here are RESUME.
            return JobActionType.START;
        }

        @Override
        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_RESOLVE;
        }

        @Override
        public String getTaskType() {
            return "RECOVERY_HYPERVISOR_RESOLVE_TASK";
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            // Do nothing
        }
    }

    /**
     * One of the start_* choices offered by "start". It reuses the resolve task name and type, and
     * its only effect is to put the context into TEST mode.
     */
    private final static class StartTestIV extends HypervisorJobAction {
        @Override
        public String getName() {
            return "start_test_iv";
        }

        @Override
        public Translatable getTitle() {
            // A null title makes getTitleStr fall back to the "unknown" key.
            return null;
        }

        @Override
        public Map<String, Object> getParameters(HypervisorJobContext vnajc) {
            return null;
        }

        @Override
        public JobActionType getType() {
            return JobActionType.START;
        }

        @Override
        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_RESOLVE;
        }

        @Override
        public String getTaskType() {
            return "RECOVERY_HYPERVISOR_RESOLVE_TASK";
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            // This mode is the one StartIVWithSchema later reads to pick its default choice, so
            // running this action makes the test choice the default.
            vnajc.setMode(Mode.TEST);
        }

    }

    /**
     * The recovery choice of "start". It shares the resolve task name and type, and sets RECOVERY
     * mode.
     */
    private final static class StartRecoveryIV extends HypervisorJobAction {
        @Override
        public String getName() {
            return "start_recovery_iv";
        }

        @Override
        public Translatable getTitle() {
            return null;
        }

        @Override
        public Map<String, Object> getParameters(HypervisorJobContext vnajc) {
            return null;
        }

        @Override
        public JobActionType getType() {
            return JobActionType.START;
        }

        @Override
        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_RESOLVE;
        }

        @Override
        public String getTaskType() {
            return "RECOVERY_HYPERVISOR_RESOLVE_TASK";
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            vnajc.setMode(Mode.RECOVERY);
        }
    }
    /**
     * The disk-replace choice of "start". It shares the resolve task name and type, and sets
     * DISKREPLACE mode.
     */
    public static class StartDiskReplace extends HypervisorJobAction {

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_RESOLVE;
        }

        @Override
        public Translatable getTitle() {
            return null;
        }

        @Override
        public Map<String, Object> getParameters(HypervisorJobContext vnajc) {
            return null;
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            vnajc.setMode(Mode.DISKREPLACE);
        }

        @Override
        public String getName() {
            return "start_disk_replace";
        }

        @Override
        public JobActionType getType() {
            return JobActionType.START;
        }

        @Override
        public boolean isContinueTask() {
            return false;
        }

        @Override
        public String getTaskType() {
            return "RECOVERY_HYPERVISOR_RESOLVE_TASK";
        }

    }

    /**
     * The clone choice of "start". It shares the resolve task name and type, and sets CLONE mode.
     */
    private final static class StartCloneIV extends HypervisorJobAction {
        @Override
        public String getName() {
            return "start_clone_iv";
        }

        @Override
        public Translatable getTitle() {
            return null;
        }

        @Override
        public Map<String, Object> getParameters(HypervisorJobContext vnajc) {
            return null;
        }

        @Override
        public JobActionType getType() {
            return JobActionType.START;
        }

        @Override
        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_RESOLVE;
        }

        @Override
        public String getTaskType() {
            return "RECOVERY_HYPERVISOR_RESOLVE_TASK";
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            vnajc.setMode(Mode.CLONE);
        }
    }

    /**
     * Returned only by getResumeAction. It has a title and continues the task, but its name, type,
     * task name and task type are all null.
     */
    private final static class Resume extends HypervisorJobAction {
        @Override
        public String getName() {
            // A null name would be the map key if this were passed to addAction. It is not, so
            // getActionByName cannot find it.
            return null;
        }

        @Override
        public Translatable getTitle() {
            return Translatable.fromKey("API_RESOURCE_ACTION_RESUME");
        }

        @Override
        public Map<String, Object> getParameters(HypervisorJobContext vnajc) {
            return null;
        }

        @Override
        public JobActionType getType() {
            return null;
        }

        @Override
        public boolean isContinueTask() {
            return true;
        }

        @Override
        public LogMessages getTaskName(HypervisorJobContext vnajc) {
            return null;
        }

        @Override
        public String getTaskType() {
            return null;
        }

        @Override
        public void updateContext(HypervisorJobContext vnajc) {
            // Do nothing
        }
    }

    /**
     * Scans the context's VMs in iteration order and stops at the first one that is mounted and
     * resolves to a hypervisor VM. That VM selects a message derived from the default, and the
     * default is returned if none qualifies.
     */
    public static LogMessages getHypervisorVmMessage(LogMessages defaultMessage,
             JobsessionContext jc, HypervisorJobContext hjc) {
        // The hypervisor context is fetched once from the session and then reused for every VM
        // lookup in the loop.
        HypervisorContext hc = HypervisorContext.get(jc);
        Collection<VM> vms = hjc.getVMs();
        // Example: with VMs A (not mounted), B (mounted but no hypervisor VM) and C (resolved), A
        // and B are skipped, C decides the result, and any VM after C is never examined. An empty
        // collection returns the default.
        for (VM vm : vms) {
            if (vm.getMounted() == null) {
                continue;
            }
            HypervisorVirtualMachine hypVm = vm.getMounted().getHypervisorVm(hc);
            if (hypVm == null) {
                continue;
            }
            // The code string comes from the default message and the resolved hypervisor VM, and
            // is then converted back into a constant.
            String code = HypervisorMessage.get(defaultMessage, hypVm);
            // Enum valueOf throws IllegalArgumentException if the code is not the exact name of a
            // LogMessages constant.
            return LogMessages.valueOf(code);
        }
        // Reached when there are no VMs or none is mounted with a resolvable hypervisor VM. The
        // caller's message is then returned unchanged.
        return defaultMessage;
    }
}
