/*
 * Collects the fixed string keys, bean names and token limits that recovery job code shares.
 * Steps, executors and the session context can then use the same identifiers for job parameters,
 * step and executor beans, and the end-of-session action, task and chunk types.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

public class RecoveryJobConstants {
    public static final String ONE_STEP_JOB = "basicOneStepJob";
    public static final String POLICY_SPEC_SOURCE = "source";
    public static final String POLICY_SPEC_SOURCE_OPTION = "option";
    public static final String RECOVERY_TASK_INFO = "RECOVERY_TASK_INFO";
    public static final String PARAMETER_CONTEXT = "context";
    /**
     * Unlike the other parameter keys, this value ends in an underscore.
     */
    public static final String PARAMETER_TASK_CONTEXT= "task_context_";
    public static final String PARAMETER_ACTIONNAME = "actionname";
    public static final String PARAMETER_PIT = "pit";
    public static final String RECOVERY_TASK_EXECUTOR_BEAN_NAME = "recoveryTaskExecutor";
    public static final String WAIT_FOR_SESSION_STEP_BEAN_NAME = "waitForSessionStep";
    public static final String SESSION_OVERWRITE_STEP_BEAN_NAME = "autoScheduleCleanupStep";
    public static final String SLEEP_STEP_BEAN_NAME = "sleepStep";
    /**
     * The end-session step, chunk executor, job action, task type and chunk type names form one
     * group; the job action value is the only lower-case one.
     */
    public static final String END_SESSION_STEP_BEAN_NAME = "RECOVERY_COMMON_EndJobSessionStep";
    public static final String END_SESSION_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_COMMON_EndSessionChunkExecutor";
    public static final String JOBACTION_END_SESSION = "end_session";
    public static final String TASK_TYPE_END_SESSION = "RECOVERY_COMMON_TASK_END_SESSION";
    public static final String CHUNK_TYPE_END_SESSION = "RECOVERY_COMMON_CHUNK_END_SESSION";
	public static final String SCRIPT_PRE_RUN_EXECUTOR_STEP_BEAN_NAME = "RECOVERY_SCRIPT_PRE_RunExecutionStep";
	public static final String SCRIPT_POST_RUN_EXECUTOR_STEP_BEAN_NAME = "RECOVERY_SCRIPT_POST_RunExecutionStep";

	/**
	 * 60 * 60 gives 3600 seconds, which is one hour as the _SEC suffix states.
	 */
	public static final long SECURE_TOKEN_DURATION_SEC = 60 * 60;
	public static final int SECURE_TOKEN_ACCESS_COUNT = 10;
}
