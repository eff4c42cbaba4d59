/*
 * Migrates each recovered VM that has not already failed or been relocated, then polls the
 * resulting hypervisor migrate tasks until none is running. run walks the job's VMs in order,
 * first clearing snapshots when the hypervisor cannot carry them, then calling startVMotion, which
 * builds the volume and disk specification, resolves remote targets in LDIV mode, starts the
 * migration and records a Task. monitorVMotionProgress polls every recorded task, marks successes
 * as relocated and swaps the migrated VM objects in the shared HypervisorContext. Any failure is
 * recorded with hjc.setDependencyFailed, and later loops skip that VM. The step then fails, calls
 * partialResult or ends with PARTIAL status depending on how many migrations succeeded and on
 * isPartial.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorMigrateTask;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.Timer;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a new instance, so the tasks list and the isPartial flag
 * belong to a single run.
 */
@Component("RECOVERY_HYPERVISOR_vmotionVmStep")
@Scope("prototype")
public class VMotionVMStep extends HypervisorJobStep {
	private static final Logger logger = LoggerFactory
			.getLogger(VMotionVMStep.class);

	/**
	 * These three fields are assigned only at the start of run; every other method reads them and
	 * assumes run has already set them.
	 */
	HypervisorJobContext hjc;
	HypervisorContext hc;
	StepLogger stepLogger;

	// Pause between progress polls
	private static final int VMOTION_STATUS_SLEEP = 5; // sec

