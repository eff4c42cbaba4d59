/*
 * Loads the application hosts of a recovery job, runs discovery on them in parallel and uses the
 * results to fill in the instances, database groups, destination volumes and backup metadata held
 * in the job's repositories. run fetches each host's app server record and credentials, then wraps
 * every loaded host in a Discovery task; each task calls discover, which sends a discovery request
 * through CalRemoteExecutor and records the host's name, addresses and initiators. discovery then
 * merges the per-host outputs: it copies capabilities and job groups onto instances, orders each
 * instance's hosts, redirects databases to a source group's primary instance when the options ask
 * for it, and fails databases whose destination instance no host reported. Storage hosts and
 * shared VM disks are resolved after that. A REST session opened in run is shared by all these
 * calls and deleted in its finally block.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.steps;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobException;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects.DiscoveryOutput;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalRemoteExecutor;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost.AppCredential;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseGroup;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseGroupRepository;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseGroupRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseRepository;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseRestoreMetadata;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Instance;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Instance.Capability;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Instance.DisableLogCapability;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Instance.RestoreCapability;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.InstanceRepository;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.InstanceRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Options;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OptionsContext;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolume;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolumeRepository;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolumeRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.CatalogCache;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobCancelException;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext.VolumeBacked;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobException;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.LoadStorageDataStep;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VM;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VmDisk;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.preference.util.PreferenceUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_DatabaseLoadDataStep")
@Scope("prototype")
public class DatabaseLoadDataStep extends ApplicationJobStep {

	private static final Logger logger = LoggerFactory.getLogger(DatabaseLoadDataStep.class);

	@Autowired
	private AuthService authService;

	@Autowired
	private CommonsFactory commonsFactory;

	@Autowired
	private ApplicationUtils applicationHelperUtils;

	@Autowired
	private RemoteExecutorFactory remoteExecutorFactory;

	/**
	 * Created in run just before discovery, with the step's REST session id attached; discover
	 * relies on it being set first.
	 */
	private CalRemoteExecutor cal;

	/**
	 * The job-scoped contexts and repositories below are all assigned at the start of run; every
	 * other method reads them, so none may be called before run.
	 */
	private JobsessionContext jc;
	private HypervisorJobContext hjc;
	private DatabaseRepository dr;
	private OsVolumeRepository vr;
	private InstanceRepository ir;
	private AppHostContext ac;
	private DatabaseGroupRepository gr;
	private StepLogger stepLogger;
	/**
	 * REST session opened in run; used for catalog reads, credential conversion and the discovery
	 * executor, and deleted when run ends.
	 */
	private SessionIdentifier sessionId = null;
	/**
	 * Catalog cache bound to the session, created in run; loadBackupMetadata reads through it, so
	 * it is null until run has created the session.
	 */
	private CatalogCache cache;
	/**
	 * Local address taken from the first host's app server; used to rewrite credential URLs in
	 * getAppCredentials and getSystemCredentialUrl.
	 */
	private String ipAddress;

	/**
	 * Passed to every discovery request as the skip flag. getPreferenceValueforDBs overwrites it
	 * only when the preference is present, so otherwise it keeps whatever value it already had.
	 */
	public boolean isSkipIAdatabase;
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_LOADDATADB;
	}

	@Override
	public LogMessages getStepID(JobsessionContext jc) {
		return getStepID();
	}

	/**
	 * Reads the catalog preference each time a host is discovered. A missing value or any
	 * exception during the lookup leaves isSkipIAdatabase untouched; exceptions are logged, not
	 * rethrown, so discovery goes on.
	 */
	private void getPreferenceValueforDBs() {

		try {
			Boolean iaMappedLunsSkippedvalue = (Boolean) PreferenceUtil
					.getValue("pref.application.common.catalog.iaMappedLunsSkipped");
			if (iaMappedLunsSkippedvalue != null) {
				if (iaMappedLunsSkippedvalue) {
					isSkipIAdatabase = false;
				} else {
					isSkipIAdatabase = true;
				}
			}
		} catch (Exception ex) {
			String eMsg = "Couldn't get preference details " + ex.getLocalizedMessage();
			logger.error(eMsg);
			logger.info(eMsg, ex);
		}
	}
	
	/**
	 * Gathers the allowed IP addresses from the restore command of every discovered instance. Null
	 * output, instance list, capabilities, command list or options are skipped, so the result is
	 * never null; an empty list tells discover to fall back to the host's own addresses.
	 * Duplicates across instances are kept.
	 */
	private List<String> getInstanceIpAddresses(CalObjects.DiscoveryOutput discOutput) {
		List<String> instanceIpAddresses = new ArrayList<String>();
		if(discOutput == null) return instanceIpAddresses;
		List<CalObjects.DiscoveryOutput.Instance> instances = discOutput.getInstances();
		if(instances == null) return instanceIpAddresses;
		for(CalObjects.DiscoveryOutput.Instance instance : instances) {
			CalObjects.DiscoveryOutput.Capabilities capabilities = instance.getCapabilities();
			if(capabilities == null) continue;
			List<CalObjects.DiscoveryOutput.SupportedCommand> supportedCommands = capabilities.getSupportedCommands();
			if(supportedCommands == null) continue;
			for(CalObjects.DiscoveryOutput.SupportedCommand supportedCommand : supportedCommands) {
				if(supportedCommand instanceof CalObjects.DiscoveryOutput.RestoreSupportedCommand) {
					CalObjects.DiscoveryOutput.RestoreSupportedCommand restoreSupportedCommand = (CalObjects.DiscoveryOutput.RestoreSupportedCommand)supportedCommand;
					if(restoreSupportedCommand.getOptions() == null) continue;
					List<String> allowedIps = restoreSupportedCommand.getOptions().getAllowedIPAddresses();
					if(allowedIps!=null) instanceIpAddresses.addAll(allowedIps);
				}
			}			
		}
		return instanceIpAddresses;
	}
	
	/**
	 * Runs on a Discovery worker thread. Any failure, including an unsuccessful or null output, is
	 * caught, logged against the host and turned into a null return; the caller treats null as a
	 * failed host and marks the dependency failed there.
	 */
	private DiscoveryOutput discover(AppHost host) {

		// Marked successful up front so that only the caller's check of the returned output
		// decides failure.
		hjc.setDependencySuccess(host); // initialize to success

		try {
			host.setSessionId(AppUtil.getJobSessionId(hjc));

			CallBack callBack = new CallBack();
			// The instances already in the repository for this host limit which applications the
			// agent reports on.
			Collection<Instance> instances = AppUtil.getInstancesForHost(ir, host);
			getPreferenceValueforDBs();
			CalObjects.DiscoveryInput input = new CalObjects.DiscoveryInput(AppUtil.getJobInfo(hjc),
					AppHost.AppCredential.toCal(authService, sessionId, host.getAppCredentials()),
					AppUtil.getLimitApps(instances));

			input.setSkipIADatabases(isSkipIAdatabase);
			if(host.getAppServer()!=null) {
				input.setAzureRegistrationInfo(Util.getAzureRegistrationInfo(host.getAppServer()));
			}
			DiscoveryOutput output = cal.discovery(host, input, callBack);
			// Thrown only to reach the catch block below, which logs the host error and returns
			// null.
			if (output == null || !output.isSuccess()) {
				throw new Exception(
						LogUtil.getMessage(null, LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS, new Object[] {}));
			}

			// The reported hostname is what addAppHost later keys on, so a host without one never
			// joins an instance's host list from its own discovery.
			host.setHostname(output.getHostname());
			// Reset before discovery merges run; setInstanceInfo adds the ids of each instance
			// this host serves.
			host.setInstanceIds(new HashSet<String>()); // initialize collection of instance ids

			//use the allowedIPAddresses in restore capabilities if available, otherwise use output.getIpAddresses()
			List<String> instanceIps = getInstanceIpAddresses(output);
			if(instanceIps.size()>0) {
				host.setIpAddresses(instanceIps);
				logger.info("Using agent specified ip addresses:" +instanceIps);
			} else {
				host.setIpAddresses(output.getIpAddresses());
				logger.info("Using host ip addresses:" +output.getIpAddresses());			
			}
			
			host.setIscsiInitiators(output.getIscsiInitiators());
			// Fibre Channel names are normalised to colon-separated lowercase pairs before being
			// logged and stored.
			host.setFcInitiators(formatFcInitiators(output.getFcInitiators()));

			String iScsiInitiatorList = Util.createCommaSeperatedList(host.getIscsiInitiators());
			String fcInitiatorList = Util.createCommaSeperatedList(host.getFcInitiators());
			String ipAddressList = Util.createCommaSeperatedList(host.getIpAddresses());

			LogUtil.jobLogDetail(logger, LogMessages.INFO_LOADAPPHOST_LOADED_DB,
					new Object[] { host.getName(), fcInitiatorList, iScsiInitiatorList, ipAddressList });

			return output;
		} catch (Exception e) {
			logger.info("Error getting host data for: " + host.getName(), e);
			stepLogger.getMessage(LogMessages.ERROR_GET_HOST_DATA_DB, new Object[] { host.getName() }).error()
					.toLog();
			return null;
		}
	}

	/**
	 * Converts each raw WWPN to lowercase pairs joined by colons, dropping an optional 0x prefix.
	 * Example: "0x10000000C9A1B2C3" becomes "10000000c9a1b2c3" and then "10:00:00:00:c9:a1:b2:c3".
	 * A null array yields an empty array of length 0.
	 */
	public static String[] formatFcInitiators(String[] unformattedFcInitiators) {

		String[] fcInitiators = new String[unformattedFcInitiators != null
				? unformattedFcInitiators.length : 0];

		for (int i = 0; i < fcInitiators.length; i++) {

			String fcInitiator = unformattedFcInitiators[i].toLowerCase();

			if (fcInitiator.startsWith("0x")) {
				fcInitiator = fcInitiator.substring(2);
			}
			String wwpn = "";

			// Walks the digits two at a time; with an odd count the last single digit is dropped,
			// so "abc" gives "ab".
			for (int j = 0; (j + 1) < fcInitiator.length(); j += 2) {

				if (!wwpn.isEmpty()) {
					wwpn += ":";
				}
				wwpn += fcInitiator.substring(j, j + 2);
			}
			fcInitiators[i] = wwpn;
		}
		return fcInitiators;
	}

	/**
	 * Runs every Discovery task, then merges their outputs into the job repositories and returns
	 * how many hosts discovered successfully. Instances are taken only if already in the instance
	 * repository, while database groups are added only if not yet known, so the repositories grow
	 * by groups but never by instances.
	 */
	private int discovery(List<Discovery> discoveryList) {

		List<String> hostNames = new ArrayList<String>();
		for (Discovery discovery : discoveryList) {
			hostNames.add(discovery.getHost().getName());
		}
		stepLogger
				.getMessage(LogMessages.INFO_LOADAPPHOST_INITIATOR_DB,
						new Object[] { Util.createCommaSeperatedList(
								hostNames.toArray(new String[hostNames.size()])) })
				.toLog().toStatus();

		int objects = 0;

		// The loop below reads each task's output right after this call; a task whose output is
		// still null counts as a failed host.
		Util.runAsync(discoveryList);

		Map<String, Instance> instances = new HashMap<String, Instance>();
		Map<String, DiscoveryOutput.Instance> discoveryInstances = new HashMap<String, DiscoveryOutput.Instance>();
		// Every successful host reporting an instance key is recorded here, before the duplicate
		// check, so an instance seen on three hosts gets all three as candidates.
		Map<String, List<AppHost>> discoveryInstanceAppHosts = new HashMap<String, List<AppHost>>();
		List<AppHost> failedAppHosts = new ArrayList<AppHost>();

		for (Discovery discovery : discoveryList) {

			AppHost host = discovery.getHost();
			DiscoveryOutput output = discovery.getOutput();

			if (output == null || !output.isSuccess()) {

				failedAppHosts.add(host);
				// A cancelling job records the failure as a cancellation rather than an
				// application error.
				hjc.setDependencyFailed(stepLogger, host,
						hjc.isCancelling() ? new RecoveryJobCancelException() : new ApplicationJobException());
				continue;
			}

			// Counts successful hosts only; failed hosts were skipped above.
			objects++;

			// get instances
			List<DiscoveryOutput.Instance> discoveryInstanceList = output.getInstances();
			if (discoveryInstanceList != null) {

				for (DiscoveryOutput.Instance discoveryInstance : discoveryInstanceList) {

					List<AppHost> appHosts = discoveryInstanceAppHosts.get(discoveryInstance.getPrimaryKey());
					if (appHosts == null) {
						appHosts = new ArrayList<AppHost>();
						discoveryInstanceAppHosts.put(discoveryInstance.getPrimaryKey(), appHosts);
					}
					appHosts.add(host);

					// The first host to report an instance supplies its capabilities and
					// databases; later reports only add hosts.
					if (discoveryInstances.containsKey(discoveryInstance.getPrimaryKey()))
						continue;

					Instance instance = ir.getInstance(discoveryInstance.getPrimaryKey());
					if (instance == null)
						continue;

					discoveryInstances.put(instance.getId(), discoveryInstance);
					instances.put(instance.getId(), instance);
				}
			}

			// get database groups
			List<DiscoveryOutput.DatabaseGroup> discoveryGroups = output.getDatabaseGroups();
			if (discoveryGroups != null) {
				for (DiscoveryOutput.DatabaseGroup discoveryGroup : discoveryGroups) {

					DatabaseGroup group = gr.getDatabaseGroup(discoveryGroup.getPrimaryKey());
					if (group != null)
						continue;

					group = newDatabaseGroup(discoveryGroup);

					gr.addDatabaseGroup(group);
				}
			}
		}

		// add additional data for instances
		for (Instance instance : instances.values()) {
			setInstanceInfo(instance, discoveryInstances.get(instance.getId()),
					discoveryInstanceAppHosts.get(instance.getId()));
		}

		// set database destination instance to instance of primary source database group
		setDatabaseDestinationInstance();

		// log error for instances with no hosts
		for (Instance instance : ir.getInstances()) {
			if (!instances.containsKey(instance.getId())) {
				setDestInstanceDatabasesFailed(instance, LogMessages.ERROR_NO_HOST_FOR_DEST_INSTANCE);
			}
		}
		return objects;
	}

	/**
	 * Copies key, name and primary instance id; a null secondary list becomes an empty set, so
	 * readers never see null.
	 */
	private DatabaseGroup newDatabaseGroup(DiscoveryOutput.DatabaseGroup discoveryGroup) {

		DatabaseGroup group = new DatabaseGroup(discoveryGroup.getPrimaryKey());
		group.setName(discoveryGroup.getName());
		group.setPrimaryInstanceId(discoveryGroup.getPrimaryInstancePk());

		Set<String> secondaryInstanceIds = new HashSet<String>();
		if (discoveryGroup.getSecondaryInstancePks() != null) {
			secondaryInstanceIds.addAll(discoveryGroup.getSecondaryInstancePks());
		}
		group.setSecondaryInstanceIds(secondaryInstanceIds);

		return group;
	}

	/**
	 * Maps the command's location text case-insensitively; null or any other text gives null.
	 */
	public static Capability.Location getLocation(DiscoveryOutput.SupportedCommand supportedCommand) {

		Capability.Location location = null;

		String supportedCommandLocation = supportedCommand.getLocation();
		if (DiscoveryOutput.SupportedCommand.LOCATION_ALL.equalsIgnoreCase(supportedCommandLocation)) {
			location = Capability.Location.ALL;
		} else if (DiscoveryOutput.SupportedCommand.LOCATION_PREFERRED
				.equalsIgnoreCase(supportedCommandLocation)) {
			location = Capability.Location.PREFERRED;
		}

		return location;
	}

	/**
	 * Same rule as getLocation for the three known sequence values; anything else, including null,
	 * gives null.
	 */
	public static Capability.Sequence getSequence(DiscoveryOutput.SupportedCommand supportedCommand) {

		Capability.Sequence sequence = null;

		String supportedCommandSequence = supportedCommand.getSequence();
		if (DiscoveryOutput.SupportedCommand.SEQUENCE_SERIAL.equalsIgnoreCase(supportedCommandSequence)) {
			sequence = Capability.Sequence.SERIAL;
		} else if (DiscoveryOutput.SupportedCommand.SEQUENCE_PARALLEL.equalsIgnoreCase(supportedCommandSequence)) {
			sequence = Capability.Sequence.PARALLEL;
		} else if (DiscoveryOutput.SupportedCommand.SEQUENCE_PREFERRED_NODE_FIRST
				.equalsIgnoreCase(supportedCommandSequence)) {
			sequence = Capability.Sequence.PREFERRED_NODE_FIRST;
		}

		return sequence;
	}

	/**
	 * Used for commands that carry only location and sequence.
	 */
	public static Capability getCapability(DiscoveryOutput.SupportedCommand supportedCommand) {
		return new Capability(getLocation(supportedCommand), getSequence(supportedCommand));
	}

	public static DisableLogCapability getDisableLogCapability(
			DiscoveryOutput.DisableLogBackupSupportedCommand supportedCommand) {
		return new DisableLogCapability(//
				getLocation(supportedCommand), //
				getSequence(supportedCommand), //
				supportedCommand.isDisableBeforeRestoreOriginal(), //
				supportedCommand.isDisableBeforeRestoreAlternate(), //
				supportedCommand.isDisableBeforeTemporaryPITSnapshot());
	}

	/**
	 * Newer agents put restore settings under options; when options are absent only the top-level
	 * mount flags and mount options are read and the newer settings stay null. Mount path options
	 * are stored as a JSON string either way.
	 */
	private RestoreCapability getRestoreCapability(
			DiscoveryOutput.RestoreSupportedCommand supportedCommand) {

		Boolean requiresMountedPathForData;
		Boolean requiresMountedPathForLogs;
		String mountedPathOptions;
		Boolean supportsSingleMetadata;
		Boolean supportsMultipleMetadata;
		Boolean oneCommandPerJobGroup;
		String jobGroupExecutionMode;
		Boolean granularRestoreUISupported;
		if (supportedCommand.getOptions() != null) {
			requiresMountedPathForData = supportedCommand.getOptions().isRequiresMountedPathForData();
			requiresMountedPathForLogs = supportedCommand.getOptions().isRequiresMountedPathForLogs();
			mountedPathOptions = supportedCommand.getOptions().getMountedPathOptions() != null
					? Util.jsonStringFromObject(supportedCommand.getOptions().getMountedPathOptions())
					: null;
			supportsSingleMetadata = supportedCommand.getOptions().isSupportsSingleMetadata();
			supportsMultipleMetadata = supportedCommand.getOptions().isSupportsMultipleMetadata();
			oneCommandPerJobGroup = supportedCommand.getOptions().getCommandPerJobGroup();
			jobGroupExecutionMode = supportedCommand.getOptions().getJobGroupExecutionMode();
			granularRestoreUISupported = supportedCommand.getOptions().getGranularRestoreUISupported() != null
					? supportedCommand.getOptions().getGranularRestoreUISupported()
					: null;
		} else {
			requiresMountedPathForData = supportedCommand.isRequiresMountedPathForData();
			requiresMountedPathForLogs = supportedCommand.isRequiresMountedPathForLogs();
			mountedPathOptions = supportedCommand.getMountedPathOptions() != null
					? Util.jsonStringFromObject(supportedCommand.getMountedPathOptions())
					: null;
			supportsSingleMetadata = null;
			supportsMultipleMetadata = null;
			oneCommandPerJobGroup = null;
			jobGroupExecutionMode = null;
			granularRestoreUISupported = null;
		}

		return new RestoreCapability(//
				getLocation(supportedCommand), //
				getSequence(supportedCommand), //
				requiresMountedPathForData, //
				requiresMountedPathForLogs, //
				mountedPathOptions, //
				supportsSingleMetadata, //
				supportsMultipleMetadata, //
				oneCommandPerJobGroup, //
				jobGroupExecutionMode,
				granularRestoreUISupported);
	}

	/**
	 * Copies discovery data onto one instance: capabilities by command type, database keys grouped
	 * by job group, then a host list ordered preferred nodes first, cluster hosts next and
	 * discovering hosts last. Each listed host learns the instance id, and OS volume mount flags
	 * are set from the restore capability chosen here.
	 */
	public void setInstanceInfo(Instance instance, DiscoveryOutput.Instance discoveryInstance,
			List<AppHost> instanceAppHosts) {

		// get capabilities
		if (discoveryInstance.getCapabilities() != null
				&& discoveryInstance.getCapabilities().getSupportedCommands() != null) {

			for (DiscoveryOutput.SupportedCommand supportedCommand : discoveryInstance.getCapabilities()
					.getSupportedCommands()) {

				// Each command sets at most one capability; the continue statements stop it
				// falling into later type checks, and a later command of the same type overwrites
				// an earlier one.
				if (supportedCommand instanceof DiscoveryOutput.DisableLogBackupSupportedCommand) {

					instance.setDisableLogBackupCapability(
							getDisableLogCapability((DiscoveryOutput.DisableLogBackupSupportedCommand) supportedCommand));
					continue;
				}

				if (supportedCommand instanceof DiscoveryOutput.EnableLogBackupSupportedCommand) {

					instance.setEnableLogBackupCapability(getCapability(supportedCommand));
					continue;
				}

				if (supportedCommand instanceof DiscoveryOutput.LogFlushSupportedCommand) {

					instance.setLogFlushCapability(getCapability(supportedCommand));
					continue;
				}

				if (supportedCommand instanceof DiscoveryOutput.RestoreValidateSupportedCommand) {

					instance.setRestoreValidateCapability(getCapability(supportedCommand));
					continue;
				}

				if (supportedCommand instanceof DiscoveryOutput.RestoreSupportedCommand) {

					instance.setRestoreCapability(
							getRestoreCapability((DiscoveryOutput.RestoreSupportedCommand) supportedCommand));
					continue;
				}

				if (supportedCommand instanceof DiscoveryOutput.RestoreCleanupSupportedCommand) {

					instance.setRestoreCleanupCapability(getCapability(supportedCommand));
					continue;
				}
			}
		}
		List<DiscoveryOutput.Instance.Database> databases = discoveryInstance
				.getDatabases();
		// Groups database primary keys by job group name; databases without a group are left out.
		// Example: A and B in group g1 and C with no group give {g1=[A, B]}.
		Map<String, List<String>> databasesByJobGroup = new HashMap<String, List<String>>();
		for (DiscoveryOutput.Instance.Database db : databases) {
			if (db.getJobGroupName() != null) {
				if (!databasesByJobGroup.containsKey(db.getJobGroupName())) {
					databasesByJobGroup.put(db.getJobGroupName(), new ArrayList<String>());
					databasesByJobGroup.get(db.getJobGroupName()).add(db.getPrimaryKey());
				} else {
					databasesByJobGroup.get(db.getJobGroupName()).add(db.getPrimaryKey());
				}
			}
		}
		instance.setDatabasesByJobGroup(databasesByJobGroup);
		// Keyed by lowercase short hostname in insertion order, so the first source to name a host
		// fixes its position and later duplicates are ignored.
		Map<String, AppHost> hostMap = new LinkedHashMap<String, AppHost>();

		// append preferred nodes
		if (discoveryInstance.getPreferredNodes() != null) {

			for (String node : discoveryInstance.getPreferredNodes()) {
				addAppHost(hostMap, node);
			}

			// Preferred nodes were given but none resolved to a loaded, non-failed host, so the
			// instance's destination databases are failed; the cluster and discovering hosts are
			// still appended below.
			if (hostMap.isEmpty()) { // check if hosts map has been set
				setDestInstanceDatabasesFailed(instance, LogMessages.ERROR_NO_PREF_HOST_FOR_DEST_INSTANCE);
			}
		}

		// append cluster hosts
		if (discoveryInstance.getClusterHosts() != null) {

			for (String clusterHost : discoveryInstance.getClusterHosts().keySet()) {
				addAppHost(hostMap, clusterHost);
			}
		}

		// append app hosts not duplicates
		if (instanceAppHosts != null) {

			for (AppHost appHost : instanceAppHosts) {
				addAppHost(hostMap, appHost);
			}
		}

		// build hosts in preferred order
		List<String> hostsInPreferredOrder = new ArrayList<String>();
		for (AppHost appHost : hostMap.values()) {

			appHost.addInstanceId(instance.getId());

			// one command per job group runs the host in parallel
			if(instance.getRestoreCapability() != null && instance.getRestoreCapability().getCommandPerJobGroup() != null && instance.getRestoreCapability().getCommandPerJobGroup()) {
				appHost.setParallel(true);
			}

			hostsInPreferredOrder.add(appHost.getUri());

		}

		instance.setHostsInPreferredOrder(hostsInPreferredOrder);

		// set mount volume needed with OS volumes
		setOsVolumeMountNeeded(instance);

		instance.setNeedsSystemCredential(discoveryInstance.getNeedsSystemCredential());
	}

	/**
	 * Does nothing and logs nothing when no database targets the instance; otherwise logs once and
	 * fails all those databases together.
	 */
	private void setDestInstanceDatabasesFailed(Instance instance, LogMessages logMessage) {

		List<Database> databases = AppUtil.getDatabasesByDestInstance(instance.getId(), dr);
		if (databases.isEmpty())
			return;

		stepLogger.getMessage(logMessage, new Object[] { instance.getName() }).error().toLog().toStatus();
		hjc.setDependencyFailed(stepLogger, databases.toArray(new Database[databases.size()]),
				new ApplicationJobException());
	}

	/**
	 * Only when the options ask for the source primary instance: each database with a known
	 * destination group is moved to that group's primary instance and its data and log volumes are
	 * pointed at that instance's first preferred host. Databases whose group, instance or hosts
	 * are missing keep their current destination.
	 */
	private void setDatabaseDestinationInstance() {

		Options options = OptionsContext.get(jc);
		if (!options.isUseSourcePrimaryInstance())
			return;

		for (Database database : dr.getDatabases()) {

			String groupId = database.getDestDatabaseGroupId();
			if (groupId == null)
				continue;

			DatabaseGroup group = gr.getDatabaseGroup(groupId);
			if (group == null)
				continue;

			Instance instance = ir.getInstance(group.getPrimaryInstanceId());
			if (instance == null)
				continue;

			List<AppHost> hosts = instance.getHostsInPreferredOrder(jc);
			if (hosts == null || hosts.isEmpty())
				continue;

			AppHost host = hosts.get(0);

			// set destination instance to instance of primary source database group
			database.setDestInstanceId(instance.getId());

			// set destination hosts on destination volumes
			setOsVolumeDestination(database.getOsVolumesIdsData(), host);
			setOsVolumeDestination(database.getOsVolumesIdsLog(), host);
		}
	}

	/**
	 * Null id list or null host leaves the volumes unchanged.
	 */
	private void setOsVolumeDestination(List<String> osVolumesIds, AppHost host) {

		if (osVolumesIds == null || host == null)
			return;

		for (String osVolumesId : osVolumesIds) {

			OsVolume osVolume = vr.getOsVolume(osVolumesId);

			osVolume.setTargetAppHost(hjc, host, true);
		}
	}

	/**
	 * Uses the hostname found by discover, so a host that was not discovered is skipped.
	 */
	private void addAppHost(Map<String, AppHost> hostMap, AppHost host) {

		String hostname = host.getHostname();
		if (hostname == null)
			return;

		hostname = Util.getShortName(hostname).toLowerCase();

		if (hostMap.containsKey(hostname))
			return;

		hostMap.put(hostname, host);
	}

	/**
	 * Resolves a name reported by discovery to a known host; names with no matching host, or whose
	 * host has already failed, are left out of the order.
	 */
	private void addAppHost(Map<String, AppHost> hostMap, String hostname) {

		hostname = Util.getShortName(hostname).toLowerCase();

		if (hostMap.containsKey(hostname))
			return;

		AppHost host = ac.getHostByHostname(hostname);

		if (host == null || hjc.isDependencyFailed(host))
			return;

		hostMap.put(hostname, host);
	}

	/**
	 * Applies the restore capability's data and log mount flags to the OS volumes of every
	 * database whose destination is this instance. A flag that is null leaves that kind of volume
	 * unchanged; if both are null nothing is touched.
	 */
	private void setOsVolumeMountNeeded(Instance instance) {

		RestoreCapability restore = instance.getRestoreCapability();
		if (restore == null)
			return;

		Boolean isMountData = restore.isRequiresMountedPathForData();
		Boolean isMountLog = restore.isRequiresMountedPathForLogs();
		if (isMountData == null && isMountLog == null)
			return;

		String instanceId = instance.getId();

		for (Database database : dr.getDatabases()) {
			if (!instanceId.equals(database.getDestInstanceId()))
				continue;

			setOsVolumeMountNeeded(database.getOsVolumesIdsData(), isMountData);
			setOsVolumeMountNeeded(database.getOsVolumesIdsLog(), isMountLog);
		}
	}

	private void setOsVolumeMountNeeded(List<String> osVolumesIds, Boolean isMount) {

		if (osVolumesIds == null || isMount == null)
			return;

		for (String osVolumesId : osVolumesIds) {
			OsVolume osVolume = vr.getOsVolume(osVolumesId);
			osVolume.setMountNeeded(isMount);
		}
	}

	/**
	 * Builds one credential per instance name from the app server record, skipping entries without
	 * an instance name or a user link. Each link is rewritten with ipAddress, so run must have set
	 * it first.
	 */
	private List<AppCredential> getAppCredentials(AppHost host) {

		Catalog.AppServer appServer = host.getAppServer();
		if (appServer == null)
			return Collections.emptyList();

		List<AppServer.AppCredentials> credentials = appServer.getAppCredentials();
		if (credentials == null || credentials.isEmpty())
			return Collections.emptyList();

		List<AppCredential> list = new ArrayList<AppCredential>();
		for (AppServer.AppCredentials credential : credentials) {
			if (credential == null || credential.getInstanceName() == null
					|| credential.getInstanceName().isEmpty() || credential.getAppuser() == null
					|| credential.getAppuser().getHref() == null
					|| credential.getAppuser().getHref().isEmpty()) {
				continue;
			}
			list.add(new AppCredential(credential.getInstanceName(),
					Util.updateUrl(ipAddress,credential.getAppuser().getHref())));
		}

		return list;
	}

	/**
	 * Returns null when the host has no OS user credential URL; otherwise the URL is rewritten
	 * with ipAddress.
	 */
	private String getSystemCredentialUrl(AppHost host) {
		String url = host.getOsUserCredentialUrl();
		if(url == null) return null;
		url = Util.updateUrlFQDN(ipAddress,url );
		return url;
	}

	
	/**
	 * Needs the app server loaded by getAppServer. Any failure is logged twice, once to the job
	 * status and once with the exception, and then rethrown wrapped in HypervisorJobException.
	 */
	private void getCredentials(AppHost host) {

		try {
			applicationHelperUtils.handlePublicKey(host.getAppServer(), jc.getSessionId().toString());
			Map<String, String> nodeInfo = commonsFactory.getUtils().getAppNodeInfo(host.getAppServer(), hjc.getUserContext(), false);
			Map<String, String> params = AppUtil.sessionParamsFromNodeInfo(null, nodeInfo);
			host.setSessionParams(params);
			host.setAppCredentials(getAppCredentials(host));
			host.setSystemCredentialUrl(getSystemCredentialUrl(host));
		} catch (Exception e) {
			logger.info("Error getting app host credentials.", e);
			stepLogger
					.getMessage(LogMessages.ERROR_LOADAPPHOST_DB,
							new Object[] { host.getName(), e.getClass().getSimpleName() })
					.error().toLog().toStatusSeeLogForDetails();
			stepLogger
					.getMessage(LogMessages.ERROR_GET_HOST_CREDENTIALS_DB, new Object[] { host.getName() })
					.error().exception(e).toLog();
			throw new HypervisorJobException(e);
		}
	}

	/**
	 * Fetches the host's app server record over REST using the step's session.
	 */
	private void getAppServer(AppHost host) {

		Catalog.AppServer appServer = Util.getRestObject(sessionId, host.getUri(),
				Catalog.AppServer.class);

		host.setAppServer(appServer);
	}

	/**
	 * Returns true once the app server and credentials are loaded. Returns false when the host
	 * needs no loading, or when loading failed with a RecoveryJobException during best-effort
	 * cleanup; outside best-effort cleanup that exception propagates and ends the step.
	 */
	private boolean getHost(AppHost host) {

		if (!host.isLoadNeeded())
			return false;

		try {
			getAppServer(host); // load appserver object
			stepLogger.getMessage(LogMessages.INFO_LOADAPPHOST_DB, new Object[] { host.getName() }).toLog()
					.toStatus();

			getCredentials(host);

			return true;
		} catch (RecoveryJobException e) {
			if (!hjc.isBestEffortCleanup())
				throw e;
			return false;
		}
	}

	/**
	 * For every target host and each snapshot of its LUN-backed volumes, resolves the storage
	 * host; the cancel check runs before each snapshot.
	 */
	private void getStorageHosts(Map<String, List<VolumeBacked>> targethostLuns) {
		
		for (Map.Entry<String, List<VolumeBacked>> hostVolumeList : targethostLuns.entrySet()) {

			Host host = hjc.getOtherHosts().get(hostVolumeList.getKey());
			for (VolumeBacked breakdownVolume : hostVolumeList.getValue()) {
			for (RecoveryPoint.Snapshot snapshot : breakdownVolume.getSnapshots(hjc).values()) {

				if (hjc.isCancelling())
					break;

				LoadStorageDataStep.getStorageHostForHost(jc, hjc, stepLogger, host, snapshot);
			}
			}	
			}
	}

	/**
	 * Marks the target VM disks shared for virtual, loaded hosts that have at least one virtual,
	 * loaded cluster peer. Peers are recorded in hostIds, so a cluster is handled once, through
	 * the first of its hosts met in the loop.
	 */
	private void setSharedVmDisks() {

		AppHostContext ac = AppHostContext.get(jc);

		Set<String> hostIds = new HashSet<String>();

		for (AppHost host : ac.getHosts()) {

			if (hostIds.contains(host.getUri()))
				continue;

			if (!host.isVirtual() || !host.isLoaded(hjc))
				continue;

			boolean isShared = false;
			for (AppHost clusterHost : host.getClusterHosts(hjc)) {
				if (clusterHost.isVirtual() && clusterHost.isLoaded(hjc)) {
					hostIds.add(clusterHost.getUri());
					isShared = true;
				}
			}

			if (!isShared)
				continue;

			hostIds.add(host.getUri());

			VM vm = host.getVm(hjc);

			List<VmDisk> vmdisks = hjc.getVmDiskListsByTargetVM(vm.getUri());

			for (VmDisk vmdisk : vmdisks) {
				vmdisk.setTargetShared(Boolean.TRUE);
			}
		}
	}

	/**
	 * Loads data and log backup metadata only where it is missing and a URI is known, so a second
	 * call makes no further requests. Needs the cache created in run. A RecoveryJobException is
	 * swallowed only during best-effort cleanup.
	 */
	public void loadBackupMetadata(Database database) {

		if (database == null)
			return;

		try {

			if (database.getBackupMetadataData() == null && database.getBackupMetadataUriData() != null) {
				Database.Metadata metadataData = DatabaseRestoreMetadata.getDatabaseMetadata(//
						cache, database.getBackupMetadataUriData(), false);
				database.setBackupMetadataData(metadataData);
			}

			if (database.getBackupMetadataLog() == null && database.getBackupMetadataUriLog() != null) {
				Database.Metadata metadataLog = DatabaseRestoreMetadata.getDatabaseMetadata(//
						cache, database.getBackupMetadataUriLog(), true);
				database.setBackupMetadataLog(metadataLog);
			}
		} catch (RecoveryJobException e) {
			if (!hjc.isBestEffortCleanup())
				throw e;
			return;
		}
	}

	/**
	 * Order matters: repositories are bound, hosts loaded, then, unless the job is ending,
	 * discovery, storage hosts and shared disks follow before backup metadata. With no hosts it
	 * returns before begin, and the finally block still deletes the session and calls exit with
	 * zero objects.
	 */
	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, RecoveryStatusUpdater statusUpdater,
			StepLoggerFactory slf) {

		this.jc = jc;
		this.hjc = hjc;
		this.dr = DatabaseRepositoryFactory.get(jc);
		this.vr = OsVolumeRepositoryFactory.get(jc);
		this.ac = AppHostContext.get(jc);
		this.gr = DatabaseGroupRepositoryFactory.get(jc);
		this.ir = InstanceRepositoryFactory.get(jc);

		stepLogger = slf.createStepLogger(logger, getStepID());

		int objects = 0;

		try {

			Collection<AppHost> hosts = hjc.getOtherHosts(AppHost.class).values();
			if (hosts.isEmpty())
				return; // no hosts

			// The first host's app server decides the local address used for all credential URLs.
			AppServer appServer = hosts.iterator().next().getAppServer();
			ipAddress = applicationHelperUtils.getLocalIpAddress(appServer);

			stepLogger.begin();

			// create session for REST requests and cache catalog objects
			sessionId = Util.createSession(authService, hjc.getUserId());
			cache = new CatalogCache(sessionId);

			List<Discovery> discoveryList = new ArrayList<Discovery>();

			// get hosts
			for (AppHost host : hosts) {

				if (hjc.isCancelling())
					break;

				// Hosts that need no loading or failed during best-effort cleanup are neither
				// counted nor discovered.
				if (!getHost(host))
					continue;

				// When the job is ending, a loaded host is only counted and no discovery is queued
				// for it.
				if (hjc.isEnding()) {
					objects++;
					continue;
				}
				discoveryList.add(new Discovery(host));
			}

			if (!hjc.isEnding()) {

				cal = new CalRemoteExecutor(remoteExecutorFactory);
				cal.setWebSessionId(sessionId);

				// objects is the number of hosts loaded while ending plus the hosts whose
				// discovery succeeded.
				objects += discovery(discoveryList);

				Map<String, List<VolumeBacked>> targethostLuns = hjc.getLunVolumeListsByOtherHost();
				getStorageHosts(targethostLuns);

				setSharedVmDisks();
			}

			// Runs even when the job is ending, so backup metadata is still loaded without
			// discovery.
			for (Database database : dr.getDatabases()) {
				loadBackupMetadata(database);
			}

			// Reached only on normal completion; exit in the finally block runs in every case.
			stepLogger.end(objects);

		} finally {

			// delete rest session
			Util.deleteSession(authService, sessionId);

			stepLogger.exit(objects);
		}
	}

	/**
	 * Discovery task for one host. The logging context is copied in the thread that creates the
	 * task and restored in the worker thread, so log lines written during discover keep the job's
	 * context. output stays null until run finishes.
	 */
	public class Discovery implements Runnable {

		private AppHost host;
		private DiscoveryOutput output;
		private Map<String, String> contextMap = MDC.getCopyOfContextMap();

		public Discovery(AppHost host) {
			this.host = host;
		}

		@Override
		public void run() {
			MDC.setContextMap(contextMap);

			output = discover(host);
		}

		public AppHost getHost() {
			return host;
		}

		public DiscoveryOutput getOutput() {
			return output;
		}
	}

	/**
	 * Links the remote discovery call to this job: it reports cancelled while the job is
	 * cancelling, and status updates are ignored.
	 */
	private class CallBack extends ApplicationCallBack {

		@Override
		public boolean isCancelled() {
			return hjc.isCancelling();
		}

		@Override
		public void statusUpdate(RemoteExecutionStatus status) {
		}

		@Override
		public boolean isCheckStatusFile() {
			return true;
		}

		@Override
		public boolean canBeTerminated() {
			return false;
		}
	}
}
