/*
 * Runs the replication or offload step of an application protection job as a single-item chunk.
 * beforeExecution stores the task context and policy snapshot, and next yields one placeholder
 * item. process then records the subpolicy name, type and subtype as task parameters and hands the
 * job to the offload handler or the replication handler. consume produces no follow-on task
 * parameters, and afterExecution does nothing.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.replication;

import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("appProtectReplicationChunkExecutorCal")
@Scope("prototype")
public class ReplicationChunkExecutor implements ChunkExecutor {

	/**
	 * Set by the first next call so that later calls return null; each instance therefore yields
	 * exactly one item.
	 */
	private boolean processed = false;
	private TaskContext taskContext;
	private EndeavourPolicyDTO policyDTO;

	private static final Logger logger = LoggerFactory
			.getLogger(ReplicationChunkExecutor.class);
	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private ReplicationHandler replicationHandler;
	@Autowired
	private SppOffLoadHandler sppOffLoadHandler;

	@Override
	public void beforeExecution(TaskContext context) {
		this.taskContext = context;
		this.policyDTO = context.getJobsessionContext().getPolicySnapshot();
	}

	@Override
	public Object next() {
		if (!processed) {
			processed = true;
			return new Object();
		} else {
			return null;
		}
	}

	/**
	 * Relies on beforeExecution having set taskContext and policyDTO. Offload and archive offload
	 * take precedence over replication; when the policy is none of these, nothing runs and the
	 * item is returned unchanged.
	 */
	@Override
	public Object process(Object item) {
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext
				.getJobsessionContext().getProperty(
						"JOB_CONTEXT_SWF_POLICY_INFO");
		getSubPolicyNameAndType(swfPolicyInfo);

		if (swfPolicyInfo.isSppOffloadBackup()
				|| swfPolicyInfo.isSppArchiveOffloadBackup()) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.SPP_OFFLOAD_JOB));
			sppOffLoadHandler.performOffLoad(taskContext, policyDTO);
		} else if (swfPolicyInfo.isReplicationBackup()) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.REPLICATION_JOB));
			replicationHandler.performReplication(taskContext, policyDTO);
		}
		return item;
	}

	/**
	 * Returns nothing: it writes the values into the task parameters under subpolicyName,
	 * subpolicyType and subpolicySubType, and it looks up the subtype by the name it just read.
	 */
	private void getSubPolicyNameAndType(SWFPolicyInfo swfPolicyInfo) {
		String subPolicyName = null;
		subPolicyName = swfPolicyInfo.getAnySubPolicyName();

		taskContext.getParameters().setParameter(
				"subpolicyName",
				subPolicyName);
		taskContext.getParameters().setParameter(
				"subpolicyType",
				swfPolicyInfo.getAnySubPolicyType());
		taskContext.getParameters().setParameter(
				"subpolicySubType",
				swfPolicyInfo.getSubPolicySubType(subPolicyName));
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		return Collections.emptyList();
	}

	@Override
	public void afterExecution(XSBStatus status) {

	}

}
