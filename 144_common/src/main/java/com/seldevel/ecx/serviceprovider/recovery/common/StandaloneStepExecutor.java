/*
 * Runs a named list of recovery steps for a task. run builds a fresh job context from the
 * subclass, fills in the user, job, policy and session ids, calls initialize, and then runs the
 * steps, which it looks up as Spring beans by name. The first step that throws ends the list. If
 * the job context then reports failure, the cleanup list runs once in the same way. Steps receive
 * the private RecoveryJobsessionContext rather than the task's job session. TempFolder.delete is
 * called with the session id after the steps finish.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.serviceprovider.recovery.common.logger.impl.StepLoggerFactoryImpl;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.impl.StepLoggerImpl;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public abstract class StandaloneStepExecutor<RecoveryJobContextType extends RecoveryJobContext>
        implements ApplicationContextAware {

    private static final Logger logger = LoggerFactory.getLogger(StandaloneStepExecutor.class);

    private ApplicationContext ac;
    private TaskContext context;
    /**
     * Steps run against this instance. The task's job session is only read for ids in run.
     */
    private JobsessionContext jc = new RecoveryJobsessionContext();
    private RecoveryStatusUpdater statusUpdater;
    private StepLoggerFactoryImpl slf;
    private RecoveryJobContextType rjc;

    public abstract RecoveryJobContextType getNewRecoveryJobContext();
    public abstract void initialize();
    public abstract List<String> addSteps();
    public abstract List<String> addCleanupSteps();

    public TaskContext getTaskContext() {
        return context;
    }

    public JobsessionContext getPrivateJobsessionContext() {
        return jc;
    }

    public RecoveryJobContextType getRecoveryJobContext() {
        return rjc;
    }

    public void run(TaskContext context, ExecutionResult execResult) {
        this.context = context;
        statusUpdater = new RecoveryStatusUpdater(context, execResult);
        rjc = getNewRecoveryJobContext();
        // This local shadows the field; the task's session is used here only to copy ids.
        JobsessionContext jc = context.getJobsessionContext();
        rjc.setUserContext(jc.getRunAsUserContext());
        rjc.setJobId(jc.getJobId());
        rjc.setPolicyId(jc.getPolicySnapshot().getId().toString());
        rjc.setSessionId(jc.getSessionId());
        // initialize runs after the ids are set and before the step logger factory exists.
        initialize();
        slf = new StepLoggerFactoryImpl(statusUpdater, getStyle());
        runSteps(false);
        TempFolder.delete(rjc.getSessionId());
    }

    /**
     * Only PROTECTION gives the protection style; any other value gives RECOVERY.
     */
    private StepLoggerImpl.Style getStyle() {
        switch (rjc.getStatusStyle()) {
            case PROTECTION:
                return StepLoggerImpl.Style.PROTECTION;
        }
        return StepLoggerImpl.Style.RECOVERY;
    }

    private void runSteps(boolean isCleanup) {
        List<RecoveryJobStep<RecoveryJobContextType>> steps = createSteps(isCleanup ? addCleanupSteps() : addSteps());
        for (RecoveryJobStep<RecoveryJobContextType> step : steps) {
            try {
                step.run(jc, rjc, statusUpdater, slf);
            } catch (RecoveryJobException e) {
                rjc.setStatus(e.getJobStatus());
                break;
            } catch (Exception e) {
                LogUtil.jobLogError(logger, LogMessages.FORMAT_STEP_EXCEPTION_MGS, e.getClass().getSimpleName(), e.getMessage());
                e.printStackTrace();
                rjc.setStatus(XSBStatus.FAILED);
                break;
            }
        }
        // Cleanup is started only from the main pass, so it runs at most once. If every main step
        // passes and isFailed is false, cleanup never runs.
        if (!isCleanup && rjc.isFailed()) {
            runSteps(true);
        }
    }

    /**
     * An unknown name makes getBean throw before any step runs, outside the per-step catch, so the
     * exception leaves run.
     */
    protected List<RecoveryJobStep<RecoveryJobContextType>> createSteps(List<String> names) {
        List<RecoveryJobStep<RecoveryJobContextType>> steps = new ArrayList<>();
        for (String name : names) {
            steps.add(ac.getBean(name, RecoveryJobStep.class));
        }
        return steps;
    }

    /**
     * createSteps depends on this context being set before run.
     */
    public void setApplicationContext(ApplicationContext ac) throws BeansException {
        this.ac = ac;
    }
}
