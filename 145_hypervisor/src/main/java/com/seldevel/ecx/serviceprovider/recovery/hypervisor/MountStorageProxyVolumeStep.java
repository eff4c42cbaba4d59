/*
 * Assigns a storage proxy to each snapshot volume that requires one and exports that volume over
 * NFS through the proxy, for jobs that are not streaming. run loads every proxy once, walks the
 * job's NFS-backed volumes by owning host, and calls mount for each snapshot of volumes that have
 * not failed. mount picks a proxy through pickOssmProxy, assigns it to the volume, and exports the
 * volume to the IP addresses of the host and its cluster hosts. It then stores the share path and
 * the proxy's IP on the snapshot, where MountNfsDatastoreStep reads them.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import static com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages.*;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy.OssmProxy;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy.OssmProxyService;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy.ProxyAssignabilityStatus;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException.Reason;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext.VolumeBacked;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint.Snapshot;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_mountStorageProxyVolStep")
@Scope("prototype")
public class MountStorageProxyVolumeStep extends HypervisorJobStep {

	private static final Logger logger = LoggerFactory.getLogger(MountStorageProxyVolumeStep.class);

	private HypervisorJobContext hjc;

	private StorageContext sc;

	private StepLogger stepLogger;

	/**
	 * Loaded once per run from the proxy service and searched by pickOssmProxy for every volume.
	 */
	private List<OssmProxy> proxies;

	/**
	 * Keys of volumes that already have a proxy in this instance, so a volume shared by several
	 * snapshots gets one proxy and one export.
	 */
	private List<String> assignedVolumes = new ArrayList<>();

	@Autowired
	private OssmProxyService ossmProxyService;

	@Override
	public LogMessages getStepID() {
		return INFO_STEP_MOUNTSTORAGEPROXYVOL;
	}

	@Override 
	public void run(JobsessionContext jc,
			HypervisorJobContext hjc,
			StepLoggerFactory slf) {

		// Streaming jobs return before any field is set or a step logger is created.
		if (hjc.isStreaming()) {
			return;
		}

		this.hjc = hjc;
		this.sc = StorageContext.get(jc);
		this.proxies = ossmProxyService.getAll();
		this.stepLogger = slf.createStepLogger(logger, getStepID());

		// Go thru volume backed lists and volumes and call mount on snapshots with storage proxies.

		Map<String, List<VolumeBacked>> hostVolumeLists = hjc.getNfsVolumeListsByHost();

		if (!hostVolumeLists.isEmpty()) {
			for (Entry<String, List<VolumeBacked>> hostVolumeList : hostVolumeLists.entrySet()) {
				Host host = hjc.getHost(hostVolumeList.getKey());
				for (VolumeBacked volume : hostVolumeList.getValue()) {
					if (hjc.isDependencyFailed(volume)) {
						continue;
					}
					for (Snapshot snapshot : volume.getSnapshots(hjc).values()) {
						mount(host, snapshot);
					}
				}
			}
		}
	}

	private boolean mount(Host host, Snapshot snapshot) {

		try {
			Snapshot.Mounted mounted = snapshot.getMounted();
			StorageVolume volume = mounted.getVolumeClone(sc);

			// Volumes that need no proxy, or already have one, return false with no change.
			if (!volume.requiresStorageProxy() || assignedVolumes.contains(volume.getKey())) {
				return false;
			}

			OssmProxy proxy = pickOssmProxy(volume);

			// The assignment is recorded before mounting, so a failed mount still leaves the key
			// in assignedVolumes and later snapshots of that volume are not retried.
			volume.assignStorageProxy(String.valueOf(proxy.getAgentId()));
			assignedVolumes.add(volume.getKey());

			StorageVolumeMounter mounter = volume.getVolumeMounter(volume, "nfs");

			// collect ip addresses for the proxy to add as exportable ip addresses
			List<String> addresses = new ArrayList<>();
			if (host.getIpAddresses() != null) {
				addresses.addAll(host.getIpAddresses());
			}

			for (Host clusterHost : host.getClusterHosts(hjc)) {
				if (clusterHost.getIpAddresses() != null) {
					addresses.addAll(clusterHost.getIpAddresses());
				}
			}
			mounter.mountForStorageProxy(addresses);
			String path = mounter.getMountedPath();
			mounted.setSharePath(path);
			// The proxy's single IP becomes the only address the datastore step tries when
			// mounting this snapshot.
			snapshot.getMounted().setStorageProxyIPs(Arrays.asList(proxy.getIpAddr()));
			return true;
		} catch (Exception e) {
			hjc.setDependencyFailed(stepLogger, snapshot, new HypervisorJobException(e));
			logger.info("Error",e);
		}
		return false;
	}

	/**
	 * Pick one of the provisioned proxies
	 */
	private OssmProxy pickOssmProxy(StorageVolume volume) {

		// Proxies are checked in list order, and the first one in the volume's site whose VADP
		// proxy exists and is enabled is returned.
		for (OssmProxy proxy : proxies) {
			try {

				// pick a proxy that is in the same site as the volume
				if (!proxy.getSiteId().equals(volume.getSiteId())) {
					continue;
				}

				Vadp vadp = ossmProxyService.getVadpProxy(Long.valueOf(proxy.getVadpProxyId()));
				// if this is not a vadp proxy, skip
				if (vadp == null) {
					continue;
				}

				if (vadp.isEnabled()) {
					ProxyAssignabilityStatus status = ossmProxyService.checkProxyAssignability(String.valueOf(proxy.getId()), volume.getKey());
					if (!status.isAssignable()) {
						logger.info("OSSM proxy "+proxy.getName()+" not assignable: "+status.getStatus());
					}
					return proxy;
				}

			} catch (Exception e) {
				// An error on one proxy is logged and the next proxy is tried.
				logger.info("Error checking vadp status: ",e);
			}
		}

		// Reached when no proxy qualifies, including when the list is empty.
		throw new HypervisorJobException(Reason.RESOURCE_NOT_FOUND); 
	}
}
