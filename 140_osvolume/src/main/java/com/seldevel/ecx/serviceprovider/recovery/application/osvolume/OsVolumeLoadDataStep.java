/*
 * Loads the data recovery needs for application hosts that use OS volumes. run stores the job
 * contexts and opens a REST session. It then loads app server data and session credentials for
 * each application host, and gathers FC and iSCSI initiators in parallel, but only for hosts that
 * are physical targets of LUN volumes or physical cluster peers of such targets. After that it
 * resolves storage hosts for every target snapshot and flags VM disks of clustered virtual hosts
 * as shared. The helpers and the inner GetInitiators and Callback classes read the fields that run
 * sets, so they work only inside a run call. A failure to load a host's credentials ends the step,
 * while a failure to load initiators only marks those hosts as failed dependencies.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.osvolume;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageHostUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationMessageSourceContext;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolumeRemoteExecutor;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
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

/**
 * This recovery step loads host data for OS volumes based application hosts
 */
@Component("RECOVERY_APPLICATION_OsVolumeLoadDataStep")
@Scope("prototype")
public class OsVolumeLoadDataStep extends ApplicationJobStep {
	private static final Logger logger = LoggerFactory.getLogger(OsVolumeLoadDataStep.class);

	@Autowired
	private AuthService authService;
	@Autowired
	private CommonsFactory commonsFactory;
	/**
	 * Job session context, set at the start of run; setSharedVmDisks uses it to look up the
	 * AppHostContext, and getStorageHosts passes it on.
	 */
	private JobsessionContext jc;
	/**
	 * Hypervisor job context, set at the start of run. Almost every helper reads hosts, the
	 * stopping, ending and revert state, and failure marking from it.
	 */
	private HypervisorJobContext vnajc;
	private EnumMessageSource messageSource;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
	@Autowired
	private RemoteExecutorFactory remoteExecutorFactory;
	/**
	 * Built in run and shared by all GetInitiators tasks that the batch methods run.
	 */
	private OsVolumeRemoteExecutor remoteExecutor;
	/**
	 * Stays null until run creates the session; the finally block in run passes it to
	 * deleteSession on every exit, including the early return.
	 */
	private SessionIdentifier sessionId = null;

