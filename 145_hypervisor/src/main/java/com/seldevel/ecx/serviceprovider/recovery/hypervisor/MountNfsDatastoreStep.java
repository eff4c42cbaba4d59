/*
 * Mounts each NFS datastore of a recovery job on its ESX host and on that host's cluster hosts.
 * run stores the job, storage and hypervisor contexts in fields, and mount,
 * getMountedHypervisorVolume and the name generator then read them. Datastores are grouped by ESX
 * host. When streaming restore is on, hosts whose management server supports streaming are
 * dropped. For each datastore, the first host that mounts it becomes the primary and is recorded
 * in a new Mounted record; later hosts are added to that record. A datastore mounted on no host is
 * marked as a failed dependency, and one mounted on only some hosts sets the task status to
 * partial.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import static com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage.get;
import static com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages.*;
import static com.syncsort.dp.xsb.commons.policy.XSBStatus.PARTIAL;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint.Snapshot;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a new instance. This matters because run keeps per-job
 * contexts and the set of generated names in instance fields.
 */
@Component("RECOVERY_HYPERVISOR_mountNfsDatastoreStep")
@Scope("prototype")
public class MountNfsDatastoreStep extends HypervisorJobStep {
	private static final Logger logger = LoggerFactory.getLogger(MountNfsDatastoreStep.class);

	/**
	 * The contexts and the step logger are assigned at the start of run, and mount and the helpers
	 * rely on them, so they must not be called before run.
	 */
	private HypervisorJobContext hjc;

	private StorageContext sc;

	private HypervisorContext hc;

	private StepLogger stepLogger;

	/**
	 * The set of used names lives as long as this step instance, so names given to two datastores
	 * within one run differ.
	 */
	private DatastoreName dsName = new DatastoreName();

	@Override
	public LogMessages getStepID() {
		return INFO_STEP_MOUNTNFSDATASTORE;
	}

