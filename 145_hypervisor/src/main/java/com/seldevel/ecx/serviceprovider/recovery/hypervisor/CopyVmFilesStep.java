/*
 * Copies the configuration and disk files of VMs in recovery or clone mode to their migration
 * datastores through the management server, one VM at a time. run selects the VMs, asks
 * CreateVmUtil whether each may be overwritten, starts an asynchronous copy task and polls it
 * until it ends. On success the new configuration and disk paths are written back onto the VM and
 * its disks, and the VM is marked relocated so a later pass skips it. On failure the VM's
 * dependency is marked failed in the job context.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCopyVmFilesTask;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineCopyFilesResult;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineCopyFilesSpec;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.recovery.common.Timer;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This step will copy a VM's config and disk files to the target datastores.
 */
@Component("RECOVERY_HYPERVISOR_CopyVmFilesStep")
@Scope(value = "prototype")
public class CopyVmFilesStep extends HypervisorJobStep {

    private static final Logger logger = LoggerFactory.getLogger(CopyVmFilesStep.class);
    private StepLogger stepLogger;
    /**
     * hjc and hc are set at the start of run; getVmToMoveFiles and copyVmFiles read them, so they
     * must not be called before run.
     */
    private HypervisorJobContext hjc;
    private HypervisorContext hc;

    /**
     * Milliseconds between polls of a running copy task.
     */
    public static final int TASK_SLEEP = 3000;

