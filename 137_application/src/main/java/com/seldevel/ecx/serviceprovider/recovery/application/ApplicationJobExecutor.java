/*
 * Spring prototype bean that runs application recovery jobs on top of the hypervisor job executor.
 * Action lookup, the start, resume and auto-cleanup actions, and the action getter all come from
 * ApplicationJobAction, while job control stays in the superclass. When the job reports extra
 * properties, it reads the granular restore results and the mount points for the current session
 * into a PostRestoreInfo. That object is published under the key "postRestoreInfo". It also adds
 * the application-specific persistent object types to the context key types that the superclass
 * registers.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.GranularRestoreResults;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.ResultsContext;
import com.seldevel.ecx.serviceprovider.recovery.common.PolicySpecTypes;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextPersistentObject;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobAction;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobExecutor;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_recoveryJobExecutor")
@Scope("prototype")
public class ApplicationJobExecutor extends HypervisorJobExecutor {

    public RecoveryJobAction<HypervisorJobContext> getActionByName(String actionName) {
        return ApplicationJobAction.getActionByName(actionName);
    }

    public RecoveryJobAction<HypervisorJobContext> getStartAction() {
        return ApplicationJobAction.getStartAction();
    }

    /**
     * The context parameter is not read; the cleanup action is chosen from the executor's own
     * session context.
     */
    @Override
    public RecoveryJobAction<HypervisorJobContext> getAutoCleanupAction(
            HypervisorJobContext rjc) {
        return ApplicationJobAction.getAutoCleanupAction(getJobsessionContext());
    }

    public RecoveryJobAction<HypervisorJobContext> getResumeAction() {
        return (RecoveryJobAction) ApplicationJobAction.getResumeAction();
    }

    /**
     * Looks only at the first subpolicy, so it needs at least one subpolicy with a non-null type.
     * The result is true only for a RESTORE, in any case, where some source has no version; for
     * example, two sources with versions "3" and null give true.
     */
    private boolean isPitRestore(PolicySpec policySpec) {
        String policyType = policySpec.getSubpolicy().get(0).getType();
        if (policyType.equalsIgnoreCase("RESTORE")) {
            for ( PolicySpecTypes.Source source: policySpec.getSource()) {
                if(source.getVersion() == null)
                    return true;
            }
        }
        return false;
    }

    /**
     * The policy argument is not read; the result is whatever the set-taking overload returns when
     * it is handed a null set.
     */
    public Set<JobAction> getNotifyJobActions(EndeavourPolicyDTO policy) {
        Set<JobAction> jobActions = null;
        jobActions = getNotifyJobActions(jobActions);

        return jobActions;
    }

    /**
     * Data object for the post-restore report built in getAdditionalProperites, covering the
     * restore message and command, the server names, the flat mount point list and the mount
     * points grouped by server.
     */
    public static class PostRestoreInfo {
        private String message;
        private String command;
        private List<String> appServerNames;
        private List<String> mountPoints;
        private List<AppServerMountPoints> appServerMountPoints;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getCommand() {
            return command;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public List<String> getAppServerNames() {
            return appServerNames;
        }

        public void setAppServerNames(List<String> appServerNames) {
            this.appServerNames = appServerNames;
        }

        public List<String> getMountPoints() {
            return mountPoints;
        }

        public void setMountPoints(List<String> mountPoints) {
            this.mountPoints = mountPoints;
        }

        public List<AppServerMountPoints> getAppServerMountPoints() {
            return appServerMountPoints;
        }

        public void setAppServerMountPoints(
                List<AppServerMountPoints> appServerMountPoints) {
            this.appServerMountPoints = appServerMountPoints;
        }

        /**
         * Converts a map keyed by host into one AppServerMountPoints per entry, using the host's
         * name and its list as given. A null map returns early and keeps the current value, while
         * an empty map stores an empty list.
         */
        public void setAppServerMountPoints(
                Map<AppHost, List<String>> mountPointsByAppHost) {
            if ( mountPointsByAppHost == null)
                return;
            List<AppServerMountPoints> appServerMountPoints = new ArrayList<AppServerMountPoints>(mountPointsByAppHost.size());
            for (Map.Entry<AppHost, List<String>> entry: mountPointsByAppHost.entrySet()) {
                String appServerName = entry.getKey().getName();
                List<String> mountPoints = entry.getValue();
                appServerMountPoints.add(new AppServerMountPoints(appServerName, mountPoints));
            }
            setAppServerMountPoints(appServerMountPoints);
        }
    }

    /**
     * One server name paired with its mount points; it has a no-argument constructor and setters
     * as well as the two-argument constructor.
     */
    public static class AppServerMountPoints {
        private String appServerName;
        private List<String> mountPoints;

        public AppServerMountPoints() {
        }

        public AppServerMountPoints(String appServerName, List<String> mountPoints) {
            this.appServerName = appServerName;
            this.mountPoints = mountPoints;
        }

        public String getAppServerName() {
            return appServerName;
        }

        public void setAppServerName(String appServerName) {
            this.appServerName = appServerName;
        }

        public List<String> getMountPoints() {
            return mountPoints;
        }

        public void setMountPoints(List<String> mountPoints) {
            this.mountPoints = mountPoints;
        }
    }

    /**
     * The context parameter is not read; all data comes from the session's ResultsContext and
     * AppUtil. When there are no granular results, message and command stay null, but the mount
     * point and server name fields are still filled.
     */
    @Override
    public Map<String, Object> getAdditionalProperites(HypervisorJobContext hjc) {
        PostRestoreInfo pri = new PostRestoreInfo();
        JobsessionContext jc = getJobsessionContext();
        ResultsContext rc = ResultsContext.get(jc);
        GranularRestoreResults grr = rc.getGranularRestoreResults();
        if(grr!=null)
        {
        pri.setMessage(grr.getMessage());
        pri.setCommand(grr.getCommand());
        }
        pri.setMountPoints(AppUtil.getMountPoints(jc));
        pri.setAppServerNames(AppUtil.getAppServerNames(jc));
        pri.setAppServerMountPoints(AppUtil.getMountPointsByAppHost(jc));
        Map<String, Object> map = new HashMap<>();
        map.put("postRestoreInfo", pri);
        return map;
    }

    @Override
    public RecoveryJobAction.RecoveryJobActionGetter getJobActionGetter(
            HypervisorJobContext hjc) {
        return new ApplicationJobAction.JobActionGetter(hjc);
    }

    /**
     * The application persistent object types are added on top of the map the superclass returns,
     * so on a shared key the application entry replaces the inherited one.
     */
    @Override
    public Map<String, Class<? extends RecoveryContextPersistentObject>> getContextKeyTypes() {
        Map<String, Class<? extends RecoveryContextPersistentObject>> keyTypes = super.getContextKeyTypes();
        keyTypes.putAll(ApplicationExecutorTypes.PERSISTENT_OBJECTS);
        return keyTypes;
    }
}
