/*
 * End chunk executor for IA attachment jobs that reuses IAEndChunkExecutor's step list and result
 * messages and replaces only the start summary message and the end actions with their attachment
 * forms.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.job.JobAction;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_IA_ATTACHMENT_endChunkExecutor")
@Scope("prototype")
public class IAAttachmentEndChunkExecutor extends IAEndChunkExecutor {

    @Override
    public LogMessages getMessageStart() {
        return LogMessages.SUMMARY_IA_ATTACHMENT_CLEANUP;
    }

    /**
     * The inherited getFailedActions adds this action only when best-effort cleanup is off; the
     * forced form below is added in either case.
     */
    @Override
    public JobAction getActionEnd() { return HypervisorJobAction.endIAAttachment(
            this.getRecoveryJobContext()); }

    @Override
    public JobAction getActionEndForce() { return HypervisorJobAction.endIAAttachmentForce(
            this.getRecoveryJobContext()); }

}