	/**
	 * Step id that run passes to RecoveryStepStatusMsgMgr, so every status message of this step
	 * carries it.
	 */
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_OSVOLUMELOADDATA;
	}

	/**
	 * Collects the physical target hosts of the given LUN volumes, including
	 * their physical cluster hosts
	 */
	private Set<String> getPhysicalTargetHosts(Map<String, List<HypervisorJobContext.VolumeBacked>> targethostLuns) {
		// Keys are host URIs from the other-hosts map. Virtual hosts add nothing, not even their
		// physical peers; for example, physical A with peers physical B and virtual C yields {A,
		// B}.
		Set<String> physicalTargetHosts = new HashSet<String>();
		for (String key : targethostLuns.keySet()) {
			AppHost host = (AppHost) vnajc.getOtherHosts().get(key);
			if (host.isPhysical()) {
				physicalTargetHosts.add(key);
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
	 * Must run after getAppServer, because it reads the host's app server to fetch node info under
	 * the job's user context. It then combines that info with the host's VM into session
	 * parameters, stored on the host for later remote execution. Any failure posts two error
	 * messages and throws HypervisorJobException, which leaves run through its finally block.
	 */
	private void getCredentials(AppHost host){
		try{
			Map<String, String> nodeInfo = commonsFactory.getUtils()
				.getAppNodeInfo(host.getAppServer(), vnajc.getUserContext());
			VM vm = host.getVm(vnajc);
			Map<String, String> params =
					OsVolumeRemoteExecutor.sessionParamsFromNodeInfo(vm, nodeInfo);
			host.setSessionParams(params);
			return;
		}catch(Exception e){
			e.printStackTrace();
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOADAPPHOST_OSVOLUME, host.getName(),
					e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_GET_HOST_CREDENTIALS_OSVOLUME, host.getName());
			throw new HypervisorJobException(e);
		}
	}

	/**
	 * Resolves the host URI into a Catalog.AppServer over REST with sessionId, so the session must
	 * already exist. For source hosts every "?time=0" is removed, e.g. "x?time=0" becomes "x";
	 * other hosts keep their URI unchanged.
	 */
	private void getAppServer(AppHost host) {
		String tmpAppHostUri = host.getUri();
		String appHostUri = null;
		//for source hosts, remove the "?time=0" from the URI.
		if(host.isSource() && tmpAppHostUri.contains("?time=0")) {
			appHostUri = tmpAppHostUri.replace("?time=0", "");
		} else {
			appHostUri = tmpAppHostUri;
		}
		Catalog.AppServer appServer = (Catalog.AppServer) Util.getRestObject(sessionId, appHostUri,
						Catalog.AppServer.class, vnajc.getBaseMessageSource());
		host.setAppServer(appServer);
	}

	private boolean getHost(final AppHost host) {

		// A virtual host with no VM is skipped. run then neither counts it nor loads its
		// initiators.
		if (host.isVirtual() && host.getVm(vnajc) == null) {
			return false;
		}
		// Loads app server data.
		getAppServer(host);
		
		recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.INFO_LOADAPPHOST_OSVOLUME, host.getName()));

		getCredentials(host);
		return true;
	}

	private OsVolumeRemoteExecutor.GetInitiatorsOutput getInitiators(final AppHost host) {

		// The OS type comes from the app server loaded by getHost; AIX hosts take the
		// WWPN-reformatting path.
		if (host.getAppServer().getOsType().equalsIgnoreCase("aix")) {
			return getInitiatorsForAIX(host);
		}

		OsVolumeRemoteExecutor.GetInitiatorsOutput output = null;
		try {
			// The callback lets the remote execution be cancelled once the job is stopping.
			Callback callBack = new Callback();
			OsVolumeRemoteExecutor.GetInitiatorsInput input = new OsVolumeRemoteExecutor.GetInitiatorsInput();
			output = remoteExecutor.getInitiators(host, input, callBack);

			// A null or unsuccessful output is turned into an exception, so it reaches the same
			// error report as any other failure.
			if (output == null || !output.isSuccess()) {
				throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
			}

			// The iSCSI list is stored as returned. The FC list is replaced only when the output
			// has one, after each value goes through StorageHostUtil.formatFcInit.
			host.setIscsiInitiators(output.getIscsiInitiators());
			//Normalize fc initiator values before storing them
			if (output.getFcInitiators() != null) {
				String[] fcInitiators = new String[output.getFcInitiators().length];
				for (int i = 0; i < output.getFcInitiators().length; i ++) {
					fcInitiators[i] = StorageHostUtil.formatFcInit(output.getFcInitiators()[i]);
				}
				host.setFcInitiators(fcInitiators);
			}

			String iScsiInitiatorList = Util.createCommaSeperatedList(host.getIscsiInitiators());
			String fcInitiatorList = Util.createCommaSeperatedList(host.getFcInitiators());
			LogUtil.jobLog(logger,
					messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADAPPHOST_LOADED_OSVOLUME, host.getName(), fcInitiatorList, iScsiInitiatorList));
			// Finding no initiators of either kind only logs a warning; the output still counts as
			// success.
			warnNoInitiators(host.getName(), host.getFcInitiators(), host.getIscsiInitiators());

			return output;
		} catch (Exception e) {
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_GET_HOST_INITIATOR_OSVOLUME, host.getName());
		}
		// In case of issue, just return null
		return null;
	}

	/**
	 * Works like the non-AIX path but rewrites each FC value into colon-separated byte pairs. For
	 * example, "0X500A0982" is lowercased to "0x500a0982", stripped to "500a0982" and becomes
	 * "50:0a:09:82".
	 */
	private OsVolumeRemoteExecutor.GetInitiatorsOutput getInitiatorsForAIX(final AppHost host) {

		try {
			Callback callBack = new Callback();
			OsVolumeRemoteExecutor.GetInitiatorsInput input = new OsVolumeRemoteExecutor.GetInitiatorsInput();
			OsVolumeRemoteExecutor.GetInitiatorsOutput output = remoteExecutor.getInitiators(host, input, callBack);

			if (!output.isSuccess()) {
				throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
			}
			host.setIscsiInitiators(output.getIscsiInitiators());

			//Update fc initiator values to be stored in format <wwpn>
			// ie: from 0x500a09829804c388 to 50:0a:09:82:98:04:c3:88
			if (output.getFcInitiators() != null) {
				String[] fcInitiators = new String[output.getFcInitiators().length];
				for (int i = 0; i < output.getFcInitiators().length; i ++) {
					String fcInitiator = output.getFcInitiators()[i].toLowerCase();
					if (fcInitiator.startsWith("0x")) {
						fcInitiator = fcInitiator.substring(2);
					}
					String wwpn = "";
					// The loop steps by two and stops when no full pair remains, so an odd-length
					// value loses its last character: "abc" becomes "ab".
					for (int j = 0; j + 1 < fcInitiator.length(); j = j + 2) {
						if (!wwpn.isEmpty()) {
							wwpn += ":";
						}
						wwpn += fcInitiator.substring(j, j + 2);
					}
					fcInitiators[i] = wwpn;
				}
				host.setFcInitiators(fcInitiators);
			}

			String iScsiInitiatorList = Util.createCommaSeperatedList(host.getIscsiInitiators());
			String fcInitiatorList = Util.createCommaSeperatedList(host.getFcInitiators());
			LogUtil.jobLog(logger,
					messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADAPPHOST_LOADED, host.getName(), fcInitiatorList, iScsiInitiatorList));
			warnNoInitiators(host.getName(), host.getFcInitiators(), host.getIscsiInitiators());

			return output;
		} catch (Exception e) {
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_GET_HOST_INITIATOR, host.getName());
		}
		return null;
	}

	/**
	 * A null array and an empty array are treated the same; the warning appears only when both
	 * kinds are missing.
	 */
	private void warnNoInitiators(String name, String[] fcInitiators, String[] iscsiInitiators) {
		if ((fcInitiators == null || fcInitiators.length == 0)
				&& (iscsiInitiators == null || iscsiInitiators.length == 0)) {
			LogUtil.jobLogWarn(logger,
					messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.WARN_APPHOST_NOINITIATORS, name));
		}
	}

	/**
	 * Runs one task per host through Util.runAsync, then reads each task's output. Every
	 * successful host counts as one object. An empty list skips the AIX check, logs an empty
	 * progress list and returns 0.
	 */
	private int getInitiators(final List<GetInitiators> getInitiatorsList) {

		// The choice is made by the first host's OS type only, and the whole list then follows
		// that path.
		if (!getInitiatorsList.isEmpty()
				&& getInitiatorsList.get(0).getHost().getAppServer().getOsType().equalsIgnoreCase("aix")) {
			return getInitiatorsForAIX(getInitiatorsList);
		}

		// Log message for progress
		List<String> hostNames = new ArrayList<String>();
		for (GetInitiators getInitiators : getInitiatorsList) {
			hostNames.add(getInitiators.getHost().getName());
		}
		recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.INFO_LOADAPPHOST_INITIATOR_OSVOLUME,
				Util.createCommaSeperatedList(hostNames.toArray(new String[hostNames.size()]))));

		// load FC and iSCSI initiators
		int objects = 0;
		Util.runAsync(getInitiatorsList);
		List<AppHost> failedAppHosts = new ArrayList<AppHost>();
		for (GetInitiators getInitiators : getInitiatorsList) {
			AppHost host = getInitiators.getHost();
			OsVolumeRemoteExecutor.GetInitiatorsOutput output = getInitiators.getOutput();
			if (output != null && output.isSuccess()) {
				objects++;
			} else {
				failedAppHosts.add(host);
			}
		}
		// All failed hosts are marked as dependency-failed in one call with a single new
		// exception, instead of throwing, so the step goes on with the hosts that worked.
		if (!failedAppHosts.isEmpty()) {
			List<String> failedAppHostsNames = new ArrayList<String>(failedAppHosts.size());
			for (AppHost host : failedAppHosts) {
				failedAppHostsNames.add(host.getName());
			}
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null,
					LogMessages.ERROR_GET_HOST_INITIATOR_SERVERS_OSVOLUME,
					Util.createCommaSeperatedList(failedAppHostsNames.toArray(new String[failedAppHostsNames.size()])));
			vnajc.setDependencyFailed(failedAppHosts.toArray(new AppHost[failedAppHosts.size()]),
					new HypervisorJobException());
		}
		return objects;

	}

	// Begin get initiators from AIX
	private int getInitiatorsForAIX(final List<GetInitiators> getInitiatorsList) {
		// Log message for progress
		List<String> hostNames = new ArrayList<String>();
		for (GetInitiators getInitiators : getInitiatorsList) {
			hostNames.add(getInitiators.getHost().getName());
		}
		recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.INFO_LOADAPPHOST_INITIATOR,
				Util.createCommaSeperatedList(hostNames.toArray(new String[hostNames.size()]))));

		// load FC and iSCSI initiators
		int objects = 0;
		Util.runAsync(getInitiatorsList);
		Map<String, List<AppHost>> instances = new HashMap<String, List<AppHost>>();
		Set<String> successInstances = new HashSet<String>();
		List<AppHost> failedAppHosts = new ArrayList<AppHost>();
		for (GetInitiators getInitiators : getInitiatorsList) {
			AppHost host = getInitiators.getHost();
			String instanceId = host.getInstanceId();
			if (instanceId != null) {
				List<AppHost> list = instances.get(instanceId);
				if (list == null) {
					list = new ArrayList<AppHost>();
					instances.put(instanceId, list);
				}
				list.add(host);
			}
			OsVolumeRemoteExecutor.GetInitiatorsOutput output = getInitiators.getOutput();
			// A successful host with no instance id adds null to successInstances. No instances
			// key is ever null, so this changes no outcome.
			if (output != null && output.isSuccess()) {
				successInstances.add(instanceId);
				objects++;
			} else if (instanceId == null) {
				failedAppHosts.add(host);
			}
		}
		if (!instances.isEmpty()) {
			List<String> failedInstances = new ArrayList<String>();
			List<AppHost> failedInstanceHosts = new ArrayList<AppHost>();
			for (Map.Entry<String, List<AppHost>> entry : instances.entrySet()) {
				if (!successInstances.contains(entry.getKey())) {
					// The instance's name is taken from the first host in its group.
					failedInstances.add(entry.getValue().get(0).getInstanceName());
					for (AppHost host : entry.getValue()) {
						failedInstanceHosts.add(host);
					}
				}
			}
			if (!failedInstances.isEmpty()) {
				recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null,
						LogMessages.ERROR_GET_HOST_INITIATOR_INSTANCE,
						Util.createCommaSeperatedList(failedInstances.toArray(new String[failedInstances.size()])));
				vnajc.setDependencyFailed(failedInstanceHosts.toArray(new AppHost[failedInstanceHosts.size()]),
						new HypervisorJobException());
			}
		}
		if (!failedAppHosts.isEmpty()) {
			List<String> failedAppHostsNames = new ArrayList<String>(failedAppHosts.size());
			for (AppHost host : failedAppHosts) {
				failedAppHostsNames.add(host.getName());
			}
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_GET_HOST_INITIATOR_SERVERS,
					Util.createCommaSeperatedList(failedAppHostsNames.toArray(new String[failedAppHostsNames.size()])));
			vnajc.setDependencyFailed(failedAppHosts.toArray(new AppHost[failedAppHosts.size()]),
					new HypervisorJobException());
		}
		return objects;
	}
	// End get initiators from AIX

	private void getStorageHosts(com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStepStatusMsgMgr vmwareRecoveryStepStatusMsgMgr, Map<String, List<HypervisorJobContext.VolumeBacked>> targethostLuns) {
		// Make sure storage hosts are loaded for host's initiators.
		StorageServer.InOutParam hostInitiatorCache = new StorageServer.InOutParam();
		for (Map.Entry<String, List<HypervisorJobContext.VolumeBacked>> hostVolumeList : targethostLuns.entrySet()) {
			Host host = (Host) vnajc.getOtherHosts().get(hostVolumeList.getKey());
			for (HypervisorJobContext.VolumeBacked volume : hostVolumeList.getValue()) {
				for (RecoveryPoint.Snapshot snapshot : volume.getSnapshots(vnajc).values()) {
					if (vnajc.isStopping()) {
						break;
					}
					AppHost appHost = null;
					if (host instanceof AppHost) {
						appHost = (AppHost) host;
					}
					LoadStorageDataStep.getStorageHostForHost(hostInitiatorCache, jc, vnajc,
							vmwareRecoveryStepStatusMsgMgr, host, snapshot, false);
				}
			}
		}
	}

	// Finds VMware hosts with shared VM disks and flags the disks as target
	// shared.
	private void setSharedVmDisks() {
				// hostIds holds hosts already dealt with, so each cluster is handled from the
				// first of its loaded virtual members.
				AppHostContext ac = AppHostContext.get(jc);
				Set<String> hostIds = new HashSet<String>();

				for (AppHost host : ac.getHosts()) {
					if (hostIds.contains(host.getUri()) || !host.isVirtual() || !host.isLoaded(vnajc)) {
						continue;
					}
					boolean isShared = false;

					// The host is shared if at least one cluster peer is also virtual and loaded.
					// For example, with A and B clustered, both virtual and loaded, A's VM disks
					// are flagged and B is added to hostIds; B is skipped when the outer loop
					// reaches it.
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
	 * The objects count adds one for every host that getHost accepted but that loads no
	 * initiators, and one for every successful initiator load. Hosts that getHost rejects or whose
	 * initiator load fails add nothing.
	 */
	@Override
	public void run(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
		this.jc = jc;
		this.vnajc = vnajc;
		messageSource = ApplicationMessageSourceContext.get(jc);
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(),
				this.getStepID(), statusUpdater, messageSource);
		// A second status manager from the common messages package, with the same step name.
		// getStorageHosts passes it to LoadStorageDataStep.
		com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStepStatusMsgMgr vmwareRecoveryStepStatusMsgMgr = new com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(),
				recoveryStepStatusMsgMgr.getStepName(),
				statusUpdater, vnajc.getMessageSource());
		remoteExecutor = new OsVolumeRemoteExecutor(remoteExecutorFactory);
		int objects = 0;
		try {
			Collection<AppHost> hosts = vnajc.getOtherHosts(AppHost.class).values();
			// Returning here still runs the finally block, which deletes the session while
			// sessionId is null and finalizes a count of zero.
			if (hosts.isEmpty()) {
				return;
			}

			//collect the physical target hosts of the LUN volumes.
			Map<String, List<HypervisorJobContext.VolumeBacked>> targethostLuns = null;
			// Revert jobs pass true as the second flag when listing LUN volumes by host; other
			// jobs pass false.
			if(vnajc.isRevert()) {
				targethostLuns = vnajc.getLunVolumeListsByOtherHost(false, true);
			} else {
				targethostLuns = vnajc.getLunVolumeListsByOtherHost(false, false);
			}
			Set<String> physcialTargetHosts = getPhysicalTargetHosts(targethostLuns);

			recoveryStepStatusMsgMgr.BeginStepStatusMessage();
			// The session must exist before the host loop, because getAppServer uses sessionId for
			// its REST lookup.
			sessionId = Util.createSession(authService, vnajc.getUserId(),
					vnajc.getBaseMessageSource());
			List<GetInitiators> getInitiatorsList = new ArrayList<GetInitiators>();
			for (AppHost host : hosts) {
				if (vnajc.isStopping()) {
					break;
				}

				if (!getHost(host)) { //get app server related info...
					continue;
				}
				// This reads as (ending and not revert) or not a physical target. For example, in
				// an ending job that is not a revert, every accepted host is counted and none
				// loads initiators.
				if (vnajc.isEnding() && !vnajc.isRevert() || !physcialTargetHosts.contains(host.getUri())) {
					objects++;
					continue;
				}

				//Initiators are loaded only for physical target hosts.
				getInitiatorsList.add(new GetInitiators(host));
			}
			// The same condition as the first part of the loop test. Initiators, storage hosts and
			// shared disks are processed only when the job is not ending or is a revert.
			if (!vnajc.isEnding() || vnajc.isRevert()) {
				// A new executor replaces the one built at the start of run before the tasks use
				// it.
				remoteExecutor = new OsVolumeRemoteExecutor(remoteExecutorFactory);
				objects += getInitiators(getInitiatorsList);
				getStorageHosts(vmwareRecoveryStepStatusMsgMgr, targethostLuns);
				setSharedVmDisks();
			}
			// Reached only on normal completion. An exception from getCredentials or from a helper
			// skips it, but the finally block still deletes the session and finalizes the count.
			recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
		} finally {
			Util.deleteSession(authService, sessionId);
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
		}
	}

	/**
	 * Runnable wrapper for one host. As an inner class it calls the step's per-host getInitiators,
	 * which uses the step's fields. output stays null until run finishes, and also after a
	 * failure, which the batch methods count as failed.
	 */
	public class GetInitiators implements Runnable {

		private AppHost host;
		private OsVolumeRemoteExecutor.GetInitiatorsOutput output;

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

		public OsVolumeRemoteExecutor.GetInitiatorsOutput getOutput() {
			return output;
		}
	}

	/**
	 * Callback that cancels remote execution when the job is stopping
	 */
	private class Callback implements RemoteExecutorCallBack {

		public boolean isCancelled() {
			return vnajc.isStopping();
		}

		public void statusUpdate(RemoteExecutionStatus status) {
		}

	}
}
