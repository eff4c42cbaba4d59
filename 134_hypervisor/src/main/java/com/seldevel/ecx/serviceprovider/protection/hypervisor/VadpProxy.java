/*
 * Lists VADP proxies and fills each with the placement of its own VM, taken from the hypervisor
 * catalog. getVadpProxies logs in as the given user and fetches every proxy from the proxy
 * service. It then passes each proxy to detectProxyVm, which finds the proxy's VM by MAC address.
 * When a VM is found, its UUID, management server, host, cluster and host datastore keys are
 * copied onto the proxy info. A proxy whose VM is not found is returned without these details.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogProviderContext;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxyFactory;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpProxyInfo;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope, so each injection point gets its own instance. Named by its class name, as 088 holds the
 * bean "vadpProxy".
 */
@Component("com.seldevel.ecx.serviceprovider.protection.hypervisor.VadpProxy")
@Scope("prototype")
public class VadpProxy {

	@Autowired
	private AuthService authService;

	@Autowired
	private VadpProxyFactory vadpProxyFactory;

	private static final Logger logger = LoggerFactory
			.getLogger(com.seldevel.ecx.serviceprovider.protection.hypervisor.VadpProxy.class);

	/**
	 * Gets list of VadpProxyInfo objects which contain information about VADP
	 * proxies from Proxy catalog.
	 * 
	 * @param hypervisorCatalogProvider
	 * @param userId
	 * @return List<VadpProxyInfo> object
	 */
	public List<VadpProxyInfo> getVadpProxies(HypervisorCatalogProviderContext hypervisorCatalogProvider,
			UserContext userId) {

		// The user's session is used only for the proxy service call; catalog lookups go through
		// the provider that is passed in.
		SessionIdentifier sId = authService.loginAsUser(userId);
		String sessionId = sId.getID();
		/*
		 * Get the complete list of proxies
		 */
		com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxy vadpProxySvc = vadpProxyFactory.getService();
		List<VadpProxyInfo> vadpProxies = vadpProxySvc.getVadpProxies(sessionId);
		List<VadpProxyInfo> vadpProxiesWithDetectedInfo = new ArrayList<VadpProxyInfo>();
		// Each proxy is updated in place, so the result holds the service's objects in the
		// service's order.
		for (VadpProxyInfo vadpProxy : vadpProxies) {
			detectProxyVm(hypervisorCatalogProvider, sessionId, vadpProxy);
			vadpProxiesWithDetectedInfo.add(vadpProxy);
		}
		return vadpProxiesWithDetectedInfo;

	}

	/**
	 * Finds the proxy vm, datastores details.
	 * 
	 * @param vadpProxyInfo
	 */
	private void detectProxyVm(HypervisorCatalogProviderContext hypervisorCatalogProvider, String sessionId,
			VadpProxyInfo vadpProxyInfo) {
		HypervisorVirtualMachineDTO vm = null;
		// The first MAC address that matches a VM wins. Example: for MACs [a, b] where a matches,
		// b is never looked up.
		for (String macAddress : vadpProxyInfo.getMacAddresses()) {
			/*
			 * Find the proxy vm based on mac address list
			 */
			vm = hypervisorCatalogProvider.getVMByMacAddress(macAddress);
			if (vm != null)
				break;
		}
		if (vm != null) {
			String uniqueId = vm.getUniqueId();
			if (uniqueId != null) {
				// Keeps the text before the first colon. Example: "abc:1" gives "abc", and an id
				// with no colon is kept whole.
				String vmUuid = uniqueId.split(":")[0];
				vadpProxyInfo.setVmUuid(vmUuid);
			}
			String vmMgmtServerId = vm.getHypervisorManagementServerID();
			String vmHostKey = vm.getHypervisorHostKey();
			// Both values are set even when they are null.
			vadpProxyInfo.setHypervisorManagementServerId(vmMgmtServerId);
			vadpProxyInfo.setHypervisorHostId(vmHostKey);
			vadpProxyInfo.setHypervisorHostName(vm.getHypervisorHostname());
			HypervisorObjectDTO.ObjectSummary hypervisorCluster = vm.getCluster();
			if (hypervisorCluster != null) {
				vadpProxyInfo.setHypervisorClusterId(hypervisorCluster.getKey());
				vadpProxyInfo.setHypervisorClusterName(hypervisorCluster.getName());
			}
			// Datastore keys are filled only when both ids are known. Example: volumes with native
			// keys k1 and k2 give ["k1", "k2"], and no volumes give an empty array.
			if (vmMgmtServerId != null && vmHostKey != null) {
				List<HypervisorVolumeDTO> volumes = hypervisorCatalogProvider.getVolumesByHost(vmMgmtServerId,
						vmHostKey);
				List<String> datastoreKeys = new ArrayList<String>();
				for (HypervisorVolumeDTO vol : volumes) {
					datastoreKeys.add(vol.getNativeKey());
				}
				vadpProxyInfo.setHypervisorHostDatastoreMorKeys(datastoreKeys.toArray(new String[0]));
			}
			return;
		}
	}
}
