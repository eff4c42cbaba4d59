/*
 * Copies storage volume snapshots for one job run, either replicating them to another storage or
 * offloading them to a CLOUD or ARCHIVE target. performReplication wraps
 * performReplicationWitheClaims and always releases the job's storage claims afterwards. For each
 * volume the run records a resource relationship, builds the worker input (which also picks the
 * snapshots to copy through catalog queries or a source/target diff), and submits a worker on its
 * own single-thread executor. It then waits for every worker, derives each volume's status and the
 * byte total, logs a summary, and downloads logs for every storage involved. The task context,
 * policy, catalog provider and byte total are kept in instance fields that each run sets first and
 * the private helpers read.
 */
package com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy;

import com.seldevel.ecx.log.retriever.storage.StorageLogRetriever;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCache;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageType;
import com.seldevel.ecx.serviceprovider.protection.storage.messages.LogMessages;
import com.syncsort.dp.xsb.association.ResourceRelationship;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.utility.ByteConversionUtil;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageReplicationProgressUpdate;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.StorageVolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.seldevel.ecx.serviceprovider.common.storage.factory.loader.JobStorageServerLoader;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo.STATUS;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo.VolumeReplicationInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo.VolumeReplicationInfo.VolumeSnapshotInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageSnapshotReplication;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The per-run values live in instance fields that each call to performReplicationWitheClaims
 * overwrites, so every helper sees the values of whichever run set them last.
 */
public class StorageCopyHandlerImpl implements StorageCopyHandler {

	private static final Logger logger = LoggerFactory.getLogger(StorageCopyHandlerImpl.class);
	
	/**
	 * Set at the start of each run; every helper reads the job id, the session id and parameters
	 * from it, so none of them may be called before a run has set it.
	 */
	private TaskContext taskContext;
	private EndeavourPolicyDTO policyDTO;
	/**
	 * Filled by getCatalogProtectionProvider and reused by every catalog query in this class.
	 */
	private ProtectionCatalogProviderContext protectionCatalogProvider;

	@Autowired
	protected StorageVolumeHelperFactory storageVolumeHelperFactory;

	@Autowired
	private StorageCopyWorkerFactory storageReplicationFactory;
	
	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private ResourceRelationship resourceRelationship;
	
	@Autowired
	private StorageSessionFactory storageSessionFactory;
	
	@Autowired
	private StorageLogRetriever storageLogRetriever;

	@Autowired
	private CatalogFactory catalogFactory;
	
	@Autowired
	private CommonProtectionUtils commonProtectionUtils;
	
	/**
	 * Reset to 0 at the start of each run and increased once per finished worker by
	 * setTotalBytesReplicated.
	 */
	private long totalByteTransferred = 0;

	@Autowired
	private JobStorageServerLoader jobStorageServerLoader;
	
	/**
	 * The same handler is passed to every worker and is released in performReplication's finally
	 * block.
	 */
	@Autowired
	private JobSessionStorageClaimHandler jobSessionStorageClaimHandler;

	@Override
	public void performReplication(StorageReplicationJobInfo replJobInfo, TaskContext taskContext,
								   EndeavourPolicyDTO policyDTO) {
		// Any exception from the run is only logged at info level, so the caller always returns
		// normally and cannot tell a failed run from a successful one.
		try {
			performReplicationWitheClaims(replJobInfo, taskContext, policyDTO);
		} catch (Exception e) {
			logger.info("perform replication error "+e);			
		} finally {
			// The release runs on both success and failure; its own exception is caught and logged
			// so it cannot replace the run's outcome or escape to the caller.
			try {
				//Release of all storage when job completes
				jobSessionStorageClaimHandler.releaseAllStorageForThrottle();
			} catch(Exception e2) {
				logger.info("Release all claims , exception "+e2);
			}
		}
	}
	
	/**
	 * Runs the whole copy for one job: it prepares state, starts one worker per volume that has
	 * snapshots, waits for all of them, then writes the summary and fetches storage logs.
	 * Volume-level failures are caught inside the loops, so only errors outside them reach
	 * performReplication.
	 */
	@SuppressWarnings("unchecked")
	public void performReplicationWitheClaims( StorageReplicationJobInfo replJobInfo,  
			TaskContext taskContext,  
			EndeavourPolicyDTO policyDTO) {
		
		// These fields must be set before anything else, because getCatalogProtectionProvider and
		// every helper below read them.
		this.taskContext = taskContext;
		this.policyDTO = policyDTO;
		
		getCatalogProtectionProvider();
		
    	List<Future<StorageCopyWorkerInfo>> futures = new ArrayList<>();
    	String partnerType = null;
    	logger.info("perform replication hc: "+hashCode());
    	// Cleared here because the same instance can run more than once and the total would
    	// otherwise carry over.
    	totalByteTransferred=0;  
    	TaskStatusUpdater taskStatusUpdater = new TaskStatusUpdater(taskContext); 
    	boolean isOffload = false;
    	// Used only as the initial list capacity; the actual number of executors equals the number
    	// of volumes that reach submission.
    	int iThreadCount = replJobInfo.getVolumeReplicationInfo().size();
    	List<ExecutorService> execServices =new ArrayList<>(iThreadCount);
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REQUESTING_VOLUMES_COPIED, 
        		new Object[] { replJobInfo.getVolumeReplicationInfo().size()});
        
