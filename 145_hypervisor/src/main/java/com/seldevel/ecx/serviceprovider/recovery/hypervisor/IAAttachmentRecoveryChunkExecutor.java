/*
 * Recovery chunk executor for IA attachment jobs that fills the hooks of IARecoveryChunkExecutor
 * with attachment-specific summary messages and with the attachment start, cancel, IR and end
 * actions. It also supplies the task type string used for the make-permanent task. Its sources are
 * the attachments held by the job context.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.job.JobAction;

import java.util.Collection;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_IA_ATTACHMENT_recoveryChunkExecutor")
@Scope("prototype")
public class IAAttachmentRecoveryChunkExecutor extends IARecoveryChunkExecutor {

    @Override
    public LogMessages getMessageStart() {
        return LogMessages.SUMMARY_IA_ATTACHMENT_START;
    }

    @Override
    public LogMessages getMessageResume() {
        return LogMessages.SUMMARY_IA_ATTACHMENT_RESUME;
    }

    @Override
    public LogMessages getMessageEnd() {
        return LogMessages.SUMMARY_IA_ATTACHMENT_END;
    }
    @Override
    public LogMessages getMessageMakePermTask() {
        return LogMessages.INFO_TASK_NAME_IA_ATTACHMENT_IR;
    }

    /**
     * Returned as a bare string paired with INFO_TASK_NAME_IA_ATTACHMENT_IR from
     * getMessageMakePermTask, so if this task type is renamed elsewhere, this string must be
     * changed to match.
     */
    @Override
    public String getTaskMakePerm() {
        return "RECOVERY_HYPERVISOR_IA_ATTACHMENT_IR_TASK";
    }

    @Override
    public JobAction getActionStart() {
        return HypervisorJobAction.startIAAttachment(
                this.getRecoveryJobContext());
    }

    @Override
    public JobAction getActionCancel() {
        return HypervisorJobAction.cancelIAAttachment(
                this.getRecoveryJobContext());
    }

    @Override
    public JobAction getActionIR() {
        return HypervisorJobAction.IRIAAttachment(
                this.getRecoveryJobContext());
    }

    @Override
    public JobAction getActionEnd() {
        return HypervisorJobAction.endIAAttachment(
                this.getRecoveryJobContext());
    }

    /**
     * Reads from the rjc argument, not from getRecoveryJobContext(), and returns whatever
     * attachment collection that context holds, including an empty one.
     */
    @Override
    public Collection<? extends HypervisorJobContext.Source> getSources(HypervisorJobContext rjc) {
        return rjc.getAttachments();
    }

}
