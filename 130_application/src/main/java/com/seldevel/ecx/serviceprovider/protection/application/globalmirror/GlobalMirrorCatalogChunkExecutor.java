package com.seldevel.ecx.serviceprovider.protection.application.globalmirror;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationBackupHandlerFactory;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseUtils;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ProtectionServiceProviderConstants;
import com.seldevel.ecx.serviceprovider.protection.application.VolumeUtils;
import com.seldevel.ecx.serviceprovider.protection.application.Volumes;
import com.seldevel.ecx.serviceprovider.protection.application.common.ApplicationBackupHandler;
import com.seldevel.ecx.serviceprovider.protection.application.common.storage.VolumeSnapshotHandler;
import com.seldevel.ecx.serviceprovider.protection.application.sql.PhysicalProtectionHandler;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Chunk Executor for IBM SVC Global Mirror
 *
 *
 */
@Component("appProtectGlobalMirrorChunkExecutorBean")
@Scope("prototype") 
public class GlobalMirrorCatalogChunkExecutor implements ChunkExecutor{
	
	/**
	 * Set by next() so that only one chunk is handed out per instance. The bean is
	 * prototype-scoped, so each execution starts with this flag false.
	 */
	private boolean processed = false;
	private TaskContext taskContext;
	private IbmGlobalMirrorProgressCollector  mirrorProgressCollector;
	private Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect;
	private SWFPolicyInfo  swfPolicyInfo;
	private TaskStatusUpdater statusUpdater;
	
    private static final Logger logger = LoggerFactory.getLogger(
    		ProtectionServiceProviderConstants.class); 
	private ApplicationBackupHandler backupHandler;
	
	@Autowired private ApplicationBackupHandlerFactory backupHandlerFactory;
	
	@Autowired private MessageUtils messageUtils;

	private Map<String,Set<Volumes.Volume>> volumesToProtect;
	
	

	
	/**
	 * Initializes this executor from the TaskContext in which the step runs.
	 * 
	 * Reads the SWF policy information, the mirror progress collector and the
	 * databases and OS volumes to protect from the job session context, and
	 * stores a new status updater there for the subsequent step executors.
	 */
	@Override
	public void beforeExecution(TaskContext context) {
		// The session properties read below must already be set by earlier steps. The progress
		// collector and the policy info are used later without null checks.
		taskContext = context;
				
		swfPolicyInfo = 
		     (SWFPolicyInfo) taskContext.getJobsessionContext()
		                  .getProperty(
		                		  "JOB_CONTEXT_SWF_POLICY_INFO");
		

				
		mirrorProgressCollector = 
				(IbmGlobalMirrorProgressCollector) taskContext.getJobsessionContext()
                .getProperty("PROPERTY_NAME_GLOBAL_MIRROR_PROGRESS_UPDATER");

       databasesToProtect =      (Map)taskContext.getJobsessionContext()
                                          .getProperty(
                                        		  "JOB_CONTEXT_SOURCE_DATABASES");
		
       volumesToProtect =      (Map)taskContext.getJobsessionContext()
                .getProperty("JOB_CONTEXT_SOURCE_OSVOLUMES");
		// Published under JOB_CONTEXT_STATUS_UPDATER so later step executors share this instance.
		// The message utilities and the physical handler also report through it.
		statusUpdater = new TaskStatusUpdater(taskContext);
		taskContext.
		getJobsessionContext().
		setProperty("JOB_CONTEXT_STATUS_UPDATER", statusUpdater);
		
		backupHandler = backupHandlerFactory.getBackupHandler(
				ApplicationProtectionUtils.getApplicationType(taskContext));
		
		backupHandler.setTaskContext(taskContext);
		
		messageUtils.setStatusUpdater(statusUpdater);
	
		
	}
	
	/**
	 * Returns a dummy object ( just an empty object instance) for a new chunk to be processed if
	 * there are more items to be processed.
	 */
	@Override
	public Object next() {
		// The first call returns a placeholder item and every later call returns null, so
		// process() runs only once per instance.
		if( ! processed ){
			this.processed = true;
			return new Object();
		}else{
			//if all items are processed already, then return null indicting no more items to process.
			return null;
		}
	}

