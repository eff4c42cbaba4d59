/*
 * Exports each snapshot volume of the job's NFS-backed volumes as an NFS share and records the
 * resulting path on the snapshot's Mounted record. run stores the job and storage contexts in
 * fields and walks volumes grouped by owning host. It skips volumes already marked as failed
 * dependencies and calls mount for each snapshot with no share path yet. mount grants read-write
 * root access to every IP address of the host and its cluster hosts, mounts through the volume's
 * NFS mounter, and marks the snapshot as a failed dependency on a storage error. The count of new
 * mounts is reported through the step logger.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import static com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages.*;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext.VolumeBacked;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint.Snapshot;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_mountNfsVolumeStep")
@Scope("prototype")
public class MountNfsVolumeStep extends HypervisorJobStep {
	private static final Logger logger = LoggerFactory.getLogger(MountNfsVolumeStep.class);

	private HypervisorJobContext hjc;

	private StorageContext sc;

	private StepLogger stepLogger;

	@Override
	public LogMessages getStepID() {
		return INFO_STEP_MOUNTNFSVOLUME;
	}

	/**
	 * mount a snapshot volume as an NFS share accessible to the host and its cluster hosts
	 */
	private boolean mount(Host host, Snapshot snapshot) {
		Snapshot.Mounted mounted = snapshot.getMounted();
		StorageVolume volume = mounted.getVolumeClone(sc);

		try {
			// A share path that is already set counts as an existing export, so this returns true
			// without a new mount.
			if (mounted.getSharePath() != null) {
				logger.info("Volume (" +  volume.getName() + ") already mounted to NFS path (" + mounted.getSharePath() + ").");
				return true;
			}
			StorageVolumeMounter mounter = volume.getVolumeMounter(volume, "nfs");

			// A set removes addresses shared by the host and its cluster hosts, so each address
			// gets one access rule.
			Set<String> addresses = new HashSet<String>();

			if (host.getIpAddresses() != null) {
				addresses.addAll(host.getIpAddresses());
			}

			for (Host clusterHost : host.getClusterHosts(hjc)) {
				if (clusterHost.getIpAddresses() != null) {
					addresses.addAll(clusterHost.getIpAddresses());
				}
			}

			if (! addresses.isEmpty()) {
				for (String address : addresses) {
					mounter.addNfsClientAccess(address, StorageVolumeMounter.NfsAccess.READ_WRITE_ROOT);
				}
			}

			mounter.mount();
			String path = mounter.getMountedPath();
			stepLogger.getMessage(INFO_MOUNTED_VOLUME_NFS,
									volume.getName(),
									path).toLog().toStatus();
			// The path is stored only after the mount succeeds, so a failed snapshot keeps a null
			// path.
			mounted.setSharePath(path);
			return true;
		}
		catch (StorageConnectionException e) {
			stepLogger.getMessage(ERROR_MOUNTNFSVOLUME,
									volume.getName(),
									e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(ERROR_NETAPP_CREATESESSSION,
									e.getStorageName()).error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, snapshot, new HypervisorJobException(e));
		}
		catch (StorageVolumeMountException e) {
			stepLogger.getMessage(ERROR_MOUNTNFSVOLUME,
									volume.getName(),
									e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(ERROR_NETAPP_MOUNT_VOLUME,
									volume.getName()).error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, snapshot, new HypervisorJobException(e));
		}
		return false;
	}

	@Override
	public void run(JobsessionContext jc,
					HypervisorJobContext hjc,
					StepLoggerFactory slf) {
		// Counts the snapshots newly exported in this run.
		int volumes = 0;

		this.hjc = hjc;
		this.sc = StorageContext.get(jc);

		this.stepLogger = slf.createStepLogger(logger, getStepID());

		// group volumes that are to be mounted by their owning hosts
		Map<String, List<VolumeBacked>> hostVolumeLists = hjc.getNfsVolumeListsByHost();

		// begin, end and exit are called only when at least one host has volumes. exit runs in
		// finally even if a mount throws.
		if (!hostVolumeLists.isEmpty()) {
			try {
				stepLogger.begin();

				for (Entry<String, List<VolumeBacked>> hostVolumeList : hostVolumeLists.entrySet()) {
					Host host = hjc.getHost(hostVolumeList.getKey());

					for (VolumeBacked volume : hostVolumeList.getValue()) {
						// skip the volume if this volume failed the possible dependent tasks 
						if (hjc.isDependencyFailed(volume)) {
							continue;
						}

						for (Snapshot snapshot : volume.getSnapshots(hjc).values()) {
							// The null check skips snapshots that are already exported, so only
							// new mounts are counted.
							if (snapshot.getMounted().getSharePath() == null && mount(host, snapshot)) {
								volumes++;
							}
						}
					}

				}
				stepLogger.end(volumes);
			} finally {
				stepLogger.exit(volumes);
			}
		}
	}
}
