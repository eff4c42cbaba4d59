/*
 * Runs one discovery worker per submitted DiscoveryInfo on a cached thread pool and later waits
 * for all of them. performDiscoveryAndCatalog asks the Spring context for a new prototype worker,
 * passing the DiscoveryInfo as its constructor argument. It submits that worker and keeps the
 * Future. shutdownAndWaitForTermination then stops new submissions and walks those futures in
 * order. Results are read from each DiscoveryInfo and its map, which the workers fill, not from
 * the futures.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.discovery;

import com.seldevel.ecx.serviceprovider.helper.application.cal.AppServerObjects;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDbGroupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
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

@Component
@Scope("prototype")
public class ProtectionDiscoveryThreadPool implements ApplicationContextAware
{
    private static final Logger logger =
        LoggerFactory.getLogger(ProtectionDiscoveryThreadPool.class);

    /**
     * A cached pool starts threads as needed with no upper bound, so every submitted server can be
     * discovered at the same time.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();
    private ApplicationContext applicationContext;
    /**
     * Futures in submission order, read only by shutdownAndWaitForTermination.
     */
    private List<Future<DiscoveryInfo>> results = new ArrayList<>();


    @Override
    public void setApplicationContext(ApplicationContext appContext) throws BeansException
    {
        this.applicationContext = appContext;
    }

    public void performDiscoveryAndCatalog(final DiscoveryInfo discoveryInfo)
    {
        // Requires setApplicationContext to have run first. The extra argument selects the
        // worker's one-argument constructor, and the prototype scope gives each call a fresh
        // worker.
        ProtectionDiscoveryWorker discoveryWorker =
            (ProtectionDiscoveryWorker) applicationContext.getBean(
                "appProtectionDiscoveryBean", discoveryInfo);
        Future<DiscoveryInfo> result = executorService.submit(discoveryWorker);
        results.add(result);
    }

    /**
     * Blocks until every submitted worker finishes, in submit order, or the calling thread is
     * interrupted. A failing worker is logged, and the remaining ones are still awaited.
     */
    public void shutdownAndWaitForTermination()
    {
        // After shutdown the executor rejects further submissions from performDiscoveryAndCatalog,
        // while workers already running keep going.
        executorService.shutdown();

        for (Future<DiscoveryInfo> result : results) {
            DiscoveryInfo discoverInfo = null;
            try {
                discoverInfo = result.get();
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait ends, leaving later futures
                // unawaited while their workers keep running.
                Thread.currentThread().interrupt();
                logger.warn(e.getMessage(), e);
                break;
            } catch (Exception e) {
                // The result is not available when get() fails
                String appServerName = (discoverInfo != null && discoverInfo.getAppServerInfo() != null)
                    ? discoverInfo.getAppServerInfo().getName() : null;
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                    LogMessages.FAILED_PERFORM_DISCOVERY_APP_SERVER.toString(),
                    new Object[]
                    { appServerName });
                logger.info(e.getMessage(), e);
            }
         }
    }

    /** Hold the object for input/output query/information **/
    public static class DiscoveryInfo
    {
        private AppServerInfo appServerInfo;
        /**
         * Application subtypes passed to the helper's discover call to limit what is discovered.
         */
        private List<String> limitapps;
        /**
         * Databases reached through these sets receive the error message when discovery of this
         * server fails.
         */
        private Set<SourceInstanceInfo> instances = new HashSet<>();
        private Set<SourceDbGroupInfo> dbGroups = new HashSet<>();

        private TaskContext taskContext;
        private String appServerHref;

        /**
         * Workers add the discovered AppServerObjects here, keyed by app server id.
         */
        private Map<String, AppServerObjects> discoveryObjects;

        /**
         * Reads the policy snapshot's subtype here, so the job session must already hold a policy
         * snapshot; the list from Arrays.asList is fixed-size.
         */
        public DiscoveryInfo(final String appServerHref, final TaskContext taskContext,
            final Map<String, AppServerObjects> discoveryObjects)
        {
            this.appServerHref = appServerHref;
            this.taskContext = taskContext;
            this.discoveryObjects = discoveryObjects;

            // Limitapps
            this.limitapps =
                Arrays.asList(taskContext.getJobsessionContext().getPolicySnapshot().getSubType());

            // Initialize remaining data structures.
            this.instances = new HashSet<SourceInstanceInfo>();
            this.dbGroups = new HashSet<SourceDbGroupInfo>();
        }

        public AppServerInfo getAppServerInfo()
        {
            return appServerInfo;
        }

        public List<String> getLimitapps()
        {
            return limitapps;
        }


        public Set<SourceInstanceInfo> getInstances()
        {
            return instances;
        }


        public Map<String, AppServerObjects> getDiscoveryObjects()
        {
            return discoveryObjects;
        }


        public Set<SourceDbGroupInfo> getDbGroups()
        {
            return dbGroups;
        }


        public TaskContext getTaskContext()
        {
            return taskContext;
        }


        public String getAppServerHref()
        {
            return appServerHref;
        }

    }
}
