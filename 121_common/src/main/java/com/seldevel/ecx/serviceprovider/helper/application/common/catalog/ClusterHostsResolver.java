/*
 * Maps the peer hosts of a clustered application instance to the ids of registered application
 * servers. For each matched server it then gathers the name and, where the job knows it, the
 * vSphere VM the server runs on. getClusterPeerNodeInfos calls getServerIdsForCluster, which
 * stores the caller's address map, the task context and the fetched server list in fields, then
 * resolves each peer through resolveHostToAppServer. getAppServerVmInfos reads those same fields.
 * The state is per call, so the class is a prototype-scoped bean, and on any instance
 * getServerIdsForCluster must run before the other lookups.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServers;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.VSphereVms;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.TaskContext;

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
public class ClusterHostsResolver {

    /**
     * Registered servers fetched by getServerIdsForCluster; it stays null when that method returns
     * early on an empty peer list, a case getAppServerVmInfos checks for.
     */
    private AppServers allServers;
    /**
     * Caller-supplied addresses keyed by peer host name, merged with the ones from
     * getIpAddressesForHost in resolveHostToAppServer; may be null.
     */
    private Map<String, List<String>> peerHostAddresses;
    private static final Logger logger = LoggerFactory.getLogger(ClusterHostsResolver.class);

    private TaskContext taskContext;

    @Autowired
    private CatalogApplicationUtils catalogApplicationUtils;

    /**
     * Returns the matched server ids together with their VM details; a peer that fails to resolve
     * is left out of both, and the task is flagged partial.
     */
    public ClusterPeerNodeInfo getClusterPeerNodeInfos(List<String> peerHostNames, Map<String, List<String>> peerHostAddresses, TaskContext taskContext)
    {
        Set<String> serverIds = getServerIdsForCluster(peerHostNames, peerHostAddresses, taskContext);
        logger.info("Server ids for cluster peer nodes " + serverIds);

        Set<DiscoverResult.AppServerVmInfo> appServerVmInfos = getAppServerVmInfos(serverIds);
        ClusterPeerNodeInfo clusterPeerNodeInfo = new ClusterPeerNodeInfo(serverIds, appServerVmInfos);

        return clusterPeerNodeInfo;
    }

    public Set<String> getServerIdsForCluster(List<String> peerHostNames, Map<String, List<String>> peerHostAddresses,
			TaskContext taskContext) {
		this.peerHostAddresses = peerHostAddresses;
        this.taskContext = taskContext;

		Set<String> clusterServerIds = new HashSet<>();

		// Returns an empty set without fetching servers, so allServers keeps its earlier value,
		// which is null on a fresh instance.
		if(peerHostNames == null || peerHostNames.size() == 0)
        {
            logger.error("No peer hosts returned for clustered instance");
            return clusterServerIds;
        }

        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();

		// Fetches the full server list once per call as the job session's run-as user; every peer
		// is then matched against this same list.
		allServers = catalogApplicationUtils.getAppServers("http://localhost:8082/api/appserver", userContext);
		
		List<AppServer> appServers = allServers.getAppservers();
		if(appServers != null && appServers.size() != 0)
        {
            for (String peerHostName : peerHostNames)
            {
                // A failure on one peer is logged and sets TASK_STATUS_PARTIAL, and the loop goes
                // on, so the other peers still resolve. Two peers that resolve to the same server
                // yield one id, because the result is a set.
                try
                {
                    String serverId = resolveHostToAppServer(peerHostName);
                    clusterServerIds.add(serverId);
                }
                catch (Exception e)
                {
                    logger.error("Peer host resolution failed: " + e.getLocalizedMessage());
                    taskContext.setProperty("TASK_STATUS_PARTIAL", true);
                }
            }

            return clusterServerIds ;
        }
		else
        {
            logger.error("Failed to get registered application servers/No application servers registered");
            return clusterServerIds ;
        }
	}	

	// Resolves all possible addresses of peer host to a registered
	// app server	
	protected String resolveHostToAppServer(String host){
        // Candidate IPs are the host's looked-up addresses plus any the caller supplied for that
        // name. A new set is made when the lookup returns null, so the supplied addresses are
        // still used.
        Set<String> peerHostIps = catalogApplicationUtils.getIpAddressesForHost(host);
        if(peerHostAddresses != null)
        {
            List<String> peerAddrsFromServer = peerHostAddresses.get(host);
            if(peerAddrsFromServer != null)
            {
                if(peerHostIps == null)
                {
                    peerHostIps = new HashSet<>();
                }
                peerHostIps.addAll(peerAddrsFromServer);
            }
        }

        List<AppServer> appServers = allServers.getAppservers();
		if(peerHostIps != null && peerHostIps.size() != 0){
            // Servers are tried in list order and the first match wins. A server matches when a
            // peer IP equals its host address as written, ignoring case, or equals one of the
            // addresses that host address looks up to. E.g. with peer IPs {A, B}, where the second
            // server's host looks up to {B}, the second server's id is returned unless the first
            // server matched.
            for (AppServer appServer : appServers){
                String appServerAddress = appServer.getHostAddress();
                for (String peerHostIp : peerHostIps)
                {
                    if(peerHostIp.equalsIgnoreCase(appServerAddress)){
                        return appServer.getId();
                    }
                }

                // Match the IPs of the app server's host address against the peer's IPs
                Set<String> appServerIps = catalogApplicationUtils.getIpAddressesForHost(appServerAddress);
                // A server whose address gives no IPs is skipped, and the search goes on with the
                // next server.
                if(appServerIps == null || appServerIps.size() == 0) {
                    logger.warn("Failed to get IP addresses for application server " + appServer.getHostAddress());
                    continue;
                }

                for (String peerHostIp : peerHostIps)
                {
                    for (String appServerIp : appServerIps)
                    {
                        if(peerHostIp.equalsIgnoreCase(appServerIp))
                        {
                            return appServer.getId();
                        }
                    }
                }
            }

            // No app server matched; try the job's IP-to-VM map for a VM
            // that has a registered app server
            Object objIpToVmMap = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_IPS_TO_VM_MAP");
            logger.info("obj ips to vm map1:" + objIpToVmMap );
            // The map is a job session property that may be absent or of another type; the cast
            // assumes IP-to-VM entries. The first peer IP whose VM carries an app server decides
            // the id.
            if(objIpToVmMap != null && objIpToVmMap instanceof Map)
            {
                Map<String,VSphereVms.VSphereVm> ipsToVmMap = (Map<String,VSphereVms.VSphereVm>) objIpToVmMap;
                for (String peerHostIp : peerHostIps)
                {
                    VSphereVms.VSphereVm vm = ipsToVmMap.get(peerHostIp);
                    if(vm == null)
                    {
                        continue;
                    }
                    AppServer appServer = vm.getAppServer();
                    if(appServer == null)
                    {
                        continue;
                    }
                    return appServer.getId();
                }
            }

            // Reached when neither a server nor a VM matched; getServerIdsForCluster catches this
            // and marks the task partial.
            throw new XSBException("Failed to resolve peer host to a registered app server: " + host);
		}

        // Reached only when neither the lookup nor the caller gave the host any IPs.
        logger.warn("Failed to get IP addresses for peer host: " + host);
		// The host could not be resolved to IPs; match the host name
		// directly against the registered host addresses
		for (AppServer appServer : appServers){
			if(host.equalsIgnoreCase(appServer.getHostAddress())){
				return appServer.getId();
			}
		}
		throw new XSBException("Failed to resolve peer host to a registered app server");
	}

	public CatalogApplicationUtils getCatalogApplicationUtils() {
		return catalogApplicationUtils;
	}

	public void setCatalogApplicationUtils(
			CatalogApplicationUtils catalogApplicationUtils) {
		this.catalogApplicationUtils = catalogApplicationUtils;
	}


    /**
     * Builds one AppServerVmInfo for each server whose id equals one of serverIds, ignoring case.
     * It uses the allServers and taskContext that getServerIdsForCluster set.
     */
    private Set<DiscoverResult.AppServerVmInfo> getAppServerVmInfos(Set<String> serverIds) {

        Set<DiscoverResult.AppServerVmInfo> appServerVmInfos = new HashSet<>();

        if(serverIds == null || serverIds.size() == 0)
        {
            return appServerVmInfos;
        }

        logger.info("Fing app server vm infos");
        if(allServers == null)
        {
            return appServerVmInfos;
        }

        Object objIpToVmMap = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_IPS_TO_VM_MAP");
        logger.info("obj ips to vm map2:" + objIpToVmMap );
        Map<String,VSphereVms.VSphereVm> ipsToVmMap = null;
        // Without a usable IP-to-VM map an empty map is used, so the infos still carry id and name
        // but no VM fields.
        if(objIpToVmMap != null && objIpToVmMap instanceof Map)
            ipsToVmMap = (Map<String,VSphereVms.VSphereVm>) objIpToVmMap;
        else
            ipsToVmMap = new HashMap<>();

        List<AppServer> appServers = allServers.getAppservers();

        for(String serverId : serverIds)
        {
            logger.info("Finding app server vm infos for sever with id " + serverId);
            for(AppServer appServer : appServers)
            {
                if(!serverId.equalsIgnoreCase(appServer.getId()))
                {
                    continue;
                }
                logger.info("App server for server with id " + serverId + " is " + appServer.getName());
                DiscoverResult.AppServerVmInfo appServerVmInfo = new DiscoverResult.AppServerVmInfo();
                appServerVmInfo.setAppServerId(appServer.getId());
                appServerVmInfo.setAppServerName(appServer.getName());
                // The info joins the result before the VM lookup, so a server whose addresses give
                // no IPs, or that has no VM, is still reported with id and name only.
                appServerVmInfos.add(appServerVmInfo);

                Set<String> appServerIps = catalogApplicationUtils.getIpAddressesForHost(appServer.getHostAddress());

                if(appServerIps == null || appServerIps.size() == 0) {
                    logger.warn("Failed to get IP addresses for application server " + appServer.getHostAddress());
                    continue;
                }

                logger.info("Ips for app server "+ appServerIps);


                VSphereVms.VSphereVm vSphereVm = null;
                // The first of the server's IPs found in the map picks the VM; the remaining IPs
                // are not checked.
                for(String appServerIp : appServerIps)
                {
                    vSphereVm = ipsToVmMap.get(appServerIp);
                    if(vSphereVm != null)
                    {
                        logger.info("Found a vm for app server " + vSphereVm.getName());
                        break;
                    }
                }
                if(vSphereVm == null) {
                    logger.info("Failed to find a vm for app server with id " + serverId + " and address " + appServer.getHostAddress());
                    continue;
                }

                appServerVmInfo.setVmName(vSphereVm.getName());
                appServerVmInfo.setVmUuid(vSphereVm.getUuid());
                // The vSphere id comes from the app server record, while the name, UUID and ESX
                // host come from the VM.
                appServerVmInfo.setVsphereId(appServer.getVsphereId());
                appServerVmInfo.setEsxHost(vSphereVm.getHostId());
            }
        }
        return appServerVmInfos;
    }

    /**
     * Result holder; the constructor stores the given sets directly, replacing the empty defaults.
     */
    public static class ClusterPeerNodeInfo
    {
        private Set<String> serverIds = new HashSet<>();
        private Set<DiscoverResult.AppServerVmInfo> appServerVmInfos = new HashSet<>();

        public ClusterPeerNodeInfo(Set<String> serverIds, Set<DiscoverResult.AppServerVmInfo> appServerVmInfos)
        {
            this.serverIds = serverIds;
            this.appServerVmInfos = appServerVmInfos;
        }

        public Set<String> getServerIds() {
            return serverIds;
        }

        public Set<DiscoverResult.AppServerVmInfo> getAppServerVmInfos() {
            return appServerVmInfos;
        }
    }

}