	/**
	 * Waits for the global mirrors to start and complete, then records the
	 * protected databases or volumes and the catalog protection data.
	 */
	@Override
	public Object process(Object item) {    
		// A resumed job is marked FAILED and returns before any waiting, snapshot or catalog data.
		if( JobAndTaskContextUtils.isJobResumed(taskContext)){
			//resuming the job is not supported
			logger.error("Resuming the job is not supported");
			this.taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
			return null;
		}
		
		
		//With a physical snapshot handler, the database snapshots are taken once all mirrors are waiting to start.
		Object objHandler = taskContext.getJobsessionContext().
				getProperty("JOB_CONTEXT_APPLICATION_PHYSICAL_SNAPSHOT_HANDLER");
		
		// With a physical handler, the database snapshots are taken once every mirror is waiting
		// to start. Otherwise this only waits until all mirrors have started.
		if( objHandler != null && objHandler instanceof PhysicalProtectionHandler )
		{
			messageUtils.waitForMirrorPreparationBeginMessage();
			
			PhysicalProtectionHandler physicalProtectionHandler = (PhysicalProtectionHandler) objHandler;
			physicalProtectionHandler.setStatusUpdater(statusUpdater);
			
			mirrorProgressCollector.setTaskContext(taskContext);
			
			// Polls every 15 seconds. A cancel request leaves the loop, but the snapshot below
			// still runs.
			while( ! mirrorProgressCollector.isAllWaitingToStartGlobalMirror()){
				try {
					if( JobAndTaskContextUtils.isJobCancelRequested(taskContext)){
						break;
					}
					else
					{
						Thread.sleep(15*1000); //sleep 15 seconds;
					}

				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			
			messageUtils.waitForMirrorPreparationEndMessage();
			//Actually perform the snapshot of databases
			physicalProtectionHandler.performDatabaseSnapshotsForReplication(databasesToProtect, taskContext);
			// Called only after the database snapshots have been taken.
			mirrorProgressCollector.setCancelAllGlobalMirrorStart();

		}
		else
		{
			messageUtils.waitForMirrorStartBeginMessage();
			//wait for all Global mirrors to start
			while( ! mirrorProgressCollector.isAllMirrorsStarted())
			{
				try {
					if( JobAndTaskContextUtils.isJobCancelRequested(taskContext))
					{
						break;
					}
					else
					{
						Thread.sleep(15*1000); //sleep 15 seconds
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			messageUtils.waitForMirrorStartEndMessage();
		}
		// The protection time is taken once the mirrors have started or the snapshots were taken,
		// not when the mirrors complete. Post snapshots run even when a cancel broke the wait.
		saveProtectionTime();
		performPostSnapshots();
		
		// On cancel this returns with no catalog data and no task status set.
		if( JobAndTaskContextUtils.isJobCancelRequested(taskContext)){
			return null;
		}
		
		messageUtils.waitForMirrorCompletionBeginMessage();
		//wait for all mirrors to complete. 

		while( ! mirrorProgressCollector.isAllMirrorsCompleted()){
			try {
				if( JobAndTaskContextUtils.isJobCancelRequested(taskContext)){
					break;
				} else{
				     Thread.sleep(15*1000); //sleep 15 second;
				}

			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		
		messageUtils.waitForMirrorCompletionEndMessage();
		
		if( JobAndTaskContextUtils.isJobCancelRequested(taskContext)){
			return null;
		}
		// For sql there is no protected-database lookup or message here. The task status below is
		// still set from databasesToProtect.
		String appType = ApplicationProtectionUtils.getApplicationType(taskContext);
		
		//perform any post processing 
		if(appType.equals("osvolume")) {
			findProtectedOsVolumes();
			printProtectedVolumeDetails();
			printUnProtectedDatabaseDetails();
		} else if (appType.equals("sql")) {
			//do nothing
		} else {
			findProtectedDatabases();
			backupHandler.postMirrorProcessing(taskContext);
			//after finding out the protected databases, print messages about the 
			//databases which are protected and which are not.
			messageUtils.printProtectedDatabasesDetails(databasesToProtect);
			
			messageUtils.printUnprotectedDatabasesDetails(databasesToProtect);
		}

		//Store the protected volumes (based on IBM mirror relations) in the job context.
		Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> ibmProtectedVols = getIbmProtectedVolumes();
		
		// Stored for every application type, including sql.
		taskContext.getJobsessionContext().setProperty(
				"JOB_CONTEXT_STORAGE_PROTECTED_VOLS",
				ibmProtectedVols);
		
		//Store the mirror target systems in the job context as well.
		 List<IBMSVCSystemInfo> mirrorTargetSystems = mirrorProgressCollector.getMirrorTargetSystems();
		
		taskContext.getJobsessionContext().setProperty(
				"JOB_CONTEXT_STORAGE_MIRROR_TARGET_SYSTEMS", 
				mirrorTargetSystems
				);
			    
		
		 long sessionId = taskContext.getJobsessionContext().getSessionId();
		 
		 //With a primary snapshot backup, a session id other than the current one is used.
		 if( swfPolicyInfo.isPrimarySnapshotBackup() ){ 
			 sessionId = getNewSessionId();
		 }
		
		String subPolicyName = swfPolicyInfo.getIbmSvcGlobalMirrorSubPolicyName();
		// Catalogs under sub type MIRROR, using the sub-policy name and the session id chosen
		// above.
		backupHandler.setSubTypeAndCatalogProtectionData(subPolicyName, "MIRROR",
				taskContext, sessionId);
		// Set last, after the protected databases or volumes have been determined.
		setTaskStatus();
		return null; //to indicate that there should be no more objects. 
	}

	
	private void printProtectedVolumeDetails(){
		
		messageUtils.printProtectedOsVolumeDetails(volumesToProtect);
		
	}
	

	private void printUnProtectedDatabaseDetails(){
		
		messageUtils.printUnprotectedDatabasesDetails(databasesToProtect);
		
	}
	
	private void setTaskStatus(){
		if(ApplicationProtectionUtils.getApplicationType(taskContext).equals("osvolume")) 
			VolumeUtils.setTaskStatus(volumesToProtect, taskContext);
		else
			DatabaseUtils.setTaskStatus(databasesToProtect,taskContext);
	}
	
	
	/**
	 * Example: session 123456 gives 123000 + 950 = 123950. A session already ending in 950 is
	 * returned unchanged.
	 */
	private long getNewSessionId(){
		long sessionId =  taskContext.getJobsessionContext().getSessionId();
		
		//Keeps the thousands of the current session id and sets the last three digits to 950.
		long newSessionId = (sessionId/1000*1000) + 950;
		return newSessionId;
	}
	private void findProtectedDatabases(){
		DatabaseUtils.findProtectedDatabases(this.databasesToProtect, taskContext);
		
		DatabaseUtils.populateDatabaseErrorMessages(databasesToProtect);
	}
	
	private void findProtectedOsVolumes(){
		VolumeUtils.findProtectedVolumes(this.volumesToProtect, taskContext);
		
		VolumeUtils.populateErrorMessages(volumesToProtect);
	}
	/**
	 * Starts from an empty map that getProtectedVolumes fills from the IBM primary volumes found
	 * per storage server.
	 */
	private  Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> getIbmProtectedVolumes(){
		
		Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> snapshottedVolsMap = new HashMap<>();
		Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> ibmPrimaryVolumesToProtect;
		
		if(ApplicationProtectionUtils.getApplicationType(taskContext).equals("osvolume")) 
			ibmPrimaryVolumesToProtect = VolumeSnapshotHandler.findVolumesToSnapshotForOs(volumesToProtect);
		else 
			ibmPrimaryVolumesToProtect = VolumeSnapshotHandler.findVolumesToSnapshot(databasesToProtect);
		
	     
		 ApplicationProtectionUtils.getProtectedVolumes(ibmPrimaryVolumesToProtect, snapshottedVolsMap);
		 
		 return snapshottedVolsMap;
		
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		// No follow-up task parameters; all work happens in process().
		return null;
	}

	@Override
	public void afterExecution(XSBStatus status) {
	}
	
	private void performPostSnapshots(){
		backupHandler.getSnapshotHandler(false).performPostSnapshots(databasesToProtect, taskContext);
	}
	
	private void saveProtectionTime() {
		long protectionTime = System.currentTimeMillis();
		
		taskContext.getJobsessionContext().setProperty(
				 "APPLICATION_PROTECTION_TIME", protectionTime);
	}
	
}
