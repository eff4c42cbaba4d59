/*
 * Singleton registry holding one HypervisorClientLoader per job session in a static map, keyed by
 * job id and session joined with an underscore. The load methods create a session's loader through
 * the factory on first use and load servers into it. getHypervisorCLientForJobSession reads a
 * client from that loader. closeHypervisorClientsForJobSession closes the loader's servers and
 * drops the entry. Load and close calls are synchronized on this bean, while lookups read the
 * concurrent map directly.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.loader;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value = BeanDefinition.SCOPE_SINGLETON)
public class JobHypervisorClientLoader {

	@Autowired
	HypervisorClientLoaderFactory clientLoaderFactory;

	public static Map<String, HypervisorClientLoader> hypervisorCLientLoaderMap = new ConcurrentHashMap<String, HypervisorClientLoader>();

	/**
	 * The loader is stored only after every server has loaded; if one load throws, a newly created
	 * loader is discarded, while an existing loader keeps the servers loaded before the failure.
	 */
	public synchronized void loadJobSessionHypervisorClients(String jobId, String jobSession,
			List<HypervisorInfo> hypervisorsForJobSession) {
		HypervisorClientLoader clientsLoader = hypervisorCLientLoaderMap.get(generateKey(jobId, jobSession));
		HypervisorClientLoaderParam param = new HypervisorClientLoaderParam();
		if (clientsLoader == null) {
			clientsLoader = clientLoaderFactory.getHypervisorClientLoader(param);
		}
		for (HypervisorInfo hypervisorInfo : hypervisorsForJobSession) {
			clientsLoader.loadServer(hypervisorInfo);
		}
		hypervisorCLientLoaderMap.put(generateKey(jobId, jobSession), clientsLoader);
	}

	/**
	 * Unlike the batch method, the loader is stored before loading, so a failed load leaves it in
	 * the map with the failure recorded, and later lookups for that server rethrow the recorded
	 * message.
	 */
	public synchronized void loadJobSessionHypervisorClient(String jobId, String jobSession, HypervisorInfo hypervisorInfo)
			throws Exception {
		HypervisorClientLoader clientsLoader = hypervisorCLientLoaderMap.get(generateKey(jobId, jobSession));
		HypervisorClientLoaderParam param = new HypervisorClientLoaderParam();

		if (clientsLoader == null) {
			clientsLoader = clientLoaderFactory.getHypervisorClientLoader(param);
		}

		if (clientsLoader != null) {
			hypervisorCLientLoaderMap.put(generateKey(jobId, jobSession), clientsLoader);

		}
		clientsLoader.loadServer(hypervisorInfo);

		hypervisorCLientLoaderMap.put(generateKey(jobId, jobSession), clientsLoader);
	}

	public HypervisorClient getHypervisorCLientForJobSession(String jobId, String jobSession,
			HypervisorInfo hypervisorInfo) {
		String key = generateKey(jobId, jobSession);
		HypervisorClientLoader clientLoader = hypervisorCLientLoaderMap.get(key);
		// With no loader for the session this throws HypervisorsNotLoadedException; once a loader
		// exists, any error comes from its getHypervisorClient.
		if (clientLoader == null) {
			throw new HypervisorsNotLoadedException("Unable to load Hypervisor client for job: "
					+ LogUtil.getMessage(null, LogMessages.HYPERVISOR_CLIENTS_NOT_LOADED_FOR_JOBSESSION, jobId, jobSession));

		}
		HypervisorClient hypervisorClient = clientLoader.getHypervisorClient(hypervisorInfo);
		return hypervisorClient;
	}

	public boolean hasJobSessionHypervisorClientLoader(String jobId, String jobSession) {
		if (hypervisorCLientLoaderMap.get(generateKey(jobId, jobSession)) != null) {
			return true;
		} else {
			return false;
		}
	}

	public void loadAllHypervisor() {
		HypervisorClientLoaderParam param = new HypervisorClientLoaderParam();
		HypervisorClientLoader clientLoader = clientLoaderFactory.getHypervisorClientLoader(param);
		clientLoader.loadAllHypervisors();
	}

	/**
	 * Example: job "12" with session "34" gives the key "12_34".
	 */
	public String generateKey(String jobId, String jobSession) {
		return jobId + "_" + jobSession;

	}

	public synchronized void closeHypervisorClientsForJobSession(String jobId, String jobSession) {
		String key = generateKey(jobId, jobSession);
		HypervisorClientLoader clientLoader = hypervisorCLientLoaderMap.get(key);
		if (clientLoader == null) {
			return;
		}
		try {
			// If closeServers throws, the exception is ignored and the entry stays in the map.
			clientLoader.closeServers();
			hypervisorCLientLoaderMap.remove(key);
		} catch (Exception e) {
			// swallow exception
		}
	}

}
