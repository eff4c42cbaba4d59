/*
 * Cancel chunk executor for IA attachment jobs that keeps all of IACancelChunkExecutor's behaviour
 * and only swaps in the attachment cancel actions, which the inherited getFailedActions then uses
 * through these overrides.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.syncsort.dp.xsb.job.JobAction;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_IA_ATTACHMENT_cancelChunkExecutor")
@Scope("prototype")
public class IAAttachmentCancelChunkExecutor extends IACancelChunkExecutor {

    @Override
    public JobAction getActionCancel() {
        return HypervisorJobAction.cancelIAAttachment(
                this.getRecoveryJobContext());
    }

    @Override
    public JobAction getActionCancelForce() {
        return HypervisorJobAction.cancelIAAttachmentForce(
                this.getRecoveryJobContext());
    }

}
