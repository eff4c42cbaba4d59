/*
 * Opens and closes vCenter sessions and finds VMs by guest IP address through the vSphere
 * managed-object API. CreateSession builds the SDK URL from a VsphereSessionReq and logs in,
 * returning a VsphereSession that pairs the request with its ServiceInstance.
 * getVMsFromIpAddresses then takes that session out of a VsphereProvCtx, and DestroySession logs
 * it out. Lookup and connect failures become XSBException, naming the vCenter's logical host; a
 * logout failure is only logged.
 */
package com.syncsort.dp.xsb.serviceprovider.helper.vmware;

import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereSessionReq;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Talks to vCenters through the vSphere web services API (com.vmware.vim25).
 */
@Component
public class VsphereClient {
	private static final Logger logger = LoggerFactory.getLogger(VsphereClient.class);

	/**
	 * Logs in to the vCenter of the request at http(s)://host:port/sdk. The certificate is not
	 * checked. The COMMUNICATION_TIMEOUT option (seconds) sets the connect and read time-outs.
	 */
	public VsphereSession CreateSession(VsphereSessionReq req) {
		// Stays 0 when there are no options or no COMMUNICATION_TIMEOUT entry. For example, the
		// value "30" gives 30000. parseInt sits outside the try, so non-numeric text throws
		// NumberFormatException directly instead of an XSBException.
		int timeoutMs = 0;
		Map<String, String> options = req.getOptions();
		if (options != null && options.get(VsphereSession.Options.COMMUNICATION_TIMEOUT.name()) != null) {
			timeoutMs = Integer.parseInt(options.get(VsphereSession.Options.COMMUNICATION_TIMEOUT.name())) * 1000;
		}
		String url = (req.isSSL() ? "https://" : "http://") + req.getHost() + ":" + req.getPort() + "/sdk";
		try {
			// Any failure here, including a malformed URL, is wrapped in XSBException carrying
			// both the logical and the real host.
			ServiceInstance si = new ServiceInstance(new URL(url), req.getUser(), req.getPassword(), true, timeoutMs, timeoutMs);
			return new VsphereSession(req, si);
		} catch (Exception e) {
			throw new XSBException("Failed to connect to vCenter " + req.getLogicalHost() + " (" + req.getHost() + "): " + e.getMessage(), e);
		}
	}

	/** Logs out of the vCenter; a failure is only logged. */
	public void DestroySession(VsphereSession session) {
		try {
			session.getServiceInstance().getServerConnection().logout();
		} catch (Exception e) {
			logger.warn("Failed to log out of vCenter " + session.getRequest().getLogicalHost() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * The VMs whose guest reports any of the addresses (needs VMware tools), each VM once.
	 */
	public List<VsphereVM> getVMsFromIpAddresses(VsphereProvCtx ctx, String[] ipAddresses) {
		ServiceInstance si = ctx.getSession().getServiceInstance();
		Map<String, VsphereVM> found = new LinkedHashMap<String, VsphereVM>();
		try {
			for (String ip : ipAddresses) {
				// A null datacenter searches the whole inventory, and the vmSearch flag true
				// limits hits to VMs, which is what makes the cast below hold.
				ManagedEntity[] entities = si.getSearchIndex().findAllByIp(null, ip, true);
				if (entities == null) {
					continue;
				}
				for (ManagedEntity entity : entities) {
					VirtualMachine vm = (VirtualMachine) entity;
					// Keyed by the managed object reference value, so a VM that reports two of the
					// given addresses is added only once. The LinkedHashMap keeps the order in
					// which VMs were first found.
					String key = vm.getMOR().getVal();
					if (!found.containsKey(key)) {
						found.put(key, toVsphereVM(vm));
					}
				}
			}
		} catch (Exception e) {
			// A failure on any address drops every VM found so far; no partial list is returned.
			throw new XSBException("Failed to find VMs by address on vCenter " + ctx.getSession().getRequest().getLogicalHost() + ": " + e.getMessage(), e);
		}
		return new ArrayList<VsphereVM>(found.values());
	}

	/**
	 * Copies the name, then the two uuids only when the config is present, and the guest summary
	 * only when the summary is present; otherwise those parts stay unset.
	 */
	private static VsphereVM toVsphereVM(VirtualMachine vm) {
		VsphereVM result = new VsphereVM();
		result.setName(vm.getName());
		if (vm.getConfig() != null) {
			VsphereVM.Config config = new VsphereVM.Config();
			config.setUuid(vm.getConfig().getUuid());
			config.setInstanceUuid(vm.getConfig().getInstanceUuid());
			result.setConfig(config);
		}
		if (vm.getSummary() != null) {
			result.setGuestInfo(vm.getSummary().getGuest());
		}
		return result;
	}
}