	/**
	 * mount a datastore into an ESX host
	 */
	private boolean mount(Hypervisor esxhost, Datastore ds, boolean isPrimary) {
		// Returns true when the datastore is mounted on the host after the call, whether it
		// already was or is mounted now. Returns false after logging when mounting fails or no
		// address exists.
		HypervisorHost host = esxhost.getHypervisorHost(hc);
		try {

			// The datastore must have at least one snapshot. Only the first one is used, and its
			// mounted volume clone supplies the share path, NFS type and server group key for
			// every mount attempt below.
			Snapshot snapshot = ds.getSnapshots(hjc).values().iterator().next();
			Datastore.Target target = ds.getTarget();
			Datastore.Mounted mounted = ds.getMounted();
			Collection<StorageNetInterface> nis = esxhost.getStorageNfsNetInterfaces(sc, snapshot.getTarget());
			StorageVolume volume = snapshot.getMounted().getVolumeClone(sc);

			// A host already listed on the datastore's Mounted record needs no work, so a second
			// call for the same host returns true without a new mount.
			if (mounted != null && mounted.isHypervisorMounted(esxhost)) {
				logger.info("NFS datastore (" +  target.getNfsName() + ") already mounted for ESX host (" +  esxhost.getName() + ").");
				return true;
			}

			// Reuses a hypervisor volume when another datastore of the job, built on the same
			// snapshot, is already mounted on this host. A new NFS mount is made only when none
			// exists.
			HypervisorVolume hypervisorVolume = getMountedHypervisorVolume(esxhost, snapshot);

			if (hypervisorVolume == null) {
				String nfsName = target.getNfsName();
				// A missing or empty NFS name is generated once and stored on the target, so later
				// calls for other hosts mount under the same name.
				if (nfsName == null || nfsName.isEmpty()) {
					nfsName = dsName.getName(target);
					target.setNfsName(nfsName);
				}

				stepLogger.getMessage(get(INFO_MOUNTDATASTORE_NFS, host),
										ds.getName(),
										esxhost.getName(),
										target.getNfsName()).toLog().toStatus();
				// Holds the last hypervisor error that was not a connection error, so it can be
				// rethrown if no address succeeds.
				HypervisorException ex = null;

				// Storage proxy IPs, written by MountStorageProxyVolumeStep, take precedence over
				// the host's storage interfaces. Each IP is tried in list order until one mount
				// succeeds.
				if ((snapshot.getMounted().getStorageProxyIPs()!= null) && !snapshot.getMounted().getStorageProxyIPs().isEmpty()) {
					for (String ip : snapshot.getMounted().getStorageProxyIPs()) {
						String niAddress = ip;
						String nfsPath = snapshot.getMounted().getSharePath();
						String targetNfsName = target.getNfsName();
						String nfsType = volume.getNfsType();
						try {
							hypervisorVolume = host.mountVolume(niAddress, nfsPath, nfsType, targetNfsName);
							break;
						}
						catch (HypervisorConnectionException e) {
							// A connection failure stops the loop instead of trying the next
							// address. The outer catch handles it and marks the datastore as a
							// failed dependency.
							throw e;
						}
						catch (HypervisorException e) {
							ex = e;
						}
					}
				}
				else {
					// Only interfaces in the same server group as the volume are tried. For
					// example, with interfaces in groups A, B and A and a volume in group A, the
					// first and third are tried, in that order.
					for (StorageNetInterface ni : nis) {
						if (!ni.getServerGroupKey().equalsIgnoreCase(volume.getServerGroupKey())) {
							continue;
						}
						String niAddress = ni.getIpAddress();
						String nfsPath = snapshot.getMounted().getSharePath();
						String targetNfsName = target.getNfsName();
						String nfsType = volume.getNfsType();
						try {
							hypervisorVolume = host.mountVolume(niAddress, nfsPath, nfsType, targetNfsName);
							// Records the interface that worked on the snapshot target. Mounts
							// through proxy IPs are not recorded this way.
							snapshot.getTarget().addUsedStorageNfsNetInterface(sc, ni);
							break;
						}
						catch (HypervisorConnectionException e) {
							throw e;
						}
						catch (HypervisorException e) {
							ex = e;
						}
					}
				}

				// Every tried address failed, so the last hypervisor error is rethrown. If no
				// address was tried, the datastore cannot be mounted on this host.
				if (hypervisorVolume == null) {
					if (ex == null) {
						logger.error("No NFS address to mount datastore (" + ds.getName() + ") on ESX host (" + esxhost.getName() + ").");
						return false;
					}
					throw ex;
				}
			}

			// Registers the volume with the hypervisor context, also when it was reused from
			// another datastore.
			hc.addVolume(hypervisorVolume);

			// The primary record takes the hypervisor volume's name and key. Secondary hosts only
			// add themselves to the record already set on the datastore.
			if (isPrimary) {
				mounted = new Datastore.Mounted();
				mounted.setHypervisor(esxhost);
				mounted.setName(hypervisorVolume.getName());
				mounted.setHypervisorVolumeKey(hypervisorVolume.getKey());
				ds.setMounted(mounted);
			}
			else {
				mounted.addHypervisor(esxhost);
			}

			return true;
		}
		catch (HypervisorConnectionException e) {
			stepLogger.getMessage(get(ERROR_MOUNTDATASTORE_NFS, host),
									ds.getName(),
									esxhost.getName(),
									e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(get(ERROR_HYPERVISOR_CREATESESSSION, host),
									e.getServerName()).error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, ds, new HypervisorJobException(e));
		}
		catch (HypervisorException e) {
			stepLogger.getMessage(get(ERROR_MOUNTDATASTORE_NFS, host),
									ds.getName(),
									esxhost.getName(),
									e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
			// An extra cause message is logged when the exception carries no message text.
			if (e.getMessage() == null || e.getMessage().isEmpty()) {
				stepLogger.getMessage(get(ERROR_MOUNTDATASTORE_NFS_CAUSE, host)).error().toLog();
			}
			stepLogger.getMessage(get(ERROR_VMWARE_CREATENASDATASTORE, host),
									ds.getName(),
									esxhost.getName()).error().exception(e).toLog();
		}
		return false;
	}

	/**
	 * Scans every datastore of the job for one already mounted on this host whose first snapshot
	 * has the same key, and returns that datastore's hypervisor volume. Returns null when none
	 * matches.
	 */
	private HypervisorVolume getMountedHypervisorVolume(Hypervisor esxhost,
			Snapshot snapshot) {

		for (Datastore ds : hjc.getDatastores()) {
			if (ds.isMounted() && ds.getMounted().isHypervisorMounted(esxhost) &&
					(snapshot.getKey().equals(ds.getSnapshots(hjc).values().iterator().next().getKey()))) {
				return ds.getMounted().getHypervisorVolume(hc);
			}
		}
		return null;
	}

	/**
	 * Keeps only the entries whose management server does not support streaming restore.
	 * @param esxDsLists datastores grouped by ESX host
	 * @return the entries that still need an NFS mount
	 */
	private Map<String, List<Datastore>> filterStreaming(Map<String, List<Datastore>> esxDsLists){
		Map<String, List<Datastore>> filtered = new HashMap<String, List<Datastore>>();
		for (Entry<String, List<Datastore>> esxDsList: esxDsLists.entrySet()) {
			Hypervisor hypervisor = hjc.getEsxHost(esxDsList.getKey());
			HypervisorManagementServer server = hjc.getManagementServer(hypervisor.getManagementServerUri()).getHypervisorManagementServer(hc);
			// Hosts whose server supports streaming are left out entirely, so their datastores get
			// no NFS mount and are not counted.
			if (!server.supportsVmStreamingRestore()) {
				logger.info("Streaming restore enabled but not supported on management server {}.", server.getName());
				filtered.put(esxDsList.getKey(), esxDsList.getValue());
			}
			else {
				logger.info("Skipping mount of NFS storage to hypervisor because of streaming restore.");
			}
		}
		return filtered;
	}

	@Override
	public void run(JobsessionContext jc,
					HypervisorJobContext hjc,
					StepLoggerFactory slf) {
		// Counts datastores mounted on at least one host, reported through end and exit.
		int datastores = 0;

		this.hjc = hjc;
		this.sc = StorageContext.get(jc);
		this.hc = HypervisorContext.get(jc);

		this.stepLogger = slf.createStepLogger(logger, getStepID());

		// The finally block calls exit with the count even when a runtime exception escapes. It
		// also runs when nothing was to be mounted and begin was never called.
		try {

			Map<String, List<Datastore>> esxDsLists = Collections.emptyMap();

			// skip if there is no NFS datastore in this job

			if( hjc.hasNfsDatastore() ) {
				// group datastores to be mounted by their ESX hosts
				esxDsLists = hjc.getNfsDatastoreListsByEsxHost(hjc.isLDIV());
			}

			if ((!esxDsLists.isEmpty()) && hjc.isStreaming()) {
				esxDsLists = filterStreaming(esxDsLists);
			}

			if (!esxDsLists.isEmpty()) {
				stepLogger.begin();

				for (Entry<String, List<Datastore>> esxDsList : esxDsLists.entrySet()) {
					Hypervisor esxHost = hjc.getEsxHost(esxDsList.getKey());

					// Cluster hosts are resolved once per ESX host and reused for every datastore
					// of that host.
					List<Hypervisor> clusterHosts = new ArrayList<Hypervisor>();
					for (String clusterHostUri : esxHost.getClusterHostUris()) {
						Hypervisor clusterHost = hjc.getEsxHost(clusterHostUri);
						clusterHosts.add(clusterHost);
					}

					for (Datastore ds : esxDsList.getValue()) {
						// skip the datastore if this datastore failed the possible dependent tasks 

						if (hjc.isDependencyFailed(ds)) {
							continue;
						}

						boolean isPrimaryMounted = false;
						Hypervisor newPrimary = null;
						// allHosts starts at 1 for the ESX host itself and grows by one per
						// cluster host, while mountedHosts counts successes.
						int allHosts = 1, mountedHosts = 0;

						if (mount(esxHost, ds, true)) {
							isPrimaryMounted = true;
							mountedHosts++;
						}

						for (Hypervisor clusterHost : clusterHosts) {
							allHosts++;
							// Until some host has mounted, each cluster host is tried as primary.
							// If the ESX host fails, the first cluster host that succeeds takes
							// the primary role and the target's hypervisor URI.
							if (mount(clusterHost, ds, !isPrimaryMounted)) {
								if (!isPrimaryMounted) {
									isPrimaryMounted = true;
									newPrimary = clusterHost;
									ds.getTarget().setHypervisorUri(clusterHost.getUri());
								}
								else {
									// Later hosts are attached to the new primary only when a
									// cluster host, not the ESX host, became primary.
									if (newPrimary != null) {
										newPrimary.addClusterHost(clusterHost);
									}
								}
								mountedHosts++;
							}
						}

						// Example: an ESX host with two cluster hosts gives allHosts 3. If only
						// one host mounts, mountedHosts is 1, a warning for 2 missing hosts is
						// logged and the task becomes partial. With 0 mounts, the datastore is
						// marked failed and left out of the count.
						if (mountedHosts == 0) {
							stepLogger.getMessage(ERROR_MOUNTDATASTORE_NFS_NOHOST, ds.getName()).error().toLog().toStatus();
							hjc.setDependencyFailed(stepLogger, ds, new HypervisorJobException());
							continue;
						}
						else if (mountedHosts < allHosts) {
							stepLogger.getMessage(ERROR_MOUNTDATASTORE_NFS_SOMEHOST, ds.getName(), allHosts - mountedHosts).warning().toLog().toStatus();
							hjc.setCurrentTaskStatus(PARTIAL);
						}
						datastores++;
					}
				}
				stepLogger.end(datastores);
			}
		} finally {
			stepLogger.exit(datastores);
		}
	}

	/**
	 * Generate datastore name to be used in ESX host. Max length of datastore name is 42 characters.
	 * 
	 * Format: PolicyId_SessionId_<sequenceNo_2-digit>_<UniqueVolumename> (Exa: 1000_440_01_12345678_12345678_1)
	 */
	private class DatastoreName {

		/**
		 * Holds every name handed out by this step instance. A clash moves on to the next sequence
		 * number.
		 */
		Set<String> names = new HashSet<String>(); 

		public String getName(Datastore.Target target) {
			return getName(target, 0);
		}		

		/**
		 * Tries sequence numbers from i upward, recursing until it finds a name not yet in the
		 * set, and claims it. Example: if 1000_440_00_vol is taken, the call returns
		 * 1000_440_01_vol.
		 */
		private String getName(Datastore.Target target, int i) {
			String name = generateName(target, i);

			if (!names.contains(name)) {
				names.add(name);
				return name;
			}
			else {
				return getName(target, i+1);				
			}
		}

		private String generateName(Datastore.Target target, int i) {

			//[<PolicyId>_<SessionId>_<NN>_
			String name = hjc.getPolicyId() + "_" + hjc.getSessionId() + "_" + String.format("%02d", i) + "_";

			//[<Volume name>]
			name += target.getName();

			int MAX_LENGTH = 42;

			// Cutting keeps the first 42 characters, so the end of the volume name is lost first.
			// When two cut names collide, the retry in getName moves to the next sequence number.
			if (name.length() > MAX_LENGTH) {
				name = name.substring(0, MAX_LENGTH);
			}

			return name;
		}
	}
}
