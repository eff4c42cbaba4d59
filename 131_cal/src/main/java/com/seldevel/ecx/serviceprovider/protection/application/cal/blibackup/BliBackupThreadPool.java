/*
 * Runs block-level backup workers in parallel and then waits for all of them. The constructor
 * chooses the pool: a fixed size when the limit is positive, otherwise a cached pool. Each
 * submission asks the Spring context for a new worker built with one set of job descriptions,
 * hands it to the pool and keeps its future. A caller submits all job sets first and then calls
 * shutdownAndWaitForTermination once, which blocks until the futures complete. BliBackupJobInfo
 * carries the inputs each worker needs for one job.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup;

import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.BackupTargetVolumeHandler;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.ArrayList;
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
 * Prototype scope makes Spring create a new pool for every lookup, so executors and futures are
 * never shared between backup runs.
 */
@Component
@Scope("prototype")
public class BliBackupThreadPool implements ApplicationContextAware {

    private ApplicationContext applicationContext;
    private static final Logger logger = LoggerFactory.getLogger(BliBackupThreadPool.class);

    private ExecutorService executorService;
    /**
     * Futures in submission order; shutdownAndWaitForTermination walks this list in that same
     * order.
     */
    private List<Future<Set<BliBackupJobInfo>>> results = new ArrayList<>();

    /**
     * With 4, at most four workers run at once and further submissions queue. With 0 or a negative
     * value, a cached pool runs each worker right away on an idle or newly created thread, with no
     * fixed limit.
     */
    public BliBackupThreadPool(int maxConcurrentThreads) {
        if (maxConcurrentThreads > 0) {
            this.executorService = Executors.newFixedThreadPool(maxConcurrentThreads);
        } else {
            this.executorService = Executors.newCachedThreadPool();
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext appContext) throws BeansException {
        // Supplied by Spring after construction; submitBliBackupJob cannot look up workers until
        // this has run.
        applicationContext = appContext;
    }

    /**
     * Must come before shutdownAndWaitForTermination, since a pool that has been shut down rejects
     * new tasks with RejectedExecutionException.
     */
    public void submitBliBackupJob(Set<BliBackupJobInfo> bliBackupJobInfos) {
        // The job set is passed as the constructor argument of the prototype worker bean, so every
        // submission gets its own worker; a bean of another type fails the cast.
        BliBackupWorker bliBackupWorker = (BliBackupWorker) applicationContext.getBean("appProtectionBliBackupBean", new Object[] { bliBackupJobInfos });
        Future<Set<BliBackupJobInfo>> result = executorService.submit(bliBackupWorker);
        results.add(result);
    }

    public void shutdownAndWaitForTermination() {
        // Shutdown refuses new submissions but lets queued workers finish. The loop then waits on
        // each future in submission order, until the calling thread is interrupted. A failure is
        // logged, the remaining workers are still awaited, and nothing is rethrown.
        executorService.shutdown();

        for (Future<Set<BliBackupJobInfo>> result : results) {
            Set<BliBackupJobInfo> bliBackupJobInfos = null;
            try {
                //Wait for the worker to complete; the returned result is not used here.
                bliBackupJobInfos = result.get();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so code further up can still see it; the break then
                // stops waiting, and the remaining workers keep running because shutdown does not
                // interrupt them.
                Thread.currentThread().interrupt();
                logger.warn(e.getMessage(), e);
                break;
            } catch (Exception e) {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_TO_PERFORM_BACKUP.toString());
                logger.info(e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Built with five values; honorJobGroup starts false and jobGroupToBackup starts null until
     * their setters are called.
     */
    public static class BliBackupJobInfo {
        private TaskContext taskContext;
        private AppServerInfo appServerInfo;
        private SourceInstanceInfo sourceInstance;
        private Integer count;
        private Map<String, BackupTargetVolumeHandler> targetVolumeHandlers;
        private boolean honorJobGroup;
        private String jobGroupToBackup;

        public BliBackupJobInfo(
                TaskContext taskContext,
                AppServerInfo appServerInfo,
                SourceInstanceInfo sourceInstance,
                Integer count,
                Map<String, BackupTargetVolumeHandler> targetVolumeHandlers) {

            this.taskContext = taskContext;
            this.appServerInfo = appServerInfo;
            this.sourceInstance = sourceInstance;
            this.count = count;
            this.targetVolumeHandlers = targetVolumeHandlers;
        }

        public TaskContext getTaskContext() {
            return taskContext;
        }

        public AppServerInfo getAppServerInfo() {
            return appServerInfo;
        }

        public SourceInstanceInfo getSourceInstance() {
            return sourceInstance;
        }

        public Integer getCount() {
            return count;
        }

        public Map<String, BackupTargetVolumeHandler> getTargetVolumeHandlers() {
            return targetVolumeHandlers;
        }

        /**
         * Replaces the handler map by reference, which lets a caller swap in a different set of
         * handlers after the job description has been built.
         */
        public void setTargetVolumeHandlers(Map<String, BackupTargetVolumeHandler> targetVolumeHandlers) {
            this.targetVolumeHandlers = targetVolumeHandlers;
        }

        public boolean isHonorJobGroup() {
            return honorJobGroup;
        }

        public void setHonorJobGroup(boolean honorJobGroup) {
            this.honorJobGroup = honorJobGroup;
        }

        public String getJobGroupToBackup() {
            return jobGroupToBackup;
        }

        public void setJobGroupToBackup(String jobGroup) {
            this.jobGroupToBackup = jobGroup;
        }
    }
}
