/*
 * Powers off and deletes the mounted hypervisor vApp for each VM group in the job, skipping
 * relocated groups, child vApps and mounts already moved to a clone. run stores the job context,
 * hypervisor context and step logger in fields that isDeleteNeeded and delete read, so run must
 * set them before either is called. isDeleteNeeded applies the same filters to decide whether the
 * step begins at all. The loop counts groups that are removed or already gone and stops early on
 * cancellation, and exit always reports that count.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.job.JobsessionContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_deleteVappStep")
@Scope("prototype")
public class DeleteVAppStep extends HypervisorJobStep {

    private static final Logger logger = LoggerFactory.getLogger(DeleteVAppStep.class);

    /**
     * Set by run on each call and null before it.
     */
    private HypervisorJobContext hjc;

    private HypervisorContext hc;

    private StepLogger stepLogger;

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_DELETEVAPP;
    }

    /**
     * Returns true at the first group that passes the same guards delete checks before touching
     * the hypervisor, and changes nothing itself. These conditions must stay in step with delete,
     * or the step could be skipped while a deletable group exists, or begin and end with a count
     * of zero.
     */
    private boolean isDeleteNeeded() {
        for (VmGroup vapp : hjc.getVmGroups()) {
            if (!vapp.isRelocated(hc)) {
                if (vapp.getTarget().getParentVAppUri() == null) {
                    if (vapp.getMounted() != null) {
                        if (!vapp.getMounted().isMovedToClone()) {
                            if (vapp.getMounted().getHypervisorVmGroup(hc) != null) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true when the vApp was deleted or was already gone, and false when it was skipped or
     * the delete failed. Failures are recorded on the job context through setDependencyFailed
     * instead of being thrown, so run goes on to the remaining groups.
     */
    private boolean delete (VmGroup vapp) {
        if (vapp.isRelocated(hc)) {
            return false;
        }
        if (vapp.getTarget().getParentVAppUri() != null) {
            // Child vApps are skipped
            return false;
        }
        VmGroup.Mounted mounted = vapp.getMounted();
        if (mounted != null) {
            if (!mounted.isMovedToClone()) {
                HypervisorVirtualMachineGroup hypervisorVmGroup = mounted.getHypervisorVmGroup(hc);
                if (hypervisorVmGroup != null) {
                    try {
                        // A running vApp is powered off first; one that is already off goes
                        // straight to delete.
                        if (!hypervisorVmGroup.isPoweredOff()) {
                            stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_VAPP_POWER_OFF, hypervisorVmGroup), hypervisorVmGroup.getName()).toLog().toStatus();
                            hypervisorVmGroup.powerOff(true);
                        }
                        stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_DELETE_VAPP, hypervisorVmGroup), hypervisorVmGroup.getName()).toLog().toStatus();
                        hypervisorVmGroup.delete(true);
                        // Runs only after delete returns, so a vApp whose delete failed stays in
                        // the hypervisor context.
                        hc.removeVmGroup(hypervisorVmGroup);
                        logger.info("Removed VApp (" + hypervisorVmGroup.getName() + ")");
                        return true;
                    }
                    catch (HypervisorConnectionException cause) {
                        // A connection failure logs two messages: a status line for the vApp and a
                        // detailed log line carrying the server name and the exception.
                        stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_DELETEVAPP, hypervisorVmGroup), hypervisorVmGroup.getName(), cause.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
                        stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorVmGroup), cause.getServerName()).error().exception(cause).toLog();
                        hjc.setDependencyFailed(stepLogger, vapp, new HypervisorJobException(cause));
                    }
                    catch (HypervisorObjectNotFoundException cause) {
                        // Already deleted?
                        hc.removeVmGroup(hypervisorVmGroup);
                        // A missing vApp counts as removed: it is dropped from the hypervisor
                        // context, and returning true adds it to the count.
                        stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_VAPP_NOT_FOUND, hypervisorVmGroup)).toLog();
                        return true;
                    }
                    catch (HypervisorException cause) {
                        stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_DELETEVAPP, hypervisorVmGroup), hypervisorVmGroup.getName(), cause.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
                        stepLogger.getMessage(LogMessages.ERROR_VMWARE_DELETEOBJECT, hypervisorVmGroup.getName()).error().exception(cause).toLog();
                        hjc.setDependencyFailed(stepLogger, vapp, new HypervisorJobException(cause));
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
        this.hjc = hjc;
        this.hc = HypervisorContext.get(jc);
        this.stepLogger = slf.createStepLogger(logger, getStepID());
        // Declared outside the try so the finally block can report the count reached so far even
        // if an exception escapes.
        int nVApps = 0;
        try {
            // When nothing needs deleting, begin and end are skipped, but exit still runs with
            // zero.
            if (isDeleteNeeded()) {
                stepLogger.begin();
                for (VmGroup vapp : hjc.getVmGroups()) {
                    if (delete(vapp)) {
                        nVApps++;
                    }
                    // Cancellation is checked after each group, so a delete that is under way
                    // finishes and later groups are left untouched.
                    if (hjc.isCancelling()) {
                        break;
                    }
                }
                // Reached only when the loop finishes or breaks without an exception.
                stepLogger.end(nVApps);
            }
        } finally {
            stepLogger.exit(nVApps);
        }
    }
}
