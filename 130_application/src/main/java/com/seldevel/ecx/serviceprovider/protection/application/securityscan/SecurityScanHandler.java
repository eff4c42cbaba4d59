/*
 * Runs an optional security scan over the snapshot copies a protection job has just made. It reads
 * the scan options from the job's policy and loads the target scan server's stored record,
 * credentials and input/output settings. It then mounts the database snapshot volumes and virtual
 * disks on the scan server (or, for AIX hosts, on a proxy) and mounts the guest filesystems from
 * the clone disks. Next it starts a scan job on the server and polls it to a final state, writing
 * progress and threat flags to the job session, and finally unmounts everything. Per-job state
 * lives in instance fields, filled in a fixed order: options, server info, AIX flags, block mounts
 * and diskMap, guest mounts, then mount directory.
 */
package com.seldevel.ecx.serviceprovider.protection.application.securityscan;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseUtils;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.PolicyUtils;
import com.seldevel.ecx.serviceprovider.protection.application.Volumes;
import com.seldevel.ecx.serviceprovider.volumemounter.ApplicationServerVolumeMaps;
import com.seldevel.ecx.serviceprovider.volumemounter.ApplicationServerVolumes;
import com.seldevel.ecx.serviceprovider.volumemounter.DatastoreVolumes;
import com.seldevel.ecx.serviceprovider.volumemounter.FsMountInput;
import com.seldevel.ecx.serviceprovider.volumemounter.FsMountResult;
import com.seldevel.ecx.serviceprovider.volumemounter.NfsMountInput;
import com.seldevel.ecx.serviceprovider.volumemounter.NfsMountResult;
import com.seldevel.ecx.serviceprovider.volumemounter.VDiskMap;
import com.seldevel.ecx.serviceprovider.volumemounter.VmVDiskMaps;
import com.seldevel.ecx.serviceprovider.volumemounter.VmVmdks;
import com.seldevel.ecx.serviceprovider.volumemounter.VmdkMountInfo;
import com.seldevel.ecx.serviceprovider.volumemounter.VmdkMountSpec;
import com.seldevel.ecx.serviceprovider.volumemounter.VmdkUnmountSpec;
import com.seldevel.ecx.serviceprovider.volumemounter.Volume;
import com.seldevel.ecx.serviceprovider.volumemounter.VolumeMap;
import com.seldevel.ecx.serviceprovider.volumemounter.VolumeMounter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cdm.securityscanserverprovider.common.SecurityScanServerFactory;
import com.ibm.cdm.securityscanserverprovider.common.SecurityScanServerIn;
import com.ibm.cdm.securityscanserverprovider.common.SecurityScanServerOut;
import com.ibm.cdm.securityscanserverprovider.common.SecurityServer;
import com.ibm.cdm.securityscanserverprovider.exception.SecurityServerExceptions;
import com.ibm.cdm.securityscanserverprovider.impl.indexengine.IESecurityScanServerIn;
import com.ibm.cdm.securityscanserverprovider.impl.indexengine.IESecurityScanServerOut;
import com.ibm.cdm.securityscanserverprovider.impl.indexengine.restapi.Filters;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.plugin.ServiceInstances;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.security.PasswordUtils;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.netappprovider.type.NetappVolume;
import com.syncsort.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.syncsort.dp.xsb.persistence.dao.IdentityUserDAO;
import com.syncsort.dp.xsb.persistence.dao.JobsessionDAO;
import com.syncsort.dp.xsb.persistence.dao.SecurityScanServerDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.IdentityUserDTO;
import com.syncsort.dp.xsb.persistence.dto.JobsessionDTO;
import com.syncsort.dp.xsb.persistence.dto.JobsessionScan;
import com.syncsort.dp.xsb.persistence.dto.SecurityScanServerDTO;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.VSphereNode;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.vmware.NetappNode;
import com.syncsort.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.vmware.vim25.NasDatastoreInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point a fresh instance, which matters because every piece
 * of per-job state below is held in mutable fields.
 */
@Component
@Scope("prototype")
public class SecurityScanHandler {
	
	private static final Logger logger = 
		LoggerFactory.getLogger(SecurityScanHandler.class);
	
	/**
	 * The poll loop logs the raw job status on its first poll and then only when this much time
	 * has passed since the last log. At about 4 seconds per poll, that is roughly one log line
	 * every 150 polls.
	 */
	private static final long LOG_INTERVAL_MS = 10 * 60 * 1000;  // log interval: 10 minutes
	/**
	 * Measured from the moment the cancel request is sent. At about 4 seconds per poll,
	 * cancelScanJob checks the job about 75 times before it gives up waiting.
	 */
	private static final long MAX_CANCEL_WAIT_TIME_MS = 5 * 60 * 1000;  // timeout: 5 minutes 
	/**
	 * Set by both public entry points (and again by getProxyServerUrl); every helper reads job and
	 * session data through it, so it must be assigned before any of them runs.
	 */
	private TaskContext taskContext;
	
	/**
	 * Cached after the first lookup: getSecurityScanOptions returns early once this is non-null,
	 * so the policy is read only once per instance.
	 */
	private PolicyUtils.SecurityScanOption securityScanOption;
	private TaskStatusUpdater statusUpdater;
	/**
	 * Keys are application servers and values are their databases; the volume, virtual disk and
	 * guest volume selection all iterate this map.
	 */
	private Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect;
	/**
	 * Stays null when no snapshot volumes were mapped; unMountDatabaseVolumes and the mount count
	 * both treat null as nothing mounted.
	 */
	private List<ApplicationServerVolumeMaps> applicationServerVolumeMaps;
	// maps the vSphere node and the VmdkMountInfo
	// these are used to unmount everything at the end
	private Map<VSphereNode, VmdkMountInfo> vmdkMountInfos = 
								new HashMap<VSphereNode, VmdkMountInfo>();
	/**
	 * Maps a mirror volume id to the first disk id of its source volume, so diskMap can be keyed
	 * by the source disk even when the mirror copy is the one mounted.
	 */
	private Map<String, String> volumeSourceToMirrorMappings = 
								new HashMap<String, String>();
	/**
	 * Kept as a field so setSecurityScanServerVersion can write a newly reported version back to
	 * the same record.
	 */
	private SecurityScanServerDTO securityServerDto;
	private SecurityServerInfo securityServerInfo;
	private String mountDirectory;
	private String aixProxyServerUrl ;
	/**
	 * Assigned only when DNS resolution of the server's host address succeeds; the AIX proxy path
	 * refuses to mount without it.
	 */
	private String scanServerHostIP;
	private boolean isAixWithProxy = false;
	private boolean isAixInstance = false;
	/**
	 * Compared case-insensitively against the application server's OS type.
	 */
	private static String AIX = "aix";
	/**
	 * Defaults to true when the property is absent; passed to the filesystem mount as the
	 * restricted-NFS-share flag, on the AIX proxy path only.
	 */
	@Autowired
	@Value("${protection.application.scan.fullNFSRestriction:true}")
	private boolean fullNFSRestriction;
	
	/**
	 * One scan record reused for the whole job: the start time is set once, while end, duration
	 * and status are rewritten on every session update.
	 */
	private JobsessionScan js = new JobsessionScan();

	@Autowired
	private MessageUtils messageUtils;

	@Autowired
	private VolumeMounter volumeMounter;
	@Autowired
	private ApplicationProtectionUtils appProtectionUtils;
	
	@Autowired
	private CommonsFactory commonsFactory;
	
	@Autowired
	private SecurityScanServerDAO securityScanServerDAO;
	
	@Autowired
	private IdentityUserDAO identityUserDAO;
	
	@Autowired
	ServiceInstances<SecurityScanServerFactory> securityServerFactoryInstances;
	
	@Autowired
	ApplicationProtectionUtils applicationProtectionUtils;
	
	@Autowired
	private JobsessionDAO jobsessionDAO;
	
	@Autowired
	private EndeavourJobDAO endeavourJobDAO;
	
