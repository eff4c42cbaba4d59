/*
 * Detaches the existing virtual disks from each VM in the job, and on EC2 also its volume
 * attachments, with one worker per VM handed to Util.runAsync. run opens an auth session for the
 * job user, builds a Worker for each VM in getVMsInOrder order, and then checks each worker's
 * outcome in that same order. Powered-on VMs, and jobs with a target specified, are not changed;
 * their dependency is marked failed instead. The finally block deletes the session and logs the
 * step exit with the success count, whether or not a worker failed.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance, so the per-run fields below are not shared
 * between job runs.
 */
@Component("RECOVERY_HYPERVISOR_ReplaceVmDisksStep")
@Scope("prototype")
public class ReplaceVMDisksStep extends HypervisorJobStep{

    @Autowired
    private AuthService authService;

    private static final Logger logger = LoggerFactory.getLogger(ReplaceVMDisksStep.class);

    /**
     * These fields are set at the start of run and then read by the Worker instances, so they must
     * be assigned before the workers are built.
     */
    private HypervisorJobContext hjc;
    private StorageContext sc;
    private HypervisorContext hc;
    private StepLogger stepLogger;
    private SessionIdentifier sessionId;

    @Override
    public LogMessages getStepID()
    {
        return LogMessages.INFO_STEP_REPLACE_VM_DISKS;
    }

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf)
    {
        this.hjc = hjc;
        this.sc = StorageContext.get(jc);
        this.hc = HypervisorContext.get(jc);
        stepLogger = slf.createStepLogger(logger, getStepID());
        List<VM> vms = hjc.getVMsInOrder();
        // Counts only workers that set isSuccess. If an exception is rethrown, exit still receives
        // the successes counted before it.
        int nVMs = 0;
        try {
            stepLogger.begin();

            sessionId = Util.createSession(authService, hjc.getUserId());

            int size = vms.size();
            List<Worker> workers = new ArrayList<Worker>(size);
            for(int i = 0; i < size; i++) {
                VM vm = vms.get(i);
                workers.add(new Worker(vm));
            }

            Util.runAsync(workers);

            // Outcomes are checked in VM order, so the first failing worker in the list aborts the
            // step and later successes go uncounted. Workers that returned early for a powered-on
            // VM or a specified target count as neither failure nor success.
            for (Worker worker : workers) {
                if(worker.ex != null) {
                    throw worker.ex;
                }
                if(worker.isSuccess) {
                    nVMs++;
                }
            }

            stepLogger.end(nVMs);
        } finally {
            Util.deleteSession(authService, sessionId);
            stepLogger.exit(nVMs);
        }
    }

    /**
     * Runs the checks and removals for one VM. A RuntimeException is stored in ex instead of
     * escaping the thread, so run can rethrow it on the calling thread.
     */
    private class Worker implements Runnable {
        private final VM vm;
        private RuntimeException ex;
        private boolean isSuccess;
        private Map<String, String> contextMap;

        public Worker(VM vm){
            this.vm = vm;
            // MDC is thread-local, so the diagnostic context is copied here on the creating thread
            // and restored in run.
            contextMap = MDC.getCopyOfContextMap();
        }

        @Override
        public void run(){
            MDC.setContextMap(contextMap);
            try {
                HypervisorVirtualMachine hvm = vm.getHypervisorVm(hc);
                // Disks are removed only from a VM that is not powered on. Otherwise the VM's
                // dependency is failed and the worker ends without setting isSuccess.
                if (hvm.getPowerState() == HypervisorVirtualMachine.VmPowerState.ON){
                    stepLogger.getMessage(LogMessages.ERROR_POWERED_ON_VM_DISK_REPLACE2, hvm.getName()).error().toLog().toStatus();
                    hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException());
                    return;
                }
                if (hjc.isTargetSpecified()) {
                    stepLogger.getMessage(LogMessages.ERROR_ALT_DEST_NOT_SUPPORTED, hvm.getName()).error().toLog().toStatus();
                    hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException());
                    return;
                }
                if (!removeVmDisks(hvm)) {
                    return;
                }
                // Attachments are removed only after the disk removal has returned. Both helpers
                // return true on every shown path, so a failure reaches the catch block as an
                // exception.
                if (hvm.getHypervisorType().equals("awsec2") && !removeVmAttachments(hvm)) {
                    return;
                }
                isSuccess = true;
            } catch(RuntimeException e) {
                logger.info("Error during disk replace", e);
                ex = e;
            }
        }
    }

    /**
     * Queues one RemoveDiskInfo per disk, keyed by controller address and unit number, on a single
     * reconfig object, and applies them all in one reconfig call. Hyper-V VMs list their disks
     * with getDisks(false), while other types use getDisks(true).
     */
    private boolean removeVmDisks(HypervisorVirtualMachine hvm)
    {
        stepLogger.getMessage(LogMessages.INFO_REMOVING_VDISKS_FOR_VM, hvm.getName()).info().toLog().toStatus();

        HypervisorVirtualMachineReconfig reconfigVm = hvm.reconfig();

        Collection<HypervisorVirtualMachineReconfig.RemoveDiskInfo> removeDisks = new ArrayList<HypervisorVirtualMachineReconfig.RemoveDiskInfo>();
        Collection<HypervisorVirtualDisk> disks = null;

        if (hvm.getHypervisorType().equals("hyperv")) {
            disks = hvm.getDisks(false);
        } else {
            disks = hvm.getDisks(true);
        }

        for (HypervisorVirtualDisk disk : disks) {
            removeDisks.add(new HypervisorVirtualMachineReconfig.RemoveDiskInfo(disk.getControllerAddress(), disk.getUnitNumber(), true));
        }
        // An empty disk collection still reaches removeDisks and reconfig.
        reconfigVm.removeDisks(removeDisks);

        reconfigVm.reconfig();

        return true;
    }

    /**
     * Mirrors removeVmDisks for attachments: each one is identified by its device name and storage
     * volume id, and all are removed in a single reconfig call.
     */
    private boolean removeVmAttachments(HypervisorVirtualMachine hvm)
    {
        stepLogger.getMessage(LogMessages.INFO_REMOVING_ATTACHMENTS_FOR_VM, hvm.getName()).info().toLog().toStatus();

        HypervisorVirtualMachineReconfig reconfigVm = hvm.reconfig();

        Collection<HypervisorVirtualMachineReconfig.RemoveAttachmentInfo> toRemove = new ArrayList<HypervisorVirtualMachineReconfig.RemoveAttachmentInfo>();
        for (HypervisorVirtualMachine.Attachment attachment : hvm.getAttachments()) {
            toRemove.add(new HypervisorVirtualMachineReconfig.RemoveAttachmentInfo(attachment.getDeviceName(), attachment.getStorageVolumeId()));
        }

        reconfigVm.removeAttachments(toRemove);

        reconfigVm.reconfig();

        return true;
    }
}
