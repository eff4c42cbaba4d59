/*
 * Runs SQL database discovery on a single application server as a task for an executor, and writes
 * into maps that the caller shares across many workers. call() resolves the app server and, for
 * virtual servers, its vSphere VM and vCenter node, and stores them in the shared maps under a
 * class-wide lock. It then hands off to getDiscoverResult, which builds guest and vCenter
 * connection maps, checks credentials and runs the VSS provider's discover. While discovery runs,
 * a scheduled thread logs a progress message. Failures are logged rather than thrown, and call()
 * returns the shared result map.
 */
package com.seldevel.ecx.serviceprovider.protection.application.sql;

import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.VsphereNode;
import com.seldevel.ecx.serviceprovider.helper.application.type.VSphereVms;
import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives a new instance on each lookup, so the per-server entry is private to each
 * worker while the maps passed in are shared.
 */
@Component("appSqlDatabaseDiscoverWorkerBean")
@Scope("prototype")
public class SqlDatabaseDiscoverWorker implements Callable<Map<ApplicationServerInfo, DiscoverResult>> {

    private static final Logger logger = LoggerFactory.getLogger(SqlDatabaseDiscoverWorker.class);

    /**
     * Output map shared with the caller; the same instance is returned from call().
     */
    Map<ApplicationServerInfo, DiscoverResult> discoverResults;
    /**
     * The server this worker handles; only its value is read.
     */
    Map.Entry<String, ApplicationServerInfo> entry;
    /**
     * Shared lookup maps filled by every worker under the SqlDatabaseDiscoverWorker.class lock.
     */
    Map<ApplicationServerInfo, AppServer> appServers;
    Map<ApplicationServerInfo, VSphereVms.VSphereVm> appServerVsphereVms;
    Map<ApplicationServerInfo, VsphereNode> appServerVsphereNodes;
    TaskContext taskContext;

    @Autowired
    private ApplicationProtectionUtils protectionUtils;
    @Autowired
    private CommonsFactory commonsFactory;

    @Autowired
    @Qualifier("appIntegrationProviderVss")
    private AppIntegrationProvider appProviderVss;

    /**
     * Defaults to 30 and is only passed to DatabaseDiscoverCallBack, which decides how to apply
     * it.
     */
    @Autowired
    @Value("${protection.protectionprovider.discoverytimeout:30}")
    private Long discoveryTimeout;
    /**
     * Defaults to 15 minutes; zero or a negative value turns the periodic "executing" job log off.
     */
    @Autowired
    @Value("${protection.protectionprovider.discoveryexecutingmessageinterval:15}")
    private Long discoveryExecutingMessageInterval; // in minutes

    public SqlDatabaseDiscoverWorker(Map<ApplicationServerInfo, DiscoverResult> discoverResults, Map.Entry<String, ApplicationServerInfo> entry, Map<ApplicationServerInfo, AppServer> appServers, Map<ApplicationServerInfo, VSphereVms.VSphereVm> appServerVsphereVms, Map<ApplicationServerInfo, VsphereNode> appServerVsphereNodes, TaskContext taskContext) {
        super();
        this.discoverResults = discoverResults;
        this.entry = entry;
        this.appServers = appServers;
        this.appServerVsphereVms = appServerVsphereVms;
        this.appServerVsphereNodes = appServerVsphereNodes;
        this.taskContext = taskContext;
    }