	/**
	 * Unknown properties are ignored, so stored server settings and scan status JSON that carry
	 * extra fields still parse.
	 */
	private ObjectMapper om = new ObjectMapper().configure(
	        DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * Maps a source disk identifier to the clone disk identifier on the scan server. Both mount
	 * methods fill it, and mountGuestVolumes reads it to point each guest filesystem at its clone.
	 * Keys from virtual disks are normalised backing UUIDs.
	 */
	private Map<String,String> diskMap = new HashMap<String,String>();
	/**
	 * Result of the guest filesystem mount, on the scan server or on the AIX proxy; null means no
	 * mount was attempted.
	 */
	private FsMountResult fsMountResult;
	/**
	 * Set only on the AIX proxy path, after the proxy's mount points are NFS-mounted on the scan
	 * server.
	 */
	private NfsMountResult nfsMountResult;
	
	/**
	 * Requires taskContext to be set first. The same updater is handed to messageUtils so that job
	 * messages land in the same execution result that the mounter calls use.
	 */
	public void setStatusUpdater() {
		this.statusUpdater = (TaskStatusUpdater) taskContext
			.getJobsessionContext().getProperty(
		    "JOB_CONTEXT_STATUS_UPDATER");
		
		messageUtils.setStatusUpdater(statusUpdater);
	}
	
	// call this to get the version of the security scan server
	public void setSecurityScanServerVersion(TaskContext taskContext) {
		// version stays null when scanning is disabled, when the server type is not the
		// index-engine type, or when any step throws; in each case the record update below is
		// skipped.
		String version = null;
		
		try {
			this.taskContext = taskContext;
			// Sets the status updater before anything else runs, so the later steps already have
			// it.
			setStatusUpdater();
			
			getSecurityScanOptions();
			if (!isSecurityScanEnabled()) {
				return;
			}
			getSecurityServerInfo();
			
			// Only the index-engine server type is asked for a version; for any other type,
			// version stays null.
			if ("INDEX_ENGINE_SECURITY_SERVER".equals(
					securityServerInfo.getServerDto()
						.getSecurityScanServerType())) {
				SecurityServer server = getSecurityServer(
					securityServerInfo.getServerDto()
						.getSecurityScanServerType());
				IESecurityScanServerIn serverParams = 
					(IESecurityScanServerIn)server.getSecurityServerIn();
				SecurityScanServerIn serverIn = 
					securityServerInfo.getServerIn();
				// Fills the server's shared input and output objects the same way
				// performIESecurityScan does before it starts a job: registration data, policy
				// name, directory, empty e-mail list and empty filters.
				serverParams.setRegProperties(serverIn.getRegProperties());
				
				String indexJobName = taskContext.getJobsessionContext()
					.getJobId();
				serverParams.setScanPolicy(indexJobName);
				serverParams.setScanDirectory(mountDirectory);
				ArrayList<String> listOfEmailAddresses = new ArrayList<String>();
				serverParams.setScanListOfEmailAddresses(listOfEmailAddresses);
				ArrayList<String> include = new ArrayList<String>();
				ArrayList<String> exclude = new ArrayList<String>();
				Filters filters = new Filters(include,exclude);
				serverParams.setScanFilters(filters);
				IESecurityScanServerOut ieServerOut = 
					(IESecurityScanServerOut) server.getSecurityServerOut();
				SecurityScanServerOut serverOut = 
					securityServerInfo.getServerOut();
				ieServerOut.setReg_data(serverOut.getReg_data());
				ieServerOut.setState(serverOut.getState());
				
				version = server.getSecurityScanServerVersion(serverParams);
				
				LogUtil.jobLog(logger, "Security Scan server version: " +
						version);
				
				// Published in the job session so later steps of the same job can read the
				// reported version.
				taskContext.getJobsessionContext().setProperty(
					"SECURITY_SCAN_SERVER_VERSION", 
					version);
			}	
		}
		catch(Exception e) {
			// Failures only reach the log; version lookup never changes the task's completion
			// status.
			logger.error("Failed to get Security Scan Server version " 
					+ e.getMessage());
			logger.info("", e);
		}
		
		try {
			// Writes the record only when the reported version differs from the stored one. For
			// example, stored "1.0" and reported "1.1" triggers an update; equal strings do not.
			// securityServerDto is loaded by getSecurityServerInfo in the first block.
			if (version != null && !version.equals(
					securityServerDto.getVersion())) {
				securityServerDto.setVersion(version);
				securityScanServerDAO.update(securityServerDto);
				LogUtil.jobLog(logger, "Updated Security Scan Server version");
			}
		}
		catch (Exception e) {
			logger.error("Failed to update Security Scan Server object " 
				+ e.getMessage());
			logger.info("", e);
		}
	}
	
	/**
	 * Main entry point: a series of gates (enabled, has protected databases, due by frequency, AIX
	 * proxy check), then block mounts, guest mounts, the scan and cleanup. Errors are not thrown
	 * to the caller; they set TASK_COMPLETION_STATUS to FAILED and are logged.
	 */
	public void performSecurityScan(
		Map<ApplicationServerInfo, Set<DatabaseInfo>>  databasesToProtect,
	    TaskContext taskContext)  {
		
		this.taskContext = taskContext;
		this.databasesToProtect = databasesToProtect;
		setStatusUpdater();

		try {
			getSecurityScanOptions();
			if (!isSecurityScanEnabled()) {
				return;
			}
			// No protected database means nothing to scan, so it returns without touching the task
			// status.
			if (getProtectedDatabasesCount() == 0) {
				return;
			}
			// checkScanFrequency persists an incremented run counter on every call, including runs
			// it then skips.
			if (!checkScanFrequency()) {
				return;
			}
			
			// too many DBs protected for the job
			// output a warning - still perform the Security scan
			if (databasesToProtect.size() > 1) {
				messageUtils.multiDbWarningMessage();
			}
			
			getSecurityServerInfo();
			// Sets the AIX flags that the mount methods and mountGuestVolumes read, so it must run
			// before any mounting.
			getAixAppHostAndProxyDetails(taskContext);
			// An AIX host with no proxy configured ends the scan quietly: nothing is mounted and
			// the task status is left unchanged.
			if (isHostAixInstance() && !isAixWithProxyEnabled()) {
				// aix handling: we do not want to perform scanning at this point if the AIX is without proxy.
				return;
			}
			// Set only once a scan will really be attempted, after every gate has passed.
			taskContext.getJobsessionContext().setProperty(
					"PROPERTY_NAME_IS_SECURITY_SCAN", Boolean.TRUE);
		
			mountDatabaseVolumes();
			mountDatabaseVirtualDisks();
			// Both mount methods swallow their own exceptions, so this clone count is the only
			// failure signal. Zero clones fails the task, and anything partly mapped is still
			// released.
			if (getNumberOfVolumesAndDisksMounted() == 0) {
				taskContext.setProperty(
					"TASK_COMPLETION_STATUS", 
					XSBStatus.FAILED);
				logger.error("Failed to mount database snapshot copies "
						+ "for Security Scanning");
				unMountDatabaseVolumes();
				unMountDatabaseVirtualDisks();
				return;
			}
			
			// The finally block releases guest mounts, volumes and virtual disks on every exit
			// from here, including the early returns after a failed guest mount and any exception.
			try {
				mountGuestVolumes();
				// The AIX proxy path needs two stages to succeed: the filesystem mount on the
				// proxy and the NFS mount of its mount points on the scan server.
				if (isAixWithProxyEnabled()) {
					if (fsMountResult == null || fsMountResult.getMountPointMap().isEmpty()) {
						taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
						logger.error("Failed to mount os volume on Proxy Servers");
						return;
					} else if (nfsMountResult == null || nfsMountResult.getMountPointList().isEmpty()) {
						taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
						logger.error("Failed to mount NFS share for Security Scanning");
						return;
					}
				} else {
					if (fsMountResult == null || fsMountResult.getMountPointMap().isEmpty()) {
						taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
						logger.error("Failed to mount os volume for Security Scanning");
						return;					
					} 
				}
				// Runs only after a successful guest mount, because the mount root is read from
				// the mount result.
				getMountDirectory();
				messageUtils.securityScanningBeginMessage();
				performSecurityScan();
				messageUtils.securityScanningEndMessage();
			}
			finally {
				LogUtil.jobLog(logger, "Unmounting database snapshot copies " +
						"after Security Scanning");
				cleanupGuestVolumes();
				unMountDatabaseVolumes();
				unMountDatabaseVirtualDisks();
			}
		}
		catch(Exception e) {
			taskContext.setProperty("TASK_COMPLETION_STATUS", 
				XSBStatus.FAILED);
			logger.error("Failed to perform Security Scanning:" + 
				e.getLocalizedMessage());
			logger.info("Exception stack trace: ", e);
		}
	}
	
	/**
	 * Reads the job's stored scan counter (null counts as 0), increments it and saves it before
	 * deciding. A frequency of 0 or 1 scans on every run; otherwise a run scans only when the
	 * counter divides evenly. With frequency 3, runs 1 and 2 skip and run 3 scans, because 3 % 3
	 * == 0.
	 */
	private boolean checkScanFrequency() {
		// update scan counter
		EndeavourJobDTO dto = endeavourJobDAO
			.read(Long.parseLong(taskContext.getJobsessionContext().getJobId()));
		long counter = 0;
		if (dto.getScanCounter() != null) {
			counter = dto.getScanCounter();
		}
		counter++;
		
		// A fresh DTO carries only the counter, so the update touches nothing else on the job
		// record.
		EndeavourJobDTO update = new EndeavourJobDTO();
		update.updateScanCounter(counter);
		endeavourJobDAO.update(
			Long.parseLong(taskContext.getJobsessionContext().getJobId()),
			update);
		
		if (securityScanOption.getFrequency() <= 1) {
			return true;
		}
		
		return counter % securityScanOption.getFrequency() == 0;
	}

	/**
	 * The result is cached after the first call. With the AIX proxy, the scan reads the NFS mount
	 * root on the scan server; otherwise it reads the local filesystem mount root. A null root
	 * throws, which the caller turns into a FAILED task after cleanup.
	 */
	private void getMountDirectory() {
		if (this.mountDirectory == null ) {
			if (isAixWithProxyEnabled()) {
				this.mountDirectory = nfsMountResult.getJobMountRoot();
			}
			else {
				this.mountDirectory = fsMountResult.getJobMountRoot();
			}
			if (this.mountDirectory == null) {
				String error = "Failed to get mount directory from "
					+ "the filesystem agent. Please update the "
					+ "agent to the latest build.";
				logger.error(error);
				throw new XSBException(error);
			}
		}
	}
	
	/**
	 * Only the index-engine server type is handled; any other type throws, and
	 * performSecurityScan's outer catch marks the task failed.
	 */
	private void performSecurityScan() throws SecurityServerExceptions {
		if ("INDEX_ENGINE_SECURITY_SERVER".equals(
				securityServerInfo.getServerDto().getSecurityScanServerType())) {
			performIESecurityScan();
		}
		else {
			throw new XSBException("Security Server type " +
				securityServerInfo.getServerDto().getSecurityScanServerType() +
				" is not supported");
		}
	}
	
	/**
	 * Marks the whole job session as SCANNING while the scan job is being started and monitored.
	 */
	private void setJobScanningStatus() {
		JobsessionDTO update = new JobsessionDTO();
		update.updateStatus(XSBStatus.SCANNING.name());
		
		jobsessionDAO.updateJobsession(
			taskContext.getJobsessionContext().getSessionId(),
			0, update);
	}
	
	/**
	 * Moves the session to SCANNED once monitoring stops, whatever final state the scan reached.
	 */
	private void setJobScannedStatus() {
		JobsessionDTO update = new JobsessionDTO();
		update.updateStatus(XSBStatus.SCANNED.name());
		
		jobsessionDAO.updateJobsession(
			taskContext.getJobsessionContext().getSessionId(),
			0, update);
	}
	
	/**
	 * status is the raw JSON status string (null on parse or type failures), and state is the
	 * derived scan state. Each call stamps the end time and recomputes duration from the one start
	 * time. For example, start 1000 and now 6000 gives 5000 ms. The record is then sent as a
	 * one-element list.
	 */
	private void updateJobScanStatus(String status, String state) {
		JobsessionDTO update = new JobsessionDTO();
		update.updateScanStatus(state);
		List<JobsessionScan> scans = new ArrayList<JobsessionScan>();
		
		js.setEnd(System.currentTimeMillis());
		js.setDuration(js.getEnd() - js.getStart());
		js.setStatus(status);
		scans.add(js);
		
		update.updateScanInfo(scans);
			
		jobsessionDAO.updateJobsession(
			taskContext.getJobsessionContext().getSessionId(),
			0, update);
	}
	
	/**
	 * Sets both the specific flag and the general threats flag, so a reader checking only
	 * threatsDetected still sees the alert.
	 */
	private void previousThreatDetected() {
		JobsessionDTO update = new JobsessionDTO();
		update.updatePreviousThreatsDetected(true);
		update.updateThreatsDetected(true);
		
		jobsessionDAO.updateJobsession(
			taskContext.getJobsessionContext().getSessionId(),
			0, update);
	}
	
	/**
	 * Same pattern as previousThreatDetected, for threats that are new in this scan.
	 */
	private void newThreatDetected() {
		JobsessionDTO update = new JobsessionDTO();
		update.updateNewThreatsDetected(true);
		update.updateThreatsDetected(true);
		
		jobsessionDAO.updateJobsession(
			taskContext.getJobsessionContext().getSessionId(),
			0, update);
	}
	
	/**
	 * Recorded right after the server accepts the scan job, before the first poll.
	 */
	private void scanStarted() {
		JobsessionDTO update = new JobsessionDTO();
		update.updateScanStarted(true);
		
		jobsessionDAO.updateJobsession(
			taskContext.getJobsessionContext().getSessionId(),
			0, update);
	}
	
	/**
	 * Looks up the factory registered under the server type string; an unknown type throws
	 * SecurityServerFactoryDoesNotExistException instead of returning null.
	 */
	SecurityServer getSecurityServer(String type){
		 SecurityScanServerFactory factory = 
				 securityServerFactoryInstances.getSvcInstance(type);
		 if (factory == null)
			 throw new SecurityServerFactoryDoesNotExistException(type);
		 return factory.getSecurityServer();
	}
	
	// Index Engine processing: set up the server connection info and
	// the mount directory, define and start the scan job, then monitor it
	// until it reaches a final state or is canceled.
	@SuppressWarnings("unchecked")
	private void performIESecurityScan()  
			throws SecurityServerExceptions {
		// The session shows SCANNING before the server lookup, so a lookup failure leaves the
		// session in that status.
		setJobScanningStatus();
		SecurityServer server = getSecurityServer(
			securityServerInfo.getServerDto().getSecurityScanServerType());
		
		// The scan record gets the server's name and host, and its start time below; duration is
		// derived later from this start.
		js.setServer(securityServerInfo.getServerDto().getName());
		js.setHostAddr(securityServerInfo.getServerDto().getHostAddress());
		// start time. duration is set later.
		js.setStart(System.currentTimeMillis());
		
		String jobId = null;
		boolean stopped;
		boolean previousThreatUpdated;
		boolean newThreatUpdated;
		boolean jobStartLogged;
		long lastLogTime;
		
		// Holds the server object's monitor while its shared input/output objects are filled and
		// the job is started. Any other thread that synchronizes on the same object cannot
		// interleave its own parameters before defineAndStartSecurityScan reads them.
		synchronized (server) {
			IESecurityScanServerIn serverParams = 
					(IESecurityScanServerIn) server.getSecurityServerIn();
			SecurityScanServerIn serverIn = 
					securityServerInfo.getServerIn();
			serverParams.setRegProperties(serverIn.getRegProperties());
			
			String indexJobName = taskContext.getJobsessionContext().getJobId();
			serverParams.setScanPolicy(indexJobName);
			serverParams.setScanDirectory(mountDirectory);
			ArrayList<String> listOfEmailAddresses = new ArrayList<String>();
			serverParams.setScanListOfEmailAddresses(listOfEmailAddresses);
			ArrayList<String> include = new ArrayList<String>();
			ArrayList<String> exclude = new ArrayList<String>();
			Filters filters = new Filters(include,exclude);
			serverParams.setScanFilters(filters);
			IESecurityScanServerOut ieServerOut = 
				(IESecurityScanServerOut) server.getSecurityServerOut();
			SecurityScanServerOut serverOut = 
				securityServerInfo.getServerOut();
			// Copies registration data and state from the stored record into the server's output
			// object; the server reads them when the job is defined.
			ieServerOut.setReg_data(serverOut.getReg_data());
			ieServerOut.setState(serverOut.getState());
			
			try {
				messageUtils.indexJobBeginMessage(mountDirectory, indexJobName);
				
				// The returned job id is what every later monitor, cancel and clear call uses.
				jobId = server.defineAndStartSecurityScan(serverParams, ieServerOut);
				
				scanStarted();
				
				messageUtils.indexJobCreatedMessage(jobId);
			}
			catch (Exception e) {
				logger.error("Failed to start Security Scan task " + 
					e.getMessage());
				logger.info("", e);
				throw new XSBException("Failed to start " + 
					"Security Scan task " + e.getMessage(), e);
			}
			stopped = false;
			previousThreatUpdated = false;
			newThreatUpdated = false;
			jobStartLogged = false;
			lastLogTime = 0;
		}
		
		try {
			// Each pass polls the server, parses the JSON status, derives the state, handles a
			// cancel request, saves the status and raises threat flags. It either returns once
			// stopped or sleeps before the next poll.
			while (true) {
				HashMap<String, Object> scanJobProperties = null;
				
				try {
					scanJobProperties = 
						server.monitorSecurityScan(jobId);
				}
				catch (Exception e) {
					logger.error("Failed to monitor Security Scan task " + 
						e.getMessage());
					logger.info("", e);
					throw new XSBException("Failed to monitor " +
							"Security Scan task " + e.getMessage(), e);
				}
				
				// jobStatus is expected to be a JSON string; the scan state, alert flags and state
				// message are all read from it after parsing.
				Object jobStatus = scanJobProperties.get("jobStatus");
				
				// A missing or non-string status records "Failed" and throws; the finally block
				// still clears the server's scan data.
				if (!(jobStatus instanceof String)) {
					updateJobScanStatus(null, "Failed");
					logger.error("Failed to get jobStatus for " + 
						"Security Scan task " + jobId);
					throw new XSBException("Failed to get jobStatus for " + 
						"Security Scan task " + jobId);
				}
				
				long currentTime = System.currentTimeMillis();
				// lastLogTime 0 means the first poll is always logged; after that, only polls at
				// least LOG_INTERVAL_MS after the last log are.
				if (lastLogTime == 0 || 
				    (currentTime - lastLogTime) >= LOG_INTERVAL_MS) {
					logger.info("Security Scan job status: " + 
							(String)jobStatus);
					
					lastLogTime = currentTime;
				}

				Map<String, Object> map = null;
				try {
					// Unparseable status JSON records "Failed", marks the task failed and returns
					// without throwing; the finally block still runs.
					map = om.readValue((String)jobStatus, Map.class);
				}
				catch (Exception e) {
					updateJobScanStatus(null, "Failed");
					logger.error("Failed to parse Security Scan job status");
					taskContext.setProperty(
						"TASK_COMPLETION_STATUS", 
						XSBStatus.FAILED);
					return;
				}
				
				Object jobState = map.get("state");
				String finalState = null;
				if (jobState != null && jobState instanceof String) {
					logger.info("Security Scan job state: " + 
							jobState);
					finalState = (String)jobState;
					
					// The started message is written only once, on the first poll that reports
					// "Running".
					if ("Running".equals(jobState) && !jobStartLogged) {
						messageUtils.indexJobStartedMessage(jobId);
						jobStartLogged = true;
					}
					
					// These five states are terminal; any other string, such as "Running", keeps
					// the loop polling.
					if ("Done".equals(jobState) || "Failed".equals(jobState) ||
						"Partial".equals(jobState) || 
						"Canceled".equals(jobState) || 
						"Unknown".equals(jobState)) {
						logger.info("Security Scan Job " + jobId + 
								" done with state " + finalState);
						stopped = true;
					}
				}
				else {
					// A missing or non-string state cannot be tracked, so it is recorded as
					// Unknown and monitoring stops, and the session still moves to SCANNED.
					if (jobState == null) {
						logger.error("No jobState reported by Security Scan job " + 
							jobId);
					}
					else {
						logger.error("Security Scan job " + jobId + 
							" reported unknown state: " + jobState);
					}
					
					// no valid state found: stop monitoring so that
					// the job is moved to SCANNED
					finalState = "Unknown";
					stopped = true;
				}
				
				// A cancel is acted on only while the job is still running. cancelScanJob may
				// block for up to MAX_CANCEL_WAIT_TIME_MS, and the state is forced to Canceled
				// whether or not the server confirms it.
				if (JobAndTaskContextUtils.isJobCancelRequested(taskContext) &&
					!stopped) {
					messageUtils.cancelScanMessage();
					
					// attempt to cancel
					cancelScanJob(server, jobId);

					// set the final state to Canceled and stopped
					finalState = "Canceled";
					stopped = true;
				}
				
				// The latest status and state are saved on every poll, not only at the end.
				updateJobScanStatus((String)jobStatus, finalState);
				
				// The two booleans make each threat flag and its session update happen at most
				// once per scan, even though every later poll reports the same alert again. Either
				// kind of threat fails the task.
				boolean previousAlert = getPreviousAlert(map);
				if (previousAlert && !previousThreatUpdated) {
					taskContext.setProperty(
						"TASK_COMPLETION_STATUS", 
						XSBStatus.FAILED);
					previousThreatDetected();
					previousThreatUpdated = true;
				}
				long nNewInfected = getNNewInfected(map);
				if (nNewInfected > 0 && !newThreatUpdated) {
					taskContext.setProperty(
						"TASK_COMPLETION_STATUS", 
						XSBStatus.FAILED);
					newThreatDetected();
					newThreatUpdated = true;
				}
				
				// On stop, the session moves to SCANNED and the summary message gets the final
				// state, the alert flag and the count of newly infected files.
				if (stopped) {
					setJobScannedStatus();
					
					messageUtils.securityScanDoneMesage(finalState,
						previousAlert, nNewInfected);
					
					// if the Security scan did not finish with Done
					// log the state message and mark the task as failed
					if (!"Done".equals(jobState)) {
						// The test is on jobState, not finalState. A stop forced by a cancel while
						// the server still reports "Running" therefore also fails the task and
						// logs the state message, which may be null.
						String finalStateMsg = (String) map.get("statemsg");
						logger.error(finalStateMsg);
						taskContext.setProperty(
							"TASK_COMPLETION_STATUS", 
							XSBStatus.FAILED);
					}
					
		            logger.info("jobStatus = {}", (String) jobStatus);
					logger.info("policyStatus = {}", 
							(String) scanJobProperties.get("policyStatus"));
					
					return;
				}
				// Fixed pause between polls; see sleep for the actual wait.
				sleep(5);
			}
		}
		finally {
			// Runs on every exit after the job has started: normal stop, parse failure return or
			// thrown exception. A clearing failure is only logged.
			try {
				server.clearSecurityScanData(jobId);
			}
			catch (Exception e) {
				logger.error("clearSecurityScanData() failed with " + 
					e.getMessage());
				logger.info("", e);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void cancelScanJob(SecurityServer server, String jobId) {
		// Sends the cancel request, then polls until a terminal state, an error or the timeout.
		// Every outcome is logged and swallowed, and the method returns nothing, so the caller
		// cannot tell whether the cancel took effect.
		try {
			server.cancelSecurityScan(jobId);
			// The timeout clock starts only after the cancel request has been sent.
			long startTime = System.currentTimeMillis();

			while (true) {
				HashMap<String, Object> scanJobProperties = null;
				
				try {
					scanJobProperties = 
						server.monitorSecurityScan(jobId);
				}
				catch (Exception e) {
					logger.error("Failed to monitor Security Scan task " + 
						e.getMessage());
					logger.info("", e);
					return;
				}
				
				Object jobStatus = scanJobProperties.get("jobStatus");
				
				if (!(jobStatus instanceof String)) {
					// An invalid status during cancellation still records "Failed" in the session
					// before giving up.
					updateJobScanStatus(null, "Failed");
					logger.error("Invalid status reported by Security Scan job " + 
						jobId + ": " + jobStatus);
					
					return;
				}
				
				Map<String, Object> map = null;
				try {
					map = om.readValue((String)jobStatus, Map.class);
				}
				catch (Exception e) {
					updateJobScanStatus(null, "Failed");
					logger.error("Failed to parse status of " +
						"Security Scan job " + jobId + ": " + jobStatus);
					return;
				}
				
				Object jobState = map.get("state");
				String finalState = null;
				// Unlike the main loop, a missing or non-string state here just ends the wait;
				// nothing is recorded, and the caller has already decided on Canceled.
				if (jobState == null || !(jobState instanceof String)) {
					if (jobState == null) {
						logger.error("No jobState reported by Security Scan job " + 
							jobId);
					} else {
						logger.error("Security Scan job " + jobId + 
							" reported unknown state: " + jobState);
					}
					
					return;
				}
				logger.info("Security Scan job state: " + jobState);
				finalState = (String)jobState;
				
				if ("Done".equals(jobState) || "Failed".equals(jobState) ||
					"Partial".equals(jobState) || 
					"Canceled".equals(jobState) || 
					"Unknown".equals(jobState)) {
					logger.info("Security Scan Job " + jobId + 
							" done with state " + finalState);

					return;
				}

				long currentTime = System.currentTimeMillis();
				// With 4-second polls, the 300000 ms limit is reached after about 75 polls; only
				// then is the timeout message written.
				if ((currentTime - startTime) >= MAX_CANCEL_WAIT_TIME_MS) {
					messageUtils.cancelScanTimeoutMessage();

					return;
				}
				
				sleep(5);
			}
		}
		catch (Exception e) {
			logger.error("Failed to send cancel request to " +
				"the Index server: " + e.getMessage());
			logger.info("", e);
			return;
		}
	}

	@SuppressWarnings("unchecked")
	private long getNNewInfected(Map<String, Object> map) {
		// Jackson's untyped parsing turns a JSON integer into an Integer when it fits and a Long
		// when it does not, so both are accepted. Any other type, such as a decimal or a string,
		// counts as 0 new infections.
		Object infected = map.get("nnew_infected");
		if (infected == null) {
			return 0;
		}
		else if (infected instanceof Integer) {
			return ((Integer)infected).intValue();
		}
		else if (infected instanceof Long) {
			return ((Long)infected).longValue();
		}
		return 0;
	}
	
	@SuppressWarnings("unchecked")
	private boolean getPreviousAlert(Map<String, Object> map) {
		// Only a JSON boolean true counts as an alert; a string "true" or any other type gives
		// false.
		Object infected = map.get("previous_alert");
		if (infected == null) {
			return false;
		}
		if (infected instanceof Boolean) {
			return (boolean)infected;
		}
		return false;
	}
	
	/**
	 * An interrupt only ends the current wait early; the calling loop carries on polling.
	 */
	private void sleep(int seconds) {  // the argument is not used
		try {
			// sleep for 4 seconds
   		    Thread.sleep(4 * 1000);
		} catch (InterruptedException e) {}
		
	}
	
	// Get the security scan options from the policies.
	private void getSecurityScanOptions() {
		// Returns early when the options were already read, for example when both public entry
		// points run on the same instance.
		if (securityScanOption != null) {
			return;
		}
		
		// The job helper and the policy info must already be in the session context under these
		// keys; they are read without a null check.
		ProtectionJobHelper jobHelper = (ProtectionJobHelper) 
			taskContext.getJobsessionContext().getProperty(
				"JOB_HELPER");
		
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		
		// The scan option comes from whichever subpolicy name the policy info returns, together
		// with the job helper.
		String subPolicyName = swfPolicyInfo.getAnySubPolicyName();
		securityScanOption = PolicyUtils.getSecurityScanOption(jobHelper, 
				subPolicyName);
	}
	
	/**
	 * Scanning counts as enabled only when an option exists, asks for a scan and names a target
	 * server href; getSecurityScanServerUrl depends on all three.
	 */
	private boolean isSecurityScanEnabled() {
		return (securityScanOption != null && 
				securityScanOption.isNeedSecurityScan()) && 
			   (securityScanOption.getTargetServer() != null);
	}
	
	private int getProtectedDatabasesCount() {
		return DatabaseUtils.getProtectedDatabasesCount(databasesToProtect);
	}
	
	private int getTotalDatabasesCount() {
		return DatabaseUtils.getTotalDatabasesCount(databasesToProtect);
	}
	
	// get the URL of the chosen security scan server.
	private String getSecurityScanServerUrl() {
		if (!isSecurityScanEnabled()) {
			throw new XSBException("getSecurityScanServerUrl: " +
				"security scan is not enabled.");
		}
		
		return securityScanOption.getTargetServer();
	}
	
	/**
	 * A missing record is rethrown as SecurityScanServerDoesNotExistException with the id in its
	 * message, so callers see which server id was not found.
	 */
	private SecurityScanServerDTO readFromDB(Long id) {
		SecurityScanServerDTO dto = null;
		try {
			dto = securityScanServerDAO.read(id);
		}
		catch (XSBRecordDoesNotExistException e) {
			String msg = "id (" + id.toString() + ")";
			
			SecurityScanServerDoesNotExistException ex = 
				new SecurityScanServerDoesNotExistException(msg, e);
			throw ex;
		}
		return dto;
	}
	
	/**
	 * The user id is the last path segment of the href. For example, "a/users/42" gives "42",
	 * which is parsed to 42L. An href with no slash is parsed whole, and a non-numeric segment
	 * throws NumberFormatException. The stored password is decrypted using the properties saved
	 * with the user record.
	 */
	private Credential getCred(ObjWithHref user) {
		String userHref = user.getHref();
		// extract the user id from the last segment of the href
		int idx = userHref.lastIndexOf('/') + 1;
		String userId = userHref.substring(idx);
		
		IdentityUserDTO dto = identityUserDAO.read(
				Long.parseLong(userId));
		String userName = dto.getUsername();
		
		ResourceProperties resProps = 
				ResourceProperties.deserializeFromJSONString(
						dto.getProperties());
		String pass = PasswordUtils.decryptPassword(dto.getPassword(), resProps);
		
		Credential cred = new Credential();
		cred.setUsername(userName);
		cred.setPassword(pass);
		return cred;		
	}
	
	/**
	 * Built once per instance: a non-null result means every step below has already completed.
	 */
	private void getSecurityServerInfo() {
		if (securityServerInfo != null) {
			return;
		}
		
		securityServerInfo = new SecurityServerInfo();
		String url = getSecurityScanServerUrl();
		securityServerInfo.setServerHref(url);
		
		int index = url.lastIndexOf('/');
		
		// Rejects an href with no slash or ending in a slash. For example, "x/servers/7" yields
		// server id "7", while "x/servers/" throws.
		if (index == -1 || index == (url.length() - 1)) {
			throw new XSBException("Invalid Security Server url: " + url);
		}
		
		String serverId = url.substring(index + 1);
		securityServerInfo.setServerId(serverId);
		// A non-numeric id segment throws NumberFormatException before any database read.
		securityServerDto = readFromDB(Long.parseLong(serverId));
		securityServerInfo.setServerDto(securityServerDto);
		Credential cred = getCred((ObjWithHref)securityServerDto.getUser());
		
		// server_in must be stored as a JSON string. It is always parsed as the index-engine input
		// class, then gets the decrypted credentials and the record's host address added.
		Object serverIn = securityServerDto.getServerdata().get("server_in");
		if (serverIn instanceof String) {
			try {
				SecurityScanServerIn sServerIn = om.readValue((String)serverIn, IESecurityScanServerIn.class);
				sServerIn.setUsername(cred.getUsername());
				sServerIn.setPassword(cred.getPassword());
				sServerIn.setHostAddress(securityServerDto.getHostAddress());
				
				securityServerInfo.setServerIn(sServerIn);
			}
			catch (Exception e) {
				logger.info("Failed to read IESecurityScanServerIn from " + 
					(String)serverIn, e);
				throw new XSBException("Failed to parse " +
					"SecurityScanServerIn from Security Server Object", e);
			}
		}
		else {
			throw new XSBException("Failed to find SecurityScanServerIn " +
				"from Security Server Object");
		}
		
		// server_out follows the same rules as server_in: a JSON string parsed as the index-engine
		// output class, otherwise a thrown XSBException.
		Object serverOut = securityServerDto.getServerdata().get("server_out");
		if (serverOut instanceof String) {
			try {
				SecurityScanServerOut sServerOut = 
					om.readValue((String)serverOut, 
						IESecurityScanServerOut.class);
				securityServerInfo.setServerOut(sServerOut);
			}
			catch (Exception e) {
				logger.info("Failed to read IESecurityScanServerOut from " + 
					(String)serverOut, e);
				throw new XSBException("Failed to parse " +
					"SecurityScanServerOut from Security Server Object", e);
			}
		}
		else {
			throw new XSBException("Failed to find SecurityScanServerOut " +
				"from Security Server Object");
		}
		
		// get the IP address of the security scan server
		String hostAddress = securityServerDto.getHostAddress();
		// If DNS lookup fails, the raw host address is used for the VM lookup below, but
		// scanServerHostIP stays null, which later blocks the AIX proxy mount.
		String ipAddress = hostAddress;
		try {
			InetAddress address = InetAddress.getByName(hostAddress);
			ipAddress = address.getHostAddress();
			logger.info("IP address for " + hostAddress + 
				": " + ipAddress);
			scanServerHostIP = ipAddress;
		} catch (UnknownHostException e) {
			logger.warn("Failed to get InetAddress for " + hostAddress);
		}
		
		// if the security scan server is a vSphere VM,
		// look up the virtual machine, its URL and the vSphere node
		if (securityServerDto.getVsphereId() != null && 
			!securityServerDto.getVsphereId().isEmpty()) {
			// For a scan server that runs as a VM, this finds the VM by its resolved IP and
			// records its href and hypervisor node. getVirtualDisksToMap needs all three to attach
			// cloned virtual disks to it.
			Set<String> ipAddresses = new HashSet<String>();
			ipAddresses.add(ipAddress);
			VsphereVM vm = applicationProtectionUtils.getVsphereVmFromAddresses(
				getVsphereUrl(securityServerDto.getVsphereId()), ipAddresses, 
				taskContext.getJobsessionContext().getRunAsUserContext());
			
			securityServerInfo.setServerVm(vm);
			securityServerInfo.setServerVmUrl(getSecurityServerVmUrl(
				securityServerDto.getVsphereId(), vm.getConfig().getUuid()));
			securityServerInfo.setVsphereNode(applicationProtectionUtils.getVSphereNode(
				getVsphereUrl(securityServerDto.getVsphereId()),
				taskContext.getJobsessionContext().getRunAsUserContext()));
		}
		
	}
	
	/**
	 * Builds the local REST href of a hypervisor registration by appending the id to a fixed
	 * prefix; a null id gives null.
	 */
	private String getVsphereUrl(String vsphereId) {
		// http://localhost:8082/api/vsphere/<vsphereId>
		if (vsphereId == null) {
			return null;
		}
		return "http://localhost:8082" + 
			"/api/vsphere/" + vsphereId; 
	}
	
	private String getSecurityServerVmUrl(String vsphereId, String vmUuid) {
		// http://localhost:8082/api/vsphere/<vsphereId>/vm/<uuid>
		if (vsphereId == null || vmUuid == null) {
			return null;
		}
		return "http://localhost:8082" + 
			"/api/vsphere/" + vsphereId + "/vm/" + vmUuid;
	}
	
	/**
	 * Groups the snapshot volumes per application server and turns each into a Volume descriptor.
	 * It mounts them all in one call on the scan server, or on the AIX proxy, then maps each
	 * source disk to its clone in diskMap. Exceptions are only logged; the caller detects failure
	 * through the mount count.
	 */
	private void mountDatabaseVolumes() {
		try {
			List<ApplicationServerVolumes> applicationServerVolumes = 
					new ArrayList<ApplicationServerVolumes>();
			Map<String, Set<DatabaseInfo.VolumeInfo>> serversAndVolumes 
				= getVolumesToMap(databasesToProtect);
			// With nothing to map, applicationServerVolumeMaps stays null, which both the mount
			// count and unmounting treat as nothing mounted.
			if (serversAndVolumes.size() == 0) { // nothing to be mapped
				return; 
			}
			if (isAixWithProxyEnabled()) {
				LogUtil.jobLog(logger, "Mounting database " +
						"snapshot copies on Proxy server");
			}
			else {
				LogUtil.jobLog(logger, "Mounting database " +
						"snapshot copies for Security Scan");
			}
			
			for (Map.Entry<String, Set<DatabaseInfo.VolumeInfo>> 
					serversAndVolumesEntry : serversAndVolumes.entrySet()) {
				Set<DatabaseInfo.VolumeInfo> volumeInfos = 
						serversAndVolumesEntry.getValue();
				List<Volume> volumes = new ArrayList<Volume>();
				for (DatabaseInfo.VolumeInfo volumeInfo : volumeInfos) {
					Volume volume = new Volume();
					StorageVolume storageVolume = volumeInfo.getStorageVolume();
					// When a mirror exists, the mirror copy is mounted, but its id is remembered
					// against the source's first disk. That way the diskMap key matches the disk
					// the guest filesystem reports.
					if (volumeInfo.getMirrorVolume() != null) {
						storageVolume = volumeInfo.getMirrorVolume();
						// map the mirror volume id to the first disk id
						// of the source volume
						String[] diskIds = volumeInfo.getStorageVolume()
							.getStorageDiskIds();
						volumeSourceToMirrorMappings.put(
							storageVolume.getId(), diskIds[0]);
					}
					volume.setId(storageVolume.getId());
					volume.setName(storageVolume.getName());
					volume.setStorageVendor(storageVolume.getStorageVendor());
					StorageSnapshot storageSnapshot = 
							volumeInfo.getStorageSnapshot();
					volume.setSnapshotId(storageSnapshot.getId());
					volume.setSnapshotName(storageSnapshot.getName());
					String storageId = volumeInfo.getStorageNodeId();
					String storageServerId = volumeInfo.getNodeId();
					volume.setStorageIdOrUrl(storageId);
					volume.setStorageServerId(storageServerId);
					volume.setStorageType(storageSnapshot.getStorageType());
					String[] diskIds = storageVolume.getStorageDiskIds();
					// Only the first disk id of a volume is used. A volume with none throws, which
					// aborts the whole method before volumeMounter.mount runs, so no server's
					// volumes are mounted.
					if (diskIds != null && diskIds.length > 0) {
						volume.setDiskType("LUN");
						volume.setDiskId(diskIds[0]);
					}
					else {
						throw new XSBException("mountDatabaseVolumes: " +
							"no diskIds found for volume" + 
							storageVolume.getName());
					}

					volumes.add(volume);
				}
				ApplicationServerVolumes appServerAndVolumes = 
						new ApplicationServerVolumes();

				// On the AIX proxy path the volumes go to the proxy href with no VM href;
				// otherwise they go to the scan server href along with its VM href, which is null
				// for a physical server.
				if (isAixWithProxyEnabled()) {
					appServerAndVolumes.setAppServerUrl(getAixProxyServerUrl());
				} else {
					appServerAndVolumes.setAppServerUrl(getSecurityScanServerUrl());
					appServerAndVolumes.setAppServerVmUrl(
							securityServerInfo.getServerVmUrl());
				}

				appServerAndVolumes.setVolumes(volumes);
				applicationServerVolumes.add(appServerAndVolumes);
			}
			// Clones are named with a prefix derived from the policy snapshot id; see
			// getClonePrefix.
			applicationServerVolumeMaps = volumeMounter.mount(taskContext, 
					statusUpdater.getExecutionResult(), applicationServerVolumes, getClonePrefix());
			//Populate the diskMap that maps the source disk on the Database server to the clone disk on Scan server
			for (ApplicationServerVolumeMaps appServerVolumeMaps : applicationServerVolumeMaps) {
				for(VolumeMap volMap : appServerVolumeMaps.getVolumeMaps()) {
					// The mirror mapping is checked first, so mirrored volumes are keyed by the
					// source disk id and others by the mounted volume's own disk id.
					String sourceDiskId = volumeSourceToMirrorMappings.get(volMap.getSource().getId());
					if (sourceDiskId == null) {
						sourceDiskId = volMap.getSource().getDiskId();
					}
		        	diskMap.put(sourceDiskId, volMap.getClone().getDiskId());
				}
			}
		}
		catch(Exception e) {
			logger.error("Failed to map volume snapshot copies for " + 
					"Security Scan:" + e.getLocalizedMessage());
			logger.info("", e);
		}
	}
	
	/**
	 * Keeps only databases that are protected and protectable by snapshot, and skips disks with no
	 * volume info. Volume infos are grouped by the server's active href, and the HashSet collapses
	 * a volume shared by several disks into one entry, as far as its equals allows.
	 */
	private Map<String, Set<DatabaseInfo.VolumeInfo>> getVolumesToMap(
			Map<ApplicationServerInfo, Set<DatabaseInfo>> 
			databasesToProtect) {
		
		Map<String, Set<DatabaseInfo.VolumeInfo>> serverAndVolumes = 
				new HashMap<String, Set<DatabaseInfo.VolumeInfo>>();
		
		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> 
			serverAndDatabasesEntry : databasesToProtect.entrySet()) {
				ApplicationServerInfo appServerInfo = serverAndDatabasesEntry.
						getKey();
				String appServerUrl = appServerInfo.getActiveServerUrl();
				Set<DatabaseInfo> databases = serverAndDatabasesEntry.getValue();
				for (DatabaseInfo database : databases) {
					if (!database.isProtected()) {
						continue;
					}
					if (!database.isProtectableBySnapshot()) {
						continue;
					}
					Set<DatabaseInfo.DBDiskInfo> disks = database.getDisks();
					for (DatabaseInfo.DBDiskInfo disk : disks) {
						DatabaseInfo.StorageControllerAndVolume 
						controllerAndVolume = disk.getStorageControllerAndVolume();
						
						DatabaseInfo.VolumeInfo volumeInfo =
								controllerAndVolume.getVolumeInfo();
						// add the nfs share address and share path of the disk
						if (null != volumeInfo) {
							// The disk's NFS share address and path are written onto the shared
							// volume info object itself, not onto a copy.
							volumeInfo.setShareAddr(disk.getShareAddr());
							volumeInfo.setSharePath(disk.getSharePath());
							addToServerAndVolumes(serverAndVolumes, appServerUrl,
									volumeInfo);
						}
					}
				}
			}
		return serverAndVolumes;
	}
	
	private void addToServerAndVolumes(
			Map<String, Set<DatabaseInfo.VolumeInfo>> 
			serversAndVolumes, String appServerUrl, DatabaseInfo.VolumeInfo 
			volumeInfo) {
		
		// Creates the set for a server href the first time that href is seen.
		Set<DatabaseInfo.VolumeInfo> volumes = 
				serversAndVolumes.get(appServerUrl);
		if (volumes == null) {
			volumes = new HashSet<DatabaseInfo.VolumeInfo>();
			serversAndVolumes.put(appServerUrl, volumes);
		}
		volumes.add(volumeInfo);	
	}
	
	/**
	 * Mounts one spec per hypervisor node. Each disk's backing UUID is normalised as the diskMap
	 * key, for example "AB-CD" becomes "abcd", and maps to the clone's serial number. Exceptions
	 * are only logged, and the caller relies on the mount count.
	 */
	private void mountDatabaseVirtualDisks() {
		try {
			Map<VSphereNode, VmdkMountSpec> vmdkMountSpecs = 
					getVirtualDisksToMap(databasesToProtect);
			if (vmdkMountSpecs.size() == 0) { // nothing to be mapped
				return; 
			}
			LogUtil.jobLog(logger, "Mounting database " +
					"snapshot copies on virtual disks for Security Scan");

			for (Map.Entry<VSphereNode, VmdkMountSpec> 
				vmdkMountSpecEntry : vmdkMountSpecs.entrySet()) {
					VSphereNode vsphereNode = vmdkMountSpecEntry.getKey();
					VmdkMountSpec vmdkMountSpec =  vmdkMountSpecEntry.getValue();
					VmdkMountInfo vmdkMountInfo = volumeMounter.mount(taskContext, 
							statusUpdater.getExecutionResult(), vmdkMountSpec);
					// The mount info is stored before its disk maps are read, so a later exception
					// still leaves it in place to be unmounted.
					vmdkMountInfos.put(vsphereNode, vmdkMountInfo);
					for (VmVDiskMaps vDiskMaps : (vmdkMountInfo.getVmVDiskMapsList())) {
						for (VDiskMap vDiskMap : vDiskMaps.getVDiskMaps()) {
							diskMap.put(vDiskMap.getSource().getBackingUuid().replaceAll("-", "").toLowerCase(),
									vDiskMap.getClone().getSerialNumber());
						}
					}
			}
		}
		catch (Exception e) {
			logger.error("Failed to map virtual disks for " + 
					"Security Scan:" + e.getLocalizedMessage());
			logger.info("", e);
		}
	}
	
	/**
	 * Each hypervisor node is unmounted in its own try, so a failure on one does not stop the
	 * others.
	 */
	private void unMountDatabaseVirtualDisks() {
		if (vmdkMountInfos == null) {
			return;
		}
		for (Map.Entry<VSphereNode, VmdkMountInfo> 
			vmdkMountInfoEntry : vmdkMountInfos.entrySet()) {
				VSphereNode vSphereNode =  vmdkMountInfoEntry.getKey();
				VmdkMountInfo vmdkMountInfo = vmdkMountInfoEntry.getValue();
				VmdkUnmountSpec vmdkUnmountSpec = new VmdkUnmountSpec(
						vSphereNode, vmdkMountInfo, true);
				try {
				volumeMounter.unmount(taskContext, 
						statusUpdater.getExecutionResult(), vmdkUnmountSpec);
				}
				catch (Exception e) {
					logger.error("Failed to unmount virtual disks " +
							"afte Security Scan:" + e.getLocalizedMessage());
					logger.info("", e);
				}
		}
	}
	
	/**
	 * Groups protected databases that are protectable on virtual machines by their VM registration
	 * href. It then builds a single mount spec on the scan server's own hypervisor node that
	 * attaches every source virtual disk to the scan server VM, along with the backing datastore
	 * volumes.
	 */
	private Map<VSphereNode, VmdkMountSpec> getVirtualDisksToMap(Map<ApplicationServerInfo, 
			Set<DatabaseInfo>> databasesToProtect) {
		
		Map<String, Set<SourceVmInfo>> vsphereAndVms = new HashMap<String, Set<SourceVmInfo>>();
		
		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> 
		serverAndDatabasesEntry : databasesToProtect.entrySet()) {
			ApplicationServerInfo appServerInfo = serverAndDatabasesEntry.
					getKey();
			appServerInfo.getActiveServerUrl();
			Set<DatabaseInfo> databases = serverAndDatabasesEntry.getValue();
			for (DatabaseInfo database : databases) {
				if (!database.isProtected()) {
					continue;
				}
				if (!database.isProtectableByVMware()) {
					continue;
				}
					
				SourceVmInfo sourceVmInfo = database.getSourceVmInfo();
				String vsphereUrl = sourceVmInfo.getRegistrationUrl();
				Set<SourceVmInfo> vms = vsphereAndVms.get(vsphereUrl);
				if(vms == null){
					vms = new HashSet<SourceVmInfo>();
					vsphereAndVms.put(vsphereUrl, vms);
				}
				vms.add(sourceVmInfo);
			}
		}
		
		Map<VSphereNode, VmdkMountSpec> vmdkMountSpecs = new HashMap<VSphereNode, VmdkMountSpec>();
		if (vsphereAndVms.size() == 0) { // nothing to be mapped
			return vmdkMountSpecs; 
		}
		
		// A physical scan server, or one whose VM or node could not be resolved, gets no virtual
		// disks; this is logged and an empty map is returned.
		if (securityServerInfo.getServerDto().getVsphereId() == null ||
		    securityServerInfo.getServerVm() == null ||
		    securityServerInfo.getVsphereNode() == null) {
			logger.error("Could not mount virtual disks to the physical Security Server.");
			return vmdkMountSpecs;
		}
		
		// we need to add all the discovered virtual disks and datastores for each 
		// of the VMs in the map of ApplicationServerInfo to DatabaseInfo		
		List<VmVmdks> vmVmdksList = new ArrayList<VmVmdks>();
		List<VsphereVDisk> allVsphereVDisks = new ArrayList<VsphereVDisk>();
		List<DatastoreVolumes> datastoreVolumesList = new ArrayList<DatastoreVolumes>();
		for (Map.Entry<String, Set<SourceVmInfo>> vsphereAndVmsEntry : vsphereAndVms.entrySet()) {
			String vsphereUrl = vsphereAndVmsEntry.getKey();
			getVsphereNode(vsphereUrl);
			Set<SourceVmInfo> vms = vsphereAndVmsEntry.getValue();
			
			// The set merges datastores shared by several VMs under the same registration href, so
			// each datastore is described only once.
			Set<SourceVmInfo.DatastoreInfo> allDataStores = new HashSet<SourceVmInfo.DatastoreInfo>();
			for(SourceVmInfo vm : vms){
				List<VsphereVDisk> vsphereVDisks = vm.getVirtualDisks();
				allVsphereVDisks.addAll(vsphereVDisks);
				
				List<SourceVmInfo.DatastoreInfo> datastores = vm.getDatastores();
				allDataStores.addAll(datastores);
			}
			
			for(SourceVmInfo.DatastoreInfo ds : allDataStores) {
				VsphereDatastore vsphereDatastore = ds.getVsphereDatastore();
				List<Volume> volumes = new ArrayList<Volume>();
				DatastoreStorageInfo dsStorageInfo = ds.getDatastoreStorgaeInfo();
				
				List<DatastoreStorageInfo.StorageControllerAndVolume> storageControllerAndVolumes = 
						dsStorageInfo.getControllerAndVolumes();	
				for (DatastoreStorageInfo.StorageControllerAndVolume controllerAndVolume:
					storageControllerAndVolumes) {
									
					StorageServer storageServer = 
							controllerAndVolume.getStorageServer();
					
					NetappNode netappNode  = 
							controllerAndVolume.getNetappStorageController();
					
					// Entries with no storage controller, no volume info or no volume of either
					// kind are skipped instead of failing the mount.
					if (storageServer == null && netappNode == null) {
						continue; // no storage controller found
					}
					VolumeInfo volumeInfo = controllerAndVolume.getVolumeInfo();
					if (volumeInfo == null) {
						continue;
					}
					
					if (volumeInfo.getStorageVolume() == null &&
					        volumeInfo.getNetappVolume() == null) {
						continue;
					}
					
					StorageVolume storageVolume = volumeInfo.getStorageVolume();
					NetappVolume netappVolume = volumeInfo.getNetappVolume();

										
					// A mirror target replaces the primary storage volume, the same way mirrors
					// are handled in mountDatabaseVolumes.
					if (volumeInfo.getMirrorTargetVolume() != null) {
						storageVolume = volumeInfo.getMirrorTargetVolume();
					}
					Volume volume = new Volume();
					// A storage volume takes precedence; the netappVolume branch runs only when no
					// storage volume (or mirror target) exists.
					if(storageVolume != null){
						String path = volumeInfo.getJunctionPath();
						
						String[] diskIds = storageVolume.getStorageDiskIds();
						// Only the first disk id is used, and a null or empty id throws, which
						// mountDatabaseVirtualDisks catches and logs.
						String diskId = diskIds != null && diskIds.length > 0 ? diskIds[0] : null;
						volume.setDiskId(diskId);
						if(null == diskId || diskId.isEmpty()) {
							throw new XSBException("getVirtualDisksToMap: " +
									"no diskIds found for volume" + 
									storageVolume.getName());
						}
						volume.setDiskType("LUN");
						volume.setId(storageVolume.getId());
						volume.setName(storageVolume.getName() );
						volume.setSnapshotId(volumeInfo.getStorageSnapshot().getId());
						volume.setSnapshotName(volumeInfo.getStorageSnapshot().getName());
						volume.setStorageIdOrUrl(storageVolume.getStorageId());
						volume.setStorageServerId(storageVolume.getStorageServerId());
						volume.setStorageType(storageVolume.getStorageType());
						volume.setStorageVendor(storageVolume.getStorageVendor());
						
						volume.setSharename(path);
						volumes.add(volume);
					}
					else if(netappVolume != null) {
						String path = netappVolume.getJunctionPath();
						String snapKey = "";
						
						String[] diskIds = null;
						String diskId = diskIds != null && diskIds.length > 0 ? diskIds[0] : null;
						volume.setDiskId(diskId);
						
						// Datastores backed by NAS are mounted as NFS; every other datastore type
						// is treated as a LUN.
						if (vsphereDatastore.getInfo() instanceof NasDatastoreInfo )
							volume.setDiskType("NFS");
						else
							volume.setDiskType("LUN");
						volume.setId(netappVolume.getName());
						volume.setName(netappVolume.getName() );
						// The snapshot id is a composite key: a fixed "netapp" tag followed by
						// provider node id, vserver, volume name and snapshot instance UUID, all
						// joined by colons.
						snapKey = String.format("netapp:%s:%s:%s:%s", 
								netappVolume.getProviderNodeId(),
								netappVolume.getVserver(),
								netappVolume.getName(),
								volumeInfo.getNetappSnapshot().getInstanceUUID());
						volume.setSnapshotId(snapKey);
						volume.setSnapshotName(volumeInfo.getNetappSnapshot().getName());
						volume.setStorageIdOrUrl(netappVolume.getProviderNodeId());
						volume.setStorageServerId(netappVolume.getVserver());
						volume.setStorageType("netapp");
						volume.setStorageVendor("NETAPP");
						volume.setSharename(path);
						volumes.add(volume);						
						
					}
				}
				// One DatastoreVolumes entry is added per datastore, even when none of its volumes
				// qualified.
				DatastoreVolumes dsVolumes = new DatastoreVolumes(vsphereDatastore, null, volumes);
				datastoreVolumesList.add(dsVolumes);
			}
					
		}		
		
		String clonePrefix = getClonePrefix();
		// Virtual disks from every registration href go to the scan server VM in one spec, keyed
		// by the scan server's node rather than the source VMs' nodes.
		VmVmdks vmVDisks = new VmVmdks(securityServerInfo.getServerVm(), allVsphereVDisks);
		vmVmdksList.add(vmVDisks);
		VmdkMountSpec vmdkMountSpec = new VmdkMountSpec(securityServerInfo.getVsphereNode(), 
			vmVmdksList, datastoreVolumesList, false, clonePrefix);
		vmdkMountSpecs.put(securityServerInfo.getVsphereNode(), vmdkMountSpec);
		
		return vmdkMountSpecs;
	}
	
	/**
	 * For example, policy snapshot id 15 gives "cdm_sscan_15". Volume and virtual disk mounts use
	 * the same prefix for their clones.
	 */
	private String getClonePrefix() {
		String clonePrefix = "cdm_sscan_" + taskContext.getJobsessionContext().getPolicySnapshot().getId(); 
		
		return clonePrefix;
	}
	
	private VSphereNode getVsphereNode(String vsphereUrl) {
		UserContext userContext = taskContext.getJobsessionContext()
				.getRunAsUserContext();
		VSphereNode vSphereNode = appProtectionUtils.getVSphereNode(
				vsphereUrl, userContext);
		
		return vSphereNode;
	}
	
	/**
	 * Returns a one-element list holding the application node's info map plus a PROTECTION_TIME
	 * entry.
	 */
	@SuppressWarnings("unused")
	private List<Map<String, String>> getGuestInfos(AppServer appServer) {
		Map<String,String> guestInfoMap = commonsFactory.getUtils().getAppNodeInfo(
			appServer, taskContext.getJobsessionContext().getRunAsUserContext());
		addProtectionTime(guestInfoMap);
		List<Map<String,String>> guestInfos = new ArrayList<Map<String,String>>();
		guestInfos.add(guestInfoMap);
		return guestInfos;

	}
	
	/**
	 * Uses the protection time stored in the session, or the current time when none is set, and
	 * stores it as milliseconds in decimal text.
	 */
	private void addProtectionTime(Map<String,String> guestInfoMap ) {
		Object objProtectionTime = taskContext.getJobsessionContext().getProperty
			("APPLICATION_PROTECTION_TIME");
		long protectionTime = objProtectionTime == null ? System.currentTimeMillis() : 
			(Long) objProtectionTime;
		guestInfoMap.put("PROTECTION_TIME", 
			Long.toString(protectionTime));
	}
	
	/**
	 * Counts volume maps and virtual disk maps that have a clone; null lists are skipped. For
	 * example, two cloned volumes plus one cloned virtual disk gives 3.
	 */
	private int getNumberOfVolumesAndDisksMounted() {
		int mountedVolsAndDisks = 0;
		
		if (applicationServerVolumeMaps != null) {
			for (ApplicationServerVolumeMaps appServerVolumeMap : 
					applicationServerVolumeMaps) {
				List<VolumeMap> volumeMaps = appServerVolumeMap.getVolumeMaps();
				for (VolumeMap volumeMap : volumeMaps) {
					Volume cloneVol = volumeMap.getClone();
					if (cloneVol != null) {
						mountedVolsAndDisks++;
					}
				}
			}
		}
		
		if (vmdkMountInfos != null) {
			for (Map.Entry<VSphereNode, VmdkMountInfo> 
			vmdkMountInfoEntry : vmdkMountInfos.entrySet()) {
				VmdkMountInfo vmdkMountInfo =  vmdkMountInfoEntry.getValue();
				List<VmVDiskMaps> vmDiskMaps = vmdkMountInfo.getVmVDiskMapsList();
				if (vmDiskMaps == null) {
					continue;
				}
				for (VmVDiskMaps vmVDiskMap : vmDiskMaps) {
					List<VDiskMap> diskMaps = vmVDiskMap.getVDiskMaps();
					if (diskMaps == null) {
						continue;
					}
					for (VDiskMap vDiskMap : diskMaps) {
						if (vDiskMap.getClone() != null) {
							mountedVolsAndDisks++;
						}
					}
				}
			}
		}
		return mountedVolsAndDisks;
	}
	
	/**
	 * Releases every application server's volume maps in one call; failures are logged, not
	 * thrown, so the remaining cleanup still runs.
	 */
	private void unMountDatabaseVolumes() {
		if (applicationServerVolumeMaps == null) {
			return;
		}
		try {
			volumeMounter.unmount(taskContext, statusUpdater.getExecutionResult(), 
					applicationServerVolumeMaps, true);
		} catch (Exception e) {
			logger.error("Failed to unmount volumes " +  "after Security Scanning:" 
					+ e.getLocalizedMessage());
			logger.info("", e);
		}
	}

	/**
	 * Builds one filesystem mount request from the OS volumes of protected databases, using only
	 * disks that have clones in diskMap. It mounts directly on the scan server, or on the AIX
	 * proxy and then over NFS on the scan server. Any early return leaves fsMountResult null,
	 * which the caller treats as failure.
	 */
	private void mountGuestVolumes() {
		FsMountInput mountInput = new FsMountInput();

		JobsessionContext jobsessionContext = taskContext.getJobsessionContext();
		mountInput.setJobId(jobsessionContext.getJobId());
		mountInput.setSessionId(taskContext.getSessionId());

		@SuppressWarnings("unchecked")
		Map<String, Set<Volumes.Volume>> databasesVolumesToProtect = (Map<String, Set<Volumes.Volume>>)
			jobsessionContext.getProperty(
				"JOB_CONTEXT_SOURCE_DATABASE_VOLUMES");
		// Without the source volume table in the session there is nothing to describe, so nothing
		// is mounted.
		if (databasesVolumesToProtect == null) {
			return;
		}

		Map<String, com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo> fsVolMap =
			new HashMap<String, com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo>();
		// Indexes every source volume by primary key so each database's OS volume ids can be
		// resolved.
		Set<Map.Entry<String, Set<Volumes.Volume>>> fsVolumeEntries = databasesVolumesToProtect.entrySet();
		for (Map.Entry<String, Set<Volumes.Volume>> fsVolumeEntry : fsVolumeEntries) {
			Set<Volumes.Volume> volumes = fsVolumeEntry.getValue();
			for (Volumes.Volume volume : volumes) {
				com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo volInfo = volume.getVolInfo();
				fsVolMap.put(volInfo.getPrimaryKey(), volInfo);
			}
		}

		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> dbEntry :
			databasesToProtect.entrySet()) {

			AppServer appServer = applicationProtectionUtils.getAppServer(
				dbEntry.getKey().getActiveServerUrl(), jobsessionContext.getRunAsUserContext());
			String hostAddress = appServer.getHostAddress();
				// Created per application server, so the duplicate check below only covers volumes
				// within one host.
				List<String> volIds = new ArrayList<>();
			for (DatabaseInfo dbInfo : dbEntry.getValue()) {
				if (!dbInfo.isProtected()) {
					continue;
				}

				for (String volId : dbInfo.getDiscoverDbInfo().getOsVolumeIds()) {
					com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo volInfo = fsVolMap.get(volId);
					FsMountInput.Volume vol = new FsMountInput.Volume(volInfo.getPrimaryKey(),
						hostAddress, dbInfo.getId(), volInfo.getName(),
						volInfo.getLvName(), volInfo.getVgName(), volInfo.getFsType(),
						volInfo.getVolumeSerialNo());
					// On the AIX proxy path, each volume also carries the mount points it had on
					// the original host.
					if (isAixWithProxyEnabled()) {
						vol.setMountPointOnOriginalHost(volInfo.getMountPoints());
					}
					int diskCount = 0;
					for (com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo.DiskInfo diskInfo :
						volInfo.getDisks()) {
						// use the clone disk id on the scan server
						// for the source disk
						String diskId = diskMap.get(diskInfo.getParentDisk());
						if (diskId == null) {
							continue;
						}
						FsMountInput.Volume.Disk disk = new FsMountInput.Volume.Disk(diskId,
							diskInfo.getPartition(), diskInfo.getPartitionType());
						vol.addDisk(disk);
						diskCount++;
					}
					// A volume shared by two databases on the same host is added only once.
					if (diskCount == 0 || volIds.contains(vol.getId())) {
						continue;
					}
					mountInput.addVolume(vol);
					volIds.add(vol.getId());
				}
			}
		}

		// No mountable volume means fsMountResult stays null, and the caller fails the task with a
		// mount error.
		if (mountInput.getVolumes().isEmpty()) {
			logger.warn("No filesystem will be mounted on scan server.");
			return;
		}

		String cdmHost = null;
		try {
			// The local host address is sent with the request; it stays null if it cannot be
			// resolved.
			cdmHost = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			logger.warn("Failed to get InetAddress for SCDM host");
		}
		mountInput.setCdmHost(cdmHost);
		if (isAixWithProxyEnabled()) {
			// get the Security scan server host IP address
            if (getScanServerHostIP() == null || getScanServerHostIP().isEmpty()) {
            	// The scan server's IP comes from getSecurityServerInfo; without it the proxy
            	// share cannot be scoped to the scan host, so the step throws.
            	throw new XSBException("Security Server IP is" + getScanServerHostIP()
            		+ ", and it won't be able to scan");
            }
            mountInput.setScanHostIP(getScanServerHostIP());
            mountInput.setRestrictedNFSShare(fullNFSRestriction);
            messageUtils.proxyInstanceMountMessage();
            fsMountResult = volumeMounter.fsMount(taskContext, getAixProxyServerUrl(), mountInput);
            // The proxy's mount point paths become the NFS exports mounted on the scan server. If
            // there are none, nfsMountResult stays null and the caller fails the task.
            List<String> mountPoints = new ArrayList<>(fsMountResult.getMountPointMap().values());
            if (mountPoints != null && !mountPoints.isEmpty()) {
            	NfsMountInput nfsMountInput = new NfsMountInput();
            	nfsMountInput.setJobId(jobsessionContext.getJobId());
		        nfsMountInput.setSessionId(taskContext.getSessionId());
		        nfsMountInput.setCdmHost(cdmHost);
		        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		        AppServer appServer = appProtectionUtils.getAppServer(getAixProxyServerUrl(), userContext);
		        nfsMountInput.setNfsServerHost(appServer.getHostAddress());
		        nfsMountInput.setNfsMountPoints(mountPoints);
		        nfsMountResult = volumeMounter.NFSShareMount(taskContext, getSecurityScanServerUrl(),
		        		fsMountResult,nfsMountInput);
            }
		} else {
			// Without a proxy, the filesystems are mounted directly on the scan server named by
			// the stored href.
			fsMountResult = volumeMounter.fsMount(taskContext,
					securityServerInfo.getServerHref(), mountInput);
		}
	}
	
	/**
	 * Runs only when the filesystem mount returned cleanup metadata. On the AIX path, the NFS
	 * mounts on the scan server are released first, then the proxy's filesystem mounts, all inside
	 * one try.
	 */
	private void cleanupGuestVolumes() {
		if (fsMountResult != null) {
			try {
				String cleanupMetadata = fsMountResult.getCleanupMetaData();
				if (cleanupMetadata != null) {
					if (isAixWithProxyEnabled()) {
						if (nfsMountResult != null) {
							volumeMounter.
								cleanUp(taskContext, getSecurityScanServerUrl(), nfsMountResult.
										getCleanupMetaData());
						}
						volumeMounter.
							cleanUp(taskContext, getAixProxyServerUrl(), cleanupMetadata);
					} else {
						volumeMounter.
							cleanUp(taskContext, securityServerInfo.getServerHref(),
								cleanupMetadata);
					}
				}
			} catch (Exception e) {
				logger.error("Failed to unmount guest volumes " + "after Security Scanning:"
					+ e.getLocalizedMessage());
				logger.info("", e);
			}
		}
	}

	/**
	 * Parses the policy spec JSON and returns the href of the first non-null entry in its
	 * "proxyServer" list. It returns null when the spec is missing, does not parse or has no
	 * entry.
	 */
	private String getProxyServerUrl(TaskContext taskContext) {
		this.taskContext = taskContext;
		EndeavourPolicyDTO endeavourPolicyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		endeavourPolicyDTO.getSpecStr();
		if (endeavourPolicyDTO.getSpecStr() != null) {
			try {
				Map<String, Object> spec = (Map<String, Object>) new ObjectMapper().
						readValue(endeavourPolicyDTO.getSpecStr(), Map.class);
				List<Object>  workflows = (List<Object>) spec.get("proxyServer");
				if(workflows != null) {
					for(Object workflow : workflows) {
						@SuppressWarnings("unchecked")
						Map<String,Object> w = (Map<String,Object>) workflow;
						if(w != null){
							String proxyServerUrl =  (String)w.get("href");
							return proxyServerUrl;
						}
					}
				}
			} catch (IOException e) {
				return null;
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Only the first application server key of the snapshot volume map is checked; with several
	 * servers, HashMap order decides which one. When there are no snapshot volumes, isAixWithProxy
	 * is cleared and isAixInstance keeps its earlier value.
	 */
	private void getAixAppHostAndProxyDetails(TaskContext taskContext) {
		Map<String, Set<DatabaseInfo.VolumeInfo>> serversAndVolumes =
			getVolumesToMap(databasesToProtect);
		if (!serversAndVolumes.isEmpty()) {
			List<String> hosts = new ArrayList<>(serversAndVolumes.keySet());
			String appHostUrl = hosts.get(0);
			UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
			AppServer appServer = appProtectionUtils.getAppServer(appHostUrl, userContext);
			// get the proxy server and check the app server OS type
			aixProxyServerUrl = getProxyServerUrl(taskContext);
			if (appServer.getOsType().equalsIgnoreCase(AIX)) {
				isAixInstance = true;
			} else {
				isAixInstance = false;
			}
			// Proxy mode needs both an AIX host and a non-empty proxy href from the policy; an AIX
			// host without one sets only isAixInstance, which makes performSecurityScan skip
			// scanning.
			if (appServer.getOsType().equalsIgnoreCase(AIX) &&
				aixProxyServerUrl != null && !aixProxyServerUrl.isEmpty()) {
				isAixWithProxy = true;
			} else {
				isAixWithProxy = false;
			}
		} else {
			isAixWithProxy = false;
		}
	}

	private boolean isAixWithProxyEnabled() {
		return isAixWithProxy;
	}
	private String getAixProxyServerUrl() {
		return aixProxyServerUrl;
	}

	private boolean isHostAixInstance() {
		return isAixInstance;
	}
	private String getScanServerHostIP() {
		return scanServerHostIP;
	}
}
