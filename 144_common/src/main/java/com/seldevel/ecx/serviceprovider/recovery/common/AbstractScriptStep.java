/*
 * Runs a job's pre-script or post-script as a recovery step; isPreScriptType stays false
 * (post-script) unless setPreScriptType(true) is called before run. run skips the work when no
 * matching script is defined. Otherwise it logs the step start, honours a pending cancel, builds
 * placeholder substitutions from the job session and runs the script under a short-lived session
 * for the job's user. Subclasses supply only getStepID, which names the step and its logger
 * messages.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractScriptStep implements RecoveryJobStep<RecoveryJobContext> {
    private static final Logger logger = LoggerFactory.getLogger(AbstractScriptStep.class);

    @Autowired
    private AuthService authService;

    @Autowired
    private CommonsFactory commonsFactory;

    /**
     * Set by run and read by runScript for the user ID, so runScript works only after run has
     * assigned it.
     */
    private RecoveryJobContext rjc;

    private StepLogger stepLogger;

    private boolean isPreScriptType;

    public AbstractScriptStep() {
    }

    public void setPreScriptType(boolean isPreScriptType) {
        this.isPreScriptType = isPreScriptType;
    }

    public abstract LogMessages getStepID();

    @Override
    public String getStepName(JobsessionContext jc, RecoveryJobContext rjc) {
        return LogUtil.getMessage(null, getStepID());
    }

    @Override
    public List<String> addExtraSteps() {
        return null;
    }

    @Override
    public boolean isProgress() {
        return false;
    }

    @Override
    public void run(JobsessionContext jc, RecoveryJobContext rjc, RecoveryStatusUpdater statusUpdater, StepLoggerFactory slf) {
        this.rjc = rjc;
        this.stepLogger = slf.createStepLogger(logger, getStepID());

        // Returning here happens before begin, so a step with no script defined logs neither begin
        // nor exit.
        if (!JobAndTaskContextUtils.isScriptOrGuestScriptDefined(jc, isPreScriptType))
            return;

        try {
            stepLogger.begin();

            stepLogger.getMessage(LogMessages.INFO_STEP_RUNPREPOSTSCRIPT_START)
                    .toLog()
                    .toStatus();

            // Checked after the start message is sent, so a cancelled job still reports that the
            // step started; cancel replaces end, while exit still runs from the finally block.
            if (rjc.isCancelling()) {
                stepLogger.cancel();
                return;
            }

            Map<String, String> substituteCmdParms = preExecution(jc);

            if (!runScript(jc, substituteCmdParms)) {
                // A false result becomes a ScriptJobException reading "Pre-Script execution
                // failed" or "Post-Script execution failed", and end is skipped.
                throw new ScriptJobException(new Exception((isPreScriptType ? "Pre" : "Post") + "-Script execution failed"));
            }

            stepLogger.end();

        } finally {
            stepLogger.exit();
        }

    }

    private Map<String, String> preExecution(JobsessionContext jc) {
        Map<String, String> substituteCmdParms = new HashMap<>();

        // The session ID is always present; state, status and volumes are added only when their
        // job properties are set, and volumes are wrapped in single quotes, so vol1,vol2 becomes
        // 'vol1,vol2'.
        substituteCmdParms.put("_JOBSESSION_ID_", jc.getSessionId().toString());
        if (jc.getProperty("JOB_POSTSCRIPT_STATE") != null)
            substituteCmdParms.put("_STATE_", (String) jc.getProperty("JOB_POSTSCRIPT_STATE"));
        if (jc.getProperty("JOB_POSTSCRIPT_STATUS") != null)
            substituteCmdParms.put("_STATUS_", (String) jc.getProperty("JOB_POSTSCRIPT_STATUS"));
        if (jc.getProperty("JOB_POSTSCRIPT_VOLUMES") != null)
            substituteCmdParms.put("_VOLUMES_", "'" + (String) jc.getProperty("JOB_POSTSCRIPT_VOLUMES") + "'");
        return substituteCmdParms;
    }

    private boolean runScript(JobsessionContext jc, Map<String, String> substituteCmdParms) {
        SessionIdentifier sessionId = Util.createSession(authService, rjc.getUserId());
        try {
            return JobAndTaskContextUtils.runScript(jc, sessionId, isPreScriptType, substituteCmdParms, commonsFactory);
        } finally {
            // Deleted in finally, so the session is removed whether the script returns true,
            // returns false or throws.
            authService.deleteSession(sessionId);
        }
    }
}