    /**
     * Performs SQL discovery on one application server.
     *
     * Resolves the app server (and for virtual servers its vSphere VM and node), records them in the
     * shared maps and adds the discover result to discoverResults.
     * The app server and vSphere maps are updated in a synchronized block since several workers fill them in parallel.
     */
    @Override
    public Map<ApplicationServerInfo, DiscoverResult> call() throws Exception {
        // Declared outside the try so the catch block can name the server if it was resolved
        // before the failure.
        AppServer appServer = null;
        try {
            ApplicationServerInfo appServerInfo = entry.getValue();
            UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
            appServer = protectionUtils.getAppServer(appServerInfo.getAppServerUrl(), userContext);
            VSphereVms.VSphereVm vsphereVm = null;
            VsphereNode vsphereNode = null;
            // Compared case-insensitively, so "Virtual" and "VIRTUAL" also take the vSphere path;
            // any other type is treated as physical.
            boolean isVirtualServer = appServer.getServerType().equalsIgnoreCase("virtual");
            if (isVirtualServer) {
                // The URL prefix before "/vm/" is only logged here, but the helper throws when
                // "/vm/" is absent, which aborts discovery for this server through the catch
                // below.
                String vsphereUrl = getVsphereUrlFromVmUrl(appServerInfo.getActiveServerUrl());
                logger.info("App server url:" + vsphereUrl);
                vsphereVm = protectionUtils.getVSphereVm(appServerInfo.getActiveServerUrl(), userContext);
                vsphereNode = protectionUtils.getVsphereNode(vsphereVm.getVsphereUrl(), userContext);
            }
            // Locking on the class object serializes all workers in the JVM, because the shared
            // maps are plain maps written by several threads.
            synchronized (SqlDatabaseDiscoverWorker.class) {
                appServers.put(appServerInfo, appServer);
                if (isVirtualServer) {
                    appServerVsphereVms.put(appServerInfo, vsphereVm);
                    // A null app server URL, or one ending in the text "null", means no usable URL
                    // yet; the VM is already recorded, but the node is not stored and no discovery
                    // runs.
                    if (appServerInfo.getAppServerUrl() == null || appServerInfo.getAppServerUrl().endsWith("null")) {
                        logger.warn("Application discovery will not be performed for vm: " + vsphereVm.getName() + ". Run application catalog job first to defined application server URL");
                        return discoverResults;
                    }
                    appServerVsphereNodes.put(appServerInfo, vsphereNode);
                }
            }

            // For physical servers vsphereNode and vsphereVm are still null; getDiscoverResult
            // reads them only on its virtual branch.
            DiscoverResult result = getDiscoverResult(vsphereNode, vsphereVm, appServer);
            // A null result means discovery produced nothing; the map is returned without an entry
            // for this server.
            if (result == null) {
                return discoverResults;
            }
            // Written outside the synchronized block, unlike the other shared maps.
            discoverResults.put(appServerInfo, result);
        } catch (Exception e) {
            // Placeholder name used when the failure happened before the app server was resolved.
            String appServerName = "_UNKNOWN_";
            if (appServer != null) {
                appServerName = appServer.getName();
            }
            LogUtil.jobLogError(logger, "Failed to perform discovery on application server:" + appServerName, e);
        }
        return discoverResults;
    }