		// Each volume runs in its own try, so a failure while preparing one volume is logged and
		// the loop goes on; that volume gets no future and no worker result.
		for(VolumeReplicationInfo volumeReplicationInfo : replJobInfo.getVolumeReplicationInfo()) {
			try {
				
		        //Create association before replication
		        resourceRelationship.addRelationship(volumeReplicationInfo.getSrcStorageId(), 
		        		ResourceRelationship.ResourceType.STORAGE_VSNAP, 
		        		Long.toString(taskContext.getJobsessionContext().getSessionId()), 
		        		ResourceRelationship.ResourceType.JOB_SESSION);
		  
		        // getReplicationWorkerInfo also fills the volume's snapshot list through
		        // getSnapshotInfo, which is why the snapshot count below is read only after this
		        // call.
		        StorageCopyWorkerInfo replicationWorkerInfo = getReplicationWorkerInfo(replJobInfo, 
		        		volumeReplicationInfo, taskStatusUpdater, jobSessionStorageClaimHandler);
		        // partnerType keeps the first CLOUD or ARCHIVE type seen, and isOffload becomes
		        // true if any volume is an offload. For volumes CLOUD then ARCHIVE, the summary
		        // names CLOUD; a job mixing offload and plain replication volumes reports as
		        // offloaded.
		        if(volumeReplicationInfo.getStorageType() != null && 
		        		(volumeReplicationInfo.getStorageType().equalsIgnoreCase("CLOUD") ||
		        				volumeReplicationInfo.getStorageType().equalsIgnoreCase("ARCHIVE"))){
		        	if(partnerType == null ) {
		        		partnerType = volumeReplicationInfo.getStorageType();
		        	}
		        	
		        	isOffload = true;	
		        }
		        
	        	int snapshotsToReplicate = replicationWorkerInfo.getVolumeReplicationInfo()
	        			.getVolumeSnapshotInfo().size();
	        	
	        	// A volume with no snapshots to copy is marked NOTREPLICATED and gets no worker,
	        	// but its relationship is still removed later because removeResourceRelationship
	        	// walks every volume.
	        	if(snapshotsToReplicate == 0) {
	        		logger.warn(LogUtil.getMessage(null, LogMessages.VOLUME_REPLICATION_SKIP_NOSNAPSHOT, volumeReplicationInfo.getVolumeName()));
	        		volumeReplicationInfo.setStatus(STATUS.NOTREPLICATED);
	        		continue;
	        	}	
	        	
	        	LogUtil.LogType type = LogUtil.LogType.INFO;
	        	Enum<?> action = LogMessages.VOLUME_SNAPSHOT_COUNT_REPLICATE;
	        	// Only the wording of the job log line changes here: offload volumes report the
	        	// snapshot count with the offload message, all others with the replicate message.
	        	if(replicationWorkerInfo.getVolumeReplicationInfo().getStorageType() != null && 
		        		(replicationWorkerInfo.getVolumeReplicationInfo().getStorageType().equalsIgnoreCase("cloud") ||
		        				replicationWorkerInfo.getVolumeReplicationInfo().getStorageType().equalsIgnoreCase("archive"))){
	        		action = LogMessages.VOLUME_SNAPSHOT_COUNT_OFFLOAD;
	        	}
	            LogUtil.jobLog(logger, type, null, action, volumeReplicationInfo.getVolumeName(),
	                    snapshotsToReplicate);
	        	
				StorageCopyWorker replicationWorker = storageReplicationFactory.getReplicationWorker(replicationWorkerInfo);
	            // A separate one-thread pool per volume lets all volumes copy in parallel, with
	            // each worker on its own thread.
	            ExecutorService execService = Executors.newFixedThreadPool(1);
	            execServices.add(execService);
	            Future<StorageCopyWorkerInfo> future = execService.submit(replicationWorker);
	            futures.add(future);
			}
			catch (Exception e) {
				logger.info("unable to replicate volume "+volumeReplicationInfo.getVolumeName()+" reason "+e);
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.ERROR_VOLUME_REPLICATION.toString(), 
						volumeReplicationInfo.getVolumeName(), e.getMessage());
			}	
		}
		// Statuses from finished workers are set only further down, so at this point the list
		// holds volumes that were NOTREPLICATED on input or were skipped above for having no
		// snapshots.
		List<String> volumeNamesToLog = replJobInfo.getVolumeReplicationInfo().stream().filter(volume -> {
			final STATUS status = STATUS.NOTREPLICATED;
			return status == volume.getStatus();
		}).map(VolumeReplicationInfo::getVolumeName).collect(Collectors.toList());
		if (!volumeNamesToLog.isEmpty()) {
			String allVolumeNames = String.join(",", volumeNamesToLog);
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.VOLUME_REPLICATION_SKIP_NOSNAPSHOT.toString(),
					allVolumeNames);
		}

        // shutdown accepts no new tasks but lets each submitted worker finish, so each pool's
        // thread ends after its single task.
        for(ExecutorService service : execServices) {
        	service.shutdown();
        }
        // get blocks in submission order until each worker finishes; if a worker throws, the error
        // is logged and that volume's status and bytes are not updated.
        for(Future<StorageCopyWorkerInfo> result : futures) {
			try {
				StorageCopyWorkerInfo replicationWorkerInfo = result.get();	
				calculateReplicationStatus(replicationWorkerInfo);
				setTotalBytesReplicated(replicationWorkerInfo);
			}
			catch (Exception e) {
				LogUtil.jobLogError(logger, "Replication failed " + e.getLocalizedMessage(), e);
			}
		}
        
      //Remove after replication completed
        removeResourceRelationship(replJobInfo);
        
        // Elapsed time treats the task's session id as the start time in milliseconds. For
        // 3,000,000,000 bytes over 600,000 ms the speed is 3,000,000,000 / 600.0 = 5,000,000 bytes
        // per second and the duration reads " 0H:10M:00S".
        String transferSize = ByteConversionUtil.byteToSize(getTotalBytesReplicated(), 2);
        long elapsed = System.currentTimeMillis() - taskContext.getSessionId();
        long speedBytesPerSec=(long)(getTotalBytesReplicated()/(elapsed/1000.0));
        String duration = getDurationBreakdown(elapsed);
        String speed = ByteConversionUtil.byteToSize(speedBytesPerSec, 2);
        String subPolicyType = (String)taskContext.getParameters().getParameter("subpolicyType");
        if(isOffload) {
        	LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null, LogMessages.TOTAL_BYTES_OFFLOADED.toString(), 
        			partnerType, transferSize, speed, duration);
        } else {
        	LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null, LogMessages.TOTAL_BYTES_REPLICATED.toString(),
        			transferSize, speed, duration);
        }	
        // The storage loader is closed only after all workers are done, and the logs are then
        // downloaded for every source and target storage of the job using a session for the job's
        // run-as user.
        jobStorageServerLoader.close(taskContext);
        long jobSessionId = taskContext.getJobsessionContext().getSessionId();
        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        StorageSession session = storageSessionFactory.getStorageSession(userContext);
		storageLogRetriever.downloadLogsFor(extractStorageIds(replJobInfo), jobSessionId, session);
	}

	/**
	 * Collects the source and target storage ids of all volumes into one set; a volume copied
	 * within a single storage contributes one id, and duplicates across volumes collapse.
	 */
	private static Set<String> extractStorageIds(StorageReplicationJobInfo replicationJobInfo) {
		Set<String> storageIds = replicationJobInfo.getVolumeReplicationInfo().stream().map(vri -> {
			Set<String> pair = new HashSet<String>();
			pair.add(vri.getSrcStorageId());
			pair.add(vri.getDstStorageId());
			return pair;
		}).flatMap(Set::stream).distinct().collect(Collectors.toSet());
		return storageIds;
	}

	/**
	 * Splits milliseconds into whole hours, minutes and seconds, dropping the remainder. 3,725,000
	 * ms gives 3725 s, so h=1, m=2, s=5 and the text " 1H:02M:05S"; hours are not wrapped and a
	 * single-digit hour is padded with a space.
	 */
	private static String getDurationBreakdown(long millis) {

		long seconds = millis / 1000;
		long s = seconds % 60;
		long m = (seconds / 60) % 60;
		long h = (seconds / (60 * 60));
		String durationFormat = "%2dH:%02dM:%02dS";
		return String.format(durationFormat, h, m, s);
	}

	/**
	 * Called once for each worker whose future completed without an exception.
	 */
	private void setTotalBytesReplicated(StorageCopyWorkerInfo replicationWorkerInfo) {
		totalByteTransferred += replicationWorkerInfo.getVolumeBytesReplicated();		
	}
	
	private Long getTotalBytesReplicated() {
		return totalByteTransferred;
	}
	
	/**
	 * Removes, for every volume in the job, the same relationship that was added before
	 * submission, keyed by the source storage id and this job session id.
	 */
	private void removeResourceRelationship(StorageReplicationJobInfo replJobInfo) {
		for(VolumeReplicationInfo volumeReplicationInfo : replJobInfo.getVolumeReplicationInfo()) {		
	        resourceRelationship.removeRelationship(volumeReplicationInfo.getSrcStorageId(), 
	        		ResourceRelationship.ResourceType.STORAGE_VSNAP, 
	        		Long.toString(taskContext.getJobsessionContext().getSessionId()), 
	        		ResourceRelationship.ResourceType.JOB_SESSION);
		}
	}	
	
	/**
	 * Derives the volume status from its snapshot flags: no snapshots gives NOTREPLICATED, all
	 * replicated gives COMPLETED, none replicated gives FAILED, otherwise PARTIAL. For example 3
	 * of 5 replicated gives PARTIAL.
	 */
	private void  calculateReplicationStatus(StorageCopyWorkerInfo replicationWorkerInfo) {
		int totalReplications = replicationWorkerInfo.getVolumeReplicationInfo().getVolumeSnapshotInfo().size();
		int success = 0;
		int failed = 0;
		for(VolumeSnapshotInfo volumeSnapshotInfo: replicationWorkerInfo.getVolumeReplicationInfo().getVolumeSnapshotInfo()) {
			if(volumeSnapshotInfo.isReplicated()) {
				success ++;
			} else {
				failed ++;
			}
		}
		
		if(totalReplications == 0) {
			replicationWorkerInfo.getVolumeReplicationInfo().setStatus(STATUS.NOTREPLICATED);
		} else if(success == totalReplications) {
			replicationWorkerInfo.getVolumeReplicationInfo().setStatus(STATUS.COMPLETED);
		} else if(failed == totalReplications) {
			replicationWorkerInfo.getVolumeReplicationInfo().setStatus(STATUS.FAILED);
		}
		else {
			replicationWorkerInfo.getVolumeReplicationInfo().setStatus(STATUS.PARTIAL);
		}
		
		logger.info("Replication status for volume "+replicationWorkerInfo.getVolumeReplicationInfo().getVolumeName()+" : "+
				replicationWorkerInfo.getVolumeReplicationInfo().getStatus().toString());
	}	

	/**
	 * Reuses the provider stored on the job session under "catalogProvider" if present; otherwise
	 * it connects to the "recovery" catalog, wraps it, and stores it there so later calls and the
	 * worker input built in getReplicationWorkerInfo share the same provider.
	 */
	private void getCatalogProtectionProvider() {
		protectionCatalogProvider = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("catalogProvider");
		
		if (protectionCatalogProvider == null) {
			RecoveryVmwareCatalogProvider catalogProvider = (RecoveryVmwareCatalogProvider) catalogFactory
					.getCatalog("recovery", null)
					.connect(null);
			
			protectionCatalogProvider = new ProtectionCatalogProviderContext(catalogProvider, taskContext.getJobsessionContext(), 
					messageSource);
			taskContext.getJobsessionContext().setProperty("catalogProvider", protectionCatalogProvider);
		}		
	}			
	
	/**
	 * Returns true when the catalog holds a replication record for this job, source volume and
	 * snapshot version marked as replicated; storage type and partner id narrow the match only
	 * when they are not null.
	 */
	private boolean isCopied(String volId, String jobId,  String storageType, String partnerId, String snapshotVersionId) {
	    List<ApiFilterUtils.FilterSpec> filterSpecs = null; 
	    
	    //Add filter on job id and volume id	    
        filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicatedSnapshot.srcVolumeId", "=", volId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicatedSnapshot.replicated", "=", true);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicatedSnapshot.snapshotVersionId", "=", snapshotVersionId);
	    if(storageType != null) {  
	    	filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicatedSnapshot.storageType", "=", storageType);
	    }
        if(partnerId != null) {  
	    	filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicatedSnapshot.partnerId", "=", partnerId);
	    }
        
       List<Object> sortList = new ArrayList<>();
		Map<String, Object> sort = new HashMap<>();
		// The sort values carry their own quotes, and the list is passed to the query in its
		// toString form.
		sort.put("property", "\"sessionId\"");
		sort.put("direction", "\"DESC\"");
		sortList.add(sort);
		
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        // Only whether any row comes back matters here, so one row from the query is enough.
        List<StorageSnapshotReplication> dbs = protectionCatalogProvider.query(new StorageSnapshotReplication(), 
        		filterString, sortList.toString(), 0, 1,
        		FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		
		if (dbs != null && dbs.size() > 0) {
			return true;
		} 
		
       return false;
	}
	/**
	 * Loads every storage server whose type supports backup into the job's storage cache before
	 * the snapshot lookup, so the cache can resolve both the source and the target server.
	 */
	private void getSnapshotInfo(StorageReplicationJobInfo replJobInfo, VolumeReplicationInfo volumeReplicationInfo) {		
		List<String> storageTypes = StorageType.supportsBackup();
		List<StorageServer> servers = jobStorageServerLoader.getAllStorageServerOfType(taskContext, 
				storageTypes);
		
		StorageCache cache = jobStorageServerLoader.getJobStorageCache(taskContext);
		cache.addStorageServers(servers);	
		
		getSnapshotInfo(replJobInfo, volumeReplicationInfo, cache);
	}
		
	/**
	 * Decides which snapshots of one volume to copy and stores them as the volume's
	 * VolumeSnapshotInfo list. Offload volumes pick snapshots from an explicit list or a catalog
	 * search and drop those already copied; other volumes take the difference between source and
	 * target storage.
	 */
	private void getSnapshotInfo(StorageReplicationJobInfo replJobInfo, VolumeReplicationInfo volumeReplicationInfo, final StorageCache cache) {	
		String storageId = volumeReplicationInfo.getSrcStorageId();
		String serverId = volumeReplicationInfo.getSrcStorageServerId();
		String volumeId = volumeReplicationInfo.getVolumeId();
		String targetStorageId = volumeReplicationInfo.getDstStorageId();
	    String targetServerId  = volumeReplicationInfo.getDstStorageServerId();

	    String jobId = taskContext.getJobsessionContext().getJobId();
	
	    //Get the last replicated session id for the volume id	    
		StorageSnapshotReplication snapshotInfo = getLatestStorageReplicationInfo(volumeId, 
				jobId, volumeReplicationInfo.getStorageType(), volumeReplicationInfo.getPartnerId());

		// For a base copy, or when no earlier replication record exists, the search starts from
		// session 0; otherwise it starts from the backup session of the newest replicated
		// snapshot.
		long lastSessionId = 0;
	    if(snapshotInfo != null  && !volumeReplicationInfo.isBase()) {
	    	lastSessionId = snapshotInfo.getReplicatedSnapshot().getBackupSessionId();
	    }
	    
	    List<StorageCatalogSnapshot> catSnapshots = null;
	    List<StorageCatalogSnapshot> catSnapshotsToOffload = null;
	    
	    // The offload list is copied before sorting so the caller's list keeps its order; the copy
	    // is sorted oldest first, with null snapshots and null creation times ordered before
	    // others.
	    if(volumeReplicationInfo != null && volumeReplicationInfo.getCatalogSnapshotToOffload() != null &&  volumeReplicationInfo.getCatalogSnapshotToOffload().size()> 0) {
	    	catSnapshotsToOffload = new ArrayList<>(volumeReplicationInfo.getCatalogSnapshotToOffload());
	    	if(catSnapshotsToOffload != null) {
	    		Collections.sort(catSnapshotsToOffload, new Comparator<StorageCatalogSnapshot>() {
	    			
	    			@Override
	    			public int compare(StorageCatalogSnapshot fc1, StorageCatalogSnapshot fc2) {
	    				if (fc1 == null || fc2 == null) {
	    					if (fc1 == null) {
	    						return (fc2 == null) ? 0 : -1;
	    					} else {
	    						return (fc2 == null) ? 1 : 0;
	    					}
	    				}
	    				if (fc1.getCreationTime() == null) {
	    					return (fc2.getCreationTime() == null) ? 0 : -1;
	    				} else {
	    					if (fc2.getCreationTime() == null) {
	    						return 1;
	    					}
	    				}
	    				return fc1.getCreationTime().compareTo(fc2.getCreationTime());
	    			}
	    		});
	    	}
	    }
	   
	    boolean isOffloadOrArchive = false;
	    if(volumeReplicationInfo.getStorageType() != null && 
	    		(volumeReplicationInfo.getStorageType().equalsIgnoreCase("CLOUD") ||
	    				volumeReplicationInfo.getStorageType().equalsIgnoreCase("ARCHIVE"))){
	    	isOffloadOrArchive = true;
	    }
	    
	    if(volumeReplicationInfo.getStorageType() != null && 
	    		(volumeReplicationInfo.getStorageType().equalsIgnoreCase("CLOUD") ||
	    				volumeReplicationInfo.getStorageType().equalsIgnoreCase("ARCHIVE"))){
	    
	    	logger.info("Calculating snapshots for offload");
	    	List<String> sourceSubpolicyTypes = new ArrayList<>();
	    	// Source defaults to BACKUP and is upper-cased. REPLICATION searches only REPLICATION;
	    	// a VMCOPY or BACKUP backup sub-policy searches both VMCOPY and BACKUP; anything else
	    	// searches the source alone. A null source with sub-policy type "vmcopy" gives
	    	// ["VMCOPY", "BACKUP"].
	    	String source = replJobInfo.getReplicationSource() != null ? replJobInfo.getReplicationSource().toUpperCase(): "BACKUP";
	    	
	    	if (source != null && source.equalsIgnoreCase("REPLICATION") ) {
	    		sourceSubpolicyTypes.add(source);
	    	} else if (replJobInfo.getBackupSubPolicyType() != null) {
	    		if (replJobInfo.getBackupSubPolicyType().equalsIgnoreCase("VMCOPY") ||
	    			replJobInfo.getBackupSubPolicyType().equalsIgnoreCase("BACKUP"))	{
	    			sourceSubpolicyTypes.add("VMCOPY");
	    			sourceSubpolicyTypes.add("BACKUP");
	    		} else {
	    			sourceSubpolicyTypes.add(source);
	    		}	    		
	    	} else {
	    		sourceSubpolicyTypes.add(source);
	    	}

		    logger.info("Search for offload snapshot with volumeId "+volumeId + " storageId " + storageId + " jobId "+jobId + " policyName "+policyDTO.getName()+" source "+source+ " lastSessionId " + lastSessionId);		   
		    
		    if(isOffloadOrArchive) {
		    	
		    	// An explicit offload list takes priority over the catalog search and is
		    	// de-duplicated by primary key and sorted by creation time first.
		    	if(catSnapshotsToOffload != null && !catSnapshotsToOffload.isEmpty()) {
		    		catSnapshots = sortAndRemoveDuplicates(catSnapshotsToOffload);
		    	} else {
		    		catSnapshots = protectionCatalogProvider.getLastSnapshotsForCopy(volumeId, storageId, jobId, policyDTO.getName(), 
		    			sourceSubpolicyTypes, lastSessionId);
		    	}
		    } else{
		    	catSnapshots = protectionCatalogProvider.getLastSnapshotsForCopy(volumeId, storageId, jobId, policyDTO.getName(), 
		    		sourceSubpolicyTypes, lastSessionId);
		    }
		    List<StorageCatalogSnapshot> finalSnapshotList = new ArrayList<>();
		    // Each step checks only its own snapshot, held in a local list. When the source is not
		    // REPLICATION, each latest snapshot is widened to every snapshot of its session.
		    for (StorageCatalogSnapshot catalogSnapshot : catSnapshots) {
		    	// For a REPLICATION source the step checks just this snapshot; this list is only
		    	// read, never added to.
		    	List<StorageCatalogSnapshot> sessionSnapshots = Collections.singletonList(catalogSnapshot);
		    	if(source != null && ! source.equalsIgnoreCase("REPLICATION")) {
		    		sessionSnapshots = protectionCatalogProvider.getAllSnapshotsForSessionId(volumeId, 
		    				storageId, jobId, policyDTO.getName(), 
		    				source, catalogSnapshot.getSessionId());
		    	}
		    	for (StorageCatalogSnapshot candidateSnapshot : sessionSnapshots) {
		    		// A snapshot version that already has a replicated record for this job,
		    		// volume, storage type and partner is skipped, so rerunning an offload copies
		    		// only what is still missing.
		    		if (!isCopied(volumeId, jobId, volumeReplicationInfo.getStorageType(), volumeReplicationInfo.getPartnerId(), 
		    				candidateSnapshot.getSnapshotVersionId())) {
		    			logger.info("Volume: "+volumeId + " Adding snapshot "+candidateSnapshot.getName());
		    			finalSnapshotList.add(candidateSnapshot);
		    		} else {
		    			logger.info("Volume: "+volumeId + " already copied snapshot "+candidateSnapshot.getName());
		    		}
		    	}
		    }
		    catSnapshots = finalSnapshotList;
		    logger.info("Offload snapshot found " + catSnapshots.size() + " for last sesionId and volume "+volumeId);
				    
	    } else {
		    logger.info("Search for replication snapshots with volueId "+volumeId+ " storageId " + storageId + " jobId "+jobId + " policyName "+policyDTO.getName()+" lastSessionId " + lastSessionId);
		   
		    List<String> sourceSubpolicyTypes = new ArrayList<>();
		    String source = replJobInfo.getReplicationSource() != null ?replJobInfo.getReplicationSource().toUpperCase(): "BACKUP";
		    	
	    	if (source != null && source.equalsIgnoreCase("REPLICATION") ) {
	    		sourceSubpolicyTypes.add(source);
	    	} else if (replJobInfo.getBackupSubPolicyType() != null) {
	    		if (replJobInfo.getBackupSubPolicyType().equalsIgnoreCase("VMCOPY") ||
	    			replJobInfo.getBackupSubPolicyType().equalsIgnoreCase("BACKUP"))	{
	    			sourceSubpolicyTypes.add("VMCOPY");
	    			sourceSubpolicyTypes.add("BACKUP");
	    		} else {
	    			sourceSubpolicyTypes.add(source);
	    		}	    		
	    	} else {
	    		sourceSubpolicyTypes.add(source);
	    	}   	
		  	// For plain replication the snapshots come from comparing the volume's snapshots on
		  	// the source and target servers resolved through the cache, not from the catalog
		  	// search used for offload.
		  	StorageServer server = cache.getStorageServer(storageId, serverId);
	    	StorageServer targetServer = cache.getStorageServer(targetStorageId, targetServerId);
	    	StorageVolume volume = cache.getVolume(server, volumeId, null);
	    	catSnapshots = commonProtectionUtils.getSnapshotDiffToReplicate(server, targetServer, volume);
	    	List<StorageCatalogSnapshot> finalSnapshotList = new ArrayList<>();
		    for (StorageCatalogSnapshot candidateSnapshot : catSnapshots) {
	    			logger.info("Volume: "+volumeId + " Adding snapshot "+candidateSnapshot.getName());
	    			finalSnapshotList.add(candidateSnapshot);	    		}
		    catSnapshots = finalSnapshotList;
	    	logger.info("Replication snapshots found " + catSnapshots.size() + " for last sesionId and volume "+volumeId);
	    }
	
	    List<VolumeSnapshotInfo> listVolumeSnapshotInfo = new ArrayList<>();
	    // Each chosen snapshot becomes one entry that starts as not replicated; workers are
	    // expected to update that flag, and calculateReplicationStatus later counts it.
	    for(StorageCatalogSnapshot snapshot : catSnapshots) {
	    	VolumeSnapshotInfo volumeSnapshotInfo = new VolumeSnapshotInfo();
	    	volumeSnapshotInfo.setSrcSnapshotId(snapshot.getStorageSnapshotId());
	    	//We don't replicate LOG snapshots
	    	if(snapshot.getName().startsWith("spp_log")) {
	    		volumeSnapshotInfo.setLogTemporary(true);
	    		continue;
	    	}
	       	volumeSnapshotInfo.setSnapshotName(snapshot.getName());
	    	// Every entry records the current task's session id as its replication session.
	    	volumeSnapshotInfo.setReplicationSessionId(taskContext.getSessionId());
	    	volumeSnapshotInfo.setReplicated(false);
	    	volumeSnapshotInfo.setSrcVolumeId(volumeId);			    	
	    	
	    	//If the protection time is missing, get it from catalog
	    	if(snapshot.getProtectionInfo() != null && snapshot.getProtectionInfo().getProtectionTime() != null) {
	    		volumeSnapshotInfo.setProtectionTime(snapshot.getProtectionInfo().getProtectionTime());
	    	} else {
	    		// When the snapshot lacks a protection time, the newest matching catalog volume
	    		// record supplies it; the result can still be null if none is found.
	    		Long protectionTime = getProtectionTimeForSnapshotFromCatalogVolume(volumeId, snapshot.getSnapshotVersionId(), snapshot.getStorageId());
	    		volumeSnapshotInfo.setProtectionTime(protectionTime);
	    	}
	    	volumeSnapshotInfo.setProtectionInfo(snapshot.getProtectionInfo());
	    	volumeSnapshotInfo.setSnapshotVersionId(snapshot.getSnapshotVersionId());
	    	
	    	listVolumeSnapshotInfo.add(volumeSnapshotInfo);	    	    	
	    }	    
	    // Entries already on the volume are kept and placed after the newly found ones, so this
	    // method adds to the list rather than replacing it.
	    if(volumeReplicationInfo.getVolumeSnapshotInfo() != null) {	    	
	    	listVolumeSnapshotInfo.addAll(volumeReplicationInfo.getVolumeSnapshotInfo());
	    }
	    volumeReplicationInfo.setVolumeSnapshotInfo(listVolumeSnapshotInfo);
	}		

	/**
	 * Runs the same filters as isCopied except the snapshot version, sorted by session id
	 * descending, and returns the first row (the newest replicated record for the volume) or null
	 * when nothing matches.
	 */
	private StorageSnapshotReplication getLatestStorageReplicationInfo(String volId, String jobId,  
			String storageType, String partnerId) {

	    List<ApiFilterUtils.FilterSpec> filterSpecs = null; 

	    //Add filter on job id and volume id	    
        filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicatedSnapshot.srcVolumeId", "=", volId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicatedSnapshot.replicated", "=", true);
	    if(storageType != null) {  
	    	filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicatedSnapshot.storageType", "=", storageType);
	    }
        if(partnerId != null) {  
	    	filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicatedSnapshot.partnerId", "=", partnerId);
	    }
        
       List<Object> sortList = new ArrayList<>();
		Map<String, Object> sort = new HashMap<>();
		sort.put("property", "\"sessionId\"");
		sort.put("direction", "\"DESC\"");
		sortList.add(sort);
		
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        List<StorageSnapshotReplication> dbs = protectionCatalogProvider.query(new StorageSnapshotReplication(), 
        		filterString, sortList.toString(), 0, 1,
        		FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		
		if (dbs != null && dbs.size() > 0) {
			return dbs.get(0);
		} 
		return null;				
	}
			
	/**
	 * Builds the input for one volume's worker from the job session, the task parameters, the job
	 * helper and the replication job info. It also computes the volume's snapshot list as a side
	 * effect, so the caller must read the snapshot count only after it returns.
	 */
	private StorageCopyWorkerInfo getReplicationWorkerInfo(StorageReplicationJobInfo replJobInfo,
			VolumeReplicationInfo volumeReplicationInfo, TaskStatusUpdater taskStatusUpdater, 
			JobSessionStorageClaimHandler jobSessionStorageClaimHandler) {

		StorageCopyWorkerInfo replicationWorkerInfo = new StorageCopyWorkerInfo();

		ProtectionJobHelper jobHelper = (ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER");

	    String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
	    String subPolicyName = replJobInfo.getSubPolicyName();
	    String subPolicyId = replJobInfo.getSubPolicyId();
	    // When the job info carries no sub-policy id, the job helper looks it up by sub-policy
	    // name.
	    if(subPolicyId == null)
	    	subPolicyId = jobHelper.getSubPoilicyId(subPolicyName);
	    String subPolicyType   = (String)taskContext.getParameters().getParameter("subpolicyType");
	    String subPolicySubType   = (String)taskContext.getParameters().getParameter("subpolicySubType");
	    
	    String subPolicyLabel  = jobHelper.getSubPolicyLabel(subPolicyName);
	    if(subPolicyLabel == null)
	    	subPolicyLabel = subPolicyName;
		// Consistency group, incremental and auto-delete options are resolved per sub-policy name
		// through the job helper or the policy snapshot.
		boolean consistencyGrpEnabled = isConsistencyGroupEnabled(taskContext);

	    boolean isIncrementalSnapshot = jobHelper.getIncrementalFlashCopyOption(subPolicyName);
	    
	    // Must run before the volume info is placed in the worker input, because it replaces the
	    // volume's snapshot list.
	    getSnapshotInfo(replJobInfo, volumeReplicationInfo);
	    // Plain replication always uses "Backup". Offload uses the upper-cased replication source,
	    // or BACKUP when none is set, and switches to VMCOPY when the backup sub-policy type is
	    // VMCOPY; for example source "replication" with a VMCOPY sub-policy gives VMCOPY.
	    String source = "Backup"; //default is backup
	    if(volumeReplicationInfo.getStorageType() != null && 
	    		(volumeReplicationInfo.getStorageType().equalsIgnoreCase("CLOUD") ||
	    				volumeReplicationInfo.getStorageType().equalsIgnoreCase("ARCHIVE"))){
	    
	    	logger.info("Calculating snapshots for offload");
	    	source = replJobInfo.getReplicationSource() != null ? replJobInfo.getReplicationSource().toUpperCase() : "BACKUP";
	    	
	    	if (replJobInfo.getBackupSubPolicyType() != null && 
	    		replJobInfo.getBackupSubPolicyType().equalsIgnoreCase("VMCOPY"))	{
	    		source = "VMCOPY";
	    	}
	    }
	    
	    replicationWorkerInfo.setCopySource(source);	    
	    replicationWorkerInfo.setSrcRetention(replJobInfo.getSourceRetention());
	    replicationWorkerInfo.setDstRetention(replJobInfo.getDestinationRetention());
	    replicationWorkerInfo.setBackupSubPolicyName(replJobInfo.getBackupSubPolicyName());	    
	    replicationWorkerInfo.setWormProtected(replJobInfo.getWormProtected());
	    replicationWorkerInfo.setVolumeReplicationInfo(volumeReplicationInfo);
	    // This is the same provider that getCatalogProtectionProvider stored on the job session
	    // for this run.
	    replicationWorkerInfo.setCatalogProvider((ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider"));
        replicationWorkerInfo.setSwfName((String)taskContext.getParameters().getParameter("storageworkflowname"));
        replicationWorkerInfo.setJobHelper((ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER"));
        replicationWorkerInfo.setReplicationUpdater((StorageReplicationProgressUpdate)taskContext.getJobsessionContext()
        		.getProperty("PROPERTY_NAME_COMMONSTORAGE_REPLICATIN_PROGRESS_UPDATER"));
        replicationWorkerInfo.setReplicationTaskId((String)taskContext.getParameters().getParameter("REPLICATION_TASKID"));
        replicationWorkerInfo.setSessionId(taskContext.getJobsessionContext().getSessionId());
        replicationWorkerInfo.setPolicyName(policyName);
        replicationWorkerInfo.setSubPolicyName(subPolicyName);
        replicationWorkerInfo.setSubPolicyId(subPolicyId);
        replicationWorkerInfo.setConsistencyGrpEnabled(consistencyGrpEnabled);
        replicationWorkerInfo.setIncrementalSnapshot(isIncrementalSnapshot);
        replicationWorkerInfo.setAutoDelete(jobHelper.getAutoDeleteOption(subPolicyName));
	    replicationWorkerInfo.setTaskContext(taskContext);
	    replicationWorkerInfo.setTaskStatusUpdate(taskStatusUpdater);
	    replicationWorkerInfo.setFsType(volumeReplicationInfo.getFsType());
		replicationWorkerInfo.setJobSessionStorageClaimHandler(jobSessionStorageClaimHandler);	    
	    return replicationWorkerInfo;	
	}

    private String getStorageId(String url) throws MalformedURLException{
    	
    	String path = new java.net.URL(url).getPath(); 
    	String[] pathComps = path.split("/"); 
		return pathComps[3]; // [0] is empty, hence looking at 4th component
    }
    

    
	/**
	 * The policy spec's "createconsistencygroup" option decides when it is present. Otherwise the
	 * CG_ENABLED task parameter is read with Boolean.valueOf, so only "true" in any letter case
	 * enables it and a missing value yields false.
	 */
	@SuppressWarnings("unchecked")
	private boolean isConsistencyGroupEnabled(TaskContext taskContext) {
		EndeavourPolicyDTO policy = taskContext.getJobsessionContext().getPolicySnapshot();
		Object spec = policy.getSpec();
		if (spec != null) {
			Map<String, Object> options = (Map<String, Object>) ((Map<String, Object>) spec).get("option");
			Boolean cc = (Boolean) options.get("createconsistencygroup");
			if (cc != null) {
				return (boolean) cc;
			}
		}
		Boolean isCGEnabled = Boolean.valueOf((String) taskContext.getParameters().getParameter(
							"CG_ENABLED"));
		if (isCGEnabled != null) {
			return (boolean) isCGEnabled;
		}
		return false;
	}    

	/**
	 * Keeps the first snapshot seen for each primary key, since the set's add returns false for
	 * repeats, then sorts the kept ones by creation time with nulls first. Null or empty input
	 * returns null, but the caller only passes a non-empty list.
	 */
	private List<StorageCatalogSnapshot> sortAndRemoveDuplicates(List<StorageCatalogSnapshot> catalogSnapshotsToOffload) {
		if(catalogSnapshotsToOffload != null && !catalogSnapshotsToOffload.isEmpty()) {
			Set<String> catalogSnapsotPkSet = new HashSet<String>();
			List<StorageCatalogSnapshot> catSnapshotsToOffload = catalogSnapshotsToOffload.stream()
					.filter(e -> catalogSnapsotPkSet.add(e.getPrimaryKey()))
					.collect(Collectors.toList());
			if(catSnapshotsToOffload != null) {
				Collections.sort(catSnapshotsToOffload, new Comparator<StorageCatalogSnapshot>() {
					
					@Override
					public int compare(StorageCatalogSnapshot fc1, StorageCatalogSnapshot fc2) {
						if (fc1 == null || fc2 == null) {
							if (fc1 == null) {
								return (fc2 == null) ? 0 : -1;
							} else {
								return (fc2 == null) ? 1 : 0;
							}
						}
						if (fc1.getCreationTime() == null) {
							return (fc2.getCreationTime() == null) ? 0 : -1;
						} else {
							if (fc2.getCreationTime() == null) {
								return 1;
							}
						}
						return fc1.getCreationTime().compareTo(fc2.getCreationTime());
					}
				});
			}
			return catSnapshotsToOffload;
		}
		return null;
	}
	
	/**
	 * Looks up the newest catalog volume record for this job, volume, storage and snapshot
	 * version, across all backup-capable storage types, and returns its protection time; returns
	 * null when there is no record or the record has no time.
	 */
	public Long getProtectionTimeForSnapshotFromCatalogVolume(String volumeId, String snapshotVersionId, String storageId) {
	    List<ApiFilterUtils.FilterSpec> filterSpecs = null; 
	    List<String> storageTypes = StorageType.supportsBackup();
        filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", taskContext.getJobsessionContext().getJobId());
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageVolumeId", "=", volumeId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageId", "=", storageId);
        // The IN filter matches any of the storage types that support backup, the same set used to
        // load servers into the cache.
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageType", "IN", storageTypes);    
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.storageSnapshots.snapshotVersionId", "=", snapshotVersionId);    

        List<Object> sortList = new ArrayList<>();
   		Map<String, Object> sort = new HashMap<>();
   		sort.put("property", "\"sessionId\"");
   		sort.put("direction", "\"DESC\"");
   		sortList.add(sort);
   		
   		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<StorageCatalogVolume> dbs = protectionCatalogProvider.query(new StorageCatalogVolume(), 
				filterString, sortList.toString(), 0, 1, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
   		
   		if (dbs != null && dbs.size() > 0) {
   			if(dbs.get(0).getProtectionInfo() != null &&  dbs.get(0).getProtectionInfo().getProtectionTime() != null) {
   				return dbs.get(0).getProtectionInfo().getProtectionTime();
   			}
   		}
		return null;
	}	
}
