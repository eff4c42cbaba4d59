/*
 * Base executor for recovery tasks. beforeExecution binds the task to its stored
 * RecoveryTaskContext and RecoveryJobContext, picks the chunk executor type for its task type from
 * the subclass mapping, and publishes the session and policy ids. stop and cancel only set flags
 * and statuses on those shared contexts. afterExecution clears the flags, settles the final status
 * (the task context's own status wins over the one passed in) and appends a summary entry to the
 * job session. beforeExecution must run first, because the other methods dereference the fields it
 * sets.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.serviceprovider.recovery.common.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("recoveryTaskExecutor")
@Scope("prototype")
public abstract class RecoveryTaskExecutor implements TaskExecutor
{
    private static final Logger logger = LoggerFactory.getLogger( RecoveryTaskExecutor.class );

    private RecoveryTaskInfo recoveryTaskInfo;
    private String taskType;

    private TaskContext taskContext;
    private RecoveryTaskContext rtc;
    private SummaryTaskInfo sti;
    private RecoveryJobContext rjc;

    /**
     * Subclasses supply the table that maps task types to chunk executor types.
     */
    public abstract RecoveryTaskChunkType[] getRecoveryTaskChunkTypes();

    public abstract boolean isResolveTask( String taskType );

    public RecoveryTaskExecutor( String taskType )
	{
    	this.taskType = taskType;
    	recoveryTaskInfo = new RecoveryTaskInfo();
	}

	@Override
	public ExecutionResult beforeExecution( TaskContext taskContext )
	{
		this.taskContext = taskContext;
		// rtc, sti and rjc are the shared state that stop, cancel and afterExecution rely on.
		rtc = RecoveryTaskContext.getContext( taskContext );
		sti = new SummaryTaskInfo( taskContext.getTaskId(), taskContext.getParameters().getTaskType() );
		rjc = RecoveryJobContext.getContext( taskContext );

		// The recovery task executor just needs to determine the actual chunk type to process the task
		String chunkType = getChunkExecutorType( taskType );
		// If no mapping matches taskType, the step executor type is set to null.
		taskContext.setStepExecutorType( chunkType );


		ExecutionResult result = new ExecutionResult();

        long sessionID = taskContext.getParameters().getJobsessionId();
        recoveryTaskInfo.setSessionId( sessionID );

        EndeavourPolicyDTO policyDTO =  taskContext.getJobsessionContext().getPolicySnapshot();
        recoveryTaskInfo.setPolicyId( policyDTO.getId() );

        Map<String, Object> policySpec =  policyDTO.getSpec();
        List<?> sources = null;

        if( policySpec != null )
            sources = (List<?>) policySpec.get( "source" );

		// Later code reads the session and policy ids from the task context under this key.
		taskContext.setProperty( "RECOVERY_TASK_INFO", recoveryTaskInfo );
		result.setResults( LogUtil.getMessage( null, LogMessages.INFO_TASK_RESULT_STARTED ) );
		return result;
	}

	/**
	 * This is a case-insensitive linear search: the first match's chunk type is returned, or null
	 * when none matches.
	 */
	private String getChunkExecutorType(String taskType) {
		RecoveryTaskChunkType rtct;
		for (RecoveryTaskChunkType rt : getRecoveryTaskChunkTypes())
			if (rt.getTaskType().equalsIgnoreCase(taskType)) {
				rtct = rt;
				return rtct.getChunkType();
			}
		return null;
	}

	public TaskContext getTaskContext() {
		return taskContext;
	}

    @Override
	public void stop( Map<String, Object> params )
	{
		// Stopping only sets a flag on the shared task context; afterExecution clears it again.
		rtc.setStopping(true);
	}


    @Override
    public void cancel( Map<String, Object> params )
    {
    	logger.info( "Task (" + taskContext.getTaskId() + ") received cancel notification." );
		// When there is no job-level context, only the task context is marked. The requesting user
		// name, or an empty string when absent, is recorded in the job session properties.
		if (rjc != null) {
			Map<String, Object> properties = rjc.getJobsessionContext().get().getProperties();
			properties.put(
				"request_username", 
				Optional.ofNullable( params.get("request_username") ).orElse("")
			);
			rjc.setCancelling( true );
            rjc.setStatus( XSBStatus.CANCELLED );
		}
		rtc.setCancelling( true );
        // CANCELLING is turned into CANCELLED by afterExecution, as far as the merging setStatus
        // keeps it.
        rtc.setStatus( XSBStatus.CANCELLING );
    }


    @Override
	public void customAction( String name, Map<String, Object> params )
	{
	}


    @Override
	public ExecutionResult afterExecution( XSBStatus status )
	{
		// Both flags are cleared first so that a stop or cancel request does not stay set in the
		// persisted context.
		rtc.setCancelling( false );
		rtc.setStopping( false );
		ExecutionResult result = new ExecutionResult();

		// A stored status wins over the argument. After a cancel, both the result and the summary
		// report CANCELLED. With no stored status and a null argument, both report UNKNOWN.
		if( rtc.getStatus() != null )
		{
			if( rtc.getStatus() == XSBStatus.CANCELLING )
				rtc.setStatus( XSBStatus.CANCELLED );

			result.setStatus( rtc.getStatus() );
            sti.setExecutionResult( rtc.getStatus() );
		}
		else
		{
			result.setStatus( status == null ? XSBStatus.UNKNOWN : status );
            sti.setExecutionResult( status == null ? XSBStatus.UNKNOWN : status );
		}

		// Result text stored by the task wins over the default finished message.
		if( rtc.getResult() != null )
			result.setResults( rtc.getResult() );
		else
			result.setResults( LogUtil.getMessage( null, LogMessages.INFO_TASK_RESULT_FINISHED ) );

        // A failed summary append is logged and does not change the returned result.
        try
        {
            taskContext.getJobsessionContext().addPropertyToList( "SUMMARY_TASK_INFO", sti );
        }
        catch( Exception e )
        {
            logger.info( "RecoveryTaskExecutor SummaryTaskInfo update failed: " + e.getLocalizedMessage() );
        }

        return result;
	}
}
