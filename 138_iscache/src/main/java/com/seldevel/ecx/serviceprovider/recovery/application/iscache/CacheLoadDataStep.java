/*
 * Loads application host data for a recovery job step. It resolves each application host's catalog
 * record and session credentials, then fetches FC and iSCSI initiators through Util.runAsync for
 * physical target hosts. It then resolves storage hosts for the snapshots of LUN-backed volumes,
 * marks VM disks shared by virtual cluster peers, and loads backup metadata for each database. run
 * sets the shared fields (job contexts, message source, status manager, session id, catalog cache)
 * that every helper reads, so the helpers work only after run has set them. The catalog session is
 * created before hosts are loaded and deleted in run's finally block.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.iscache;

import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationMessageSourceContext;
import com.seldevel.ecx.serviceprovider.recovery.application.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.DatabaseContext;
import com.seldevel.ecx.serviceprovider.recovery.application.LoadBackupMetadata;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.CatalogCache;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.LoadStorageDataStep;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VM;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobException;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VmDisk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_IsCacheLoadDataStep")
@Scope("prototype")
public class CacheLoadDataStep extends ApplicationJobStep {
	private static final Logger logger = LoggerFactory
			.getLogger(CacheLoadDataStep.class);

	@Autowired
	private AuthService authService;

	@Autowired
	private CommonsFactory commonsFactory;

	@Autowired
	private RemoteExecutorFactory remoteExecutorFactory;

	/**
	 * Created in run only when initiators are fetched; getInitiators(AppHost) depends on it being
	 * set first.
	 */
	private CacheRemoteExecutor remoteExecutor;

	private JobsessionContext jc;

	private HypervisorJobContext vnajc;

	private EnumMessageSource messageSource;

	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

	/**
	 * Stays null until run creates a session; getAppServer uses it for REST lookups, and run's
	 * finally deletes it.
	 */
	private SessionIdentifier sessionId = null;

	private CatalogCache cache;

	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_ISCACHELOADDATA;
	}

	/**
	 * Collects the target host URIs that are physical, plus their physical cluster peers. A
	 * virtual target adds nothing, even if some of its peers are physical. Example: physical
	 * target A with peers B (physical) and C (virtual) gives {A, B}.
	 */
	private Set<String> getPhysicalTargetHosts(
			Map<String, List<HypervisorJobContext.VolumeBacked>> targethostLuns) {
		Set<String> physicalTargetHosts = new HashSet<String>();
		for (String uri : targethostLuns.keySet()) {
			AppHost host = (AppHost) vnajc.getOtherHosts().get(uri);
			if (host.isPhysical()) {
				physicalTargetHosts.add(uri);
				for (Host clusterHost : host.getClusterHosts(vnajc)) {
					if (((AppHost) clusterHost).isPhysical()) {
						physicalTargetHosts.add(clusterHost.getUri());
					}
				}
			}
		}
		return physicalTargetHosts;
	}

	/**
	 * Asks the remote executor for the host's initiators and stores the iSCSI list as returned and
	 * the FC list normalized. Any exception is posted as an error and null is returned, which the
	 * batch method counts as a failed fetch.
	 */
	private CacheRemoteExecutor.GetInitiatorsOutput getInitiators(AppHost host) {
		try {
			CallBack callBack = new CallBack();
			CacheRemoteExecutor.GetInitiatorsInput input = new CacheRemoteExecutor.GetInitiatorsInput();
			CacheRemoteExecutor.GetInitiatorsOutput output = remoteExecutor.getInitiators(host,
					input, callBack);
			// Turns an unsuccessful output into an exception, so the same catch block posts the
			// error.
			if (!output.isSuccess())
				throw new Exception(
						messageSource
								.getMessage(
										XSBEnv.getLogLocale(),
										LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));

			host.setIscsiInitiators(output.getIscsiInitiators());

			// Normalize FC initiators to colon-separated WWPN form
			String[] fcInitiators = new String[output.getFcInitiators().length];
			for (int i = 0; i < output.getFcInitiators().length; i++) {
				String wwpn = output.getFcInitiators()[i].toLowerCase();
				if (wwpn.startsWith("0x")) {
					wwpn = wwpn.substring(2);
				}
				String newWwpn = "";
				// Joins hex characters in pairs; an odd trailing character is dropped because the
				// loop needs j + 1 < length. Example: "0x21000024FF3A5B6C" becomes
				// "21:00:00:24:ff:3a:5b:6c", and "abc" becomes "ab"; an empty value stays empty.
				for (int j = 0; j + 1 < wwpn.length(); j += 2) {
					if (!newWwpn.isEmpty()) {
						newWwpn += ":";
					}
					newWwpn += wwpn.substring(j, j + 2);
				}
				fcInitiators[i] = newWwpn;
			}
			host.setFcInitiators(fcInitiators);

			String iScsiInitiatorList = Util.createCommaSeperatedList(host
					.getIscsiInitiators());
			String fcInitiatorList = Util.createCommaSeperatedList(host
					.getFcInitiators());
			LogUtil.jobLog(
					logger,
					messageSource
							.getMessage(
									XSBEnv.getLogLocale(),
									LogMessages.INFO_LOADAPPHOST_LOADED,
									new Object[] { host.getName(), fcInitiatorList,
											iScsiInitiatorList }));
			// Warns only when both lists are null or empty, after both have been stored on the
			// host.
			warnNoInitiators(host.getName(), host.getFcInitiators(),
					host.getIscsiInitiators());
			return output;
		} catch (Exception e) {
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false,
					true,
					e,
					LogMessages.ERROR_GET_HOST_INITIATOR,
					new Object[] { host.getName() });
		}
		return null;
	}

	private void warnNoInitiators(String name, String[] fcInitiators,
			String[] iscsiInitiators) {
		if ((fcInitiators == null || fcInitiators.length == 0)
				&& (iscsiInitiators == null || iscsiInitiators.length == 0)) {
			LogUtil.jobLogWarn(
					logger,
					messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.WARN_APPHOST_NOINITIATORS, new Object[] { name }));
		}
	}

	/**
	 * Runnable wrapper so Util.runAsync can fetch initiators per host; output stays null until run
	 * finishes, and also when the fetch failed.
	 */
	public class GetInitiators implements Runnable {
		private AppHost host;

		private CacheRemoteExecutor.GetInitiatorsOutput output;

		public GetInitiators(AppHost host) {
			this.host = host;
		}

		@Override
		public void run() {
			output = getInitiators(host);
		}

		public AppHost getHost() {
			return host;
		}

		public CacheRemoteExecutor.GetInitiatorsOutput getOutput() {
			return output;
		}
	}

	/**
	 * Logs the host names, runs every fetch, then judges success per instance. A host with an
	 * instance id passes if any host sharing that id succeeded. Example: H1 and H2 share instance
	 * i1; H1 fails and H2 succeeds, so nothing is reported and the result is 1. Returns the number
	 * of successful fetches.
	 */
	private int getInitiators(List<GetInitiators> getInitiatorsList) {
		List<String> hostNames = new ArrayList<>();
		for (GetInitiators getInitiators : getInitiatorsList) {
			hostNames.add(getInitiators.getHost().getName());
		}
		recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(
				XSBEnv.getLogLocale(),
				LogMessages.INFO_LOADAPPHOST_INITIATOR,
				new Object[] { Util.createCommaSeperatedList(hostNames.toArray(new String[hostNames.size()])) }));

		int objects = 0;
		Util.runAsync(getInitiatorsList);
		Map<String, List<AppHost>> instances = new HashMap<>();
		Set<String> successInstances = new HashSet<>();
		List<AppHost> failedAppHosts = new ArrayList<>();
		for (GetInitiators getInitiators : getInitiatorsList) {
			AppHost host = getInitiators.getHost();
			String instanceId = host.getInstanceId();
			if (instanceId != null) {
				List<AppHost> list = instances.get(instanceId);
				if (list == null) {
					list = new ArrayList<>();
					instances.put(instanceId, list);
				}
				list.add(host);
			}
			CacheRemoteExecutor.GetInitiatorsOutput output = getInitiators.getOutput();
			// A failed host with an instance id is not recorded here; its fate is settled per
			// instance below.
			if (output == null || !output.isSuccess()) {
				if (instanceId == null) {
					failedAppHosts.add(host);
				}
				continue;
			}
			successInstances.add(instanceId);
			objects++;
		}
		// When any host has an instance id, failures are reported by instance name. The failed
		// list also carries failed hosts without an instance id, and all of them are marked failed
		// together.
		if (!instances.isEmpty()) {
			List<String> failedInstances = new ArrayList<String>();
			for (Map.Entry<String, List<AppHost>> entry : instances.entrySet()) {
				if (!successInstances.contains(entry.getKey())) {
					// The instance name is read from the first host of the group.
					failedInstances.add(entry.getValue().get(0).getInstanceName());
					for (AppHost host : entry.getValue()) {
						failedAppHosts.add(host);
					}
				}
			}
			if (!failedInstances.isEmpty()) {
				recoveryStepStatusMsgMgr.PostErrorMessage (
						true,
						true,
						null,
						LogMessages.ERROR_GET_HOST_INITIATOR_INSTANCE,
						new Object[] { Util.createCommaSeperatedList(failedInstances
								.toArray(new String[failedInstances.size()])) });
				// Records the failed hosts as dependency failures in the job context with a new
				// HypervisorJobException.
				vnajc.setDependencyFailed(null, failedAppHosts
						.toArray(new AppHost[failedAppHosts.size()]),
						new HypervisorJobException());
			}
		} else if (!failedAppHosts.isEmpty()) {
			List<String> failedAppHostsNames = new ArrayList<>(
					failedAppHosts.size());
			for (AppHost host : failedAppHosts) {
				failedAppHostsNames.add(host.getName());
			}
			recoveryStepStatusMsgMgr.PostErrorMessage (
					true,
					true,
					null,
					LogMessages.ERROR_GET_HOST_INITIATOR_SERVERS,
					new Object[] { Util.createCommaSeperatedList(failedAppHostsNames
							.toArray(new String[failedAppHostsNames.size()])) });
			vnajc.setDependencyFailed(null, failedAppHosts
					.toArray(new AppHost[failedAppHosts.size()]),
					new HypervisorJobException());
		}
		return objects;
	}

	/**
	 * Converts the node info of the host's app server, fetched with the job's user context, into
	 * the session parameters used for remote calls. It needs getAppServer to have run first. A
	 * failure posts two error messages and rethrows as HypervisorJobException, which ends run
	 * while the finally block still runs.
	 */
	private void getCredentials(AppHost host) {
		try {
			Map<String, String> nodeInfo = commonsFactory.getUtils()
					.getAppNodeInfo(host.getAppServer(), vnajc.getUserContext());
			Map<String, String> params = CacheRemoteExecutor.sessionParamsFromNodeInfo(nodeInfo);
			host.setSessionParams(params);
		} catch (Exception e) {
			logger.error("", e);
			recoveryStepStatusMsgMgr.PostErrorMessage (
					true,
					true,
					e,
					LogMessages.ERROR_LOADAPPHOST,
					new Object[] { host.getName(),
							e.getClass().getSimpleName() });
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false,
					true,
					e,
					LogMessages.ERROR_GET_HOST_CREDENTIALS,
					new Object[] { host.getName() });
			throw new HypervisorJobException(e);
		}
	}

	/**
	 * For a source host, every "?time=0" is removed from the URI before the catalog AppServer is
	 * fetched over REST with the step's session. Example: a URI ending in "/5?time=0" is fetched
	 * as ending in "/5".
	 */
	private void getAppServer(AppHost host) {
		String tmpAppHostUri = host.getUri();
		String appHostUri = null;
		if (host.isSource() && tmpAppHostUri.contains("?time=0")) {
			appHostUri = tmpAppHostUri.replace("?time=0", "");
		} else {
			appHostUri = tmpAppHostUri;
		}
		Catalog.AppServer appServer = Util.getRestObject(sessionId, appHostUri,
				Catalog.AppServer.class);
		host.setAppServer(appServer);
	}

	/**
	 * The order matters because getCredentials reads the app server set by getAppServer. Returns
	 * true whenever it returns; failures surface as exceptions.
	 */
	private boolean getHost(AppHost host) {
		getAppServer(host);

		recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(
				XSBEnv.getLogLocale(),
				LogMessages.INFO_LOADAPPHOST, new Object[] { host.getName() }));

		getCredentials(host);
		return true;
	}

	/**
	 * Resolves a storage host for every snapshot of every volume mapped to each target host, using
	 * LoadStorageDataStep. Cancellation breaks only the current volume's snapshot loop; each later
	 * volume then stops at its first snapshot.
	 */
	private void getStorageHosts(com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger vmwareRecoveryStepStatusMsgMgr, Map<String, List<HypervisorJobContext.VolumeBacked>> targethostLuns) {
		for (Map.Entry<String, List<HypervisorJobContext.VolumeBacked>> hostVolumeList : targethostLuns
				.entrySet()) {
			Host host = vnajc.getOtherHosts().get(hostVolumeList.getKey());
			for (HypervisorJobContext.VolumeBacked volume : hostVolumeList.getValue()) {
				for (RecoveryPoint.Snapshot snapshot : volume.getSnapshots(vnajc).values()) {
					if (vnajc.isCancelling()) {
						break;
					}
					AppHost appHost = null;
					if (host instanceof AppHost) {
						appHost = (AppHost)host;
					}
					LoadStorageDataStep.getStorageHostForHost(
							jc, vnajc, vmwareRecoveryStepStatusMsgMgr,
							host, snapshot);
				}
			}
		}
	}

	/**
	 * A loaded virtual host with at least one loaded virtual cluster peer is treated as shared,
	 * and every VM disk targeting its VM is flagged target-shared. hostIds holds hosts already
	 * seen as peers, so they are skipped when reached later.
	 */
	private void setSharedVmDisks() {
		AppHostContext ac = AppHostContext.get(jc);

		Set<String> hostIds = new HashSet<>();

		for (AppHost host : ac.getHosts()) {
			if (hostIds.contains(host.getUri())) {
				continue;
			}
			if (!host.isVirtual() || !host.isLoaded(vnajc)) {
				continue;
			}

			boolean isShared = false;
			for (AppHost clusterHost : host.getClusterHosts(vnajc)) {
				if (clusterHost.isVirtual() && clusterHost.isLoaded(vnajc)) {
					hostIds.add(clusterHost.getUri());
					isShared = true;
				}
			}
			if (isShared) {
				hostIds.add(host.getUri());

				VM vm = host.getVm(vnajc);
				List<VmDisk> vmdisks = vnajc.getVmDiskListsByTargetVM(vm.getUri());
				for (VmDisk vmdisk : vmdisks) {
					vmdisk.setTargetShared(Boolean.TRUE);
				}
			}
		}
	}

	/**
	 * Ignores status updates; the cancellation it reports to the remote executor follows the job's
	 * cancelling state.
	 */
	private class CallBack extends ApplicationCallBack {

		@Override
		public void statusUpdate(RemoteExecutionStatus status) {

		}

		@Override
		public boolean isCancelled() {
			return vnajc.isCancelling();
		}
	}

	@Override
	public void run(JobsessionContext jc,
					HypervisorJobContext vnajc,
					RecoveryStatusUpdater statusUpdater ) {
		this.jc = jc;
		this.vnajc = vnajc;
		this.messageSource = ApplicationMessageSourceContext.get(jc);

		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(
				vnajc.getStatusStyle(), getStepID(),
				statusUpdater, messageSource);

		com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger vmwareRecoveryStepStatusMsgMgr =
						new com.seldevel.ecx.serviceprovider.recovery.common.logger.impl.StepLoggerFactoryImpl(statusUpdater, com.seldevel.ecx.serviceprovider.recovery.common.logger.impl.StepLoggerImpl.Style.RECOVERY).createStepLogger(logger, getStepID());
		int objects = 0;
		try {
			Collection<AppHost> hosts = vnajc.getOtherHosts(AppHost.class)
					.values();
			// With no application hosts, it returns before the begin message; the finally block
			// still runs with a null session and a count of 0.
			if (hosts.isEmpty())
				return;

			Map<String, List<HypervisorJobContext.VolumeBacked>> targethostLuns = null;
			if (vnajc.isRevert()) {
				targethostLuns = vnajc.getLunVolumeListsByOtherHost(false);
			} else {
				targethostLuns = vnajc.getLunVolumeListsByOtherHost(false);
			}

			Set<String> physcialTargetHosts = getPhysicalTargetHosts(targethostLuns);

			recoveryStepStatusMsgMgr.BeginStepStatusMessage();

			// The session must exist before getHost, which fetches app servers through it; the
			// catalog cache is bound to the same session.
			sessionId = Util.createSession(authService, vnajc.getUserId());
			cache = new CatalogCache(sessionId);

			List<GetInitiators> getInitiatorsList = new ArrayList<>();
			for (AppHost host : hosts) {
				if (vnajc.isCancelling())
					break;

				if (getHost(host)) {
					// Only physical target hosts need their initiators fetched
					if (vnajc.isEnding() && !vnajc.isRevert()
							|| !physcialTargetHosts.contains(host.getUri())) {
						// && binds before ||, so every host is skipped while the job is ending
						// outside a revert, and so is any host that is not a physical target.
						// Skipped hosts still count as processed objects.
						objects++;
						continue;
					}
					getInitiatorsList.add(new GetInitiators(host));
				}
			}

			// The inverse of the skip condition above; the remote executor is built here, right
			// before the batch fetch that needs it.
			if (!vnajc.isEnding() || vnajc.isRevert()) {
				remoteExecutor = new CacheRemoteExecutor(remoteExecutorFactory);
				// Adds only the successful initiator fetches to the count.
				objects += getInitiators(getInitiatorsList);
				getStorageHosts(vmwareRecoveryStepStatusMsgMgr,targethostLuns);
				setSharedVmDisks();
			}

			DatabaseContext dc = DatabaseContext.get(jc);

			LoadBackupMetadata lbm = new LoadBackupMetadata(cache);

			// Each database is loaded through a new loader, and all of them share the catalog
			// cache held by lbm.
			for (Database database : dc.getDatabases()) {
				CacheDatabaseCatalogLoader dcl = new CacheDatabaseCatalogLoader(
						null, null, null, false, false);
				lbm.load(dcl, database);
			}

			recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
		} finally {
			// Deletes the session on success, failure and early return alike, before the final
			// count message is posted.
			Util.deleteSession(authService, sessionId);
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
		}
	}
}
