/*
 * Resolves the application server being worked on, plus the servers behind each cluster host, into
 * AppServerVmInfo id/name pairs. getAppServerVmInfos seeds the result with the given server.
 * getAppServerVmInfosForCluster fetches every registered app server and indexes each one by the IP
 * addresses its host address resolves to. It then matches each cluster host's addresses against
 * that index. Results are merged by app server id, so a server reached both directly and through a
 * cluster host appears once. The scope is prototype, so Spring creates a new instance per lookup
 * or injection.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServerVmInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServers;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class AppServerVmInfoResolver {

    private static final Logger logger = LoggerFactory.getLogger(AppServerVmInfoResolver.class);

    @Autowired private ApplicationUtils    applicationUtils;

    @Autowired private EnumMessageSource   messageSource;

    /**
     * Example: given server A (id "1") and cluster hosts h1 resolving to A and h2 resolving to B
     * (id "2"), the id-keyed map ends as {1:A, 2:B}, giving two entries. Output order follows
     * HashMap iteration and is unspecified.
     */
    public List<AppServerVmInfo> getAppServerVmInfos(AppServer appServer, Map<String, ClusterHostInfo> clusterHostInfosMap,
            TaskContext taskContext, MessageInfo messageInfo) {
        Map<String, AppServerVmInfo> appServerVmInfosMap = new HashMap<>();

        AppServerVmInfo appServerVmInfo = getAppServerVmInfo(appServer);
        // Putting the given server first means a cluster entry with the same id later replaces it
        // with an equal id/name pair instead of adding a duplicate.
        appServerVmInfosMap.put(appServer.getId(), appServerVmInfo);

        List<AppServerVmInfo> clusterAppServers = getAppServerVmInfosForCluster(clusterHostInfosMap, taskContext, messageInfo);
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.APP_SERVERS, new Object[]{clusterAppServers}));
        for (AppServerVmInfo clusterAppServerVmInfo : clusterAppServers) {
            appServerVmInfosMap.put(clusterAppServerVmInfo.getAppServerId(), clusterAppServerVmInfo);
        }
        List<AppServerVmInfo> appServerVmInfos = new ArrayList<>();
        appServerVmInfos.addAll(appServerVmInfosMap.values());
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.RETURNING_APP, new Object[]{appServerVmInfos}));
        return appServerVmInfos;
    }

    private List<AppServerVmInfo> getAppServerVmInfosForCluster(Map<String, ClusterHostInfo> clusterHostInfosMap,
            TaskContext taskContext, MessageInfo messageInfo) {
        // Returned empty, never null, so the caller's loop works without a null check.
        List<AppServerVmInfo> clusterAppServerVmInfos = new ArrayList<>();
        // No cluster to process.
        if (clusterHostInfosMap == null || clusterHostInfosMap.size() == 0) {
            return clusterAppServerVmInfos;
        }
        // Fetched only when there is at least one cluster host, which avoids the remote call for
        // non-clustered servers.
        Map<String, AppServer> allAppServers = getAllAppServers(taskContext);
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REGISTERED_APP, new Object[]{allAppServers}));
        for (Map.Entry<String, ClusterHostInfo> entry : clusterHostInfosMap.entrySet()) {
            String hostName = entry.getKey();
            ClusterHostInfo hostInfo = entry.getValue();
            Set<String> addresses = hostInfo.getAddresses();
            AppServer appServer = null;
            // The first address found in the index wins. Because addresses is a HashSet, which
            // address is tried first is not fixed if a host matches several servers.
            for (String address : addresses) {
                appServer = allAppServers.get(address);
                if (appServer != null) {
                    break;
                }
            }
            if (appServer == null) {
                // Unresolved hosts are logged at the caller-chosen level and skipped, so one
                // unknown host does not stop the others from resolving.
                LogUtil.jobLog(logger, messageInfo.getLogType(), null, LogMessages.FAILED_RESOLVE_CLUSTER_HOST_APPLICATION_SERVER.toString(),
                        new Object[] { hostName, messageInfo.getInstanceAndName() });
            } else {
                LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.CLUSTER_HOST_RESOLVED_APPLICATION_SERVER.toString(),
                        new Object[] { hostName, appServer.getName() });
                AppServerVmInfo appServerVmInfo = getAppServerVmInfo(appServer);
                clusterAppServerVmInfos.add(appServerVmInfo);
            }
        }
        return clusterAppServerVmInfos;
    }

    /**
     * Maps every IP of every registered server to that server. If two servers resolve to a shared
     * IP, the one processed later overwrites the earlier mapping.
     */
    private Map<String, AppServer> getAllAppServers(TaskContext taskContext) {
        Map<String, AppServer> appServersMap = new HashMap<>();
        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        AppServers allAppServers = applicationUtils.getAppServers("http://localhost:8082/api/appserver", userContext);
        List<AppServer> appServers = allAppServers.getAppservers();
        // An empty or missing server list yields an empty map, which makes every cluster host log
        // as unresolved rather than throw.
        if (appServers == null || appServers.size() == 0) {
            logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAILED_GET_APPLICATION_SERVERS));
            return appServersMap;
        }
        for (AppServer appServer : appServers) {
            String hostAddress = appServer.getHostAddress();
            Set<String> appServerIps = applicationUtils.getIpAddressesForHost(hostAddress);
            for (String ip : appServerIps) {
                appServersMap.put(ip, appServer);
            }
        }
        return appServersMap;
    }

    /**
     * Copies only id and name; no other AppServer data is carried into the result.
     */
    private AppServerVmInfo getAppServerVmInfo(AppServer appServer) {
        AppServerVmInfo appServerVmInfo = new AppServerVmInfo();
        appServerVmInfo.setAppServerId(appServer.getId());
        appServerVmInfo.setAppServerName(appServer.getName());
        return appServerVmInfo;
    }

    /**
     * Input describing one cluster node. The resolver reads only getAddresses when matching.
     */
    public static class ClusterHostInfo {
        // This is only for info
        private String hostName;
        // Used to find the app server
        private Set<String> addresses = new HashSet<>();
        private String appServerId;
        private String appServerName;

        public String getHostName() {
            return hostName;
        }

        public void setHostName(String hostName) {
            this.hostName = hostName;
        }

        public Set<String> getAddresses() {
            return addresses;
        }

        /**
         * Null is ignored, and the set collapses duplicate addresses across repeated calls.
         */
        public void addAddresses(Collection<String> addrs) {
            if (addrs != null) {
                this.addresses.addAll(addrs);
            }
        }

        public String getAppServerId() {
            return appServerId;
        }

        public void setAppServerId(String appServerId) {
            this.appServerId = appServerId;
        }

        public String getAppServerName() {
            return appServerName;
        }

        public void setAppServerName(String appServerName) {
            this.appServerName = appServerName;
        }

        @Override
        public String toString() {
            return "ClusterHostInfo [hostName=" + hostName + ", addresses=" + addresses + ", appServerId=" + appServerId
                    + ", appServerName=" + appServerName + "]";
        }
    }

    /**
     * Lets the caller choose how loudly unresolved cluster hosts are reported and what instance
     * label appears in that message.
     */
    public static class MessageInfo {
        private String          instanceAndName;
        private LogUtil.LogType logType;

        public MessageInfo(String instanceAndName, LogUtil.LogType logType) {
            this.instanceAndName = instanceAndName;
            this.logType = logType;
        }

        public String getInstanceAndName() {
            return this.instanceAndName;
        }

        public LogUtil.LogType getLogType() {
            // Falls back to INFO when no log type was supplied, so LogUtil.jobLog never receives
            // null from here.
            return this.logType == null ? LogUtil.LogType.INFO : this.logType;
        }
    }
}
