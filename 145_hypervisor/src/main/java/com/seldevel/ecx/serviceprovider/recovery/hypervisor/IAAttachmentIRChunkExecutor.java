/*
 * Make-permanent chunk executor for IA attachment jobs that runs IAIRChunkExecutor's steps
 * unchanged, with the attachment start summary and the attachment cancel and IR actions.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.job.JobAction;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_IA_ATTACHMENT_IRChunkExecutor")
@Scope("prototype")
public class IAAttachmentIRChunkExecutor extends IAIRChunkExecutor {

    @Override
    public LogMessages getMessageStart() {
        return LogMessages.SUMMARY_IA_ATTACHMENT_MAKE_PERM;
    }

    /**
     * The inherited getFailedActions returns this together with getActionIR for any failure
     * reason.
     */
    @Override
    public JobAction getActionCancel() {
        return HypervisorJobAction.cancelIAAttachment(
                this.getRecoveryJobContext());
    }

    @Override
    public JobAction getActionIR() {
        return HypervisorJobAction.IRIAAttachment(this.getRecoveryJobContext());
    }

}
