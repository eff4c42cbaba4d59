/*
 * Prepares a catalog restore by exposing a snapshot from a storage server as an NFS share, then
 * runs the restore from that share. getPathForSnapshotOperation finds the server for the snapshot
 * and looks up the volume and snapshot. It then enables password-less ssh to the server and clones
 * the snapshot into a new volume, asynchronously for cloud or archive partners. Finally it mounts
 * the clone and stores REMOTE_HOST and DESTINATION_PATH in the task context. restoreData later
 * reads those two properties to restore association data, copy the keystore, write the lock file
 * and start the restore. The instance fields carry one job's state between these calls, so
 * getPathForSnapshotOperation must run before restoreData or getLocalMountPath on the same
 * instance.
 */
package com.seldevel.ecx.serviceprovider.recovery.catalog.protection;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCloneTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.recovery.catalog.CommandUtils;
import com.seldevel.ecx.serviceprovider.recovery.catalog.PolicyUtils;
import com.seldevel.ecx.serviceprovider.recovery.catalog.RestApiUtils;
import com.seldevel.ecx.serviceprovider.recovery.catalog.StorageSnapshotObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.io.XSBFileStreamIO;
import com.syncsort.dp.xsb.commons.utility.HostUtils;
import com.syncsort.dp.xsb.commons.utility.ShellUtility;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.NetworkUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point its own instance, which matters because the fields
 * below hold one job's server, volume and snapshot.
 */
@Component
@Scope("prototype")
public class DestinationHandler {
	
	/**
	 * Script run once directly and once under sudo in getPathForSnapshotOperation, with arguments
	 * built by the two command helpers.
	 */
	private static final String ENABLE_PASSWORDLESS_SSH_SCRIPT = "/opt/ECX/tools/scripts/enable-passwordless-ssh";

	private static final Logger logger = LoggerFactory.getLogger(DestinationHandler.class);

	/**
	 * Supplies the storage session used once in getStorageServer to list servers for a storage id.
	 */
	@Autowired
	private StorageSessionFactory storageSessionFactory;
	
	/**
	 * Posts restore requests to the local REST endpoints in restoreAssociationData and
	 * restoreFromJob.
	 */
	@Autowired
	private RestApiUtils restApiUtils;
	

	/**
	 * Set at the start of getPathForSnapshotOperation and read later by getStorageServer and
	 * getLocalMountPath.
	 */
	private TaskContext taskContext;
	protected Storage storage;	

	/**
	 * Opened and closed within getStorageServer; only the reference remains afterwards.
	 */
	protected StorageSession session;

	protected StorageServer storageServer;

	/**
	 * Source volume, set in getPathForSnapshotOperation before either clone helper runs; the
	 * helpers read it instead of taking it as a parameter.
	 */
	private StorageVolume volume;

	/**
	 * Snapshot to clone, taken from the volume above and read by both clone helpers.
	 */
	private StorageSnapshot storageSnapshot;
	
	private static final String SCRIPT_COMMAND = "nohup sudo /opt/ECX/tools/scripts/restore_wrapper.sh {0} &"; 	
	/**
	 * Receives the restore options as JSON from writeToLockFile just before the restore is
	 * started.
	 */
	private static final String LOCK_FILE = "/data/log/catalogrestore.lock";
	/**
	 * MessageFormat pattern for the keystore inside the mounted clone; destination "/mnt/c1"
	 * yields "/mnt/c1/keystore".
	 */
	private static final String KEY_PATH = "{0}/keystore";
	private static final String CERTIFCIATE_COMMAND = "cp {0} /opt/virgo/configuration/";	
	private static final String PERMISSION_COMMAND = "chmod -R 777 {0}";
	/**
	 * Sleep between polls of an asynchronous clone, in milliseconds.
	 */
	private static final int TIME_OUT = 15000; 
	private static final int LOOP_CNT_FOR_MESSAGE = 10;

	private static final String sudo_enable_passwordless_ssh =  "sudo /opt/ECX/tools/scripts/enable-passwordless-ssh -p \'\'{0}\'\' {1} ";
	
