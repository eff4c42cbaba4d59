/*
 * Pre-script variant of the script step: it only sets the pre-script type and its step id, and
 * leaves execution to AbstractScriptStep.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.serviceprovider.recovery.common.messages.LogMessages;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component( "RECOVERY_SCRIPT_PRE_RunExecutionStep" )
@Scope( "prototype" )
public class RunPreScriptStep extends AbstractScriptStep {

    public RunPreScriptStep() {
        setPreScriptType( true );
    }

    @Override
    public LogMessages getStepID()
    {
        return LogMessages.INFO_STEP_RUNPRESCRIPT;
    }
}
