/*
 * Loads SQL Server application host data for a recovery job. It walks each application host in the
 * hypervisor job context and fetches its catalog app server record and guest session parameters.
 * For physical hosts that receive LUN volumes, it also queries iSCSI and FC initiators on parallel
 * tasks. It then resolves storage hosts for every target snapshot, flags VM disks shared by
 * clustered virtual hosts, and loads backup metadata for each database. run stores the job
 * contexts, status manager and REST session in fields that every helper, the Runnable and the
 * callback read, so run must set them before any helper is called.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.sql;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageHostUtil;
import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationStatus;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InitiatorResult;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationMessageSourceContext;
import com.seldevel.ecx.serviceprovider.recovery.application.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.DatabaseContext;
import com.seldevel.ecx.serviceprovider.recovery.application.GroupContext;
import com.seldevel.ecx.serviceprovider.recovery.application.LoadBackupMetadata;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.CatalogCache;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.VMwareContext;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.LoadStorageDataStep;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VM;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobException;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VmDisk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a fresh instance, which matters because run keeps per-job
 * state in instance fields.
 */
@Component("RECOVERY_APPLICATION_SqlLoadDataStep")
@Scope("prototype")
public class SqlLoadDataStep extends ApplicationJobStep {
    private static final Logger logger = LoggerFactory.getLogger(SqlLoadDataStep.class);

    @Autowired
    private AuthService authService;

    @Autowired
    private CommonsFactory commonsFactory;

    /**
     * This field and the four below are assigned at the start of run and read by the helpers and
     * inner classes.
     */
    private JobsessionContext jc;
    private HypervisorJobContext vnajc;
    private GroupContext gc;
    private EnumMessageSource messageSource;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Autowired
    @Qualifier("appIntegrationProviderVss")
    private AppIntegrationProvider appProviderVss;

    private Sql sql;
    /**
     * Stays null until run creates the session; if run returns early for an empty host list, the
     * finally block passes null to Util.deleteSession.
     */
    private SessionIdentifier sessionId = null;

    /**
     * Built from the REST session in run and handed to LoadBackupMetadata for the per-database
     * loads.
     */
    private CatalogCache cache;

    @Override
    public LogMessages getStepID() {
        // The same step ID labels both status loggers created in run.
        return LogMessages.INFO_STEP_SQLLOADDATA;
    }

    /**
     * Collects the physical target hosts, including their physical cluster nodes.
     */
    private Set<String> getPhysicalTargetHosts(Map<String, List<HypervisorJobContext.VolumeBacked>> targethostLuns) {
        // Every key must map to an AppHost in the other hosts map, since the value is cast and
        // dereferenced. Example: for keys {A, B}, where A is physical with cluster nodes A2
        // (physical) and A3 (virtual) and B is virtual, the result is {A, A2}; a virtual key
        // contributes none of its nodes.
        Set<String> physicalTargetHosts = new HashSet<>();
        for (String key : targethostLuns.keySet()) {
            AppHost host = (AppHost) vnajc.getOtherHosts().get(key);
            if (host.isPhysical()) {
                physicalTargetHosts.add(key);

                for (Host clusterHost : host.getClusterHosts(vnajc)) {
                    if (((AppHost)clusterHost).isPhysical()) {
                        physicalTargetHosts.add(clusterHost.getUri());
                    }
                }
            }
        }
        return physicalTargetHosts;
    }

