/*
 * Runs on-demand log backup work on a cached thread pool, one OnDemandLogBackupWorker per
 * submitted batch. Each submit looks up a fresh worker bean by name, passes the batch as its
 * constructor argument, and keeps the returned future. shutdownAndWaitForTermination then stops
 * the executor and waits on every kept future. Submits must come before that call, because a
 * shut-down executor rejects new tasks. A LogBackupJobInfo describes either an enable or a disable
 * request, depending on which constructor built it.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.logbackup;

import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDbGroupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupTargetInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each caller its own executor and future list, so the futures of separate
 * runs never mix.
 */
@Component
@Scope("prototype")
public class OnDemandLogBackupThreadPool implements ApplicationContextAware {

    private static final Logger logger = LoggerFactory.getLogger(OnDemandLogBackupThreadPool.class);

    /**
     * Threads are created as needed, so batches submitted together run concurrently, with no fixed
     * upper bound.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    private ApplicationContext applicationContext;

    /**
     * Futures are kept in submission order and are only read by shutdownAndWaitForTermination.
     */
    private List<Future<Set<LogBackupJobInfo>>> results = new ArrayList<>();

    /**
     * Per-request data for one worker; the fields that belong to the other operation stay null.
     */
    public static class LogBackupJobInfo {
        private LogBackupOperation logBackupOperation;
        
        private AppServerInfo appServerInfo;
        
        private TaskContext taskContext;
        
        private SourceInstanceInfo sourceInstance;
        
        private SourceDbGroupInfo sourceDbGroup;
        
        private BliBackupTargetInfo backupTargetInfo;
        
        private Map<String, Object> mountMetaData;
        
        private Collection<LogBackupInfo.DatabaseLogBackupInfo> dbsToDisableLogs;
        
        public Collection<com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupInfo.DatabaseLogBackupInfo> getDbsToDisableLogs() {
            return dbsToDisableLogs;
        }

        private Map<LogBackupInfo, Set<String>> dbsLogDisableMap;

        /**
         * Disable request: only the context, the server and the map are set, and the instance,
         * group, target and mount metadata stay null.
         */
        public LogBackupJobInfo(TaskContext taskContext, AppServerInfo appServerInfo, Map<LogBackupInfo, Set<String>> dbsLogDisableMap){
            this.logBackupOperation = LogBackupOperation.DISABLE_LOGBACKUP;
            this.taskContext = taskContext;
            this.appServerInfo = appServerInfo;
            this.dbsLogDisableMap = dbsLogDisableMap;
        }
        
        /**
         * Enable request: dbsLogDisableMap stays null.
         */
        public LogBackupJobInfo(TaskContext taskContext, AppServerInfo appServerInfo, SourceInstanceInfo sourceInstance, SourceDbGroupInfo sourceDbGroup, BliBackupTargetInfo backupTargetInfo, Map<String, Object> mountMetaData){
            this.logBackupOperation = LogBackupOperation.ENABLE_LOGBACKUP;
            this.taskContext = taskContext;
            this.appServerInfo = appServerInfo;
            this.sourceInstance = sourceInstance;
            this.sourceDbGroup = sourceDbGroup;
            this.backupTargetInfo = backupTargetInfo;
            this.mountMetaData = mountMetaData;
        }

        public LogBackupOperation getLogBackupOperation() {
            return logBackupOperation;
        }

        public AppServerInfo getAppServerInfo() {
            return appServerInfo;
        }

        public TaskContext getTaskContext() {
            return taskContext;
        }

        public SourceInstanceInfo getSosourceInstance() {
            return sourceInstance;
        }

        public SourceDbGroupInfo getSourceDbGroup() {
            return sourceDbGroup;
        }

        public BliBackupTargetInfo getBackupTargetInfo() {
            return backupTargetInfo;
        }

        public Map<String, Object> getMountMetaData() {
            return mountMetaData;
        }
        
        public Map<LogBackupInfo, Set<String>> getDbsLogDisableMap() {
            return dbsLogDisableMap;
        }
    }
    
    public enum LogBackupOperation {
        ENABLE_LOGBACKUP, DISABLE_LOGBACKUP
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    public void submitLogBackupJob(Set<LogBackupJobInfo> logBackupInfos) {
        // The set becomes the worker's constructor argument. The bean registered under this name
        // must be an OnDemandLogBackupWorker, or the cast throws ClassCastException.
        OnDemandLogBackupWorker logBackupWorker = (OnDemandLogBackupWorker) applicationContext.getBean("appProtectionOnDemandLogBackupBean", logBackupInfos);
        Future<Set<LogBackupJobInfo>> result = executorService.submit(logBackupWorker);
        results.add(result);
    }

    public void shutdownAndWaitForTermination() {
        // shutdown() stops new submissions and lets queued and running workers finish; it does not
        // block, and the loop below does the waiting.
        executorService.shutdown();

        // get() blocks on each future in submission order, so this returns only after every worker
        // ends, unless this thread is interrupted, which stops the wait and keeps the flag. A
        // worker's exception is logged and the remaining futures are still awaited. The returned
        // sets are not used.
        for (Future<Set<LogBackupJobInfo>> result : results) {
            Set<LogBackupJobInfo> logBackupInfos = null;
            try {
                logBackupInfos = result.get();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                logger.info(ex.getMessage(), ex);
                return;
            } catch (Exception ex) {
                // ex here is the ExecutionException that wraps the worker's exception, or a
                // CancellationException, so the logged text is the wrapper's message.
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_PERFORM_LOGBACKUP.toString(), new Object[] { ex.getLocalizedMessage() });
                logger.info(ex.getMessage(), ex);
            }
        }
    }
}