	// The flag is set to true if one or more volumes on re-provisioned VMs were
	// not specified.
	private boolean isPartial = false;

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_VMOTION;
	}

	//
	// By default VMotionVMStep does not migrate virtual disks.
	//
	public boolean isVmdkVmotion() {
		return false;
	}

	// List of tasks used to keep track of progress
	private final List<Task> tasks = new ArrayList<Task>();

	public void addTask(final VM vm, final HypervisorMigrateTask task) {
		tasks.add(new Task(vm, task));
	}

	// Remove all snapshots of the VM unless the hypervisor can migrate them
	//
	private boolean removeSnapshots(VM vm) {
		final HypervisorVirtualMachine hypervisorVm = vm.getMounted()
				.getHypervisorVm(hc);
		final String name = hypervisorVm.getName();
		try {
			if (hypervisorVm.supportsMigrateSnapshots()) {
				return true;
			}
			LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
					LogMessages.DELETING_VM_SNAPSHOTS, new Object[] { name });
			hypervisorVm.removeAllSnapshots();
			return true;
		} catch (HypervisorConnectionException e) {
			stepLogger
					.getMessage(LogMessages.ERROR_VMOTION_REMOVESNAPSHOTS,
							new Object[] { name, e.getClass().getSimpleName() }).error()
					.toLog().toStatusSeeLogForDetails();
			stepLogger
					.getMessage(
							HypervisorMessage
									.get(
											LogMessages.ERROR_HYPERVISOR_CREATESESSSION,
											hypervisorVm), new Object[] { e.getServerName() })
					.error().exception(e).toLog();

			hjc.setDependencyFailed(
					stepLogger,
					vm,
					new HypervisorJobException(e,
							RecoveryJobException.Reason.RRP_FAILED));
		} catch (HypervisorException e) {
			stepLogger
					.getMessage(LogMessages.ERROR_VMOTION_REMOVESNAPSHOTS,
							new Object[] { name, e.getClass().getSimpleName() }).error()
					.toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(
					LogMessages.ERROR_VMWARE_REMOVESNAPSHOTS,
					new Object[] { name }).error().exception(e).toLog();

			// If snapshots deletion fails, set its dependency to failed
			hjc.setDependencyFailed(
					stepLogger,
					vm,
					new HypervisorJobException(e,
							RecoveryJobException.Reason.RRP_FAILED));
		}

		return false;
	}

	// Start VMotion for VM
	//
	private boolean startVMotion(VM vm) {

		final VM.Target target = vm.getTarget();
		final HypervisorVirtualMachine hypVm = vm.getMounted().getHypervisorVm(
				hc);
		final String name = hypVm.getName();
		try {
			if (vm.isRelocated()) {
				LogUtil.jobLogDetail(logger, LogMessages.INFO_VMOTION_SKIP,
						new Object[] { name });
				return true;
			}

			stepLogger
					.getMessage(
							HypervisorMessage.get(
									LogMessages.INFO_VMOTION_START, hypVm),
							new Object[] { name }).info().toLog().toStatus();

			if ((HypervisorVirtualMachine.VmPowerState.ON == hypVm
					.getPowerState())
					&& (!hypVm.supportsPoweredOnMigrate())) {
				stepLogger.getMessage(
						LogMessages.ERROR_VMOTION_START_POWERED_ON, new Object[] { name })
						.error().toLog().toStatus();

				hjc.setDependencyFailed(stepLogger, vm,
						new HypervisorJobException(
								RecoveryJobException.Reason.RRP_FAILED));
				return false;
			}

			final HypervisorVirtualMachine.MigrateVolumeInfo confVolume = vm
					.getMigrateConfVolume(hjc, hc);
			final Collection<HypervisorVirtualMachine.MigrateDiskInfo> disks = vm
					.getMigrateDisks(hjc, hc);

			// isSpecified becomes true if at least one of the config volume or the disks has a
			// volume, and isPartial becomes true if any of them lacks one. For example, a config
			// volume plus two disks with one null volume gives true for both, and the migration
			// still starts with the full disks collection.
			boolean isSpecified = false;
			//
			// If config volume or one of the disks is not specified,
			// set isPartial flag so the job will finish with PARTIAL status.
			if ((confVolume == null) || (confVolume.getVolume() == null)) {
				isPartial = true;
			} else {
				isSpecified = true;
			}
			for (HypervisorVirtualMachine.MigrateDiskInfo disk : disks) {
				if (disk.getVolume() == null) {
					isPartial = true;
				} else {
					isSpecified = true;
				}
			}

			HypervisorManagementServer remoteManagementServer = null;
			HypervisorHost remoteHost = null;
			HypervisorFolder remoteFolder = null;

			// Remote targets are resolved only in LDIV mode; otherwise all three stay null when
			// passed to migrate. A folder is created only when both a remote datacenter and a
			// folder path are available.
			if (hjc.isLDIV()) {
				final ManagementServer remoteVCenter = hjc
						.getRemoteManagementServer();
				if (remoteVCenter != null) {
					remoteManagementServer = remoteVCenter
							.getHypervisorManagementServer(hc);
				}

				final Hypervisor remoteEsxHost = hjc.getRemoteEsxHost();
				HypervisorVirtualDatacenter remoteDatacenter = null;
				if (remoteEsxHost != null) {
					remoteHost = remoteEsxHost.getHypervisorHost(hc);
					remoteDatacenter = remoteEsxHost.getHypervisorDatacenter(hc);
				}

				final String folderPath = target.getVmFolderPath();
				if ((remoteDatacenter != null) && (folderPath != null)) {
					remoteFolder = remoteDatacenter.createVmFolder(folderPath);
				}
			}

			// When nothing is specified, no migration starts and no task is added, but the method
			// still reports success.
			if (isSpecified) {
				final HypervisorMigrateTask task = hypVm.migrate(
						remoteManagementServer, remoteHost,
						null,
						remoteFolder, confVolume, disks);

				addTask(vm, task);

				LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
						LogMessages.STARTED_MIGRATE_VM, new Object[] { name });
			}
			return true;
		} catch (HypervisorConnectionException e) {
			stepLogger.getMessage(LogMessages.ERROR_VMOTION_START,
					new Object[] { name, e.getClass().getSimpleName() }).error().toLog()
					.toStatusSeeLogForDetails();
			stepLogger
					.getMessage(
							HypervisorMessage
									.get(
											LogMessages.ERROR_HYPERVISOR_CREATESESSSION,
											hypVm), new Object[] { e.getServerName() }).error()
					.exception(e).toLog();

			hjc.setDependencyFailed(
					stepLogger,
					vm,
					new HypervisorJobException(e,
							RecoveryJobException.Reason.RRP_FAILED));
		} catch (HypervisorException e) {
			stepLogger.getMessage(LogMessages.ERROR_VMOTION_START,
					new Object[] { name, e.getClass().getSimpleName() }).error().toLog()
					.toStatusSeeLogForDetails();
			stepLogger.getMessage(
					LogMessages.ERROR_VMWARE_VMOTION,
					new Object[] { name }).error().exception(e).toLog();

			// If VMotion startup failed set its dependency to failed
			hjc.setDependencyFailed(
					stepLogger,
					vm,
					new HypervisorJobException(e,
							RecoveryJobException.Reason.RRP_FAILED));
		}
		return false;
	}

	/**
	 * Returns 0–100 while the task runs, or one of the terminal codes listed above
	 * monitorVMotionProgress. update() refreshes the task before isRunning, isFailed and
	 * getProgress are read. On an exception the VM is marked failed and 102 is returned, so the
	 * caller handles it like any other failed migration.
	 */
	private int getVMotionProgress(VM vm,
			final HypervisorMigrateTask hypervisorMigrateTask) {

		final HypervisorVirtualMachine hypervisorVm = hypervisorMigrateTask
				.getVirtualMachine();
		if (hypervisorVm == null) {
			return 103; // No virtual machine
		}

		final String name = hypervisorVm.getName();
		try {
			hypervisorMigrateTask.update();
			if (!hypervisorMigrateTask.isRunning()) {
				if (hypervisorMigrateTask.isFailed()) {
					return 102; // Failed
				} else {
					return 101; // Success
				}
			}
			return hypervisorMigrateTask.getProgress();
		} catch (HypervisorConnectionException e) {
			stepLogger.getMessage(LogMessages.ERROR_VMOTION_PROGRESS,
					new Object[] { name, e.getClass().getSimpleName() }).error().toLog()
					.toStatusSeeLogForDetails();
			stepLogger
					.getMessage(
							HypervisorMessage
									.get(
											LogMessages.ERROR_HYPERVISOR_CREATESESSSION,
											hypervisorVm), new Object[] { e.getServerName() })
					.error().exception(e).toLog();
			hjc.setDependencyFailed(
					stepLogger,
					vm,
					new HypervisorJobException(e,
							RecoveryJobException.Reason.RRP_FAILED));
		} catch (HypervisorException e) {
			stepLogger.getMessage(LogMessages.ERROR_VMOTION_PROGRESS,
					new Object[] { name, e.getClass().getSimpleName() }).error().toLog()
					.toStatusSeeLogForDetails();
			stepLogger.getMessage(
					LogMessages.ERROR_VMWARE_VMOTION,
					new Object[] { name }).error().exception(e).toLog();

			hjc.setDependencyFailed(
					stepLogger,
					vm,
					new HypervisorJobException(e,
							RecoveryJobException.Reason.RRP_FAILED));
		}
		return 102;
	}

	/**
	 * After a successful migration, postMigrateOperation returns a new VM object; the mounted
	 * record's key and the context's VM entry are both switched to it, so later lookups through hc
	 * refer to the migrated machine. Without a mounted record nothing happens.
	 */
	private void postMigrateOperation(final VM vm, HypervisorMigrateTask task) {
		final VM.Mounted mounted = vm.getMounted();
		if (mounted == null) {
			return;
		}

		final HypervisorVirtualMachine oldvm = mounted.getHypervisorVm(hc);
		final String name = oldvm.getName();
		try {
			final HypervisorVirtualMachine newvm = task
					.postMigrateOperation();

			mounted.setHypervisorVmKey(newvm.getKey());
			hc.removeVm(oldvm);
			hc.addVm(newvm);

		} catch (HypervisorConnectionException e) {
			stepLogger.getMessage(LogMessages.ERROR_LOADVMWAREDATA_VM,
					new Object[] { name, e.getClass().getSimpleName() }).error().toLog()
					.toStatusSeeLogForDetails();
			stepLogger
					.getMessage(
							HypervisorMessage
									.get(
											LogMessages.ERROR_HYPERVISOR_CREATESESSSION,
											oldvm), new Object[] { e.getServerName() }).error()
					.exception(e).toLog();
			hjc.setDependencyFailed(
					stepLogger,
					vm,
					new HypervisorJobException(e,
							RecoveryJobException.Reason.RRP_FAILED));
		} catch (HypervisorException e) {
			stepLogger.getMessage(LogMessages.ERROR_LOADVMWAREDATA_VM,
					new Object[] { name, e.getClass().getSimpleName() }).error().toLog()
					.toStatusSeeLogForDetails();
			stepLogger.getMessage(
					LogMessages.ERROR_VMWARE_GETVM,
					new Object[] { name }).error().exception(e).toLog();

			hjc.setDependencyFailed(
					stepLogger,
					vm,
					new HypervisorJobException(e,
							RecoveryJobException.Reason.RRP_FAILED));
		}
	}

	/**
	 * Uses the same swap pattern as postMigrateOperation, replacing the context entry with the
	 * object returned by markAsTemplate. A failure here marks the dependency failed without the
	 * RRP_FAILED reason.
	 */
	private void markVmAsTemplate(final VM vm) {

		final VM.Mounted mounted = vm.getMounted();
		if (mounted == null) {
			return;
		}
		final HypervisorVirtualMachine hypervisorVm = mounted
				.getHypervisorVm(hc);
		if (hypervisorVm == null) {
			return;
		}

		try {
			final HypervisorVirtualMachine templateVm = hypervisorVm
					.markAsTemplate();
			hc.removeVm(hypervisorVm);
			hc.addVm(templateVm);
		} catch (HypervisorConnectionException e) {
			stepLogger.getMessage(LogMessages.ERROR_MOVEVM,
					new Object[] { hypervisorVm.getName(), e.getClass().getSimpleName() })
					.error().toLog().toStatusSeeLogForDetails();
			stepLogger
					.getMessage(
							HypervisorMessage
									.get(
											LogMessages.ERROR_HYPERVISOR_CREATESESSSION,
											hypervisorVm), new Object[] { e.getServerName() })
					.error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vm,
					new HypervisorJobException(e));
		} catch (HypervisorException e) {
			stepLogger.getMessage(LogMessages.ERROR_MOVEVM,
					new Object[] { hypervisorVm.getName(), e.getClass().getSimpleName() })
					.error().toLog().toStatusSeeLogForDetails();
			stepLogger
					.getMessage(
							LogMessages.ERROR_VMWARE_RECONFIGVM,
							new Object[] { hypervisorVm.getName() }).error().exception(e)
					.toLog();
			hjc.setDependencyFailed(stepLogger, vm,
					new HypervisorJobException(e));
		}
	}

	//
	// Monitor VMotion progress by polling for result
	// and periodically updating the log.
	//
	// This routine polls the progress of all created tasks while any of them
	// is running.
	//
	// 0-100 - running
	// 101 - completed successfully
	// 102 - failed
	// 103 - no virtual machine
	public int monitorVMotionProgress() {

		int relocated = 0;
		int progress = 0;
		// toLog is true only on passes where this timer has expired, so per-VM progress lines are
		// written at that interval rather than on every poll; the timer is reset after such a
		// pass.
		Timer timer = new Timer(300000L);
		boolean isCancelling = false;
		// Each pass starts progress at 101 and lowers it to the smallest running value. Codes 102
		// and 103 never go below 101, so only a task still running keeps the loop alive. For
		// example, tasks at 40 and 101 give 40 and another poll, while tasks at 101 and 102 end
		// the loop.
		while (progress < 101) {
			// The value reported here is the minimum from the previous pass; 0 on the first pass.
			stepLogger.setProgress(progress);
			progress = 101;

			final boolean toLog = timer.isExpired();

			if (hjc.isCancelling()) {
				isCancelling = true;
			}

			for (Task task : tasks) {

				final VM vm = task.getVm();
				final HypervisorVirtualMachine hypervisorVm = task.getTask()
						.getVirtualMachine();

				// Skip VMs that failed earlier or are already relocated
				if (hjc.isDependencyFailed(vm) || vm.isRelocated()) {
					continue;
				}

				final int vmProgress = getVMotionProgress(task.getVm(), task
						.getTask());

				// Overall progress is a minimum of all progress
				if (vmProgress < progress) {
					progress = vmProgress;
				}

				// hypervisorVm may be null; in that case getVMotionProgress returned 103 and the
				// VM is skipped below, so the null name is not used in a message.
				final String vmName = hypervisorVm != null ? hypervisorVm.getName() : null;

				// VMotion for this VM completed successfully
				if (vmProgress == 101) {
					// Setting relocated here is what makes the skip check above exclude this VM on
					// the following passes.
					vm.setRelocated(true);
					vm.setDisksReplaced(true); // Disks have been replaced
					relocated++;
					postMigrateOperation(vm, task.getTask());
					if (vm.isTemplate()) {
						markVmAsTemplate(vm);
					}
					stepLogger
							.getMessage(
									HypervisorMessage
											.get(
													LogMessages.INFO_VMOTION_VM_STATUS_COMPLETE,
													hypervisorVm), new Object[] { vmName })
							.info().toLog();

				}
				// VMotion failed
				else if (vmProgress == 102) {

					final String message = task.getTask().getErrorMessage();
					if ((message == null) || (message.isEmpty())) {
						stepLogger
								.getMessage(
										HypervisorMessage
												.get(
														LogMessages.INFO_VMOTION_VM_STATUS_FAILED,
														hypervisorVm), new Object[] { vmName })
								.error().toLog();
					} else {
						stepLogger
								.getMessage(
										HypervisorMessage
												.get(
														LogMessages.INFO_VMOTION_VM_STATUS_FAILED_MSG,
														hypervisorVm), new Object[] { vmName,
										message }).error().toLog();
					}
					// This runs both for a task that reported failure and for an exception inside
					// getVMotionProgress, which already marked the dependency.
					hjc.setDependencyFailed(stepLogger, vm,
							new HypervisorJobException(
									RecoveryJobException.Reason.RRP_FAILED));
				} else if (vmProgress == 103) {
					continue;

				} else {
					if (toLog) {
						stepLogger.getMessage(HypervisorMessage.get(
										LogMessages.INFO_VMOTION_VM_STATUS_PROGRESS,
										hypervisorVm), new Object[] { vmName, vmProgress })
								.info().toLog();
					}
					if (isCancelling) {
						// Once cancellation is seen, every task still running is cancelled on this
						// pass and the loop exits right after it, without waiting for those tasks
						// to finish.
						task.getTask().cancel();
					}
				}
			}
			if (isCancelling) {
				break;
			}
			if (toLog) {
				timer = timer.reset();
			}

			// Sleeps only if some task is still running, so the pass that finishes the work
			// returns without a delay.
			if (progress < 101) {
				Util.sleep(VMOTION_STATUS_SLEEP * 1000);
			}
		}
		return relocated;
	}

	/**
	 * exit is always called in the finally block with the current nVMs, even when a
	 * HypervisorJobException is thrown. end is reached only when no exception is thrown.
	 */
	@Override
	public void run(JobsessionContext jc, final HypervisorJobContext hjc,
			final StepLoggerFactory slf) {
		this.hjc = hjc;
		this.hc = HypervisorContext.get(jc);

		this.stepLogger = slf.createStepLogger(logger, getStepID(), new Object[0]);

		// Number of machines migrated successfully
		int nVMs = 0;
		try {
			stepLogger.begin();

			for (VM vm : hjc.getVMs()) {
				// Skip VMs that failed earlier or are already relocated
				if (hjc.isDependencyFailed(vm) || vm.isRelocated()) {
					continue;
				}
				// The flag is set before snapshot removal, so it stays set even if removeSnapshots
				// or startVMotion later fails for this VM.
				vm.setReadyToRelocate(true);
				if (!removeSnapshots(vm)) {
					continue;
				}

				// Keep track on number of migrations started
				if (startVMotion(vm)) {
					nVMs++;
				}

				// Cancellation is checked after each VM has been handled, so the migration just
				// started for that VM is still monitored below.
				if (hjc.isCancelling()) {
					break;
				}
			}

			// Poll status of all storage motions set
			if (!tasks.isEmpty()) {
				// nVMs is replaced by the relocated count, so the value passed to end and exit no
				// longer includes VMs that startVMotion skipped without starting a task.
				nVMs = monitorVMotionProgress();

				if (!hjc.isCancelling()) {
					//
					// No successful migrations, job fails
					if (nVMs == 0) {
						throw new HypervisorJobException(
								RecoveryJobException.Reason.RRP_FAILED);
					}
					// Some migrations failed
					else if (nVMs < tasks.size()) {
						partialResult();
					}
				}
			}

			// The PARTIAL exception is reached only if the checks above did not already throw, so
			// a failed run is not downgraded to partial.
			if (!hjc.isCancelling() && isPartial) {
				throw new HypervisorJobException(XSBStatus.PARTIAL,
						XSBStatus.PARTIAL);
			}

			stepLogger.end(nVMs);
		} finally {
			stepLogger.exit(nVMs);
		}
	}

	//
	// Called when only some of the migrations succeeded; fails the step.
	//
	public void partialResult() {
		throw new HypervisorJobException(RecoveryJobException.Reason.RRP_FAILED);
	}

	/**
	 * Public hook that makes run finish with PARTIAL status after all migrations have succeeded,
	 * unless the job is cancelling.
	 */
	public void setPartial() {
		isPartial = true;
	}

	/**
	 * Pairs a VM with its migrate task so that progress results can be traced back to the VM's
	 * relocation and failure state.
	 */
	private static class Task {
		private final VM vm;
		private final HypervisorMigrateTask task;

		public Task(final VM vm, final HypervisorMigrateTask task) {
			this.vm = vm;
			this.task = task;
		}

		public VM getVm() {
			return vm;
		}

		public HypervisorMigrateTask getTask() {
			return task;
		}
	}
}
