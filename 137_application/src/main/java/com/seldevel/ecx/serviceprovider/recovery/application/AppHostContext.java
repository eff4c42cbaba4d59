/*
 * Holds every AppHost keyed by its URI and stores the whole set in the job session under KEY.
 * afterExecution drops session params and runs Util.removeDots over the per-host instance maps and
 * the outer map. resumeExecution applies Util.addDots in reverse order, then hands the hosts to
 * the hypervisor job context. get creates and stores an empty context when the session has none.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextPersistentObject;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AppHostContext implements RecoveryContextPersistentObject {
	public static String KEY = "APPLICATION_RECOVERY_HOSTS";
	@JsonProperty private Map<String, AppHost> map = new HashMap<String, AppHost>();
	
	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	public void afterExecution(JobsessionContext jc) {
		for (AppHost host : map.values()) {
			host.setSessionParams(null);
			host.setInstances(Util.removeDots(host.getInstances()));
		}
		map = Util.removeDots(map);
	}
	
	@Override
	public void resumeExecution(JobsessionContext jc) {
		map = Util.addDots(map);
		for (AppHost host : map.values()) {
			host.setInstances(Util.addDots(host.getInstances()));
		}
		// Called after the dot handling, so the hypervisor context gets the restored keys.
		HypervisorJobContext vnjc = (HypervisorJobContext) HypervisorJobContext.getContext(jc);
		vnjc.addOtherHosts(map);
	}
	
	public static AppHostContext get(JobsessionContext jc) {
		AppHostContext context =  RecoveryContextUtil.get(jc, false, AppHostContext.class);
		if (context == null) {
			context = new AppHostContext();
			set(jc, context);
		}
		return context;
	}
	
	public static void set(JobsessionContext jc, AppHostContext context) {
		RecoveryContextUtil.set(jc, context);
	}
	
	public AppHost addHost(AppHost host) {
		// A host with the same URI replaces the earlier one.
		map.put(host.getUri(), host);
		return host;
	}
	
	public AppHost getHost(String uri) {
		return map.get(uri);
	}
	
	/**
	 * A live view of the map's values, not a copy.
	 */
	public Collection<AppHost> getHosts() {
		return map.values();
	}
	
	public Map<String, AppHost> getHostsByInstanceId(String instanceId){
		List<String> instanceIds = new ArrayList<String>();
		instanceIds.add(instanceId);
		return getHostsByInstanceIds(instanceIds);
	}

	/**
	 * A host is included once, under its URI, as soon as any given ID matches one of its
	 * instances; an empty ID collection gives an empty map.
	 */
	public Map<String, AppHost> getHostsByInstanceIds(Collection<String> instanceIds) {
		Map<String, AppHost> hosts = new HashMap<String, AppHost>();
		for(Map.Entry<String, AppHost> entry : map.entrySet()){
			for (String instanceId : instanceIds) {
				if (entry.getValue().getInstances().containsKey(instanceId)){
					hosts.put(entry.getKey(), entry.getValue());
					break;
				}
			}
		}
		return hosts;
	}
}
