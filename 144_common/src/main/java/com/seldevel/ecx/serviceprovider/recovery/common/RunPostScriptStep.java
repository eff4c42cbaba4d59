/*
 * Post-script variant of the script step. Before the shared AbstractScriptStep logic runs, it
 * copies the job context's post-script state, status and volumes into job session properties under
 * the JOB_POSTSCRIPT_* keys.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.job.JobsessionContext;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component( "RECOVERY_SCRIPT_POST_RunExecutionStep" )
@Scope( "prototype" )
public class RunPostScriptStep extends AbstractScriptStep {

    public RunPostScriptStep() {
        // Selects the post-script branch of the shared script logic.
        setPreScriptType( false );
    }

    @Override
    public LogMessages getStepID()
    {
        return LogMessages.INFO_STEP_RUNPOSTSCRIPT;
    }

    @Override
    public void run( JobsessionContext jc, RecoveryJobContext rjc, RecoveryStatusUpdater statusUpdater, StepLoggerFactory slf )
    {
    	// The storage context is needed to resolve which volumes the post-script applies to.
    	StorageContext sc = StorageContext.get( jc );
    	jc.setProperty( "JOB_POSTSCRIPT_STATE", rjc.getPostScriptState() );
    	jc.setProperty( "JOB_POSTSCRIPT_STATUS", rjc.getPostScriptStatus() );
    	jc.setProperty( "JOB_POSTSCRIPT_VOLUMES", rjc.getPostScriptVolumes( sc ) );
    	// The properties are set before delegating, so they are in place when the shared script
    	// logic runs.
    	super.run( jc, rjc, statusUpdater, slf );
    }
}