    public CopyVmFilesStep() {
    }

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_COPY_VM_FILES;
    }

    /**
     * Gets a list of all the VMs that need to have their config and disk files moved.
     *
     * @return List of VMs that need their config and disk files moved
     */
    Collection<VM> getVmToMoveFiles() {
        Collection<VM> vms = new ArrayList<>();

        // Only recovery and clone modes copy files; other modes yield an empty list, and run then
        // returns before creating a step logger.
        if (hjc.isRecoveryMode() || hjc.isCloneMode()) {
            for(VM vm : hjc.getVMsInOrder()) {
                // Skips VMs that are already relocated, VMs with no target and VMs whose target
                // host has no user set.
                if(vm.isRelocated()) {
                    continue;
                }
                VM.Target target = vm.getTarget();
                if(target == null) {
                    continue;
                }
                Hypervisor host = target.getHypervisor(hjc);
                if(host.getUser() == null) {
                    continue;
                }

                vms.add(vm);
            }
        }
        return vms;
    }

    /**
     * Block waiting for the given task to finish.
     *
     * @param vm VM the task is working on
     * @param task async task
     * @return the task's result
     */
    private HypervisorVirtualMachineCopyFilesResult waitForTask(VM vm, HypervisorCopyVmFilesTask task) {
        // progress is reported every 5 minutes
        Timer timer = new Timer(300000L);

        // Polls every TASK_SLEEP ms and refreshes the task state before each progress check. The
        // timer is recreated after each report, so a copy running 12 minutes reports at about 5
        // and 10 minutes.
        while(task.isRunning()) {
            Util.sleep(TASK_SLEEP);
            task.update();
            if(timer.isExpired()) {
                stepLogger.getMessage(LogMessages.INFO_COPY_VM_FILES_PROGRESS, vm.getName(), task.getProgress()).toLog().toStatus();
                timer = new Timer(300000L);
            }
        }
        // A failed task marks the VM's dependency failed in the job context before null is
        // returned.
        if(task.isFailed()) {
            stepLogger.getMessage(LogMessages.ERROR_COPY_VM_FILES, vm.getName()).error().toLog().toStatus();
            hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException());
            return null;
        }

        return task.getResult();
    }

    private boolean copyVmFiles(VM vm) {
        HypervisorManagementServer server = vm.getManagementServer(hjc).getHypervisorManagementServer(hc);
        // Prefers the CBT source configuration path when one is set, else the VM's own
        // configuration path.
        String sourceConfPath = (vm.getCbtSourceVmx() != null) ? vm.getCbtSourceVmx() : vm.getVmxPath();
        // The configuration is read from the mounted volume of the target's datastore and written
        // to the VM's migration configuration volume.
        HypervisorVolume srcConfVolume = vm.getTarget().getDatastore(hjc).getMounted().getHypervisorVolume(hc);
        HypervisorVolume destConfVolume = vm.getMigrateConfVolume(hjc, hc).getVolume();
        List<VDisk> vdisks = vm.getVDisks(hjc);
        Collection<HypervisorVirtualMachineCopyFilesSpec.Disk> disks = new ArrayList<>(vdisks.size());
        for(VDisk vdisk : vdisks) {
            // Disks excluded from backup get no copy entry in the spec.
            if(vdisk.isExcludedFromBackup()) {
                continue;
            }
            String sourceFilePath = vdisk.getFilename();
            HypervisorVolume srcVolume = vdisk.getDatastore(hjc).getMounted().getHypervisorVolume(hc);
            HypervisorVolume destVolume = vm.getMigrateVolume(vdisk.getMigrateDatastore(hjc), hc);
            String format = vdisk.getFormat();
            HypervisorVirtualMachineCopyFilesSpec.Disk disk = new HypervisorVirtualMachineCopyFilesSpec.Disk(sourceFilePath, srcVolume, destVolume, format, vdisk.getCapacityInKB());
            disks.add(disk);
        }
        String vmName = vm.getTarget().getName();
        HypervisorVirtualMachineCopyFilesSpec spec = new HypervisorVirtualMachineCopyFilesSpec(vmName, sourceConfPath, srcConfVolume, destConfVolume, disks);
        try {
            stepLogger.getMessage(LogMessages.INFO_COPY_VM_FILES, vm.getName()).toLog().toStatus();
            HypervisorCopyVmFilesTask task = server.copyVmFiles(spec);
            HypervisorVirtualMachineCopyFilesResult result = waitForTask(vm, task);
            if(result == null) {
                // waitForTask already gave status
                return false;
            }
            vm.setCopyVmxPath(result.getConfPath());
            for(VDisk vdisk : vdisks) {
                // Looks up each disk's new path by its original filename in the result's disk map.
                vdisk.setCopyFilename(result.getDiskPaths().get(vdisk.getFilename()));
            }
            return true;
        } catch(HypervisorConnectionException e) {
            stepLogger.getMessage(LogMessages.ERROR_COPY_VM_FILES, vm.getName()).error().toLog().toStatus();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, server), e.getServerName()).error().exception(e).toLog();
            hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
        } catch(HypervisorException e) {
            // Status gets a see-log pointer, while the full exception goes only to the log.
            stepLogger.getMessage(LogMessages.ERROR_COPY_VM_FILES, vm.getName()).error().toStatusSeeLogForDetails();
            stepLogger.getMessage(LogMessages.ERROR_COPY_VM_FILES, vm.getName()).error().exception(e).toLog();
            hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
        }
        return false;
    }

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
        this.hjc = hjc;
        this.hc = HypervisorContext.get(jc);
        Collection<VM> vms = getVmToMoveFiles();
        if(vms.isEmpty()) {
            return;
        }

        stepLogger = slf.createStepLogger(logger, this.getStepID());
        CreateVmUtil vmUtil = new CreateVmUtil(hc, hjc, stepLogger);
        int count = 0;
        try {
            stepLogger.begin();
            for(VM vm : vms) {
                // VMs that CreateVmUtil does not allow to be overwritten are skipped and not
                // counted.
                if(vmUtil.overwrite(vm)) {
                    if(copyVmFiles(vm)) {
                        // count holds only VMs whose copy succeeded; if the loop throws, the
                        // finally block still passes it to exit.
                        vm.setRelocated(true);
                        count++;
                    }
                }
            }
            stepLogger.end(count);
        } finally {
            stepLogger.exit(count);
        }
    }
}
