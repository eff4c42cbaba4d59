/*
 * Creates and deletes VM snapshots in parallel across a set of hypervisors and their VMs. Both
 * public methods load one client per hypervisor and group the eligible VMs by host key. They open
 * a fixed thread pool per host and hand one worker per VM to it. They then shut every pool down,
 * wait for all of them, close the clients' servers and post end messages. Workers of one run share
 * the handler's status updater and a single VmSnapshotStatus, so setStatusUpdater should be called
 * before either method. Prototype scope gives each injection its own instance, so the per-run
 * fields are not shared between callers.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.vmsnapshot;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine.Options.VMSnapshotOptions;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorProviderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.HypervisorClientLoaderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.JobHypervisorClientLoader;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.PolicyUtils.Script;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.PolicyUtils.VmSnapshotPolicyOptions;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.PolicyUtils.VmSnapshotPolicyOptions.VmFileCatalogOptions;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.ProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.vmsnapshot.VmSnapshotWorker.VmSnapshotDeleteWorkerInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.vmsnapshot.VmSnapshotWorker.VmSnapshotWorkerInfo;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class VmSnapshotHandler {
	private static final Logger logger = LoggerFactory.getLogger(VmSnapshotHandler.class);

	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private VmSnapshotWorkerFactory vmSnapshotWorkerFactory;
	@Autowired
	private MessageUtils messageUtils;
	@Autowired
	private HypervisorProviderUtils utils;
	@Autowired
	private AuthService authService;
	@Autowired
	private ProtectionUtils protectionUtils;
	@Autowired
	private JobHypervisorClientLoader jobHypervisorClientLoader;

	/**
	 * Task context of the current creation run. It is set only by performVmSnapshots and read when
	 * worker infos are built and when the end messages are posted.
	 */
	private TaskContext taskContext;
	/**
	 * VM map of the current creation run, set only by performVmSnapshots. Both counting helpers
	 * read it, so they must not be called before that method has stored it.
	 */
	private Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup;
	private TaskStatusUpdater statusUpdater;
	/**
	 * Progress for the current run. It is replaced at the start of each create or delete run and
	 * handed to every worker of that run.
	 */
	private VmSnapshotStatus vmSnapshotStatus;

	/**
	 * Must be set before a run. The updater is copied into every worker info, and
	 * performVmSnapshots also passes it to messageUtils.
	 */
	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		this.statusUpdater = statusUpdater;
	}

	/**
	 * Deletes snapshots on each hypervisor whose server supports datastores, with one worker per
	 * VM grouped by host, and blocks until every pool has finished. It works on the given map
	 * directly and leaves the vmsToBackup and taskContext fields untouched. A failure on one
	 * hypervisor is logged and the others still run.
	 */
	public void deleteVmSnapshots(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup, int maxConcurrentDelete, TaskContext context) {

		messageUtils.deleteVmSnapshotsBeginMessages();

		int snapshottableVmsCount = protectionUtils.getSnapshottedVmsCount(vmsToBackup);
		// Counts workers handed to pools, not deletions that succeeded. This number goes into the
		// end messages.
		int deletedSnapshots = 0;
		vmSnapshotStatus = new VmSnapshotStatus(snapshottableVmsCount);

		List<ExecutorService> execServices = new ArrayList<ExecutorService>();
		List<HypervisorClient> hypervisorClients = new ArrayList<HypervisorClient>();

		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> entryHypervisor : vmsToBackup.entrySet()) {
			try {

				HypervisorInfo hypervisorInfo = entryHypervisor.getKey();
				HypervisorClient client = HypervisorClientLoaderUtils.getHypervisorClient(
						jobHypervisorClientLoader, hypervisorInfo, context);
				// The client is kept before the server check. That way it is still closed at the
				// end when this hypervisor is skipped or throws later.
				hypervisorClients.add(client);
				HypervisorManagementServer mgmtServer = client.getServer();

				if (mgmtServer != null && mgmtServer.supportsDatastore()) {
					Set<HypervisorVmInfo> vmsOnHypervisor = entryHypervisor.getValue();

					Map<String, Set<HypervisorVmInfo>> vmsBasedOnHypervisorHost = categorizeVmsBasedOnHypervisorHost(vmsOnHypervisor);

					// Values below 1 become 1, so a pool always gets at least one thread.
					int maxConcurrentSnapshots = (maxConcurrentDelete < 1) ? 1 : maxConcurrentDelete;

					for (Map.Entry<String, Set<HypervisorVmInfo>> entryHost : vmsBasedOnHypervisorHost.entrySet()) {
						String hypervisorHost = entryHost.getKey();
						Set<HypervisorVmInfo> vmsOnHost = entryHost.getValue();

						// Pool size is the smaller of the host's VM count and the limit. For
						// example, 7 VMs with a limit of 3 give 3 threads, and 2 VMs give 2. Every
						// host set holds at least one VM, so the size is never 0.
						int threadCount = (vmsOnHost.size() > maxConcurrentSnapshots) ? maxConcurrentSnapshots : vmsOnHost.size();

						logger.info(LogUtil.getMessage(null, LogMessages.VM_SNAPSHOT_DELETE_THREAD_POOL, hypervisorHost, vmsOnHost.size(), threadCount));
						ExecutorService execService = Executors.newFixedThreadPool(threadCount);

						execServices.add(execService);
						for (HypervisorVmInfo vmOnEsx : vmsOnHost) {
							// Only VMs with both a failed snapshot and a failed earlier delete are
							// skipped. A VM with just one of the two flags still gets a worker.
							if (vmOnEsx.isVmSnapshotFailed() && vmOnEsx.isVmSnapshotDeleteFailed()) {
								continue;
							}

							VmSnapshotDeleteWorkerInfo vmSnapDeleteWorkerInfo = new VmSnapshotDeleteWorkerInfo();
							vmSnapDeleteWorkerInfo.setSourceVmInfo(vmOnEsx);
							vmSnapDeleteWorkerInfo.setVmSnapshotStatus(vmSnapshotStatus);
							vmSnapDeleteWorkerInfo.setStatusUpdater(statusUpdater);
							vmSnapDeleteWorkerInfo.setHypervisorClient(client);
							vmSnapDeleteWorkerInfo.setHypervisorInfo(hypervisorInfo);
							VmSnapshotDeleteWorker worker = vmSnapshotWorkerFactory.getVmSnapshotDeletionWorker(vmSnapDeleteWorkerInfo);
							execService.execute(worker);
							deletedSnapshots++;
						}
					}
				}
			} catch (Exception e) {
				// The rest of this hypervisor is abandoned. Pools already started for its hosts
				// stay in execServices and are still awaited.
				logger.error(LogUtil.getMessage(null, LogMessages.FAILED_DELETE_VM_SNAPSHOTS_VCENTER, e.getLocalizedMessage()));
			}
		}

		// Shutdown refuses new work but lets queued workers finish. All pools are shut down first,
		// so they drain at the same time while the next loop waits on each one.
		for (ExecutorService execService : execServices) {
			execService.shutdown();
		}

		for (ExecutorService execService : execServices) {
			boolean terminated = false;
			do {
				try {
					// Waits in 5-second slices until the pool is empty. An interrupt is logged and
					// the wait resumes, so the method does not return while workers are still
					// running.
					terminated = execService.awaitTermination(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					logger.error(LogUtil.getMessage(null, LogMessages.VM_SNAPSHOT_DELETE_TASK));
				}

			} while (!terminated);
		}

		// Servers are closed only after every pool has terminated, because the workers share these
		// clients. Clients without a server have nothing to close.
		for (HypervisorClient provClient : hypervisorClients) {
			if (provClient.getServer() != null) {
				provClient.getServer().close();
			}
		}

		messageUtils.deleteVmSnapshotsEndMessages(deletedSnapshots);
	}

	/**
	 * Takes snapshots under the policy's per-host concurrency limit and blocks until all workers
	 * are done. It stores the map and context in fields first, because the count helpers and
	 * getVmSnapshotWorkerInfo read them. It builds VmSnapshotStatus before any worker info so that
	 * every worker shares it.
	 */
	public void performVmSnapshots(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup, VmSnapshotPolicyOptions vmsnapshotPolicyOptions, VMSnapshotOptions snapshotNameOptions, TaskContext context) {

		LogUtil.jobLog(logger, LogMessages.CREATING_VM_SNAPSHOTS);

		this.vmsToBackup = vmsToBackup;
		taskContext = context;
		messageUtils.setStatusUpdater(statusUpdater);
		messageUtils.snapshotVmsBeginMessages();

		// Becomes the status total. For example, one unresolved, one protectable and one
		// unsupported VM give 1, with a warning logged for the unsupported one.
		int snapshottableVmsCount = getSnapshottableVmsCount();
		vmSnapshotStatus = new VmSnapshotStatus(snapshottableVmsCount);

		List<ExecutorService> execServices = new ArrayList<ExecutorService>();
		int maxConcurrentSnapshots = vmsnapshotPolicyOptions.getConcurrentSnapshotsEsx();
		// A limit below 1 is raised to 1, so no pool below is sized 0.
		maxConcurrentSnapshots = (maxConcurrentSnapshots < 1) ? 1 : maxConcurrentSnapshots;

		List<HypervisorClient> hypervisorClients = new ArrayList<HypervisorClient>();
		HypervisorClient client;
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> entryHypervisor : vmsToBackup.entrySet()) {
			try {			

				HypervisorInfo hypervisorInfo = entryHypervisor.getKey();

				client = HypervisorClientLoaderUtils.getHypervisorClient(jobHypervisorClientLoader, hypervisorInfo, taskContext);

				hypervisorClients.add(client);

				HypervisorManagementServer mgmtServer = client
						.getServer();

				// for AWS instances, we do not check for the datastore

				if (mgmtServer != null && (mgmtServer.supportsDatastore()
						|| mgmtServer.getHypervisorType().equals("awsec2"))) {
					Set<HypervisorVmInfo> vmsOnHypervisor = entryHypervisor
							.getValue();

					Map<String, Set<HypervisorVmInfo>> vmsBasedOnHypervisorHost = categorizeVmsBasedOnHypervisorHost(vmsOnHypervisor);
					for (Map.Entry<String, Set<HypervisorVmInfo>> entryHost : vmsBasedOnHypervisorHost
							.entrySet()) {
						String hypervisorHost = entryHost.getKey();
						Set<HypervisorVmInfo> vmsOnHost = entryHost.getValue();

						// Same sizing rule as for deletion: the smaller of the host's VM count and
						// the limit.
						int threadCount = (vmsOnHost.size() > maxConcurrentSnapshots) ? maxConcurrentSnapshots
								: vmsOnHost.size();

						logger.info(LogUtil.getMessage(null, LogMessages.VM_THREAD_POOL, hypervisorHost, vmsOnHost.size(), threadCount));
						

						logger.info("***Starting vm snapshot, thread count: " + threadCount);	
						ExecutorService execService = Executors.newFixedThreadPool(threadCount);
						
						execServices.add(execService);
						for (HypervisorVmInfo vmOnHost : vmsOnHost) {
							// VMs that failed to resolve get no worker, which matches their
							// exclusion from the snapshottable count.
							if (vmOnHost.isResolveFailed()) {
								continue;
							}

							// find out if are any scripts for this vm and set it
							Script script = vmsnapshotPolicyOptions.getScripts().get(vmOnHost.getUuid());
							// A script entry, looked up by VM uuid, copies the pre/post snapshot
							// settings and both guest-script definitions (href, arguments,
							// identity) onto the VM info. VMs without an entry keep the values
							// they already had.
							if (script != null) {
								vmOnHost.setPreSnap(script.getPreSnap());
								vmOnHost.setPostSnap(script.getPostSnap());

								vmOnHost.setPreGuestSnapScriptHref(script.getPreGuestSnap().getScriptHref());
								vmOnHost.setPostGuestSnapScriptHref(script.getPostGuestSnap().getScriptHref());

								vmOnHost.setPreGuestSnapArgs(script.getPreGuestSnap().getArgs());
								vmOnHost.setPostGuestSnapArgs(script.getPostGuestSnap().getArgs());

								vmOnHost.setPreGuestSnapIdentityUsername(script.getPreGuestSnap().getIdentityUsername());
								vmOnHost.setPostGuestSnapIdentityUsername(script.getPostGuestSnap().getIdentityUsername());
								vmOnHost.setPreGuestSnapIdentityHref(script.getPreGuestSnap().getIdentityHref());
								vmOnHost.setPostGuestSnapIdentityHref(script.getPostGuestSnap().getIdentityHref());

								vmOnHost.setContinueScriptsOnError(script.getContinueScriptsOnError());
							}

							// Built after the script fields are set, since the VM info object
							// itself goes into the worker info.
							VmSnapshotWorkerInfo vmSnapshotWorkerInfo = getVmSnapshotWorkerInfo(hypervisorInfo, vmOnHost, client, vmsnapshotPolicyOptions.getVmFileCatalogOptions());

							// set the snapshot name set by the AWS service .. not valid for the
							// other hypervisors
							if ((mgmtServer.getHypervisorType()
									.equals("awsec2"))) {

								// For awsec2, the job-wide name replaces the per-VM snapshot name
								// that getVmSnapshotWorkerInfo copied in.
								vmSnapshotWorkerInfo
										.setVmSnapshotName(snapshotNameOptions
												.getSnapshotName());

							}

							VmSnapshotWorker worker = vmSnapshotWorkerFactory.getVmSnapshotCreationWorker(vmSnapshotWorkerInfo);
							execService.execute(worker);
						}
					}
				}
			} catch (Exception e) {
				// The error is logged for this hypervisor only. Remaining hypervisors are still
				// processed, and pools already started are still awaited.
				logger.error(LogUtil.getMessage(null, LogMessages.FAILED_PERFORM_VM_SNAPSHOTS_HYPERVISOR, e.getLocalizedMessage()));
			}
		}

		for (ExecutorService execService : execServices) {
			execService.shutdown();
		}
		// we need to wait for all the threads to complete the snapshot.

		for (ExecutorService execService : execServices) {
			boolean terminated = false;
			// Polls once a second until the pool has run all its workers. Interrupts are ignored,
			// so the wait ends only when the pool terminates.
			while (!execService.isTerminated()) {

				logger.info("Waiting for service to complete");
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// do nothing
				}				
			}				 			
		}
		
		logger.info("***Ending vm snapshots");

		// Same ordering as in deleteVmSnapshots: every pool has terminated before any server is
		// closed.
		for (HypervisorClient client2 : hypervisorClients) {
			if (client2.getServer() != null) {
				client2.getServer().close();
			}
		}

		// Counted only after all pools finish. A protectable VM counts once its getVmSnapshot() is
		// non-null.
		int snapshottedVms = getSnapshottedVmsCount();
		String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
		messageUtils.snapshotVmsEndMessages(snapshottedVms, policyName);
	}

	/**
	 * Groups VMs by host key, keeping only those protectable by VM snapshot that either request a
	 * snapshot or are awsec2. A key is added only together with a VM, so no returned set is empty.
	 * Input with no eligible VM yields an empty map and no pools.
	 */
	private Map<String, Set<HypervisorVmInfo>> categorizeVmsBasedOnHypervisorHost(Set<HypervisorVmInfo> sourceVmInfos) {

		Map<String, Set<HypervisorVmInfo>> categorizedVms = new HashMap<String, Set<HypervisorVmInfo>>();

		for (HypervisorVmInfo vmInfo : sourceVmInfos) {
			if (vmInfo.isProtectableByVMSnapshot()) {

				if (vmInfo.getOptions().getVmSnapshotOptions().isTakeSnapshot() || vmInfo.getHypervisorType().equals("awsec2")) {
					Set<HypervisorVmInfo> vmsOnHypervisorHost = categorizedVms.get(vmInfo.getHostkey());

					if (vmsOnHypervisorHost == null) {
						vmsOnHypervisorHost = new HashSet<HypervisorVmInfo>();
						categorizedVms.put(vmInfo.getHostkey(), vmsOnHypervisorHost);
					}
					vmsOnHypervisorHost.add(vmInfo);

				}
			}
		}
		return categorizedVms;
	}

	/**
	 * Combines the VM's own snapshot options, this run's handler state (task context, status
	 * updater, shared VmSnapshotStatus, auth service) and the policy-wide file catalog options.
	 * vmSnapshotStatus must already be built for this run.
	 */
	private VmSnapshotWorkerInfo getVmSnapshotWorkerInfo(HypervisorInfo hypervisorInfo, 
			HypervisorVmInfo hypervisorVmInfo, 
			HypervisorClient hypervisorClient, 
			VmFileCatalogOptions vmFileCatalogOptions ) {
		VmSnapshotWorkerInfo vmSnapshotWorkerInfo = new VmSnapshotWorkerInfo();

		vmSnapshotWorkerInfo.setIncludeMemory(hypervisorVmInfo.getOptions().getVmSnapshotOptions().isIncludeMemory());


		vmSnapshotWorkerInfo.setSnapshotDescription(hypervisorVmInfo.getOptions().getVmSnapshotOptions().getSnapshotDescription());
		vmSnapshotWorkerInfo.setSnapshotLabel(hypervisorVmInfo.getOptions().getVmSnapshotOptions().getSnapshotLabel());
		vmSnapshotWorkerInfo.setTakeSnapshot(hypervisorVmInfo.getOptions().getVmSnapshotOptions().isTakeSnapshot());
		vmSnapshotWorkerInfo.setHypervisorVmInfo(hypervisorVmInfo);
		vmSnapshotWorkerInfo.setTaskContext(taskContext);
		vmSnapshotWorkerInfo.setVmConsistency(hypervisorVmInfo.getOptions().getVmSnapshotOptions().isApplicationConsistent());


		vmSnapshotWorkerInfo.setVmSnapshotName(hypervisorVmInfo.getOptions().getVmSnapshotOptions().getSnapshotName());
		vmSnapshotWorkerInfo.setHypervisorInfo(hypervisorInfo);
		vmSnapshotWorkerInfo.setStatusUpdater(statusUpdater);
		vmSnapshotWorkerInfo.setVmSnapshotStatus(vmSnapshotStatus);
		vmSnapshotWorkerInfo.setHypervisorClient(hypervisorClient);

		vmSnapshotWorkerInfo.setAuthService(authService);
		vmSnapshotWorkerInfo.setFileCatalogEnabled(vmFileCatalogOptions.isVmFileCtalaog());
		vmSnapshotWorkerInfo.setVmUserIdentity( vmFileCatalogOptions.getVmUserIdentityUrl());

		return vmSnapshotWorkerInfo;
	}

	/**
	 * Counts resolved VMs that are protectable by VM snapshot. It logs a warning naming each
	 * resolved VM that is not protectable.
	 */
	private int getSnapshottableVmsCount() {
		int count = 0;
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> sourceVmInfos = sourceInfoEntry.getValue();

			for (HypervisorVmInfo sourceVmInfo : sourceVmInfos) {
				if (sourceVmInfo.isResolveFailed()) {
					continue;
				} else if (sourceVmInfo.isProtectableByVMSnapshot()) {
					count++;

				} else {
					LogUtil.jobLog(logger, LogType.WARN, null, LogMessages.SKIPPING_VM_SNAPSHOT_UNSUPPORTED_CONFIGURATION.toString(), sourceVmInfo.getName());
				}
			}
		}

		return count;
	}

	private int getSnapshottedVmsCount() {
		int count = 0;
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> sourceVmInfos = sourceInfoEntry.getValue();

			for (HypervisorVmInfo sourceVmInfo : sourceVmInfos) {

				if (sourceVmInfo.isProtectableByVMSnapshot() && sourceVmInfo.getVmSnapshot() != null) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Progress shared by all workers of one run: a fixed total and a thread-safe counter.
	 * incrementCurrentVm returns the new value, so the first call gets 1 and concurrent callers
	 * each get a distinct number.
	 */
	public class VmSnapshotStatus {
		private final int totalVms;
		private final AtomicInteger currentVm = new AtomicInteger(0);

		public VmSnapshotStatus(int total) {
			totalVms = total;
		}

		public int incrementCurrentVm() {
			return currentVm.incrementAndGet();
		}

		public int getTotalVms() {
			return totalVms;
		}
	}
}