    /**
     * Runs on worker threads through GetInitiators. It returns null on any failure after posting a
     * host-specific bubbled-up error, and the list overload counts a null as a failed host.
     */
    private InitiatorResult getInitiators(AppHost host) {
        try {
            Callback callBack = new Callback();
            InitiatorResult output = sql.getInitiators(host, callBack);
            // A missing or unsuccessful result becomes an exception so the catch below posts the
            // message naming this host.
            if (output == null || !output.isIssuccess())
                throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
            InitiatorResult.Initiator initiators = output.getInitiators();
            host.setIscsiInitiators(initiators.getIscsi().toArray(new String[initiators.getIscsi().size()]));
            String[] fcInitiators = new String[initiators.getFc().size()];
            for (int i = 0; i < initiators.getFc().size(); i++) {
                // FC initiators are reformatted by StorageHostUtil.formatFcInit, while iSCSI
                // initiators are stored exactly as returned.
                fcInitiators[i] = StorageHostUtil.formatFcInit(initiators.getFc().get(i));
            }

            host.setFcInitiators(fcInitiators);

            String iScsiInitiatorList = Util.createCommaSeperatedList(host.getIscsiInitiators());
            String fcInitiatorList = Util.createCommaSeperatedList(host.getFcInitiators());

            LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADAPPHOST_LOADED_SQL, host.getName(), fcInitiatorList, iScsiInitiatorList));
            // Warns only when both arrays are empty; having either kind of initiator is enough.
            warnNoInitiators(host.getName(), host.getFcInitiators(), host.getIscsiInitiators());
            return output;
        } catch (Exception e) {
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_GET_HOST_INITIATOR_SQL, host.getName());
        }
        return null;
    }

    private void warnNoInitiators(String name, String[] fcInitiators, String[] iscsiInitiators) {
        // A null array and a zero-length array are treated the same.
        if (((fcInitiators == null) || (fcInitiators.length == 0))
         && ((iscsiInitiators == null) || (iscsiInitiators.length == 0))) {
            LogUtil.jobLogWarn(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.WARN_APPHOST_NOINITIATORS, name));
        }
    }

    /**
     * Logs one progress line listing every host, runs all tasks through Util.runAsync, and then
     * reads each task's output. It returns the number of successful hosts. Example: with three
     * hosts where one returns null, it returns 2, posts one error naming that host, and marks it
     * dependency-failed.
     */
    private int getInitiators(List<GetInitiators> getInitiatorsList) {
        List<String> hostNames = new ArrayList<>();
        for (GetInitiators getInitiators : getInitiatorsList) {
            hostNames.add(getInitiators.getHost().getName());
        }
        recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADAPPHOST_INITIATOR_SQL, Util.createCommaSeperatedList(hostNames.toArray(new String[hostNames.size()]))));
        int objects = 0;
        Util.runAsync(getInitiatorsList);
        List<AppHost> failedAppHosts = new ArrayList<>();
        // A task whose output was never set reads as null here and is counted as failed.
        for (GetInitiators getInitiators : getInitiatorsList) {
            AppHost host = getInitiators.getHost();
            InitiatorResult output = getInitiators.getOutput();
            if (output == null || !output.isIssuccess()) {
                failedAppHosts.add(host);
            } else {
                objects++;
            }
        }
        if (!failedAppHosts.isEmpty()) {
            List<String> failedAppHostsNames = new ArrayList<>(failedAppHosts.size());
            for (AppHost host : failedAppHosts) {
                failedAppHostsNames.add(host.getName());
            }
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_GET_HOST_INITIATOR_SERVERS_SQL, Util.createCommaSeperatedList(failedAppHostsNames.toArray(new String[failedAppHostsNames.size()])));
            // All failed hosts are marked in one call so later steps can see which dependencies
            // failed.
            vnajc.setDependencyFailed(null, failedAppHosts.toArray(new AppHost[failedAppHosts.size()]), new HypervisorJobException());
        }
        return objects;
    }

    /**
     * Needs getAppServer to have run first, because it reads host.getAppServer(). Any failure
     * posts two messages and rethrows as HypervisorJobException, which stops run's host loop and
     * reaches run's catch block.
     */
    private void getCredentials(AppHost host) {
        try {
            Map<String, String> nodeInfo = commonsFactory.getUtils().getAppNodeInfo(host.getAppServer(), vnajc.getUserContext());
            VM vm = host.getVm(vnajc);

            // The session parameters come from the app node info of the host's app server together
            // with its VM.
            Map<String, String> params = Sql.getGuestInfo(vm, nodeInfo);
            host.setSessionParams(params);
        } catch (Exception e) {
            e.printStackTrace();
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADAPPHOST_SQL, host.getName(), e.getClass()
                    .getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_GET_HOST_CREDENTIALS_SQL, host.getName());
            throw new HypervisorJobException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void getAppServer(AppHost host) {
        String tmpAppHostUri = host.getUri();
        String appHostUri = null;

        // Only source hosts have the "?time=0" marker removed before the REST lookup, so
        // "x?time=0" becomes "x"; target URIs are used unchanged.
        if (host.isSource() && tmpAppHostUri.contains("?time=0"))
            appHostUri = tmpAppHostUri.replace("?time=0", "");
        else
            appHostUri = tmpAppHostUri;

        Catalog.AppServer appServer = Util.getRestObject(sessionId, appHostUri, Catalog.AppServer.class);
        host.setAppServer(appServer);
    }

    /**
     * Queries database groups for the given hosts and looks up each group's primary key in the
     * group context. Any failure posts two messages and rethrows as HypervisorJobException.
     */
    private void getDatabaseGroups(Collection<AppHost> hosts) {
        recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DATABASE_GROUPS_SQL));
        try {
            List<DatabaseGroupInfo> dbGroups = sql.getDatabaseGroups(hosts, new Callback());
            for (DatabaseGroupInfo dbGroup : dbGroups) {
                gc.getGroupById(dbGroup.getPrimaryKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_DATABASE_GROUPS_SQL, e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_DATABASE_GROUPS_EXCEPTION_SQL);
            throw new HypervisorJobException(e);
        }
    }

    /**
     * A virtual host with no VM in the job context returns false, so run neither loads nor counts
     * it. Otherwise the app server is fetched before the credentials because getCredentials
     * depends on it.
     */
    private boolean getHost(AppHost host) {
        if (host.isVirtual() && host.getVm(vnajc) == null)
            return false;

        getAppServer(host);
        recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADAPPHOST_SQL, host.getName()));
        getCredentials(host);
        return true;
    }

    /**
     * For each target host and each snapshot on its LUN volumes, resolves the snapshot's storage
     * host through LoadStorageDataStep.
     */
    @SuppressWarnings("unchecked")
    private void getStorageHosts(com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger vmwareRecoveryStepStatusMsgMgr, Map<String, List<HypervisorJobContext.VolumeBacked>> targethostLuns) {
        for (Map.Entry<String, List<HypervisorJobContext.VolumeBacked>> hostVolumeList : targethostLuns.entrySet()) {
            Host host = vnajc.getOtherHosts().get(hostVolumeList.getKey());

            for (HypervisorJobContext.VolumeBacked volume : hostVolumeList.getValue()) {
                for (RecoveryPoint.Snapshot snapshot : volume.getSnapshots(vnajc).values()) {
                    // Cancellation breaks only the snapshot loop, so the outer loops keep
                    // iterating but each later inner loop exits at its first snapshot.
                    if (vnajc.isCancelling()) {
                        break;
                    }

                    AppHost appHost = null;
                    if (host instanceof AppHost)
                        appHost = (AppHost) host;
                    LoadStorageDataStep.getStorageHostForHost(jc, vnajc, vmwareRecoveryStepStatusMsgMgr, host, snapshot);
                }
            }
        }
    }

    /**
     * Marks every target VM disk of a loaded virtual host as shared when at least one of its
     * cluster nodes is also a loaded virtual host.
     */
    private void setSharedVmDisks() {
        AppHostContext ac = AppHostContext.get(jc);

        Set<String> hostIds = new HashSet<>();
        for (AppHost host : ac.getHosts()) {
            // URIs recorded below are skipped, so once host A is found shared, its loaded virtual
            // peers added here are not examined again.
            if (hostIds.contains(host.getUri()))
                continue;
            if (!host.isVirtual() || !host.isLoaded(vnajc))
                continue;
            boolean isShared = false;
            for (AppHost clusterHost : host.getClusterHosts(vnajc)) {
                if (clusterHost.isVirtual() && clusterHost.isLoaded(vnajc)) {
                    hostIds.add(clusterHost.getUri());
                    isShared = true;
                }
            }
            if (isShared) {
                hostIds.add(host.getUri());
                VM vm = host.getVm(vnajc);
                List<VmDisk> vmdisks = vnajc.getVmDiskListsByTargetVM(vm.getUri());
                for (VmDisk vmdisk : vmdisks) {
                    vmdisk.setTargetShared(Boolean.TRUE);
                }
            }
        }
    }

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
        this.jc = jc;
        this.vnajc = vnajc;
        gc = GroupContext.get(jc);
        messageSource = ApplicationMessageSourceContext.get(jc);
        recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, messageSource);
        com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger vmwareRecoveryStepStatusMsgMgr = new com.seldevel.ecx.serviceprovider.recovery.common.logger.impl.StepLoggerFactoryImpl(statusUpdater, com.seldevel.ecx.serviceprovider.recovery.common.logger.impl.StepLoggerImpl.Style.RECOVERY).createStepLogger(logger, getStepID());
        sql = new Sql(appProviderVss, VMwareContext.get(jc));
        int objects = 0;
        try {
            Collection<AppHost> hosts = vnajc.getOtherHosts(AppHost.class).values();
            // Returning here skips the begin message, but the finally block still deletes the
            // session and posts the final count of zero.
            if (hosts.isEmpty()) {
                return;
            }

            Map<String, List<HypervisorJobContext.VolumeBacked>> targethostLuns = null;
            // A revert uses only the lists for the false flag. Otherwise both lists are merged,
            // and putAll lets an entry for the true flag replace one with the same host key.
            if (vnajc.isRevert()) {
                targethostLuns = vnajc.getLunVolumeListsByOtherHost(false);
            } else {
                targethostLuns = vnajc.getLunVolumeListsByOtherHost(false);
                targethostLuns.putAll(vnajc.getLunVolumeListsByOtherHost(true));
            }

            // Physical hosts receiving LUN volumes; only these need their initiators loaded
            Set<String> physcialTargetHosts = getPhysicalTargetHosts(targethostLuns);

            recoveryStepStatusMsgMgr.BeginStepStatusMessage();
            // The session is created after the begin message; getAppServer and the catalog cache
            // both use it.
            sessionId = Util.createSession(authService, vnajc.getUserId());
            cache = new CatalogCache(sessionId);
            List<GetInitiators> getInitiatorsList = new ArrayList<>();
            for (AppHost host : hosts) {
                if (vnajc.isCancelling()) {
                    break;
                }
                if (getHost(host)) {
                    // Queued hosts are counted later only if their initiators load, and other
                    // loaded hosts count now. Example: four hosts, with one virtual host without a
                    // VM, two queued physical targets of which one succeeds, and one other, give 1
                    // + 1 = 2.
                    if ((!vnajc.isEnding() || vnajc.isRevert()) && physcialTargetHosts.contains(host.getUri())) {
                        getInitiatorsList.add(new GetInitiators(host));
                    } else {
                        objects++;
                    }
                }
            }
            // An ending job that is not a revert skips initiators, storage hosts and shared-disk
            // marking, keeping only host and database loading.
            if (!vnajc.isEnding() || vnajc.isRevert()) {
                objects += getInitiators(getInitiatorsList);
                getStorageHosts(vmwareRecoveryStepStatusMsgMgr, targethostLuns);
                setSharedVmDisks();
            }

            DatabaseContext dc = DatabaseContext.get(jc);
            LoadBackupMetadata lbm = new LoadBackupMetadata(cache);
            // Backup metadata is loaded for each database through a new catalog loader built with
            // null and false arguments.
            for (Database database : dc.getDatabases()) {
                SqlDatabaseCatalogLoader dcl = new SqlDatabaseCatalogLoader(null, null, null, false, false);
                lbm.load(dcl, database);
            }

            recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
        }
        catch (Exception e) {
            LogUtil.jobLogError(logger, "Failed to load SQL Server data.");
            e.printStackTrace();

            // With best-effort cleanup the failure is only logged, and the step still finishes
            // through the finally block.
            if (!vnajc.isBestEffortCleanup())
                throw new HypervisorJobException(e);
        }
        finally {
            // Runs on every exit path, including the early return and the rethrow, so the session
            // is released and a final count is always posted.
            Util.deleteSession(authService, sessionId);
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
        }

    }

    /**
     * A non-static inner class so the task can call the outer getInitiators with the step's
     * fields. Its output is written on the worker thread and read after Util.runAsync returns.
     */
    public class GetInitiators implements Runnable {
        private AppHost host;
        private InitiatorResult output;

        public GetInitiators(AppHost host) {
            this.host = host;
        }

        @Override
        public void run() {
            this.output = getInitiators(host);
        }

        public AppHost getHost() {
            return host;
        }

        public InitiatorResult getOutput() {
            return output;
        }
    }

    /**
     * Passes the job's cancelling state to the SQL provider calls and ignores status updates.
     */
    private class Callback implements ApplicationCallBack {

        @Override
        public boolean isCancelled() {
            return vnajc.isCancelling();
        }

        @Override
        public void statusUpdate(ApplicationStatus status) {

        }
    }
}
