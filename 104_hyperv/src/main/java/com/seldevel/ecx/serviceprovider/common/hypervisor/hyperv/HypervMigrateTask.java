/*
 * Wraps a Hyper-V migration job for one VM behind the generic migrate-task interface. Callers poll
 * update, isRunning, isFailed and getProgress while the job runs, then call postMigrateOperation
 * to get the VM object as seen after the move. A task built without a job reports not running, not
 * failed and 100 percent, and returns the VM unchanged, so it acts as an already finished
 * migration. WMI errors during polling are swallowed and mapped to fixed answers rather than
 * thrown.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.virtualization.Msvm_MigrateJob;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorMigrateTask;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervMigrateTask extends HypervObject implements HypervisorMigrateTask {
    private static final Logger logger = LoggerFactory.getLogger(HypervMigrateTask.class);

    private HypervVirtualMachine vm;
    private Msvm_MigrateJob job;
    private HypervisorManagementServer remoteServer;
    /**
     * Set once the first failure has been logged, so repeated isFailed polls log the error only
     * once.
     */
    private boolean logged = false;
    /**
     * Filled only by isFailed, from the job or from the exception; getErrorMessage returns
     * whatever the latest isFailed call left, and null before any call.
     */
    private String errmsg;

    public HypervMigrateTask(HypervVirtualMachine vm, Msvm_MigrateJob job) throws Exception {
        super(job.getId(), "VM Migration");
        this.vm = vm;
        this.job = job;
        remoteServer = null;
    }

    public HypervMigrateTask(HypervisorManagementServer remoteManagementServer, HypervVirtualMachine vm, Msvm_MigrateJob job) throws Exception {
        super(job.getId(), "VM Migration");
        this.vm = vm;
        this.job = job;
        remoteServer = remoteManagementServer;
    }

    /**
     * Task with no job and an empty key; every query method treats it as a completed migration.
     */
    public HypervMigrateTask(HypervVirtualMachine vm) {
        super("", "VM Migration");
        this.vm = vm;
        this.job = null;
        remoteServer = null;
    }

    @Override
    HypervObject getParent() {
        return vm;
    }

    @Override
    public boolean isRunning() {

        if (job == null)
            return false;

        try {
            // A job that cannot be queried counts as not running, so a polling loop ends instead
            // of spinning on errors.
            return !job.isDone();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void update() {
        if (job == null)
            return;

        try {
            // Refreshes the job's cached state; a failure is ignored and later queries see the old
            // state.
            job.update();
        } catch (Exception e) {
        }
    }

    @Override
    public Object getNativeObject() {
        return job;
    }

    @Override
    public boolean isFailed() {
        if (job == null)
            return false;

        boolean failed = false;

        // Cleared first so a successful query that returns no message does not leave an older one
        // behind.
        errmsg = null;
        try {
            failed = job.isFailed();
            errmsg = job.getErrorMessage();
        } catch (Exception e) {
            // A query failure is itself reported as a failed migration, with the exception text as
            // the message.
            errmsg = e.getMessage();
            failed = true;
        }

        if (failed && !logged) {
            logger.error("Failed to migrate vm {}. {}", vm.getName(), errmsg);
            logged = true;
        }

        return failed;
    }

    @Override
    public Integer getProgress() {
        if (job == null)
            return 100;

        try {
            return job.getPercentage();
        } catch (Exception e) {
            // A query error reports 0 rather than the last known percentage.
            return 0;
        }
    }

    @Override
    public HypervisorVirtualMachine getVirtualMachine() {

        return vm;
    }

    @Override
    public HypervisorVirtualMachine postMigrateOperation() {
        if (job == null)
            return vm;

        try {
            // For a migration to another management server the local VM object is out of date, so
            // the VM is looked up again by key on the remote server.
            if (remoteServer != null) {
                vm = (HypervVirtualMachine) remoteServer.getVirtualMachine(vm.getKey());
            }

            vm.fixMigrationPath();

            // If the destination host is in a cluster and the VM has no cluster role yet, the role
            // is assigned and the VM is fetched again so the returned object reflects the
            // clustered state.
            if (vm.getHost().getCluster() != null) {
                if (!vm.isClustered()) {
                    vm.assignClusterRole();
                    vm = (HypervVirtualMachine) vm.getServer().getVirtualMachine(vm.getKey());
                }
            }
        } catch (Exception e) {
            // Any failure in these steps is logged under the HA cluster message, and the VM as far
            // as it got is still returned.
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_ADD_VM_HA_CLUSTER.toString(), e.getLocalizedMessage());
        }

        return vm;
    }

    @Override
    public void cancel() {

        try {
            // A cancel failure is only logged; the wait below still runs and ends early if the job
            // cannot be refreshed.
            logger.info("Cancelling migration job of vm ({})", vm.getName());
            job.cancel();
        } catch (Exception e) {
            logger.info("Failed to cancel job");
        }

        int tries = 0;
        // tries runs from 0 to 360, so the job is polled up to 361 times 5 seconds apart before
        // the warning below is logged.
        do {
            try {
                job.update();
                if (job.isDone()) {
                    logger.info("Migartion job has been cancelled.");
                    return;
                }
            } catch (Exception e) {
                // A refresh error ends the wait without logging the warning.
                return;
            }

            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting, which falls through to the
                // warning.
                Thread.currentThread().interrupt();
                break;
            }
        } while (++tries <= 360); // 30 minutos

        LogUtil.jobLog(HypervMigrateTask.logger, LogUtil.LogType.WARN, null, LogMessages.MIGRATION_JOB_STILL_RUNNING_MINUTES_SINCE_CANCEL.toString());
    }

    @Override
    public String getErrorMessage() {
        return errmsg;
    }
}