    /**
     * Builds a one-element guest list and a vCenter map, which is left null for physical servers,
     * then calls the provider. Credential and OS checks throw before the try, so they reach
     * call()'s catch; provider failures are caught here and the result is still returned. A result
     * whose isIssuccess() is false is logged but still returned, so call() records it.
     */
    private DiscoverResult getDiscoverResult(VsphereNode vsphereNode, VSphereVms.VSphereVm vsphereVm, AppServer appServer) {

        LogUtil.jobLog(logger, "Starting SQL discovery on " + appServer.getName() + ". timeout=" + discoveryTimeout + " MI=" + discoveryExecutingMessageInterval);

        List<Map<String, String>> guestInfos = new ArrayList<>();
        Map<String, String> vcenterInfoMap = new HashMap<>();

        if (appServer.getServerType().equalsIgnoreCase("virtual")) {
            // Process app virtual protection
            if (!isVmAppDiscoveryEligible(vsphereVm)) {
                logger.warn("Skipping application discovery of " + vsphereVm.getName() + ". Guest(" + vsphereVm.getGuestFullName() + ")");
                throw new XSBException("Application discovery of the vm is not supported");
            }
            String hostNameFQ = vsphereVm.getName();
            // Prefers the guest-reported host name and falls back to the VM name when guest info
            // or its host name is missing.
            if (vsphereVm.getGuestInfo() != null && vsphereVm.getGuestInfo().getHostName() != null) {
                hostNameFQ = vsphereVm.getGuestInfo().getHostName();
            } else {
                logger.warn("Full qualified DNS domain host not found, defaulting to " + hostNameFQ);
            }

            Map<String, String> guestInfo = new HashMap<>();
            // Guest map keys read by the provider: host address, VM UUIDs and the credentials
            // taken from the app node info.
            guestInfo.put("CREDENTIAL_TYPE", "SYSTEM");
            guestInfo.put("GUESTHOST", appServer.getHostAddress());
            guestInfo.put("GUESTUUID", vsphereVm.getUuid());
            guestInfo.put("GUESTINSTANCEUID", vsphereVm.getInstanceUuid());
            UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
            Map<String, String> ani = commonsFactory.getUtils().getAppNodeInfo(appServer, userId);
            guestInfo.put("GUESTUSER", ani.get("GUESTUSER"));
            guestInfo.put("GUESTPASSWD", ani.get("GUESTPASSWD"));
            guestInfo.put("GUESTDBCREDS", ani.get("GUESTDBCREDS"));
            // GUESTDBCREDS may be null, but a missing user or password stops discovery for this
            // VM.
            if (guestInfo.get("GUESTUSER") == null || guestInfo.get("GUESTPASSWD") == null) {
                logger.warn("Application discovery will not be performed for vm: " + vsphereVm.getName() + " since application credential was not found.");
                throw new XSBException("No credentials specified for application discovery");
            }
            guestInfos.add(guestInfo);
            vcenterInfoMap.put("VCENTERHOST", vsphereNode.getHostAddress());
            vcenterInfoMap.put("VCENTERUSER", vsphereNode.getUsername());
            vcenterInfoMap.put("VCENTERPASSWD", vsphereNode.getPassword());
            // Port and SSL flag are passed as strings because the provider takes String-to-String
            // maps.
            vcenterInfoMap.put("VCENTERPORT", Integer.toString(vsphereNode.getPortNumber()));
            vcenterInfoMap.put("SSL", Boolean.toString(vsphereNode.getSslConnection()));
        } else {
            // Process app physical protection
            Map<String, String> guestInfo = commonsFactory.getUtils().getAppNodeInfo(appServer, taskContext.getJobsessionContext().getRunAsUserContext());
            guestInfo.put("CREDENTIAL_TYPE", "SYSTEM");
            if (guestInfo.get("GUESTUSER") == null || guestInfo.get("GUESTPASSWD") == null) {
                logger.warn("Database protection will not be performed for : " + appServer.getName() + " since application credential was not found.");
                throw new com.syncsort.dp.xsb.commons.XSBException("No credentials set for app server " + appServer.getName());
            }
            guestInfos.add(guestInfo);
            // A null vCenter map tells the provider there is no vSphere host for this server.
            vcenterInfoMap = null;
        }
        ScheduledExecutorService ex = null;
        DiscoverResult result = null;
        try {
            // With the default of 15, the first message comes after 15 minutes and then every 15
            // minutes until discovery returns.
            if (discoveryExecutingMessageInterval > 0) {
                // if we have message interval for SQL discovery executing message, set it up
                ex = Executors.newSingleThreadScheduledExecutor(
                        new CustomizableThreadFactory("sdism-"));
                ex.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.jobLog(logger, "SQL discovery is executing on application server " + appServer.getName());
                    }
                }, discoveryExecutingMessageInterval, discoveryExecutingMessageInterval, TimeUnit.MINUTES);
            }

            // Blocks until the provider finishes; the callback receives the task context and the
            // configured timeout.
            result = appProviderVss.discover(vcenterInfoMap, guestInfos, new DatabaseDiscoverCallBack(taskContext, discoveryTimeout));
            if (result == null) {
                String message = "Did not get discover results...";
                logger.warn(message);
                throw new XSBException(message);
            } else if (!result.isIssuccess()) {
                String message = "Sql application discovery failed on app server " + appServer.getName() + ":" + result.getMessage();
                logger.error(message);
                throw new XSBException(message);
            }
        } catch (Exception e) {
            String eMsg = "Sql application discovery failed on app server " + appServer.getName() + ":" + e;
            logger.error(eMsg);
            logger.info(eMsg, e);
        } finally {
            // shutdownNow stops the progress messages and releases the scheduler thread on both
            // success and failure.
            if (ex != null && !ex.isShutdown()) {
                ex.shutdownNow();
            }
        }

        return result;
    }

    /**
     * Returns the text before the first "/vm/"; for example "a/b/vm/7" gives "a/b". A URL without
     * "/vm/" throws XSBException.
     */
    private String getVsphereUrlFromVmUrl(String vmUrl) {
        int index = vmUrl.indexOf("/vm/");
        if (index == -1) {
            throw new XSBException("Not a valid url");
        }
        String vsphereUrl = vmUrl.substring(0, index);
        return vsphereUrl;
    }

    /**
     * The guest id is checked first: it must start with "win" and end with "64Guest". Only when it
     * is null is the full name checked, case-insensitively, for "WIN" and "64-BIT". For example
     * "winX64Guest" passes and "winXGuest" fails.
     */
    boolean isVmAppDiscoveryEligible(VSphereVms.VSphereVm vsphereVm) {
        String guestFullName = vsphereVm.getGuestFullName();
        String guestId = vsphereVm.getGuestId();
        if (guestId != null) {
            if (!guestId.startsWith("win")) {
                logger.warn("VM (" + vsphereVm.getName() + ") : Unsupported OS  (" + guestId + ")");
                return false;
            } else if (!guestId.endsWith("64Guest")) {
                logger.warn("VM (" + vsphereVm.getName() + ") : Unsupported OS type  (" + guestFullName + ")");
                return false;
            }
        } else {
            if (!guestFullName.toUpperCase().contains("WIN")) {
                logger.warn("VM (" + vsphereVm.getName() + ") : Unsupported OS  (" + guestId + ")");
                return false;
            } else if (!guestFullName.toUpperCase().contains("64-BIT")) {
                logger.warn("VM (" + vsphereVm.getName() + ") : Unsupported OS type  (" + guestFullName + ")");
                return false;
            }
        }
        return true;
    }

    /**
     * Plain mutable holder of per-application identifiers and VM info, with no logic beyond
     * getters and setters.
     */
    public static class ApplicationInfo {
        private String hostName;
        private String siteId;
        private String nodeId;
        /**
         * Per the inline note, the unique id is the vSphere VM id.
         */
        private String uniqueId; // vsphere unique id vm id
        private String serverType;
        private String metaDataPk;
        private DiscoverResult.VmInfo[] vmInfos;
        private String[] serverIds;
        private String vsphereId;

        public String getSiteId() {
            return siteId;
        }

        public void setSiteId(String siteId) {
            this.siteId = siteId;
        }

        public String getNodeId() {
            return nodeId;
        }

        public void setNodeId(String nodeId) {
            this.nodeId = nodeId;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public void setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
        }

        public String getServerType() {
            return serverType;
        }

        public void setServerType(String serverType) {
            this.serverType = serverType;
        }

        public String[] getServerIds() {
            return serverIds;
        }

        /**
         * Despite its singular name, this setter replaces the whole serverIds array.
         */
        public void setServerId(String[] serverIds) {
            this.serverIds = serverIds;
        }

        public String getHostName() {
            return hostName;
        }

        public void setHostName(String hostName) {
            this.hostName = hostName;
        }

        public DiscoverResult.VmInfo[] getVmInfos() {
            return vmInfos;
        }

        public void setVmInfos(DiscoverResult.VmInfo[] vmInfos) {
            this.vmInfos = vmInfos;
        }

        public String getMetaDataPk() {
            return metaDataPk;
        }

        public void setMetaDataPk(String pk) {
            this.metaDataPk = pk;
        }

        public String getVsphereId() {
            return vsphereId;
        }

        public void setVsphereId(String id) {
            this.vsphereId = id;
        }
    }
}
