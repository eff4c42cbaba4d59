/*
 * Discovers one application server's objects, catalogs them and records its addresses, running as
 * a Callable on the discovery thread pool. call discovers with the limit list, returns early if
 * the job was cancelled, fills in VM details, and waits on a throttle shared by the whole class.
 * It then catalogs and condenses, stores the objects in the DiscoveryInfo's map and builds an
 * AppServerInfo with IPs and initiators. A failure inside that sequence is logged and written onto
 * the instance and group databases instead of being thrown, so the Future completes with the same
 * DiscoveryInfo.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.discovery;

import com.seldevel.ecx.serviceprovider.helper.application.cal.AppServerObjects;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCatalogHelper;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.SystemInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.discovery.ProtectionDiscoveryThreadPool.DiscoveryInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This class will perform discovery and catalog update for an appserver worker thread per appserver
 * whenever required.
 */
@Component("appProtectionDiscoveryBean")
@Scope("prototype")
public class ProtectionDiscoveryWorker implements Callable<DiscoveryInfo>
{
    private static final Logger logger = LoggerFactory.getLogger(ProtectionDiscoveryWorker.class);

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private ApplicationCatalogHelper applicationCatalogHelper;

    private DiscoveryInfo discoveryInfo;

    /**
     * Shared by all workers and set when the class loads, so a catalog update within 20 seconds of
     * class loading also waits.
     */
    private static long catalogTime = System.currentTimeMillis();

    public ProtectionDiscoveryWorker(final DiscoveryInfo discoveryInfo)
    {
        this.discoveryInfo = discoveryInfo;
    }

    @Override
    public DiscoveryInfo call() throws Exception
    {
        TaskContext taskContext = discoveryInfo.getTaskContext();
        // Called first so that later work on this pool thread runs with the job session markers
        // set.
        Utils.setJobsessionMarkers(taskContext);

        String appServerHRef = discoveryInfo.getAppServerHref();
        // Resolved before the try so the failure message can name the server; an exception here is
        // not caught and fails the Future instead.
        String appServerName = applicationCatalogHelper.getAppServerName(taskContext, appServerHRef);

        AppServerObjects appServerObjects;
        try
        {
            // Discover the app server objects
            appServerObjects = applicationCatalogHelper.discover(taskContext,
                    appServerHRef, discoveryInfo.getLimitapps());

            // A cancelled job returns before cataloging, so nothing is added to the discovery map.
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
                return discoveryInfo;

            // Populate the app server VM information.
            applicationCatalogHelper.populateAppServerVmInfos(taskContext, appServerObjects);

            waitIfRequired();

            // Catalog and condense
            applicationCatalogHelper.catalogAndCondense(taskContext, appServerObjects);

            AppServerInfo appServerInfo = new AppServerInfo(appServerObjects.getAppServer());
            // Objects reach the map only after cataloging has succeeded.
            discoveryInfo.getDiscoveryObjects().put(appServerInfo.getId(), appServerObjects);

            populateAppServerIps(appServerInfo, appServerObjects.getSystemInfo());
            appServerInfo.setInitiatorsInfo(appServerObjects.getInitiatorsInfo());

        } catch (Exception e) {  // Consume all exceptions

            // The message is formatted once for the databases and logged separately to the job
            // log; both carry the server name and the exception text.
            String message =
                LogUtil.getMessage(null, LogMessages.DISCOVERY_APPLICATION_SERVER.toString(), new Object[]
                    { appServerName, e.getMessage() });

            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                LogMessages.DISCOVERY_APPLICATION_SERVER.toString(), new Object[]
                    { appServerName, e.getMessage() });
            logger.info(e.getMessage(), e);

            // Add error message to all instance source databases of given appserver
            Set<SourceDatabaseInfo> dbs = Utils.getAllInstanceSourceDatabases(discoveryInfo.getInstances());
            // The same message goes to the instance databases and, below, to the group databases.
            Utils.appendErrorMessageToAllDatabases(dbs, message);

            // Add error message to all DbGroup source databases of given appserver
            dbs = Utils.getAllDbGroupSourceDatabases(discoveryInfo.getDbGroups());
            Utils.appendErrorMessageToAllDatabases(dbs, message);
        }

        return discoveryInfo;
    }

    /**
     * Throttles catalog updates across all workers. Because it is static and synchronized, one
     * worker checks and sleeps while the others wait for the lock. If the previous update was less
     * than 20000 ms ago, it sleeps a full 20000 ms rather than the remainder. Example: last at
     * 100000, now 105000; it sleeps until about 125000 and stores that time, so a worker arriving
     * at 130000 waits again, while one at 146000 does not.
     */
    private static synchronized void waitIfRequired()
    {
        long currentTime = System.currentTimeMillis();
        logger.info("catalog update time begin:" + currentTime + ":" + catalogTime);

        if (currentTime - catalogTime < 20000)
        {
            try
            {
                logger.info("Waiting for catalog update");
                Thread.sleep(20000);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the sleep early, and the time is still updated below.
                logger.info("Exception while waiting", e);
            }
        }

        catalogTime = System.currentTimeMillis();
        logger.info("catalog update time end:" + catalogTime);
    }

    /**
     * Adds the reported IPs, then every address the host address resolves to. A resolution failure
     * is logged as a job error and not thrown, keeping any IPs already added.
     */
    private void populateAppServerIps(final AppServerInfo appServerInfo, final SystemInfo systemInfo)
    {
        if (systemInfo != null && systemInfo.getIpAddresses() != null)
        {
            List<String> appServerIps = systemInfo.getIpAddresses();
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.APP_SERVER_IPS_REPORTED, new Object[]
                    { appServerIps }));
            for (String ip : appServerIps)
            {
                appServerInfo.addToAppServerIps(ip);
            }
        }

        AppServer appServer = appServerInfo.getAppServer();
        String appServerAddress = appServer.getHostAddress();
        InetAddress[] ips;
        try
        {
            ips = InetAddress.getAllByName(appServerAddress);

            // An empty result is handled the same way as an unresolved host.
            if (ips == null || ips.length == 0) throw new UnknownHostException();

            for (InetAddress address : ips)
            {
                appServerInfo.addToAppServerIps(address.getHostAddress());
            }
        }
        catch (UnknownHostException e)
        {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                LogMessages.FAILED_RESOLVE_HOST_APPLICATION_SERVER.toString(),
                    new Object[]{appServerInfo.getName()});
        }

    }
}
