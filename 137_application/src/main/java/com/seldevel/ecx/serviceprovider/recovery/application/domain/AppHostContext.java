/*
 * Keeps a recovery job's AppHost objects in one map keyed by host URI and stores it in the job
 * session under KEY through RecoveryContextUtil. Callers obtain it with get, which creates and
 * stores an empty context on first use. afterExecution drops each host's session parameters and
 * credentials and passes the cleanup metadata maps and the host map through Util.removeDots.
 * resumeExecution applies Util.addDots in the reverse order and then hands the hosts to the
 * HypervisorJobContext.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextPersistentObject;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AppHostContext implements RecoveryContextPersistentObject {

	public static String KEY = "APPLICATION_RECOVERY_HOSTS";
	/**
	 * Keyed by AppHost.getUri(); addHost replaces any host already stored under the same URI.
	 */
	@JsonProperty private Map<String, AppHost> map = new HashMap<>();
	
	public String getKey() {
		return KEY;
	}

	public void afterExecution(JobsessionContext jc) {
		for(AppHost host : map.values()) {
			host.setSessionParams(null);
			host.setAppCredentials(null);
			if(host.isParallel()){
				// Parallel hosts keep cleanup metadata per job group, so only the map that host
				// uses is transformed.
				host.setParallelInstanceAppCleanupMetadata(Util.removeDots(host.getParallelInstanceAppCleanupMetadata()));
			} else {
				host.setInstanceAppCleanupMetadata(Util.removeDots(host.getInstanceAppCleanupMetadata()));
			}
		}
		// The host map is transformed after its hosts are processed; resumeExecution undoes these
		// steps in reverse order, map first.
		map = Util.removeDots(map);
	}
	
	public void resumeExecution(JobsessionContext jc) {
		map = Util.addDots(map);
		for(AppHost host: map.values()) {
			if(host.isParallel()) {
				host.setParallelInstanceAppCleanupMetadata(Util.addDots(host.getParallelInstanceAppCleanupMetadata()));
			} else {
				host.setInstanceAppCleanupMetadata(Util.addDots(host.getInstanceAppCleanupMetadata()));
			}
		}
		HypervisorJobContext vnjc = (HypervisorJobContext) HypervisorJobContext.getContext(jc);
		// Registers the restored hosts with the hypervisor job context so that
		// AppHost.getClusterHosts can find them.
		vnjc.addOtherHosts(map);
	}

	public static AppHostContext get(JobsessionContext jc) {
		AppHostContext context = RecoveryContextUtil.get(jc, false, AppHostContext.class);
		// On first access this creates an empty context and stores it in the session.
		if(context == null) {
			context = new AppHostContext();
			set(jc, context);
		}
		return context;
	}

	public static void set(JobsessionContext jc, AppHostContext context) {
		RecoveryContextUtil.set(jc, context);
	}
	
	public AppHost addHost(AppHost host) {
		map.put(host.getUri(), host);
		return host;
	}

	public AppHost getHost(String uri) {
		return map.get(uri);
	}

	public Collection<AppHost> getHosts() {
		// This is a live view of the map's values, not a copy.
		return map.values();
	}
		
	public AppHost getHostByHostname(String hostname) {
		// Matches the full hostname case-insensitively first. Only if nothing matches does it
		// compare the Util.getShortName forms of both sides. A null hostname returns null.
		if(hostname == null) return null;
		for(AppHost host : map.values()) {
			if(hostname.equalsIgnoreCase(host.getHostname())) return host;
		}
		hostname = Util.getShortName(hostname);
		for(AppHost host : map.values()) {
			if(hostname.equalsIgnoreCase(Util.getShortName(host.getHostname()))) return host;
		}
		return null;
	}

	public AppHost getHostByAppServerId(String appServerId) {
		if(appServerId == null) return null;
		for(AppHost host : map.values()) {
			// Hosts without an app server are skipped.
			if(host.getAppServer() != null && appServerId.equals(host.getAppServer().getId())) return host;
		}
		return null;
	}
	

}
