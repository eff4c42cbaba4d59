/*
 * Each constructor passes its arguments unchanged to the matching RecoveryJobException constructor
 * and adds no state. Being a RecoveryJobException, it is caught by
 * StandaloneStepExecutor.runSteps, which takes the job status from it and stops the step list.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;

/**
 * A RecoveryJobException raised when a script fails.
 */
public class ScriptJobException extends RecoveryJobException {

    /**
     * The fixed serial version keeps serialized instances compatible while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 7954360749972566524L;

    public ScriptJobException( Throwable cause )
    {
        super( cause );
    }

    public ScriptJobException( Throwable cause, XSBStatus taskStatus )
    {
        super( cause, taskStatus );
    }

    public ScriptJobException( Throwable cause, XSBStatus taskStatus, XSBStatus jobStatus )
    {
        super( cause, taskStatus, jobStatus );
    }

    /**
     * Implicitly uses the no-argument RecoveryJobException constructor.
     */
    public ScriptJobException()
    {
    }

    public ScriptJobException( Reason reason )
    {
        super( reason );
    }

    public ScriptJobException(Throwable cause, Reason reason) {
        super(cause, reason);
    }

    public ScriptJobException( XSBStatus taskStatus )
    {
        super( taskStatus );
    }

    public ScriptJobException( XSBStatus taskStatus, XSBStatus jobStatus )
    {
        super( taskStatus, jobStatus );
    }

    public ScriptJobException( XSBStatus taskStatus, XSBStatus jobStatus, Reason reason )
    {
        super( taskStatus, jobStatus, reason );
    }
}