	@SuppressWarnings({ "unchecked" })
	public String getPathForSnapshotOperation(TaskContext taskContext,StorageSnapshotObject storageSnapshotObj) {
		// Must be assigned before getStorageServer runs, because that method reads the run-as user
		// from this field.
		this.taskContext = taskContext;
		this.storageServer = getStorageServer(storageSnapshotObj);
		String volumeName = null;
		if (storageServer != null) {
			try {
				// For cloud or archive snapshots getVolumeParams supplies the partner id and type;
				// for others the params are null.
				this.volume = this.storageServer.getVolume(storageSnapshotObj.getStorageVolumeId(),getVolumeParams(storageSnapshotObj));
				if (volume == null)
					return null;

				// Get the snapshot from the volume for cloning
				this.storageSnapshot = this.volume.getSnapshot(storageSnapshotObj.getStorageSnapshotId());

				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
						"Snapshot_From_Volumn_For_Restore",
						new Object[] { storageSnapshot.getName(),
							volume.getName() });

				// Create cloned volume name
				volumeName = volume.getName() + "_"	+ storageSnapshot.getName() + "_" + String.valueOf(System.currentTimeMillis());

				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
						"Cloned_Volume_Created", new Object[] { volumeName });
				
				// Built as user@address and stored before the ssh setup, so the rsync and restore
				// calls later target the same login.
				String remoteHost = storageServer.getUserName() + "@"+ storageServer.getHostAddress();
				
				taskContext.setProperty("REMOTE_HOST",remoteHost);
				
				String[] command = enablePasswordlessSshCommand(
						taskContext,storageServer.getPassCode(), remoteHost);
				
				// A nonzero exit stops the whole operation with null before any clone is made.
				ShellUtility.ShellCommandResult result = CommandUtils.runShellCommand(command);
				if (result.getExitCode() != 0) {
					LogUtil.jobLogError(logger," Failed to enable password-less ssh to vsnap server " + remoteHost
											+ " Reason : " + result.getExitCode() + "  "+ result.getError());
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,"Failed to enable password-less ssh to vsnap server",
							new Object[] { remoteHost, result.getExitCode(), result.getError() });
					logger.info("Failed to enable password-less ssh to vsnap server");
					return null;
				}
				// Outside docker deployments the script also runs under sudo;
				// restoreCertificateData likewise uses sudo rsync in that case, matching this
				// setup.
				if (!HostUtils.isDockerDeployment()) {
					
					command = sudoEnablePasswordlessSshCommand(
							taskContext,storageServer.getPassCode(), remoteHost);
					
					result = CommandUtils.runShellCommand(command);
					if (result.getExitCode() != 0) {
						LogUtil.jobLogError(logger," Failed to enable password-less ssh to vsnap server " + remoteHost
												+ " Reason : " + result.getExitCode() + "  "+ result.getError());
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,"Failed to enable password-less ssh to vsnap server for root user",
								new Object[] { remoteHost, result.getExitCode(), result.getError() });
						logger.info("Failed to enable password-less ssh to vsnap server for root user");
						return null;
					}
				}
				
				// Clone the volume to get the required snapshot
				
				StorageVolume clonedVolume = isCloudSnapshot(storageSnapshotObj) 
					    ? getStorageVolumeForCloud(volumeName) : getStorageVolume (volumeName);
				// The helper has already logged the failure, so null is returned without another
				// message.
				if (clonedVolume == null)
					return null;

				// Mount the volume
				String mountPath = getMountPath(clonedVolume);
				// Read back by each step of restoreData as the path on the remote host where the
				// clone is shared.
				taskContext.setProperty("DESTINATION_PATH", mountPath);
				return mountPath;

			} catch (StorageConnectionException | StorageSnapshotGetException
					| StorageSnapshotNotFoundException
					| StorageVolumeGetException
					| StorageVolumeNotFoundException e) {
				e.printStackTrace();

				// Server, volume or snapshot lookup errors end up here and fall through to the
				// null return below.
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						"Storage_Volumn_Info_Failed",
						new Object[] { e.getMessage() });
				e.printStackTrace();
			}
		}
		// Reached when no storage server was found or a lookup threw.
		return null;
	}
    
    
	/** Returns arguments to enable password less ssh between XSB & destination server
	 * @param taskContext
	 * @param remoteHost
	 * @return
	 */
	private static String[] enablePasswordlessSshCommand(
			TaskContext taskContext, String password,String remoteHost) {
		
		// The job session id follows -j; with session 42 and host "admin@host" the array ends
		// "-j", "42", "admin@host".
		return new String[] { ENABLE_PASSWORDLESS_SSH_SCRIPT, "-p", password ,
				"-j",String.valueOf(taskContext.getJobsessionContext().getSessionId()) ,
				remoteHost};
		
	}
	
	
	/** Returns arguments to enable password less ssh between XSB & destination server, run with sudo
	 * @param taskContext
	 * @param remoteHost
	 * @return
	 */
	private static String[] sudoEnablePasswordlessSshCommand(
			TaskContext taskContext,String password, String remoteHost) {
		
		// Same arguments as enablePasswordlessSshCommand, prefixed with sudo.
		return new String[] { "sudo", ENABLE_PASSWORDLESS_SSH_SCRIPT, "-p", password ,
				"-j",String.valueOf(taskContext.getJobsessionContext().getSessionId()) ,
				remoteHost};
	}

	/**
	 * Used by the clone poll loop between calls to cloneTask.update().
	 */
	private void sleepThisThread(int millisec) {
		try { 
			Thread.sleep(millisec);
		} catch (InterruptedException e) {
			// Re-sets the interrupt flag that Thread.sleep cleared, so the caller's isInterrupted
			// check sees it and stops polling.
			Thread.currentThread().interrupt();
		}
	}
	
	private StorageVolume getStorageVolume(String volumeName) {
		logger.info(" Clone storage volume :"+ volumeName);
		try {
			// Blocking clone of the stored snapshot; any exception is logged with the source
			// volume name and becomes null.
			return this.volume.clone(this.storageSnapshot, volumeName, null, Boolean.FALSE);	
		} catch (Exception vol_e) {
			vol_e.printStackTrace();
			LogUtil.jobLog(logger,LogUtil.LogType.ERROR, null,"Clone_Volume_Failed",new Object[] { this.volume.getName(), vol_e.getMessage() });
		}
		return null;
	}

	private StorageVolume getStorageVolumeForCloud(String volumeName)  {
		logger.info("Async clone of storage volume :"+ volumeName);
		StorageVolume clonedVolume = null;

		try {
			// Starts the clone and returns a task handle that each pass refreshes with update().
			StorageVolumeCloneTask cloneTask = this.volume.cloneAsync(this.storageSnapshot,volumeName, null,Boolean.FALSE);
			int count =0;
			// Polls until the task stops running or the thread is interrupted. Each pass sleeps TIME_OUT
			// (15000 ms), and progress is logged every LOOP_CNT_FOR_MESSAGE passes, so about every
			// 150 seconds.
			do
			{
				count++;
				// A null handle ends the method with null on the first pass, before any sleep.
				if (cloneTask != null) {
					cloneTask.update();
				} else {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,"Clone_Volumn_Failed_Invalid_Handle",new Object[] { this.volume.getName() });
					return clonedVolume;
				}
				// Checked right after update, so a clone that is already finished exits without
				// sleeping.
				if (!cloneTask.isRunning())
				{
					break;
				}
				if (count >= LOOP_CNT_FOR_MESSAGE )
				{
					LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,"Volumn_Clone_Progress",	new Object[] { this.volume.getName(),cloneTask.getPercentageComplete() });
					// Resetting the counter makes the progress message repeat every tenth pass
					// rather than appear once.
					count = 0;
				}
				
				sleepThisThread(TIME_OUT);
				// Interruption ends polling and returns null; the clone task is not cancelled
				// here.
				if (Thread.currentThread().isInterrupted()) {
					logger.info("Async clone polling interrupted for volume :" + volumeName);
					return clonedVolume;
				}
			}

		   while (true);

			/**
			 * Clone task finished with an error
			 */
			if (cloneTask.isError())
			{

				// A finished task with isError set counts as failure, and its own error message is
				// logged.
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,"Clone_Volume_Failed",new Object[] { this.volume.getName(), cloneTask.getErrorMessage() });
				return clonedVolume;
			}

			/**
			 * Clone task finished, return the cloned volume
			 */
			return cloneTask.getCloneVolume();
			
		} catch (Exception clone_exe)
		{
			clone_exe.printStackTrace();
			// Any exception from starting or polling the clone, or from getCloneVolume, is logged
			// and gives null.
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,"Clone_Volume_Failed",new Object[] { this.volume.getName(), clone_exe.getMessage() });
		}
		return clonedVolume;
	}

	/**
	 * A null snapshot object counts as non-cloud; otherwise its native map decides.
	 */
	private boolean isCloudSnapshot(StorageSnapshotObject storageSnapshot) {
		if (storageSnapshot != null)
			return isCloudSnapshot((Map)storageSnapshot.getNativeObject());
		else
			return false;
	}

	/**
	 * Returns null unless the snapshot is cloud or archive and its native map has partner_id, so a
	 * cloud snapshot without partner_id also gets null params.
	 */
	private StorageVolumeParams getVolumeParams
	(StorageSnapshotObject storageSnapshot) {
		StorageVolumeParams volParams = null;
		if (storageSnapshot != null &&
				isCloudSnapshot((Map)storageSnapshot.getNativeObject())) {
			String partnerId = getPartnerId((Map)storageSnapshot.getNativeObject());
			if (partnerId != null) {
				volParams = new StorageVolumeParams();
				volParams.setCloudPartnerId(partnerId);
				// The partner type is copied as stored, so "Archive" stays "Archive" even though
				// the check above ignores case.
				volParams.setPartnerType(getPartnerType(storageSnapshot.getNativeObject()));
			}
		}
		return volParams;
	}

	/**
	 * True only when partner_type equals "cloud" or "archive" ignoring case; a null map, a missing
	 * key or any other value gives false. A non-string value fails the cast with
	 * ClassCastException.
	 */
	private boolean isCloudSnapshot(Map nativeObjectMap) {
		if (nativeObjectMap != null && nativeObjectMap.containsKey("partner_type"))
			return "cloud".equalsIgnoreCase((String) nativeObjectMap.get("partner_type")) ||
					"archive".equalsIgnoreCase(( String) nativeObjectMap.get("partner_type"));
				else
					return false;
	}

	/**
	 * Returns the raw partner_type string, or null when the map or the key is absent.
	 */
	private String getPartnerType(Map nativeObjectMap) {
		if (nativeObjectMap != null && nativeObjectMap.containsKey("partner_type"))
			return (String) nativeObjectMap.get("partner_type");
		else
			return null;
	}

	/**
	 * Returns partner_id, or null when the map or the key is absent; getVolumeParams treats null
	 * as no params.
	 */
	private String getPartnerId(Map nativeObjectMap) {
		if (nativeObjectMap != null && nativeObjectMap.containsKey("partner_id"))
			return (String) nativeObjectMap.get("partner_id");
		else
			return null;
	}

	 
	/**
	 * Places DESTINATION_PATH and REMOTE_HOST into the admin console URL on port 8093; path
	 * "/mnt/c1" and host "admin@host" give a query ending "ctarget=/mnt/c1&remotehost=admin@host".
	 */
	private String getRequestURL(TaskContext taskContext) {
	    
		String destinationPath   = (String) taskContext.getProperty("DESTINATION_PATH");
		String remoteHost        = (String) taskContext.getProperty("REMOTE_HOST");
		String uriString =MessageFormat.format("http://localhost:8093/api/catalog?cmode=restorefromjob&ctarget={0}&remotehost={1}", destinationPath,remoteHost);
		return uriString;
	}

	
	/**
	 * Carries the same three values as the URL query, as the body of the POST.
	 */
	private Map getRequestBody(TaskContext taskContext) {

		Map requestBody = new HashMap<>();
		String remoteHost = (String) taskContext.getProperty("REMOTE_HOST");
		String destinationPath = (String) taskContext.getProperty("DESTINATION_PATH");
		requestBody.put("cmode", "restorefromjob");
		requestBody.put("ctarget", destinationPath);
		requestBody.put("remotehost", remoteHost);
		return requestBody;

	}
	
	
	
	
	
	/**
	 * Starts the catalog restore from the mount path and host stored in the task context.
	 */
	private void restoreFromJob(TaskContext taskContext) {
		String remoteHost = (String) taskContext.getProperty("REMOTE_HOST");
		String destinationPath = (String) taskContext.getProperty("DESTINATION_PATH");
		String implVersion = this.getClass().getPackage().getImplementationVersion();
		String jarName = "/opt/ECX/tools/scripts/com.seldevel.ecx.catalogrestore.jar";
		String[] restoreCatalogCmd = new String[] {"java", "-jar", jarName, "-p", destinationPath, "-h", remoteHost };
		// Docker deployments launch the restore jar as a separate process and return without
		// waiting for it or reading its output; an IOException only prints a stack trace.
		if (HostUtils.isDockerDeployment()) {
			try {
				Runtime.getRuntime().exec(restoreCatalogCmd);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
		try {
			String requestURL = getRequestURL(taskContext);
			logger.info("admin console requestURL = " + requestURL);
			// Other deployments hand the restore to the local admin console; an exception from the
			// post is logged and rethrown as XSBException.
			restApiUtils.executePostCommand(requestURL, getRequestBody(taskContext));
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Restore_Script_Failed", new Object[]{ e.getMessage()});
			throw new XSBException(" Restore operation failed .");
		}
		throw new XSBException(" Failed to restart the server .");
	}

	private void restoreFromJobOld(TaskContext taskContext) {
		String remoteHost = (String) taskContext.getProperty("REMOTE_HOST");
		String destinationPath = (String) taskContext.getProperty("DESTINATION_PATH");
		String logfile = "/data/log/catalogprotection/managedb-catalogrestore-" + System.currentTimeMillis() + ".log";
		String replaylogfile = "/data/log/catalogprotection/scripts/replaylog-" + System.currentTimeMillis() + ".log";

		String[] MANAGEDB_WRAPPER_SCRIPT = new String[] {"python", "-u", "/opt/ECX/tools/scripts/managedb.pyc",
				"-v", "--mode", "restore", "--restore-dir", destinationPath, "--remotehost", remoteHost, "--log", logfile };

		String[] INITIALIZE_CMD = new String[] {"/opt/ECX/tools/scripts/restore_wrapper.sh", "initialize", destinationPath};
		String[] FINALIZE_CMD = new String[] {"/opt/ECX/tools/scripts/restore_wrapper.sh", "finalize"};
		String[] REPLAYLOG_CMD = new String[] {"python", "-u", "/opt/ECX/tools/scripts/managedb.pyc", "--replay-changelog",
				 "--log", replaylogfile};
		ShellUtility.ShellCommandResult cmdResult;
		if (!HostUtils.isDockerDeployment()) {
			cmdResult = com.syncsort.dp.xsb.commons.utility.ShellUtility
					.command(INITIALIZE_CMD);
			if (!ShellUtility.isRunShellCommandSuccessful(cmdResult)) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						"Failed to stop virgo during initialization of restore.",
						new Object[] { cmdResult.getError() });
				return;
			}
		}
			logger.info("restore from job running managescript");	
			cmdResult = com.syncsort.dp.xsb.commons.utility.ShellUtility
					.command(MANAGEDB_WRAPPER_SCRIPT, -1);
			if (!ShellUtility.isRunShellCommandSuccessful(cmdResult)) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						"Failed to restore mongodb.",
						new Object[] { cmdResult.getError() });
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						"Failed to restore mongodb.",
						new Object[] { cmdResult.getOutput() });
				logger.info("restore from job running managescript failed", cmdResult.getError());
				logger.info("restore from job running managescript failed", cmdResult.getOutput());
			}

			if (!HostUtils.isDockerDeployment()) {
				cmdResult = com.syncsort.dp.xsb.commons.utility.ShellUtility
						.command(FINALIZE_CMD);
				if (!ShellUtility.isRunShellCommandSuccessful(cmdResult)) {
					LogUtil.jobLog(logger,LogUtil.LogType.ERROR, null,
							"Failed to start virgo during finalization of restore.",
							new Object[] { cmdResult.getError() });
					LogUtil.jobLog(logger,LogUtil.LogType.ERROR, null,
							"Failed to start virgo during finalization of restore.",
							new Object[] { cmdResult.getOutput() });
					return;
				}
			} else {
				logger.info("restore from job running managescript replaylog");
				// for docker deployments the changelog is replayed to catch up
				cmdResult = com.syncsort.dp.xsb.commons.utility.ShellUtility.command(REPLAYLOG_CMD);
				if (!ShellUtility.isRunShellCommandSuccessful(cmdResult)) {
					LogUtil.jobLog(logger,LogUtil.LogType.ERROR, null,
							"Failed to replaylog during finalization of restore.",
							new Object[] { cmdResult.getError() });
					LogUtil.jobLog(logger,LogUtil.LogType.ERROR, null,
							"Failed to replaylog virgo during finalization of restore.",
							new Object[] { cmdResult.getOutput() });
					logger.info("restore from job running managescript replaylog failed", cmdResult.getError());
					logger.info("restore from job running managescript replaylog failed", cmdResult.getOutput());
					return;
				}
			}
	}

	/**
	 * Runs the restore steps in a fixed order: association data, keystore copy, lock file, then
	 * the restore itself. Each step reads REMOTE_HOST and DESTINATION_PATH, which
	 * getPathForSnapshotOperation set earlier.
	 */
	public void restoreData(TaskContext taskContext) {
		logger.info("running restoreAssociationData");
		restoreAssociationData(taskContext);

		logger.info("running restoreCertificateData");
		// A failed keystore copy is only logged, so the later steps still run.
		restoreCertificateData(taskContext);
		
		// Written before restoreFromJob starts; a write failure throws XSBException, so the
		// restore is never started.
		writeToLockFile(PolicyUtils.getRestoreOptions(taskContext));

		logger.info("running restoreFromJob");
		restoreFromJob(taskContext);
	}

	
	/**
	 * Writes the options to LOCK_FILE as JSON serialized by Jackson. It returns true on success
	 * and throws XSBException instead of returning false on any error.
	 */
	public boolean writeToLockFile(Map options){
		try{
			XSBFileStreamIO output = new XSBFileStreamIO();
			// try-with-resources closes the stream even when serialization or the write throws.
			try (OutputStream outStream  = output.createOutputStream(LOCK_FILE)) {
			    ObjectMapper mapper = new ObjectMapper();
			    String metaData = mapper.writeValueAsString(options);
			    // getBytes uses the platform default charset.
			    byte[] metaDataBytes = metaData.getBytes();
				outStream.write(metaDataBytes,0,metaDataBytes.length);
				outStream.flush();
			}
			return true;
			} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Create_Lock_Failed", new Object[]{ e.getMessage()});
			throw new XSBException(" Restore operation failed .");
			}
	}

	/**
	 * Posts the mount path and remote host as "path" and "remotehost" to the local association
	 * restore endpoint. Exceptions from the post are not caught here and propagate out of
	 * restoreData before any later step.
	 */
	private void restoreAssociationData(TaskContext taskContext) {
		restApiUtils.executePostCommand(getURLForSource(),
				getRequestBody((String) taskContext
						.getProperty("DESTINATION_PATH"),
						(String) taskContext
								.getProperty("REMOTE_HOST")));
	}

	private void testrunCommand(String cmd) {
		ShellUtility.ShellCommandResult result = ShellUtility.command(cmd);
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, "TestRun_Result",
				new Object[] { cmd, result.getExitCode(), result.getOutput(),
						result.getError() });
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, "TestRun_Command",
				new Object[] { cmd });

	}

	/**
	 * Copies the keystore from the mounted clone on the remote host into the local virgo
	 * configuration directory using rsync over ssh; does nothing when REMOTE_HOST is unset.
	 */
	private void restoreCertificateData(TaskContext taskContext) {
		String destinationPath = (String) taskContext.getProperty("DESTINATION_PATH");
		String remoteHost = (String) taskContext.getProperty("REMOTE_HOST");

		// With destination "/mnt/c1" and host "admin@host" the rsync source becomes
		// "admin@host:/mnt/c1/keystore".
		String keyStore = MessageFormat.format(KEY_PATH, destinationPath);
		if (remoteHost != null) {
			// Host keys are checked strictly against /data/log/known_hosts, so the host must
			// already have an entry there for the copy to succeed.
			String[] cmd = new String[] {
					"rsync",
					"-av",
					"--temp-dir=/tmp",
					"-e",
					"ssh -o StrictHostKeyChecking=yes -o UserKnownHostsFile=/data/log/known_hosts",
					remoteHost + ":" + keyStore, "/opt/virgo/configuration/" };
			String sudo_cmd[] = new String[] {
					"sudo","rsync",
					"-av",
					"--temp-dir=/tmp",
					"-e",
					"ssh -o StrictHostKeyChecking=yes -o UserKnownHostsFile=/data/log/known_hosts",
					remoteHost + ":" + keyStore, "/opt/virgo/configuration/" };
			ShellUtility.ShellCommandResult cmdResult;
			// The sudo variant runs outside docker deployments and the plain one inside, mirroring
			// the ssh setup in getPathForSnapshotOperation.
			if (!HostUtils.isDockerDeployment()) {			
				cmdResult = com.syncsort.dp.xsb.commons.utility.ShellUtility
					.command(sudo_cmd);
			} 
			else {
				cmdResult = com.syncsort.dp.xsb.commons.utility.ShellUtility
					.command(cmd);
			}
			// Failure is logged and the method returns normally, so restoreData carries on.
			if (!ShellUtility.isRunShellCommandSuccessful(cmdResult)) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						"Failed to rsync keystore from " + remoteHost + ":"
								+ keyStore + " Error: "
								+ cmdResult.getError(), new Object[0]);
				logger.info("Failed to rsync keystore from " + remoteHost + ":"	+ keyStore + cmdResult.getError());
				return;
			}
		}
	}
	/**
	 * Body for restoreAssociationData, distinct from the three-key body used by restoreFromJob.
	 */
	private Map getRequestBody(String path, String remoteHost) {
		Map<String, String> requestBody = new HashMap<String, String>();
		requestBody.put("path", path);
		requestBody.put("remotehost", remoteHost);
		return requestBody;
	}

	private String getURLForSource() {
		String uriString = "http://localhost:8082/api/endeavour/association?action=restore";
		return uriString;
	}

	/**
	 * Mounts the clone over NFS only if it has no mounted path yet, then limits the share to this
	 * host's IPv4 addresses.
	 */
	private String getMountPath(StorageVolume clonedVolume) {
		try{
			StorageVolumeMounter mounter = clonedVolume.getVolumeMounter(clonedVolume, "nfs");
			String sharePath = mounter.getMountedPath();
			if (sharePath == null) {
				mounter.mount();
				sharePath = mounter.getMountedPath();
			}
	
			// An empty address list is logged as an error, but updateShare is still called with
			// it.
			List<String> allowedHosts = NetworkUtils.getLocalInet4Ips();
			// If list is empty, then there's an error
			if (allowedHosts.isEmpty())
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "server_NetAd_Not_Found", new Object[0]);
	
			mounter.updateShare(allowedHosts, null, null);
			return sharePath;
	
		} catch (Exception e) {
			// Any mount or share exception is logged and gives null.
			logger.error("",e);
		}
		return null;
	}
	
	/**
	 * With session id 42 this returns "/tmp/spp_42_catalog_backup_clone"; it reads the taskContext
	 * field, so getPathForSnapshotOperation must have run first.
	 */
	public String getLocalMountPath() {
		return "/tmp/spp_" + taskContext.getSessionId() +  "_catalog_backup_clone";
	}
	
	/**
	 * Lists the servers for the snapshot's storage id through a session for the run-as user and
	 * returns the first one. Returns null when the lookup fails or finds none.
	 */
	private StorageServer getStorageServer(
			StorageSnapshotObject storageSnapshot) {
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		List<StorageServer> servers = null;
		session = storageSessionFactory.getStorageSession(userContext);

		logger.info("Connecting to  storageserver  "+ storageSnapshot.getStorageId() + " ");
		try {
			servers = session.getStorageServers(storageSnapshot.getStorageId());
		} catch (RetrievalFailedException | StorageNotFoundException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,	"storage_Exception", new Object[] { e.getMessage() });
		} finally {
			// Closed whether or not the lookup threw, since the session serves only this one call.
			session.close();
		}
		// A retrieval exception leaves servers null, so that case is also reported as not found.
		if (servers == null || servers.isEmpty()) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,"Storage_Server_Not_Found", new Object[] { storageSnapshot.getStorageId() });
			return null;
		} else

			return servers.get(0);
	}

	/**
	 * @return the storage
	 */
	public Storage getStorage() {
		return storage;
	}


	/**
	 * @return the storageServer
	 */
	public StorageServer getStorageServer() {
		// Null until getPathForSnapshotOperation has set it.
		return storageServer;
	}

	/**
	 * @return the volume
	 */
	public StorageVolume getVolume() {
		// Null before getPathForSnapshotOperation runs, and also after it when no storage server
		// was found.
		return volume;
	}

	/**
	 * @return the storageSnapshot
	 */
	public StorageSnapshot getStorageSnapshot() {
		return storageSnapshot;
	}


}
