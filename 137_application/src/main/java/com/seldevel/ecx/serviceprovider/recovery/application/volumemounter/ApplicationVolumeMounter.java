/*
 * Carries out volume-mounter requests for application servers. Volume mount and unmount, for both
 * application-server volume lists and VMDK specs, fetch a steps bean by name from the plugin and
 * give it the shared resource locker and the request data. They then run it in the task context
 * and, for mounts, read the result back from the same steps object. File-system mount, NFS share
 * mount and cleanup instead send a command object to the agent on one application server through
 * execOnServer, which opens a remote session for each call and tears it down afterward.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.volumemounter;

import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLocker;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationBeanPlugin;
import com.seldevel.ecx.serviceprovider.volumemounter.ApplicationServerVolumeMaps;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.serviceprovider.volumemounter.ApplicationServerVolumes;
import com.seldevel.ecx.serviceprovider.volumemounter.FsMountInput;
import com.seldevel.ecx.serviceprovider.volumemounter.FsMountResult;
import com.seldevel.ecx.serviceprovider.volumemounter.NfsMountInput;
import com.seldevel.ecx.serviceprovider.volumemounter.NfsMountResult;
import com.seldevel.ecx.serviceprovider.volumemounter.VmdkMountInfo;
import com.seldevel.ecx.serviceprovider.volumemounter.VmdkMountSpec;
import com.seldevel.ecx.serviceprovider.volumemounter.VmdkUnmountSpec;
import com.seldevel.ecx.serviceprovider.volumemounter.VolumeMounter;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class ApplicationVolumeMounter implements VolumeMounter{

    @Autowired
    private ApplicationBeanPlugin applicationBeanPlugin;
    @Autowired
    public ResourceLocker resourceLocker;
    @Autowired
    private ApplicationUtils applicationUtils;
    @Autowired
    private EnumMessageSource messageSource;

    public List<ApplicationServerVolumeMaps> mount(TaskContext taskContext, ExecutionResult executionResult, List<ApplicationServerVolumes> appServerVolumesList, String clonePrefix) {
        // The server-to-volume maps are produced during run and read back from this same steps
        // object, so run must come before getApplicationServerVolumeMapsList.
        MountSteps mountSteps = applicationBeanPlugin.getBean("RECOVERY_APPLICATION_MountSteps", MountSteps.class);
        mountSteps.setResourceLocker(resourceLocker);
        mountSteps.setApplicationServerVolumes(appServerVolumesList);
        mountSteps.setClonePrefix(clonePrefix);
        mountSteps.run(taskContext, executionResult);
        return mountSteps.getApplicationServerVolumeMapsList();
    }

    public void unmount(TaskContext taskContext, ExecutionResult executionResult, List<ApplicationServerVolumeMaps> appServerVolumeMapsList, boolean removeClones) {
        // Unlike mount, nothing is returned here; the steps only receive the maps and the
        // removeClones flag before running.
        UnmountSteps unmountSteps = applicationBeanPlugin.getBean("RECOVERY_APPLICATION_UnmountSteps", UnmountSteps.class);
        unmountSteps.setResourceLocker(resourceLocker);
        unmountSteps.setApplicationServerVolumeMaps(appServerVolumeMapsList);
        unmountSteps.setRemoveClones(removeClones);
        unmountSteps.run(taskContext, executionResult);
    }

    public VmdkMountInfo mount(TaskContext taskContext, ExecutionResult executionResult, VmdkMountSpec vmdkMountSpec) {
        // Follows the same pattern as the list-based mount, driven by a VMDK spec, and the mount
        // info is read from the steps after run.
        VmdkMountSteps mountSteps = applicationBeanPlugin.getBean("RECOVERY_APPLICATION_VmdkMountSteps", VmdkMountSteps.class);
        mountSteps.setResourceLocker(resourceLocker);
        mountSteps.setVmdkMountSpec(vmdkMountSpec);
        mountSteps.run(taskContext, executionResult);
        return mountSteps.getVmdkMountInfo();
    }

    public void unmount(TaskContext taskContext, ExecutionResult executionResult, VmdkUnmountSpec vmdkUnmountSpec) {
        VmdkUnmountSteps unmountSteps = applicationBeanPlugin.getBean("RECOVERY_APPLICATION_VmdkUnmountSteps", VmdkUnmountSteps.class);
        unmountSteps.setResourceLocker(resourceLocker);
        unmountSteps.setVmdkUnmountSpec(vmdkUnmountSpec);
        unmountSteps.run(taskContext, executionResult);
    }

    /**
     * The remote executor converts the agent's reply into FsMountResult through the output class
     * passed down.
     */
    public FsMountResult fsMount(TaskContext taskContext, String serverUrl, FsMountInput mountInput) {
        return execOnServer(taskContext, serverUrl, mountInput, FsMountResult.class);
    }

    public NfsMountResult NFSShareMount(TaskContext taskContext, String serverUrl, FsMountResult fsMountResult,
            NfsMountInput mountInput) {
        return execOnServer(taskContext, serverUrl, mountInput, NfsMountResult.class);
    }

    public void cleanUp(TaskContext taskContext, String serverUrl, String cleanupMetaData) {
        // The agent command is a plain map holding a command name and the cleanup metadata. The
        // reply is read as a plain Object and discarded.
        Map<String, Object> cleanupInput = new HashMap<String, Object>();
        cleanupInput.put("command", "cleanup");
        cleanupInput.put("cleanupmetadata", cleanupMetaData);
        execOnServer(taskContext, serverUrl, cleanupInput, Object.class);
    }

    /** Runs the input as a command of the agent on the application server, over its remote executor. */
    private <T> T execOnServer(TaskContext taskContext, String serverUrl, Object input, Class<T> outputClass) {
        // This is obtained before the try, so the outer finally releases it even when the server
        // lookup or session setup throws.
        String userSessionId = applicationUtils.getUserSessionId(taskContext);
        try {
            AppServer appServer = applicationUtils.getAppServer(serverUrl,
                    taskContext.getJobsessionContext().getRunAsUserContext());
            RemoteExecutor remoteExecutor = applicationUtils.getRemoteExecutor(appServer);
            // The connection parameters carry both the task's session id and the user session id
            // obtained above.
            remoteExecutor.createSession(applicationUtils.getConnectionParameters(appServer,
                    taskContext.getSessionId().toString(), userSessionId));
            // The inner finally removes the remote session whether exec returns or throws. It is
            // entered only after createSession succeeds, so a failed session setup skips
            // removeSession but still reaches the outer finally.
            try {
                // The executor converts the reply into outputClass, and the callback is built from
                // this task context and the message source.
                return remoteExecutor.exec(input, outputClass, new ApplicationCallBack(taskContext, messageSource));
            } finally {
                remoteExecutor.removeSession();
            }
        } finally {
            applicationUtils.destroyUserSessionId(userSessionId);
        }
    }
}
