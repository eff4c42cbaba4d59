/*
 * Builds the lists of JobTaskParameters that a protection job session runs, and reads and writes
 * the shared job session context as it does so. The VMware path returns either one hypervisor
 * snapshot task or one catalog task. When it returns the snapshot task, it stores the catalog task
 * lists in the context instead. The NetApp, IBM SVC and common-storage replication paths share one
 * shape. Each reads the source databases or OS volumes from the context, chosen by application
 * type, and resolves them to volumes per storage server. Each emits tasks per volume or per
 * replication group. On missing input each sets TASK_COMPLETION_STATUS to FAILED and returns an
 * empty list. The IBM and common paths reset the protection state of the sources before resolving
 * volumes. They also store a progress collector and per-group replication source maps in the
 * context for the tasks to pick up.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.IbmSvcStorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.IbmSvcStorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.netapp.NetAppStorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageTypeUtil;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo.DBDiskInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo.StorageControllerAndVolume;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.common.ApplicationBackupHandler;
import com.seldevel.ecx.serviceprovider.protection.application.common.storage.VolumeSnapshotHandler;
import com.seldevel.ecx.serviceprovider.protection.application.globalmirror.IbmGlobalMirrorProgressCollector;
import com.seldevel.ecx.serviceprovider.protection.application.replication.ReplicationProgressCollector;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.utility.GuidGenerator;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.netappprovider.type.NetappVolume;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ReplicationSourceInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for generating the job task parameters of application protection,
 * catalog and replication tasks per storage server, volume, etc
 */
public class BackupHandlerUtils {

    private static final Logger logger = LoggerFactory.getLogger(BackupHandlerUtils.class);

    /**
     * Returns a single-element list. If another policy left VMs to protect, the element is the
     * hypervisor snapshot task (resource suffix 1201), and both catalog task lists are stored in
     * the session context rather than returned. Otherwise the element is the snapshot catalog task
     * (suffix 1202).
     */
    public static List<JobTaskParameters> getVMwareProtectionJobParameters(final TaskContext ctx) {

    	// This empty list is always replaced in one of the two branches below, so the caller never
    	// receives it as is.
    	List<JobTaskParameters> jobTaskParams = new ArrayList<JobTaskParameters>();

		if (anyVmsToProtect(ctx)) {
			jobTaskParams = getVmWareProtectionJobTaskParameters(ctx);
		    // Runs after the hypervisor task is built. It only writes the two catalog lists into
		    // the context and does not change the list returned here.
		    setApplicationCatalogJobParameters(ctx);
		} else {
			// no need to do a vm protection, just do a application catalog task to populate the catalog db
			jobTaskParams = getApplicationCatalogJobTaskParametersForSnapshot(ctx);
		}


        return jobTaskParams;
    }

