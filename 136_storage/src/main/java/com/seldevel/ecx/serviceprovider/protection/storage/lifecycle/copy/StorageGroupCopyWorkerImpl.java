/*
 * Drives replication of a consistency group of volumes from a source storage server to a target,
 * and watches it until it reaches an end state. Calls must come in order: initalize takes job
 * settings, and createReplicaGroup stores the servers, parameters and group that every later
 * method uses. Then addVolumesToReplicaGroup records each source volume, startGroupReplication
 * prepares and launches the asynchronous copy, and monitorProgress polls the status while checking
 * for job cancellation and a 24-hour limit. Because these fields hold one group's state, the
 * Spring prototype scope gives each lookup its own instance.
 */
package com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy;

import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.protection.storage.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component ("storageGroupCopyworker")
@Scope("prototype")
public class StorageGroupCopyWorkerImpl implements StorageGroupCopyWorker {
	private static final Logger logger = LoggerFactory.getLogger(StorageGroupCopyWorkerImpl.class);
	
	private StorageServer server = null;
	private StorageServer targetServer = null;
	private StorageReplicationGroup storageReplicationGroup = null;
	private StorageReplication.ReplicationParams replicaParams = null;

	// Time of the last progress log line; monitorProgress resets it when it starts, so
	// printReplicationStatus measures its five-minute gap from that point.
	private long lastUpdateTime = 0;
	private static final String CLEANUP_TASK_STATUS = "CLEANUP_TASK_STATUS";
	// Collects each volume passed to addVolumesToReplicaGroup, in call order; adding the same
	// volume twice records it twice.
	private List<StorageVolume> sourceStorageVolumesInGroup = new ArrayList<>();
	
	private String policyName = null;
	private TaskContext taskContext;
	private TaskStatusUpdater taskStatusUpdater;
	
	@Override
	public void initalize(GroupCopyWorkerInfo groupCopyWorkerInfo) {
		this.policyName = groupCopyWorkerInfo.getPolicyName();
		this.taskContext = groupCopyWorkerInfo.getTaskContext();
		this.taskStatusUpdater = groupCopyWorkerInfo.getTaskStatusUpdater();
	}
	
