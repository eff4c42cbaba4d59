/*
 * Job action for ending a session. It is named end_session, has the RESUME type, is not a continue
 * task and uses the task type RECOVERY_COMMON_TASK_END_SESSION. It passes no parameters, and its
 * updateContext leaves both contexts unchanged.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.serviceprovider.recovery.common.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.translation.Translatable;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Map;

public class EndSessionJobAction<RecoveryJobContextType extends RecoveryJobContext> extends RecoveryJobAction<RecoveryJobContextType> {

    @Override
    public String getName() {
        return "end_session";
    }

    @Override
    public Translatable getTitleStr(JobsessionContext jc, RecoveryJobContextType rjc) {
        // The title stays a translation key wrapped by fromKey, whereas the task name is resolved
        // to text through LogUtil.
        return Translatable.fromKey("JOBACTION_TITLE_END_SESSION");
    }

    @Override
    public Map<String, Object> getParameters(JobsessionContext jc, RecoveryJobContextType rjc) {
        return null;
    }

    @Override
    public JobAction.JobActionType getType() {
        return JobAction.JobActionType.RESUME;
    }

    @Override
    public boolean isContinueTask() {
        return false;
    }

    @Override
    public String getTaskNameStr(JobsessionContext jc, RecoveryJobContextType rjc) {
        return LogUtil.getMessage(null, LogMessages.TASK_NAME_END_SESSION);
    }

    @Override
    public String getTaskType() {
        return "RECOVERY_COMMON_TASK_END_SESSION";
    }

    @Override
    public void updateContext(JobsessionContext jc, RecoveryJobContextType rjc) {
    }
}