	/**
	 * True only when the context property is a Set with at least one element. A missing property,
	 * a value of another collection type or an empty set all give false. The cast is unchecked,
	 * but only size() is read, so non-String elements cause no error here.
	 */
	private static boolean anyVmsToProtect(final TaskContext ctx) {
		Object objVmsToProtect = ctx.getJobsessionContext().getProperty("JOB_CONTEXT_VMS_TO_PROTECT_FROM_ANOTHER_POLICY");
		if (objVmsToProtect == null) {
			return false;
		}

		if (!(objVmsToProtect instanceof Set<?>)) {
			return false;
		}

		Set<String> vmsToProtect = (Set<String>)objVmsToProtect;
		if (vmsToProtect.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Builds the replication catalog task. Its resource id is the session id plus the fixed suffix
	 * 1203; for session 42 it is "42_1203". Because the three one-task builders use 1201, 1202 and
	 * 1203, their resource ids never collide within one session.
	 */
	private static List<JobTaskParameters> getApplicationCatalogJobTaskParametersForReplication(final TaskContext ctx) {


		JobTaskParameters jp = new JobTaskParameters();
        jp.setJobsessionId(ctx.getSessionId());
        jp.setTaskName("basicOneStepJob");

        jp.setTaskType("Application Protection Catalog(Replication)");

        String resourceId = ctx.getSessionId()+ "_"+ 1203 ;
        jp.setResourceId(resourceId);

        jp.setWeight(1);
        jp.setTaskExecutorType( "APPLICATION_PROTECTION_APPLICATION_CATALOG_TASK");

        List<JobTaskParameters> jobTaskParams = new ArrayList<JobTaskParameters>();
        jobTaskParams.add(jp);
        return jobTaskParams;
	}

	/**
	 * Stores two single-element lists under separate context keys: the snapshot catalog task
	 * (suffix 1202) and the replication catalog task (suffix 1203). Each call builds new objects,
	 * so calling it again replaces both properties.
	 */
	private static void setApplicationCatalogJobParameters(final TaskContext ctx) {


		List<JobTaskParameters> jobTaskParams = getApplicationCatalogJobTaskParametersForSnapshot(ctx);
        ctx.getJobsessionContext().setProperty("JOB_CONTEXT_APP_PROTECTION_CATALOG_TASK_PARAMETERS", jobTaskParams);
		jobTaskParams = getApplicationCatalogJobTaskParametersForReplication(ctx);
		ctx.getJobsessionContext().setProperty("JOB_CONTEXT_APP_PROTECTION_REPLICATION_CATALOG_TASK_PARAMETERS", jobTaskParams);
	}

	/**
	 * Builds the one hypervisor snapshot task with resource id session id plus "_1201", for
	 * example "42_1201".
	 */
	private static List<JobTaskParameters> getVmWareProtectionJobTaskParameters(final TaskContext ctx) {

        JobTaskParameters jp = new JobTaskParameters();
        jp.setJobsessionId(ctx.getSessionId());
        jp.setTaskName("basicOneStepJob");

        jp.setTaskType("Application VMware Protection");

        String resourceId = ctx.getSessionId()+ "_"+ 1201 ;
        jp.setResourceId(resourceId);

        jp.setWeight(1);
        jp.setTaskExecutorType( "HYPERVISOR_PROTECTION_SNAPSHOT_TASK");

        List<JobTaskParameters> jobTaskParams = new ArrayList<JobTaskParameters>();
        jobTaskParams.add(jp);

        return jobTaskParams;
	}

	/**
	 * Builds the application catalog task used after a snapshot, with resource id session id plus
	 * "_1202", for example "42_1202". It is returned directly when no VMs need protecting and
	 * stored in the context otherwise.
	 */
	private static List<JobTaskParameters> getApplicationCatalogJobTaskParametersForSnapshot(final TaskContext ctx) {


		JobTaskParameters jp = new JobTaskParameters();
        jp.setJobsessionId(ctx.getSessionId());
        jp.setTaskName("basicOneStepJob");

        jp.setTaskType("Application Protection Catalog");

        String resourceId = ctx.getSessionId()+ "_"+ 1202 ;
        jp.setResourceId(resourceId);

        jp.setWeight(1);
        jp.setTaskExecutorType( "APPLICATION_PROTECTION_APPLICATION_CATALOG_TASK");

        List<JobTaskParameters> jobTaskParams = new ArrayList<JobTaskParameters>();
        jobTaskParams.add(jp);
        return jobTaskParams;
	}

    /**
     * Produces one NETAPP_PROTECTION_REPLICATION_TASK for each pair of a NetApp source volume and
     * a child policy of the NetApp primary snapshot sub-policy that runs after its parent. Failure
     * exits return the empty jobTaskParams. A successful run returns the separately built
     * jobParams. Volumes that are not NetApp volumes are logged and produce no task.
     */
    public static List<JobTaskParameters> getNetappReplicationJobTaskParameters(final TaskContext taskContext,final ApplicationBackupHandler backupHandler) {
        List<JobTaskParameters> jobTaskParams = new ArrayList<JobTaskParameters>();

        final SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");

        final Map<ApplicationServerInfo,Set<DatabaseInfo>> databasesToProtect =
                (Map<ApplicationServerInfo,Set<DatabaseInfo>>) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SOURCE_DATABASES");

        final Map<String,Set<Volumes.Volume>> osVolumesToProtect =
        		(Map<String, Set<Volumes.Volume>>) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SOURCE_OSVOLUMES");

        Map<StorageServer, Set<VolumeInfo>> naPrimaryVolumesToProtect;

        // The application type "osvolume" takes volumes from the OS volume map. Any other type
        // resolves volumes from the database map. A missing or empty source map fails the task.
        if(!ApplicationProtectionUtils.getApplicationType(taskContext).equals( "osvolume")){
        	if(databasesToProtect == null || databasesToProtect.size() == 0) {
                taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
                return jobTaskParams;
            }
            naPrimaryVolumesToProtect = VolumeSnapshotHandler.findVolumesToSnapshot(databasesToProtect);
        } else {
        	if(osVolumesToProtect == null || osVolumesToProtect.size() == 0) {
                taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
                return jobTaskParams;
            }
            naPrimaryVolumesToProtect = VolumeSnapshotHandler.findVolumesToSnapshotForOs(osVolumesToProtect);
        }

        // Sources that resolve to no storage volumes are also a failure, even though the source
        // map itself was non-empty.
        if(naPrimaryVolumesToProtect == null || naPrimaryVolumesToProtect.size() == 0) {
            taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
            return jobTaskParams;
        }

        Map<StorageServer,Set<DatabaseInfo.VolumeInfo>> protectedVols = naPrimaryVolumesToProtect;


        List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();

        if (protectedVols == null) {
            return jobParams;
        }

        // The index is shared across all storage servers and rises once per volume before the
        // NetApp type check. A skipped volume therefore still uses up a number, and resource ids
        // stay distinct per volume.
        int resourceIdIndex = 0;

        for(Map.Entry<StorageServer, Set<DatabaseInfo.VolumeInfo>> nodeAndVolumes :protectedVols.entrySet()){

            Set<VolumeInfo> volumes = nodeAndVolumes.getValue();

            for(DatabaseInfo.VolumeInfo volume:volumes){
                resourceIdIndex++;
                // The source path is the volume name, "@", the storage name, then ":" and the
                // vserver when one is set. For volume "vol1" on storage "fas01" with vserver
                // "svm1" it is "vol1@fas01:svm1", and without a vserver it is "vol1@fas01".
                String srcPath = volume.getStorageVolume().getName()+ "@";

                StorageVolume storageVolume = volume.getStorageVolume();
                if (!(storageVolume instanceof NetAppStorageVolume)) {
                    logger.warn("Storage volume " + storageVolume.getName() + " is not a NetApp storage volume");
                    continue;
                }
                NetAppStorageVolume netappStorageVolume = (NetAppStorageVolume) storageVolume;
                NetappVolume netappVolume = netappStorageVolume.getNetAppVolume().getVolume();

                if(netappVolume.getVserver() != null) {
                    srcPath += netappStorageVolume.getStorageName() + ":" + netappVolume.getVserver();
                } else {
                    srcPath += netappStorageVolume.getStorageName();
                }

                // The sub-policy name and job helper do not depend on the volume. They are read
                // again on each iteration and give the same values each time.
                String subPolicyName = swfPolicyInfo.getNetAppPrimarySnapshotSubPolicyName();

                
                ProtectionJobHelper jobHelper = (ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER");

                // As used below, each entry's key is the child policy name, which goes into the
                // resource id and subpolicyName. The value is its type, which goes into the task
                // type label and subpolicyType.
                Map<String, String> childPolicies = jobHelper.getChildren(subPolicyName);
                for(Map.Entry<String, String> childPolicy : childPolicies.entrySet()) {
                    // Only children flagged to run after the parent get a task. Other children are
                    // left out of this job's task list.
                    if(! jobHelper.isRunAfterParent(childPolicy.getKey())) {
                        continue;
                    }

                    JobTaskParameters jp = new JobTaskParameters();
                    jp.setJobsessionId(taskContext.getSessionId());
                    // The label joins child type and source path; with type "VAULT" and the path
                    // above it reads "VAULT(vol1@fas01:svm1)".
                    jp.setTaskType(childPolicy.getValue() + "(" +srcPath+")");

                    jp.setTaskName("basicOneStepJob");

                    // The child policy name keeps ids distinct between children of one volume, and
                    // the index keeps them distinct between volumes. For session 42, child "c1"
                    // and the third volume the id is "42_c1_3".
                    String resourceId = taskContext.getSessionId()+ "_"+childPolicy.getKey() + "_" + resourceIdIndex;
                    jp.setResourceId(resourceId);

                    jp.setWeight(1);
                    jp.setTaskExecutorType("NETAPP_PROTECTION_REPLICATION_TASK");
                    // The task gets the NetApp volume's primary key rather than the source path,
                    // which is only used in the task label.
                    jp.setParameter("REPLICATION_SOURCE_VOLUME_PK",netappVolume.getPrimaryKey());
                    jp.setParameter("subpolicyType", childPolicy.getValue());
                    jp.setParameter("subpolicyName", childPolicy.getKey());

                    jobParams.add(jp);

                }
            }
        }

        return jobParams;
    }


	/**
	 * Builds one "Global Mirror Catalog" parent task, followed by one IBM_SVC_REPLICATION_TASK_CG
	 * task per replication group per storage server. Before the volumes are resolved, the sources'
	 * protection state is reset. Database sources also get pre-snapshots. Each volume is
	 * registered with a new global mirror progress collector held in the session context and
	 * tagged with the MIRROR/IBMSVC sub-policy.
	 */
	public static List<JobTaskParameters> getIbmReplicationJobTaskParameters(final TaskContext taskContext,final ApplicationBackupHandler backupHandler) {
        List<JobTaskParameters> jobTaskParams = new ArrayList<JobTaskParameters>();

        final SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");

        final Map<ApplicationServerInfo,Set<DatabaseInfo>> databasesToProtect =
                (Map<ApplicationServerInfo,Set<DatabaseInfo>>) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SOURCE_DATABASES");

        Map<StorageServer, Set<VolumeInfo>> ibmPrimaryVolumesToProtect;
        
        Map<String, Set<Volumes.Volume>> osVolumesToProtect =
        		(Map<String, Set<Volumes.Volume>>) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SOURCE_OSVOLUMES");
        
        if(!ApplicationProtectionUtils.getApplicationType(taskContext).equals("osvolume")){
	        if(databasesToProtect == null || databasesToProtect.size() == 0) {
	        	logger.error("No databases to replicate");
	            taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
	            return jobTaskParams;
	        }
	
	        // The reset runs before the pre-snapshots and the volume lookup, so per-database
	        // flags, disk tags and earlier snapshot or consistency group links are cleared first.
	        resetProtectionStatuses(databasesToProtect, swfPolicyInfo, taskContext);
	
	        backupHandler.getSnapshotHandler(true).performPreSnapshots(databasesToProtect, taskContext);
	
	        ibmPrimaryVolumesToProtect = VolumeSnapshotHandler.findVolumesToSnapshot(databasesToProtect);
        } else {
	        if(osVolumesToProtect == null || osVolumesToProtect.size() == 0) {
	        	logger.error("No OS volumes to replicate");
	            taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
	            return jobTaskParams;
	        }
	
	        // OS volume sources are only reset. This branch performs no pre-snapshot step.
	        resetProtectionStatusesForOsVolumes(osVolumesToProtect, swfPolicyInfo, taskContext);        	
	
			ibmPrimaryVolumesToProtect = VolumeSnapshotHandler.findVolumesToSnapshotForOs(osVolumesToProtect);
        }

        // Sources that resolve to no storage volumes fail the task before any collector or task is
        // created.
        if(ibmPrimaryVolumesToProtect == null || ibmPrimaryVolumesToProtect.size() == 0) {
            taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
            return jobTaskParams;
        }

        // The collector is placed in the session context before any volume is added to it. Every
        // volume registered in the loop below ends up in the same shared instance.
        IbmGlobalMirrorProgressCollector globalMirrorProgressCollector = new IbmGlobalMirrorProgressCollector ();
        globalMirrorProgressCollector.setTaskContext(taskContext);
        taskContext.getJobsessionContext().setProperty("PROPERTY_NAME_GLOBAL_MIRROR_PROGRESS_UPDATER", globalMirrorProgressCollector);

        // parent catalog task for the global mirror tasks
        JobTaskParameters jp = new JobTaskParameters();
        // The catalog task is always the first element of the returned list, with the fixed
        // resource suffix 1000; for session 42 its id is "42_1000".
        jp.setJobsessionId(taskContext.getSessionId());
        jp.setTaskType("Global Mirror Catalog");
        jp.setTaskName("basicOneStepJob");
        String resourceId = taskContext.getSessionId() + "_" + 1000;
        jp.setResourceId(resourceId);
        jp.setWeight(1);
        jp.setTaskExecutorType( "APPLICATION_PROTECTION_GLOBALMIRROR_TASK");
        jobTaskParams.add(jp);


        // Every group task and every volume tag below use this one global mirror sub-policy name.
        String subPolicyName = swfPolicyInfo.getIbmSvcGlobalMirrorSubPolicyName();

        int resourceIdIndex = 0;

        for(Entry<StorageServer, Set<VolumeInfo>> entry : ibmPrimaryVolumesToProtect.entrySet()){
            StorageServer storageServer = entry.getKey();
            // This casts the server to an IBM SVC server. If system info cannot be read, the
            // primary key is null and the loop carries on with a null source node pk.
            String storageServerPk = getStorageServerPk(storageServer);
            Set<VolumeInfo> volumes = entry.getValue();
            // Grouping restarts for each storage server, so equal group ids on two servers still
            // produce separate tasks.
            Map<String, List<String>> groupAndvolumePks = new HashMap<String, List<String>>();
            for(VolumeInfo volumeInfo : volumes){
                logger.info("Need to replicate volume: "+volumeInfo.getName() +" server: " + storageServer.getName());


                String replicationGroupId = volumeInfo.getReplicationGroupId();

                // Volumes with no replication group are grouped under the storage server id. On
                // one server, all such volumes therefore share a single task.
                if (replicationGroupId == null) {
                    replicationGroupId = storageServer.getId();
                }

                StorageVolume storageVolume = volumeInfo.getStorageVolume();
                // Each volume is cast to an IBM SVC volume. A volume of another type raises
                // ClassCastException here, unlike the NetApp path, which checks the type first.
                IBMSVCVolume ibmVolume = ((IbmSvcStorageVolume)storageVolume).getIbmVolume();
                String volumePk = ibmVolume.getPrimaryKey();
                String volumeId = storageVolume.getId();

                // group the volume pks by replication group
                List<String> volumePks =  groupAndvolumePks.get(replicationGroupId);
                if (volumePks == null) {
                    volumePks = new ArrayList<String>();
                    groupAndvolumePks.put(replicationGroupId, volumePks);
                }

                volumePks.add(ibmVolume.getPrimaryKey());

                IbmGlobalMirrorProgressCollector.SourceInfo sourceInfo =
                        new IbmGlobalMirrorProgressCollector.SourceInfo();
                sourceInfo.setSourceNodeId(storageServer.getId());
                sourceInfo.setSourceNodePk(storageServerPk);
                sourceInfo.setSourceNodeName(storageServer.getName());

                sourceInfo.setVolumeName(ibmVolume.getName());
                sourceInfo.setVolumePk(ibmVolume.getPrimaryKey());

                // The progress collector records each volume together with its group id, so
                // progress can be tracked per group.
                globalMirrorProgressCollector.addMirrorVolume(sourceInfo, volumeInfo, replicationGroupId);

                // set up sub policy details for each of the volumes so that the messages appear in the right section
                volumeInfo.setSubPolicyName(subPolicyName);
                volumeInfo.setSubPolicyType("MIRROR");
                volumeInfo.setSubPolicySubType("IBMSVC");

                // clear the messages that have been previously output
                volumeInfo.clearAllMessages();
            }


            // Example: server "S1" holds volume A in group "g1", volume B in group "g1" and volume
            // C with no group. This gives groups g1:[pkA, pkB] and S1:[pkC], hence two tasks.
            // Their ids are "42_S1_0" and "42_S1_1", though HashMap order decides which group gets
            // which index.
            for(Map.Entry<String, List<String>> groupVolsEntry : groupAndvolumePks.entrySet()) {

                String replicatopnGroupId = groupVolsEntry.getKey();
                List<String> volumePks = groupVolsEntry.getValue();

                logger.info("Volume pks to be repilcated:" + replicatopnGroupId + ":" + storageServer.getId()+ ":"  +volumePks);

                ReplicationSourceInfo replicationSourceInfo = new ReplicationSourceInfo(storageServer.getId(), volumePks);

                Map<String, ReplicationSourceInfo> replicationSources = new HashMap<String, ReplicationSourceInfo>();
                // This source map is keyed by replication group id. The common-storage path keys
                // its map by storage server id instead.
                replicationSources.put(replicatopnGroupId, replicationSourceInfo);

                jp = new JobTaskParameters();
                jp.setJobsessionId(taskContext.getSessionId());

                jp.setTaskType("Global Mirror(" + storageServer.getName() + ")");

                jp.setTaskName("basicOneStepJob");

                // The post-increment means the first group task gets index 0. Because the counter
                // is not reset per server, indexes keep rising across servers.
                String resource_Id = taskContext.getSessionId()+ "_"+ storageServer.getId() + "_" + resourceIdIndex++;
                logger.info("Resource id for replication:" + resource_Id);
                jp.setResourceId(resource_Id);

                jp.setWeight(1);
                jp.setTaskExecutorType( "IBM_SVC_REPLICATION_TASK_CG" );
                jp.setParameter("SOURCE_NODEID", storageServer.getId());
                jp.setParameter("SOURCE_NODENAME", storageServer.getName());
                // The group id set as REPLICATION_TASKID is the same string appended to the
                // context key below, which ties each task to its stored source map.
                jp.setParameter("REPLICATION_TASKID", replicatopnGroupId);


                // indicate this is multi replication group based replication
                jp.setParameter("JOB_CONTEXT_REPLICATION_MULTIPLE_REPLICATIONS", true);

                // The key is the fixed prefix with the group id appended directly, with no
                // separator; group "g1" gives "JOB_CONTEXT_REPLICATION_SRC_NODE_AND_VOLUMESg1".
                taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_REPLICATION_SRC_NODE_AND_VOLUMES" + replicatopnGroupId, replicationSources);

                jp.setParameter("subpolicyType", "MIRROR");
                jp.setParameter("subpolicyName", subPolicyName);
                jp.setParameter("subpolicySubType", "IBMSVC");

                // The sub-policy id is looked up again from the name for each group task and
                // passed along with name, type and subtype.
                String subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);
                jp.setParameter("subpolicyId", subPolicyId);

                jobTaskParams.add(jp);
            }
        }
        return jobTaskParams;
	}


    /**
     * Builds a "Replication Catalog" parent task, followed by one STORAGE_REPLICATION_TASK per
     * replication group per storage server, under the common storage replication sub-policy. It
     * follows the same reset, pre-snapshot and resolve order as the IBM path. It also reads volume
     * keys from each volume's catalog object rather than a vendor type, and stamps every group
     * task with one recovery point key.
     */
    public static List<JobTaskParameters> getCommonReplicationJobTaskParameters(final TaskContext taskContext,final ApplicationBackupHandler backupHandler) {
        List<JobTaskParameters> jobTaskParams = new ArrayList<JobTaskParameters>();

        final SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");

        final Map<ApplicationServerInfo,Set<DatabaseInfo>> databasesToProtect =
                (Map<ApplicationServerInfo,Set<DatabaseInfo>>) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SOURCE_DATABASES");
        Map<String,Set<Volumes.Volume>> osVolumesToProtect =
        		(Map<String, Set<Volumes.Volume>>) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SOURCE_OSVOLUMES");


        Map<StorageServer, Set<VolumeInfo>> volumesToProtect;

        // The name is read before the branch because both reset variants tag disks with it.
        String subPolicyName = swfPolicyInfo.getCommonStorageReplicationSubPolicyName();

        if(!ApplicationProtectionUtils.getApplicationType(taskContext).equals("osvolume")){
	        if(databasesToProtect == null || databasesToProtect.size() == 0) {
	        	logger.error("No databases to replicate");
	            taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
	            return jobTaskParams;
	        }
	
	        // This variant tags disks as REPLICATION with the sub-policy's own subtype, not
	        // MIRROR/IBMSVC.
	        resetProtectionStatuses(databasesToProtect, subPolicyName, swfPolicyInfo, taskContext);
	
	        backupHandler.getSnapshotHandler(true).performPreSnapshots(databasesToProtect, taskContext);

	        volumesToProtect = VolumeSnapshotHandler.findVolumesToSnapshot(databasesToProtect);
        } else {
	        if(osVolumesToProtect == null || osVolumesToProtect.size() == 0) {
	        	logger.error("No OS volumes to replicate");
	            taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
	            return jobTaskParams;
	        }
	
	        resetProtectionStatusesForOsVolumes(osVolumesToProtect, subPolicyName, swfPolicyInfo, taskContext);        	

	        volumesToProtect = VolumeSnapshotHandler.findVolumesToSnapshotForOs(osVolumesToProtect);        	
        }

        if(volumesToProtect == null || volumesToProtect.size() == 0) {
            taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
            return jobTaskParams;
        }

        // The collector is stored under its own context key, separate from the global mirror
        // collector, and every volume below is added to it.
        ReplicationProgressCollector replicationProgressCollector = new ReplicationProgressCollector();
        final String progressCollectorPropertyName = "PROPERTY_NAME_COMMONSTORAGE_REPLICATIN_PROGRESS_UPDATER";
        taskContext.getJobsessionContext().setProperty(progressCollectorPropertyName, replicationProgressCollector);

        // parent catalog task for the replication tasks
        JobTaskParameters jp = new JobTaskParameters();
        jp.setJobsessionId(taskContext.getSessionId());
        jp.setTaskType("Replication Catalog");
        jp.setTaskName("basicOneStepJob");
        // This reuses suffix 1000, the same as the global mirror catalog task, and is likewise
        // always the first element of the list.
        String resourceId = taskContext.getSessionId() + "_" + 1000;
        jp.setResourceId(resourceId);
        jp.setWeight(1);
        jp.setTaskExecutorType( "APPLICATION_PROTECTION_REPL_TASK");
        jobTaskParams.add(jp);

        EndeavourPolicyDTO policy = taskContext.getJobsessionContext().getPolicySnapshot();
        long sessionId = taskContext.getJobsessionContext().getSessionId();

        // Computed once from the policy name and id plus the policy type and session id. Every
        // replication task from this call carries the same recoveryPointPk.
        String recoveryPointPk = GuidGenerator.generateGUID(policy.getName() + policy.getId(), policy.getType() + sessionId);
        
        

        int resourceIdIndex = 0;

        for(Entry<StorageServer, Set<VolumeInfo>> entry : volumesToProtect.entrySet()){
            StorageServer storageServer = entry.getKey();
            Set<VolumeInfo> volumes = entry.getValue();
            Map<String, List<String>> replicationGroupsAndVolumePks = new HashMap<String, List<String>>();
            for(VolumeInfo volumeInfo : volumes){
                logger.info("Need to replicate volume: "+volumeInfo.getName() +" server: " + storageServer.getName());


                String replicationGroupId = volumeInfo.getReplicationGroupId();

                // As in the IBM path, ungrouped volumes fall under the storage server id and share
                // one task per server.
                if (replicationGroupId == null) {
                    replicationGroupId = storageServer.getId();
                }

                List<String> volumePks =  replicationGroupsAndVolumePks.get(replicationGroupId);

                if (volumePks == null) {
                    volumePks = new ArrayList<String>();
                    replicationGroupsAndVolumePks.put(replicationGroupId, volumePks);
                }

                // The catalog object's key is used, so no vendor-specific volume cast is needed
                // here.
                volumePks.add(volumeInfo.getStorageVolume().getCatalogObject().getPrimaryKey());

                ReplicationProgressCollector.SourceInfo sourceInfo = new ReplicationProgressCollector.SourceInfo();

                sourceInfo.setSourceNodeId(storageServer.getId());

                sourceInfo.setSourceNodeName(storageServer.getName());
                sourceInfo.setVolumeName(volumeInfo.getStorageVolume().getCatalogObject().getName());
                sourceInfo.setVolumePk(volumeInfo.getStorageVolume().getCatalogObject().getPrimaryKey());


                logger.info("Replicating volume:" + replicationGroupId + ":" + storageServer.getId()+ ":"  +volumeInfo.getName());
                
                replicationProgressCollector.addReplicationVolume(sourceInfo, volumeInfo, replicationGroupId);

                // set up sub policy details for each of the volumes so that the messages appear in the right section
                volumeInfo.setSubPolicyName(subPolicyName);
                volumeInfo.setSubPolicyType("REPLICATION");
                // The subtype comes from the policy info for this sub-policy, not a fixed value,
                // so volume tags match the disk tags set during the reset.
                volumeInfo.setSubPolicySubType(swfPolicyInfo.getSubPolicySubType(subPolicyName));

                // clear the messages that have been previously output
                volumeInfo.clearAllMessages();
            }



            for(Map.Entry<String, List<String>> groupEntry : replicationGroupsAndVolumePks.entrySet()) {

                String replicationGroupId = groupEntry.getKey();
                List<String> volumePks = groupEntry.getValue();

                logger.info("Volume pks to be replicated:" +  storageServer.getId()+ ":"  +volumePks);

                ReplicationSourceInfo replInfo = new ReplicationSourceInfo(storageServer.getId(), volumePks);

                Map<String, ReplicationSourceInfo> nodeAndVolumesMap = new HashMap<String, ReplicationSourceInfo>();
                // Unlike the IBM path, this source map is keyed by storage server id, while the
                // group id travels in REPLICATION_TASKID and in the context key.
                nodeAndVolumesMap.put(storageServer.getId(), replInfo);

                jp = new JobTaskParameters();
                jp.setJobsessionId(taskContext.getSessionId());

                jp.setTaskType("Replication(" + storageServer.getName() + ")");
                jp.setTaskName("basicOneStepJob");

                // The index follows the same pattern as the IBM path: it starts at 0, is
                // post-incremented and is shared across servers; for example "42_S1_0".
                String resource_Id = taskContext.getSessionId()+ "_"+ storageServer.getId() + "_" + resourceIdIndex++;
                logger.info("Resource id for replication:" + resource_Id);
                jp.setResourceId(resource_Id);

                
                jp.setWeight(1);
                jp.setTaskExecutorType( "STORAGE_REPLICATION_TASK" );

                // Old storage types receive only STORAGE_ID set to the server id. Other types
                // receive the storage id and the server id as two separate parameters.
                if (StorageTypeUtil.isOldStorageType(storageServer.getStorageType())) {
                    jp.setParameter("STORAGE_ID", storageServer.getId());
                } else {
                    jp.setParameter("STORAGE_ID", storageServer.getStorageId());
                    jp.setParameter("SERVER_ID", storageServer.getId());
                }
                jp.setParameter("STORAGE_TYPE", storageServer.getStorageType());
                jp.setParameter("SOURCE_NODEID", storageServer.getId());
                jp.setParameter("SOURCE_NODENAME", storageServer.getName());
                jp.setParameter("CG_ENABLED", true);

                String subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);
                jp.setParameter("SOURCE_NODEID", storageServer.getId());
                jp.setParameter("SOURCE_NODENAME", storageServer.getName());
                jp.setParameter("subpolicyType", "REPLICATION");
                jp.setParameter("subpolicyName", subPolicyName);
                jp.setParameter("subpolicySubType", swfPolicyInfo.getSubPolicySubType(subPolicyName));

                // The key joins prefix, sub-policy id and group id with no separators. Sub-policy
                // "sp1" and group "g1" give "JOB_CONTEXT_REPLICATION_SRC_NODE_AND_VOLUMESsp1g1".
                taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_REPLICATION_SRC_NODE_AND_VOLUMES" + subPolicyId + replicationGroupId, nodeAndVolumesMap);

                jp.setParameter("REPLICATION_TASKID", replicationGroupId);

                // indicate this is multi replication group based replication
                jp.setParameter("JOB_CONTEXT_REPLICATION_MULTIPLE_REPLICATIONS", true);
                // Every group task carries the single recovery point key computed before the loop.
                jp.setParameter("recoveryPointPk", recoveryPointPk);

                jobTaskParams.add(jp);
            }

        }



        return jobTaskParams;
	}

	/**
	 * Clears each database's protected, pre/post backup and RMAN catalog flags, its RMAN tag and
	 * its messages. It then tags each disk as MIRROR/IBMSVC under the global mirror sub-policy and
	 * clears the snapshot and consistency group links on the disk's volume. Databases without
	 * disks still have their own flags reset. RMAN cataloging selection in the context is reset at
	 * the end.
	 */
	private static void resetProtectionStatuses(
            final Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect,
            final SWFPolicyInfo swfPolicyInfo, final TaskContext taskContext) {

        String subPolicyName = swfPolicyInfo.getIbmSvcGlobalMirrorSubPolicyName();

        for(Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDbEntry : databasesToProtect.entrySet()){
            Set<DatabaseInfo> databases = serverAndDbEntry.getValue();
            for(DatabaseInfo database:databases){
                database.setProtected(false);
                database.setPreBackupSuccess(false);
                database.setPostBackupSuccess(false);
                database.setRmanCatalogSuccess(false);
                database.setRmanTag(null);
                database.clearAllMessages();

                Set<DatabaseInfo.DBDiskInfo> dbDisks = database.getDisks();
                // Only the disk loop is skipped for a null or empty disk set. The database-level
                // reset above has already run.
                if (dbDisks == null || dbDisks.size() == 0) {
                    continue;
                }

                for(DatabaseInfo.DBDiskInfo dbDisk : dbDisks) {
                    dbDisk.setProtected(false);

                    dbDisk.setSubPolicyType("MIRROR");
                    dbDisk.setSubPolicyName(subPolicyName);
                    
                    dbDisk.setSubPolicySubType("IBMSVC");

                    dbDisk.clearAllMessages();

                    VolumeInfo volumeInfo = getVolumeInfo(dbDisk);

                    // Disks with no linked volume keep their reset flags and tags but have no
                    // volume state to clear.
                    if (volumeInfo == null) {
                        continue;
                    }

                    // remove the snapshot and consistency group info from the volume
                    volumeInfo.setSnapshotted(false);
                    volumeInfo.setStorageSnapshot(null);
                    volumeInfo.setStorageConsistencyGroup(null);
                }
            }
        }
        // This runs once after all databases, whether or not any had disks.
        PolicyUtils.resetRmanCatalogingSelected(taskContext);
    }


	/**
	 * The OS volume counterpart of the MIRROR reset. It clears each volume's flags and messages
	 * and tags its disks MIRROR/IBMSVC. It has no RMAN fields to clear and makes no RMAN
	 * cataloging reset in the context.
	 */
	private static void resetProtectionStatusesForOsVolumes(
            final Map<String, Set<Volumes.Volume>> volumesToProtect,
            final SWFPolicyInfo swfPolicyInfo, final TaskContext taskContext) {

        String subPolicyName = swfPolicyInfo.getIbmSvcGlobalMirrorSubPolicyName();

        for(Map.Entry<String, Set<Volumes.Volume>> serverAndVolEntry : volumesToProtect.entrySet()){
            Set<Volumes.Volume> volumes = serverAndVolEntry.getValue();
            for(Volumes.Volume volume:volumes){
                volume.setProtected(false);
                volume.setPreBackupSuccess(false);
                volume.setPostBackupSuccess(false);
                volume.clearAllMessages();

                Set<DatabaseInfo.DBDiskInfo> dbDisks = volume.getDbDisks();
                if (dbDisks == null || dbDisks.size() == 0) {
                    continue;
                }

                for(DatabaseInfo.DBDiskInfo dbDisk : dbDisks) {
                    dbDisk.setProtected(false);

                    dbDisk.setSubPolicyType("MIRROR");
                    dbDisk.setSubPolicyName(subPolicyName);
                    
                    dbDisk.setSubPolicySubType("IBMSVC");

                    dbDisk.clearAllMessages();

                    VolumeInfo volumeInfo = getVolumeInfo(dbDisk);

                    if (volumeInfo == null) {
                        continue;
                    }

                    // remove the snapshot and consistency group info from the volume
                    volumeInfo.setSnapshotted(false);
                    volumeInfo.setStorageSnapshot(null);
                    volumeInfo.setStorageConsistencyGroup(null);
                }
            }
        }
    }

	/**
	 * The REPLICATION reset for OS volumes. It takes the sub-policy name from the caller and the
	 * subtype from the policy info. Unlike the MIRROR variant, it leaves each volume's own
	 * messages in place and clears only disk messages.
	 */
	private static void resetProtectionStatusesForOsVolumes(
            final Map<String, Set<Volumes.Volume>> volumesToProtect,
            final String subPolicyName, final SWFPolicyInfo swfPolicyInfo, final TaskContext taskContext) {

        for(Map.Entry<String, Set<Volumes.Volume>> serverAndVolEntry : volumesToProtect.entrySet()){
            Set<Volumes.Volume> volumes = serverAndVolEntry.getValue();
            for(Volumes.Volume volume:volumes){
                volume.setProtected(false);
                volume.setPreBackupSuccess(false);
                volume.setPostBackupSuccess(false);

                Set<DatabaseInfo.DBDiskInfo> dbDisks = volume.getDbDisks();
                if (dbDisks == null || dbDisks.size() == 0) {
                    continue;
                }

                for(DatabaseInfo.DBDiskInfo dbDisk : dbDisks) {
                    dbDisk.setProtected(false);

                    dbDisk.setSubPolicyType("REPLICATION");
                    dbDisk.setSubPolicyName(subPolicyName);
                    dbDisk.setSubPolicySubType(swfPolicyInfo.getSubPolicySubType(subPolicyName));

                    dbDisk.clearAllMessages();

                    VolumeInfo volumeInfo = getVolumeInfo(dbDisk);

                    if (volumeInfo == null) {
                        continue;
                    }

                    // remove the snapshot and consistency group info from the volume
                    volumeInfo.setSnapshotted(false);
                    volumeInfo.setStorageSnapshot(null);
                    volumeInfo.setStorageConsistencyGroup(null);
                }
            }
        }
    }

	/**
	 * Returns null when the disk has no controller-and-volume link. It can also pass on a null
	 * volume info from that link; both cases are skipped by the callers.
	 */
	private static VolumeInfo getVolumeInfo(final DBDiskInfo dbDisk) {
        StorageControllerAndVolume storageControllerAndVolume = dbDisk.getStorageControllerAndVolume();
            if (storageControllerAndVolume == null) {
                return null;
            }

            VolumeInfo volumeInfo = storageControllerAndVolume.getVolumeInfo();

            return volumeInfo;
    }



    /**
     * The REPLICATION reset for databases. It matches the MIRROR variant except that disks get the
     * REPLICATION type, the passed sub-policy name and that sub-policy's subtype. It also resets
     * RMAN cataloging selection at the end.
     */
    private static void resetProtectionStatuses(
            final Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect,
            final String subPolicyName,
            final SWFPolicyInfo swfPolicyInfo, final TaskContext taskContext) {

        for(Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDbEntry : databasesToProtect.entrySet()){
            Set<DatabaseInfo> databases = serverAndDbEntry.getValue();
            for(DatabaseInfo database:databases){
                database.setProtected(false);
                database.setPreBackupSuccess(false);
                database.setPostBackupSuccess(false);
                database.setRmanCatalogSuccess(false);
                database.setRmanTag(null);
                database.clearAllMessages();

                Set<DatabaseInfo.DBDiskInfo> dbDisks = database.getDisks();
                if (dbDisks == null || dbDisks.size() == 0) {
                    continue;
                }

                for(DatabaseInfo.DBDiskInfo dbDisk : dbDisks) {
                    dbDisk.setProtected(false);

                    dbDisk.setSubPolicyType("REPLICATION");
                    dbDisk.setSubPolicyName(subPolicyName);
                    dbDisk.setSubPolicySubType(swfPolicyInfo.getSubPolicySubType(subPolicyName));

                    dbDisk.clearAllMessages();

                    VolumeInfo volumeInfo = getVolumeInfo(dbDisk);

                    if (volumeInfo == null) {
                        continue;
                    }

                    // remove the snapshot and consistency group info from the volume
                    volumeInfo.setSnapshotted(false);
                    volumeInfo.setStorageSnapshot(null);
                    volumeInfo.setStorageConsistencyGroup(null);
                }
            }
        }
        PolicyUtils.resetRmanCatalogingSelected(taskContext);
    }


    /**
     * Casts to an IBM SVC server and reads the system info primary key. A
     * StorageConnectionException is logged and turned into null, so the caller continues with no
     * source node pk. A server of another type raises ClassCastException, which is not caught
     * here.
     */
    private static String getStorageServerPk(final StorageServer storageServer) {
        try {
            return ((IbmSvcStorageServer) storageServer).getSystemInfo().getPrimaryKey();
        } catch (StorageConnectionException e) {
            logger.error("Failed to get storage server primary key");
            return null;
        }
    }
}