	@Override
	public StorageReplicationGroup createReplicaGroup(String consistencyGroupName, StorageReplication.ReplicationParams params) {
		this.replicaParams = params;
		this.targetServer = params.getTargetServer();
		this.server = params.getSourceServer();
		this.storageReplicationGroup = server.getStorageReplicationGroup(consistencyGroupName, targetServer);
		if(this.storageReplicationGroup == null) {
			this.storageReplicationGroup = server.createReplicationConsistencyGroup(consistencyGroupName, targetServer, params);
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CREATE_REPLICA_GROUP.toString() , consistencyGroupName, server.getName());
		}
		return this.storageReplicationGroup;
	}

	@Override
	public StorageReplication addVolumesToReplicaGroup(StorageVolume sourceVolume, StorageServer targetServer, String replicaGroupId) {
		// The volume is recorded locally only after the storage call returns, so a volume whose
		// addition throws is left out of sourceStorageVolumesInGroup.
		StorageReplication storageReplication = sourceVolume.addVolumeToRreplicationGroup(targetServer, replicaGroupId);
		this.sourceStorageVolumesInGroup.add(sourceVolume);
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ADD_VOLUME_TO_REPLICA_GROUP.toString(), sourceVolume.getName(),sourceVolume.getId(), this.storageReplicationGroup.getName(), this.storageReplicationGroup.getId(), this.server.getName());
		return storageReplication;
	}

	@Override
	public void startGroupReplication(String suffix) {
		// Only the target storage pool is copied from the replication parameters into these
		// storage params; both objects go to the prepare call, which runs before the start call.
		StorageParams params = new StorageParams();
		params.setTargetStoragePool(replicaParams.getTargetStoragePool());

		this.storageReplicationGroup.prepareAsyncSnapshotReplication(replicaParams, suffix, params);
		this.storageReplicationGroup.startAsyncSnapshotReplication();
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.START_REPLICA_GROUP.toString() , this.storageReplicationGroup.getName(), this.storageReplicationGroup.getId(), this.server.getName());
	}

	@Override
	public StorageReplication.ReplicationStatus monitorProgress(TaskContext taskContext) {
		long time0;
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.IN_PROGRESS_REPLICA_GROUP.toString() , this.storageReplicationGroup.getName(), this.storageReplicationGroup.getId(), this.server.getName());
		// Called once with false before polling begins; the loop below reads status only through
		// getReplicationStatus.
		this.storageReplicationGroup.progress(replicaParams, false);

		time0 = System.currentTimeMillis();
		lastUpdateTime = System.currentTimeMillis();

		// 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in int range before widening to long.
		long _24h = 24 * 60 * 60 * 1000;
		final int iMaxTries = 3;

		try {
			StorageReplication.ReplicationStatus status = null;
			do {
				// The 24 hour limit is compared against the current time.
				if (System.currentTimeMillis() - time0 > _24h) {
					throw new XSBException("24 hr timeout reached for replication to complete");
				}
				
				//Stop replication if the user cancels the job
				if(this.cancelReplicationDataTransfer(this.storageReplicationGroup, this.replicaParams.getPartnerType(), taskContext)) {
					// Returns whatever status the group reports after the abort attempt, rather
					// than throwing; the cancel check runs on every pass, idle ones included.
					return this.storageReplicationGroup.getReplicationStatus();
				}
				// Tries getReplicationStatus up to three times, sleeping 30 seconds after each
				// StorageReplicationGetException. After the third failure (i == 2, equal to
				// iMaxTries - 1) the exception is rethrown, so a persistent error costs about 90
				// seconds before it reaches the outer catch.
				for(int i =0 ; i<3 ; i++) {
					try {
						status = this.storageReplicationGroup.getReplicationStatus();
						break;
					}catch (StorageReplicationGetException e) {
						// An interrupt here is logged, the interrupt flag is restored and
						// monitoring stops.
						try {
							Thread.sleep(30000);
						} catch (InterruptedException ex) {
							logger.error("Unable to monitor status: "+ex.getMessage());
							Thread.currentThread().interrupt();
							throw new XSBException("Replication monitoring interrupted");
						}

						if(i >= iMaxTries-1 ) throw e;
					}
				}
				// An IDLE group counts as neither finished nor failed; after the wait, the next
				// pass starts again from the timeout check.
				if(status.getStatus() == StorageReplication.Status.IDLE) {
					try {
						// poll again after 10 seconds while idle
						Thread.sleep(10000);
					} catch (InterruptedException ex) {
						logger.error(ex.getMessage());
						Thread.currentThread().interrupt();
						throw new XSBException("Replication monitoring interrupted");
					}
					continue;
				}
				this.printReplicationStatus(status, this.replicaParams);

				String dstServer = this.targetServer.getName();
				LogMessages action = null;
				action = LogMessages.GROUP_REPLICATION_STATUS;

				// Monitoring ends successfully on 100 percent progress or on a HEALTHY or
				// SYNCHRONIZED state. Because the percent test comes first, a group reporting 100
				// percent while in ERROR still takes this branch.
				if (status.getProgress().getPercent() == 100 || status.getStatus() == StorageReplication.Status.HEALTHY
						|| status.getStatus() == StorageReplication.Status.SYNCHRONIZED) {
					// done
					long startTime = status.getProgress().getStartTime();
					long endTime = status.getProgress().getEndTime();
					status.getProgress().getTransfered();
					// Duration is the progress end time minus its start time; for example, a start
					// of 1,000 and an end of 61,000 give 60,000. It is logged only when the source
					// server supports consistency group replication.
					long replicationDuration = (endTime - startTime);
					if (this.server.supportsConsistencyGroupReplication()) {
						LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, action, this.storageReplicationGroup.getName(), replicationDuration, this.server.getName(), dstServer, status.getStatus().toString());
					}
					return status;
				} else if (status.getStatus() == StorageReplication.Status.ERROR) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.REPLICATION_GROUP_FAILED_ERROR.toString() , this.storageReplicationGroup.getName(), this.server.getName(), this.targetServer.getName(), status.getMessage());
					return status;
				}
				// For any other state, the status is refreshed and the loop waits 10 seconds;
				// exceptions other than an interrupt are logged and polling continues.
				try {
					status = this.storageReplicationGroup.getReplicationStatus();
					Thread.sleep(10000);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					throw new XSBException("Replication monitoring interrupted");
				} catch (Exception e) {
					logger.error(" error " + e);
				}
			} while (true);
		} catch (Exception e) {
			// Everything thrown inside the loop, including the timeout and interrupt exceptions,
			// is logged here and rethrown unchanged.
			logger.error("Unable to monitor status. Error"+e.getMessage());
			throw e;
		} 
	}

	@Override
	public StorageReplicationJobInfo.STATUS getVolumeReplicationStatus(StorageVolume sourceVolume, StorageSnapshot[] snapshots, StorageReplication storageReplication,
			Map<String, List<StorageSnapshot>> taregtVolumeToSnapshot)   {
		// The result is COMPLETED when any non-null snapshot in the array has an id equal,
		// ignoring case, to the replication's last replicated snapshot id. A null replication, an
		// empty array or no match gives FAILED. For example, ids s1 and S2 with a last replicated
		// id of s2 give COMPLETED.
		Optional<StorageSnapshot> res = Arrays.stream(snapshots)
				.filter(s -> (s != null && storageReplication != null && s.getId().equalsIgnoreCase(storageReplication.getLastReplicatedSnapshotId())))
				.findAny();
		if(res.isPresent()) return StorageReplicationJobInfo.STATUS.COMPLETED;
		return StorageReplicationJobInfo.STATUS.FAILED;
	}

	/**
	 * Checks to see if user cancelled job then cancels replication.
	 * 
	 * @param storageReplicaGrp replication group to abort
	 * @param partnerType partner type passed to the abort call
	 * @param taskContext task context checked for a cancel request
	 * @return true if the job was cancelled
	 */
	private boolean cancelReplicationDataTransfer(StorageReplicationGroup storageReplicaGrp, String partnerType, TaskContext taskContext) {

		// Without a cancel request, nothing is aborted and monitoring goes on; when isCancelled
		// returns true, it has already recorded the CANCELLED status.
		if (!this.isCancelled(taskContext)) {
			return false;
		}
		// abort the replication 
		for(int retry = 0; retry < 5 ; retry++) {
			// Abort is attempted up to five times and stops at the first success. The method
			// returns true even when all five attempts throw, and only the last failure is logged
			// as an error.
			try {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.CANCEL_GROUP_REPLICA.toString(), this.storageReplicationGroup.getName());
				storageReplicaGrp.abort(partnerType);
				break;
		     } catch(Exception e) {
				if(retry == 4) {
					LogUtil.jobLogError(logger, " Max Cancel retry reached , OSSM Storage Cancel group replication failed , reason  "+e.getMessage());
				}
				logger.info("Replication abort failed reason " + e);
			}
		}
		return true;
	}
	@Override
	public void getCatalogObjects() {
	}
	
	@Override
	 public List<StorageSnapshot> getVolumeSnapshotReplicationDiff(StorageServer sourceServer,	StorageServer targetServer,	StorageVolume sourceVolume, StorageVolume targetVolume,	boolean isFirstRun) {
    		List<StorageSnapshot> snapToReplicate =null;
    		
    		// On a first run, or when the target server or target volume is absent, every source
    		// snapshot is taken; otherwise the source volume computes the subset still missing on
    		// the target.
    		if(isFirstRun || targetServer == null || targetVolume == null ) {
    			snapToReplicate = Arrays.asList(sourceVolume.getSnapshots());
    		} 
    		
    		if (snapToReplicate == null) {
    			snapToReplicate = sourceVolume.getSnapshotsToReplicate(targetServer, targetVolume);
    		}
    		StringBuffer snapshotDiff = new StringBuffer();
    		snapToReplicate.stream()
    			.filter(s -> (s!= null))
    			.forEach(s -> snapshotDiff.append(s.getName()+":"+s.getId() +", "));
    		
    		// Trims the trailing separator: for snapshots a:1 and b:2 the buffer holds "a:1, b:2,
    		// ", and cutting from the last comma leaves "a:1, b:2". With no non-null snapshots
    		// there is no comma, so nothing is cut.
    		int lastSeparator = snapshotDiff.lastIndexOf(",");
    		if (lastSeparator >= 0) {
    			snapshotDiff.replace(lastSeparator, snapshotDiff.length(), "");
    		}
    		// The logged size counts null entries too, while the text lists only non-null
    		// snapshots.
    		logger.info("Snapshots on source volume diff size "+snapToReplicate.size() +" :::: "+ snapshotDiff.toString());
    		return snapToReplicate;
	 }
	
	void printReplicationStatus(StorageReplication.ReplicationStatus status, StorageReplication.ReplicationParams options) {
		// Logs at most once per 300,000 ms (five minutes) since lastUpdateTime; calls inside that
		// window do nothing. For example, a call 301 seconds after the last log writes a line
		// reporting 301 and moves lastUpdateTime to now.
		long updateInterval = 300 * 1000;
		long updateTime = System.currentTimeMillis();
		long elapsedTime = updateTime - this.lastUpdateTime;
		long duration = updateInterval;
		if (elapsedTime > duration) {
			String msg = "";
			// The extra text names the current status, but it is added only when the status
			// carries a message.
			if (status.getMessage() != null) {
				msg = "(Last status: " + status.getStatus().toString() + ")";
			}
			status.getProgress().getTransfered();

			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.GROUP_REPLICATION_PROGRESS_STATUS.toString(), this.storageReplicationGroup.getName(),
					elapsedTime/1000, this.server.getName(), this.targetServer.getName(), msg);
			this.lastUpdateTime = updateTime;
		}
	}

	@Override
	public List<StorageVolume> getSourceVolumesInReplicaGroup() {
		// Returns the list built by addVolumesToReplicaGroup, which holds only the volumes added
		// through this instance.
		if(this.sourceStorageVolumesInGroup != null) {
			return this.sourceStorageVolumesInGroup;
		}  
		return this.storageReplicationGroup.getReplicationGrpSourceVolumes();
	}
	
	@Override
	public Map<String, StorageVolume> getTargetVolumeMapInReplicaGroup() {
		// Both target queries read straight from the replication group, so createReplicaGroup must
		// have run first.
		return this.storageReplicationGroup.getReplicationGrpTargetVolumes();
	}
	
	@Override
	public Map<String, List<StorageSnapshot>> getTargetVoumeSnapshotMapReplicaGroup() {
		return this.storageReplicationGroup.getReplicationGrpSnapshots();
	}

	private boolean isCancelled(final TaskContext taskContext) {
		// A cancel request sets the task status, the job session result and the
		// JOB_CONTEXT_REPLICATION_TASK_STATUS job session property to CANCELLED before returning
		// true, so these writes repeat on every call that sees the request.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			this.displayTaskCancellingMessage(taskContext);
			JobAndTaskContextUtils.setJobSessionResults(taskContext, XSBStatus.CANCELLED);
			taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_REPLICATION_TASK_STATUS", XSBStatus.CANCELLED.name());
			return true;
		}
		return false;
	}
	
	private void displayTaskCancellingMessage(final TaskContext taskContext) {
		JobAndTaskContextUtils.setTaskStatus(taskContext, XSBStatus.CANCELLED);
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.STOPPING_TASK);
		logger.info("Stopping task");
	}
}
