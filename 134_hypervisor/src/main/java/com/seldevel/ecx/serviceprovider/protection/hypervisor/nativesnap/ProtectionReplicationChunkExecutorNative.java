/*
 * Runs a hypervisor replication task as a chunk of exactly one item. beforeExecution resolves the
 * sub-policy name, records the task start with a life-cycle helper, and gets a copy provider for
 * the fixed replication task type. next yields one placeholder object, process hands the whole
 * copy to that provider, and consume returns no follow-on task parameters. afterExecution closes
 * the session's hypervisor clients, lets a status string stored in the job session replace the
 * passed status, appends VM and datastore statistics read from the provider, and records the task
 * stop. beforeExecution must run first, because every later call uses the context, sub-policy name
 * and provider it stores.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.JobHypervisorClientLoader;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.vmsnapshot.VmSnapshotHandler;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.LifeCyclePolicyHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes the container build a new instance on each lookup, so per-task fields such
 * as processed and copyProvider are not shared between separately obtained instances.
 */
@Component("hypervisorProtectionReplicationChunkExecutorNative")
@Scope("prototype")
public class ProtectionReplicationChunkExecutorNative implements
        ChunkExecutor {

    private static final Logger logger = LoggerFactory.getLogger(ProtectionReplicationChunkExecutorNative.class.getSimpleName());

    private TaskContext taskContext;
    /**
     * Set to true by the first next call and never reset, which limits each instance to a single
     * item.
     */
    private boolean processed = false;
    private EndeavourPolicyDTO policyDTO;
    private ProtectionJobHelper jobHelper;
    private String subPolicyName;
    private Integer resourceIdIndex = 0;
    private LifeCyclePolicyHelper policyHelper;
    private CopyProvider copyProvider;
    private SWFPolicyInfo swfPolicyInfo;

    /**
     * A map of hypervisor and Vm info.
     */
    private Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup;

    /**
     * A map of hypervisor and Datastore (HypervisorVolumeInfo) info.
     */
    private Map<HypervisorInfo, Set<HypervisorVmInfo.HypervisorVolumeInfo>> datastoresToBackup;

    private Object vadpMetadataLock;

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private LifeCyclePolicyHelperFactory policyHelperFactory;

    @Autowired
    private CopyProviderFactory copyProviderFactory;

    @SuppressWarnings("unused")
	@Autowired
    private VmSnapshotHandler vmSnapshotHandler;

    @Autowired
    private JobHypervisorClientLoader jobClientLoader;

    /**
     * Both startTask and stopTask use this key, so subPolicyName must not change between them. For
     * example, job id 42 and sub-policy "P" give "42_P_42", with the job id appearing at both ends
     * as written.
     */
    private String getProtectionTaskInfoPrimaryKey() {
        return this.taskContext.getJobsessionContext().getJobId() + "_"
        + this.subPolicyName + "_" + taskContext.getJobsessionContext().getJobId();
    }

    @Override
    public void beforeExecution(TaskContext context) {
        this.taskContext = context;
        // This must run before the key is built below, because the key embeds subPolicyName, which
        // is set here.
        getSubPolicyNameAndType();
        jobHelper = (ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER");
        this.policyDTO = context.getJobsessionContext().getPolicySnapshot();
        this.policyHelper = policyHelperFactory.getLifeCyclePolicyHelper(null, null);
        // The start is recorded before the copy provider is looked up, so a failure in that lookup
        // happens after the task has already been started.
        this.policyHelper.startTask(taskContext, getProtectionTaskInfoPrimaryKey());
        // Instantiate the required copy provider based on the policy context.
        // We have to find out the copy provider based on task type.
        this.copyProvider = copyProviderFactory.getCopyProvider(context, "HYPERVISOR_PROTECTION_REPLICATION_TASK");
    }

    @Override
    public Object next() {
        // The first call returns a fresh object that carries no data, and every later call returns
        // null. The item is therefore only a trigger, and process does not read it.
        if (!this.processed) {
            this.processed = true;
            return new Object();
        } else {
            return null;
        }
    }

    @Override
    public Object process(Object vm) {
        // The entire copy runs in this one call. The cancellation check afterwards gives null only
        // when a cancel was requested and catalogCompletedObjects returns false; otherwise the
        // item is passed on unchanged.
        this.copyProvider.performCopy(this.taskContext, this.policyDTO);
        if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)
                    && !JobAndTaskContextUtils.catalogCompletedObjects(this.taskContext)) {
            return null;
        } else {
            return vm;
        }
    }

    @Override
    public List<JobTaskParameters> consume(Object vm) {
        // Both branches return an empty list, so this executor never produces further task
        // parameters, whether or not a cancel was requested.
        if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
            return Collections.emptyList();
        } else {
            List<JobTaskParameters> jobParameters = Collections.emptyList();
            return jobParameters;
        }
    }

    @Override
    public void afterExecution(XSBStatus status) {

        // Get the session ID and shutdown the appropriate hypervisor client.
        jobClientLoader.closeHypervisorClientsForJobSession(
                taskContext.getJobsessionContext().getJobId(),
                Long.toString(taskContext.getJobsessionContext().getSessionId()));

        // This local helper hides the field and is a fresh instance from the factory, not the one
        // used for startTask.
        LifeCyclePolicyHelper policyHelper = policyHelperFactory.getLifeCyclePolicyHelper(null, null);

        // Check if there was any error from Copy Provider.
        Object objStatus = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_REPLICATION_TASK_STATUS");

        // A String status left in the session by the copy provider replaces the status passed in
        // by the caller. A value of any other type is ignored.
        if (objStatus != null && objStatus instanceof String) {
            status = XSBStatus.valueOf((String) objStatus);
        }

        // This is never assigned, so stopTask always receives a null error message.
        String eMsg = null;

        // Set the task properties for vmCount
        List<JobSessionResourceStatistics> statistics =
                (List<JobSessionResourceStatistics>) taskContext.getJobsessionContext().getProperty("JOB_STATISTICS");

        /*************** VM Statistics ********************/
        vmsToBackup = copyProvider.getVmsToReplicate();

        JobSessionResourceStatistics vmStatistics = new JobSessionResourceStatistics();
        vmStatistics.setResourceType(JobSessionResourceStatistics.ResourceType.vm);
        // All four counts come from the same map the provider returns, so they describe one
        // snapshot of the replicated VMs.
        vmStatistics.setTotal(VmAndVolumeUtils.getTotalVmsCount(vmsToBackup));
        vmStatistics.setSuccess(VmAndVolumeUtils.getReplicatedVmsCount(vmsToBackup));
        vmStatistics.setFailed(VmAndVolumeUtils.getFailedReplicatedVmsCount(vmsToBackup));
        vmStatistics.setSkipped(VmAndVolumeUtils.getBackupSkippedVmsCount(vmsToBackup));

        statistics.add(vmStatistics);
        /*****************************************************/

        /*************** Datastore Statistics ********************/
        datastoresToBackup = copyProvider.getDatastoresToReplicate();

        JobSessionResourceStatistics volStatistics = new JobSessionResourceStatistics();
        volStatistics.setResourceType(JobSessionResourceStatistics.ResourceType.datastore);

        // Datastores get total, success and failed counts but no skipped count, unlike the VM
        // entry.
        volStatistics.setTotal(VmAndVolumeUtils.getTotalDatastoresCount(datastoresToBackup));
        volStatistics.setSuccess(VmAndVolumeUtils.getProtectedDatastoresCount(datastoresToBackup));
        volStatistics.setFailed(VmAndVolumeUtils.getUnProtectedDatastoresCount(datastoresToBackup));

        statistics.add(volStatistics);
        /******************************************************/

        taskContext.getJobsessionContext().setProperty("JOB_STATISTICS", statistics);

        // The stop is recorded last, with the status that may have been replaced and the same key
        // used by startTask.
        policyHelper.stopTask(taskContext, status, eMsg, getProtectionTaskInfoPrimaryKey());
    }

    /**
     * This sets subPolicyName rather than returning it. For storage-workflow policies it also
     * stores swfPolicyInfo and copies the sub-policy name, type and subtype into the task
     * parameters. Otherwise it only reads the name from the session.
     */
    private void getSubPolicyNameAndType() {
        if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
            swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
            subPolicyName = swfPolicyInfo.getAnySubPolicyName();
            taskContext.getParameters().setParameter("subpolicyName",  subPolicyName);
            taskContext.getParameters().setParameter("subpolicyType", swfPolicyInfo.getAnySubPolicyType());
            taskContext.getParameters().setParameter("subpolicySubType", swfPolicyInfo.getSubPolicySubType(subPolicyName));
        } else {
            subPolicyName = (String)taskContext.getJobsessionContext().getProperty("subpolicyName");
        }
    }

    /**
     * In the storage-workflow branch this relies on swfPolicyInfo, which only
     * getSubPolicyNameAndType assigns.
     */
    private String getVmCopySubPolicyName() {
        if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
            return swfPolicyInfo.getVMCopySubPolicyName();
        } else {
            return (String)taskContext.getJobsessionContext().getProperty("subpolicyName");
        }
    }

    public Object getVadpMetadataLock() {
        return vadpMetadataLock;
    }

    public void setVadpMetadataLock(Object vadpMetadataLock) {
        this.vadpMetadataLock = vadpMetadataLock;
    }
}
