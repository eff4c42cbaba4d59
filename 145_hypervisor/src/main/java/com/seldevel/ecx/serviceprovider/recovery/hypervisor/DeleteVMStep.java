/*
 * Powers off and deletes the mounted hypervisor VM for each standalone VM in the job. It skips
 * disk-replace jobs, relocated VMs, VMs that belong to a vApp and VMs using the SPP_OFFLOAD
 * protection method. run stores the contexts and step logger in fields before isDeleteNeeded and
 * delete use them. isDeleteNeeded decides whether the step begins, delete handles one VM and
 * reports success as a boolean, and exit always runs with the number of VMs removed or found
 * already gone.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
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

@Component("RECOVERY_HYPERVISOR_deleteVmStep")
@Scope("prototype")
public class DeleteVMStep extends HypervisorJobStep {

    private static final Logger logger = LoggerFactory.getLogger(DeleteVMStep.class);

    private HypervisorJobContext hjc;

    private HypervisorContext hc;

    private StepLogger stepLogger;

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_DELETEVM;
    }

    private boolean isDeleteNeeded() {
        // A disk-replace job makes run skip begin and the loop, so only exit runs, with zero.
        if (hjc.isDiskReplace()) {
        	// Diskreplace should not attempt to delete any VM
            return false;
        }
        // Any exception during the scan is logged at info level and the method returns false, so
        // the step is skipped instead of failing the job.
        try {
            for (VM vm : hjc.getVMs()) {
                if (!vm.isRelocated()) {
                    if (vm.getTarget().getVAppUri() == null) {
                        // Delete if VM hypervisor element mapped to restore
                        if (vm.getMounted() != null) {
                            if (vm.getMounted().getHypervisorVm(hc) != null) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.info("Error in isDeleteNeeded():",e);
        }
        return false;
    }

    /**
     * Returns true when the VM was deleted or was already missing. Early guards return false
     * without logging, and hypervisor failures are recorded through setDependencyFailed, so one
     * bad VM does not stop the loop.
     */
    private boolean delete (VM vm) {
        if (vm.isRelocated()) {
            return false;
        }
        if (vm.getTarget().getVAppUri() != null) {
            // VMs that belong to a vApp are skipped
            return false;
        }
        VM.Mounted mounted = vm.getMounted();
        if (mounted == null) {
            return false;
        }
        HypervisorVirtualMachine hypervisorVm = mounted.getHypervisorVm(hc);
        if (hypervisorVm == null) {
            return false;
        }
        try {
            // Any power state other than OFF leads to a power-off before the delete.
            if (hypervisorVm.getPowerState() != HypervisorVirtualMachine.VmPowerState.OFF) {
                stepLogger.getMessage(LogMessages.INFO_VM_POWER_OFF, hypervisorVm.getName()).toLog().toStatus();
                hypervisorVm.powerOff();
            }
            stepLogger.getMessage(LogMessages.INFO_DELETE_VM, hypervisorVm.getName()).toLog().toStatus();
            hypervisorVm.delete(false);
            // The VM leaves the hypervisor context only after delete succeeds.
            hc.removeVm(hypervisorVm);
            logger.info("Removed VM (" + hypervisorVm.getName() + ")");
            return true;
        }
        catch (HypervisorConnectionException cause) {
            // Connection failures add a second, detailed message that carries the server name and
            // the exception.
            stepLogger.getMessage(LogMessages.ERROR_DELETEVM, hypervisorVm.getName(), cause.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorVm), cause.getServerName()).error().exception(cause).toLog();
            hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(cause));
        }
        catch (HypervisorObjectNotFoundException cause) {
            // Already deleted?
            hc.removeVm(hypervisorVm);
            // A VM that is no longer found is dropped from the context and counted as removed.
            stepLogger.getMessage(LogMessages.INFO_VM_NOT_FOUND, hypervisorVm.getName()).toLog();
            return true;
        }
        catch (HypervisorException cause) {
            stepLogger.getMessage(LogMessages.ERROR_DELETEVM, hypervisorVm.getName(), cause.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(LogMessages.ERROR_VMWARE_DELETEOBJECT, hypervisorVm.getName()).error().exception(cause).toLog();
            hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(cause));
        }
        return false;
    }

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
        this.hjc = hjc;
        hc = HypervisorContext.get(jc);
        stepLogger = slf.createStepLogger(logger, getStepID());
        // Kept outside the try so exit in the finally block reports the count even if an exception
        // escapes.
        int nVMs = 0;
        try {
            if (isDeleteNeeded()) {
                stepLogger.begin();
                for (VM vm : hjc.getVMs()) {
                    // SPP_OFFLOAD VMs are passed over before delete and are never counted.
                    if (vm.getProtectionMethod().equals(HypervisorJobContext.Source.ProtectionMethod.SPP_OFFLOAD)) continue;
                    if (delete(vm)) {
                        nVMs++;
                    }
                }

                stepLogger.end(nVMs);
            }
        } finally {
            stepLogger.exit(nVMs);
        }
    }
}
