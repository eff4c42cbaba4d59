/*
 * Runs offload workers concurrently and waits for them. performOffLoad fetches a prototype worker
 * bean built from the given SpOffLoadBackupInfo, submits it to a cached thread pool and keeps its
 * Future. shutdownAndWaitForTermination then blocks on each Future in submission order, logging a
 * failure without stopping the wait for the others. Calls must keep that order, since the pool
 * rejects submissions after shutdown.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.sppo;

import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.ArrayList;
import java.util.List;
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

@Component
@Scope(value="prototype")
public class SpOffLoadThreadPool implements ApplicationContextAware {

    private static final Logger logger = LoggerFactory.getLogger(SpOffLoadThreadPool.class);

    private ExecutorService executorService;
    private List<Future<SpOffLoadBackupInfo>> results;

    private ApplicationContext applicationContext;

    public SpOffLoadThreadPool() {
        // A cached pool starts a new thread whenever none is idle, so all submitted workers run at
        // the same time.
        executorService = Executors.newCachedThreadPool();
        results = new ArrayList<>();
    }

    public void performOffLoad(SpOffLoadBackupInfo offLoadBackupInfo) {

        SpOffLoadWorker offLoadWorker = (SpOffLoadWorker) applicationContext.getBean("hypervisorSpOffloadWorkerBean", new Object[] { offLoadBackupInfo });
        Future<SpOffLoadBackupInfo> result = executorService.submit(offLoadWorker);
        results.add(result);
    }

    public void shutdownAndWaitForTermination() {
        executorService.shutdown();

        SpOffLoadBackupInfo backupInfo = null;
        for(Future<SpOffLoadBackupInfo> result : results) {
            try {
                // get() blocks until that worker finishes; a worker's exception arrives wrapped in
                // an ExecutionException.
                backupInfo = result.get();
            } catch (Exception e) {
                logger.error(LogUtil.getMessage(null, LogMessages.FAILED_PERFORM_SP_OFFLOAD_DATACENTER));
                logger.info("Exception details:", e);
            }
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        applicationContext = context;
    }
}
