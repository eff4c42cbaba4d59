/*
 * Builds the remote restore requests for Caché databases and spreads them over the nodes of a host
 * cluster. `restore` tries the hosts one at a time until every requested database has succeeded on
 * some node. It then starts the remaining nodes together, each with its own node ID. Per-node
 * inputs are copies of one base `RestoreInput` that differ only in node ID. The helpers turn
 * restore outputs into sets of successful IDs and into names of failed databases for error
 * messages.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.iscache;

import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.Database.DiskIdMap;
import com.seldevel.ecx.serviceprovider.recovery.application.Options;
import com.seldevel.ecx.serviceprovider.recovery.application.OptionsContext;
import com.seldevel.ecx.serviceprovider.recovery.application.iscache.CacheRemoteExecutor.RestoreInput;
import com.seldevel.ecx.serviceprovider.recovery.application.iscache.CacheRemoteExecutor.RestoreOutput;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CacheRestoreUtil {

	public static String getDatabaseNames(Collection<Database> databases) {
		List<String> names = new ArrayList<String>();
		for (Database database : databases) {
			names.add(database.getName());
		}
		return Util.createCommaSeperatedList(names.toArray(new String[names.size()]));
	}

	/**
	 * Each mapping pairs the source disk, with the old ID, and the cloned disk, with the new ID,
	 * under the given backup version key. Type and vendor are shared by both disks.
	 */
	private static void addDiskMappings(RestoreInput input, String version, List<DiskIdMap> diskIdMaps) {
		for (DiskIdMap diskIdMap : diskIdMaps) {
			RestoreInput.Disk source = new RestoreInput.Disk(diskIdMap.getType(), diskIdMap.getVendor(),
					diskIdMap.getOldId());
			RestoreInput.Disk clone = new RestoreInput.Disk(diskIdMap.getType(), diskIdMap.getVendor(),
					diskIdMap.getNewId());
			input.addDiskmapping(version, new RestoreInput.DiskMapping(source, clone));
		}
	}

	public static RestoreInput getRestoreInput(
			JobsessionContext jc,
			HypervisorJobContext vnajc,
			String restoreType,
			AppHost host, List<Database> databases) {
		Options options = OptionsContext.get(jc);

		// Stays null when no point in time is set, so the request carries no point in time.
		String pit = null;
		Long optionsPit = options.getPointInTime();
		if (optionsPit != null) {
			pit = Long.toString(optionsPit.longValue());
		}
		RestoreInput input = new RestoreInput();
		input.setType(restoreType);
		input.setDestination(new RestoreInput.Destination(host.getInstanceName(), host.getInstanceId()));
		// RMAN entry creation is only set for the IA type, and the devops and overwrite flags only
		// for the clone type.
		if (RestoreInput.TYPE_IA.equals(restoreType)) {
			input.setCreateRmanEntries(options.getCreateRmanEntries());
		}
		if (RestoreInput.TYPE_CLONE.equals(restoreType)) {
			if (options.isDevOps()) {
				input.setDevOps(Boolean.TRUE);
			} else {
				input.setDevOps(Boolean.FALSE);
				input.setOverwriteExistingDb(options.isOverwriteDb());
			}
		}
		input.setApplicationOption(Util.objectFromJsonString(options.getApplicationOption()));
		for (Database database : databases) {
			// Backup metadata and disk mappings are keyed by these version strings, so a data
			// point of 42 and a log point of 57 file entries under "42" and "57".
			String dataVersion = Long.toString(database.getPointInTimeData());
			String logVersion = Long.toString(database.getPointInTimeLog());
			input.addDatabase(new RestoreInput.Database(
					database.getName(),
					database.getId(),
					database.getNewName(), pit, dataVersion, logVersion, database.getRmanTag()));
			input.addBackupmetadata(dataVersion, database.getId(), Util.objectFromJsonString(database.getBackupMetadataData()));
			input.addBackupmetadata(logVersion, database.getId(), Util.objectFromJsonString(database.getBackupMetadataLog()));
			addDiskMappings(input, dataVersion, database.getDiskIdMapData(vnajc, false));
			addDiskMappings(input, logVersion, database.getDiskIdMapLog(vnajc, false));
		}
		return input;
	}

	/**
	 * Gives a node its own input that passes on the same values as `oldInput` and changes only the
	 * node ID; for example, node 3 gets "3".
	 */
	public static RestoreInput getRestoreInput(RestoreInput oldInput, int nodeId) {
		RestoreInput input = new RestoreInput();
		input.setType(oldInput.getType());
		input.setDestination(oldInput.getDestination());
		input.setDatabases(oldInput.getDatabases());
		input.setBackupmetadata(oldInput.getBackupmetadata());
		input.setDiskmappings(oldInput.getDiskmappings());
		input.setCreateRmanEntries(oldInput.getCreateRmanEntries());
		input.setDevOps(oldInput.isDevOps());
		input.setApplicationOption(oldInput.getApplicationOption());
		input.setOverwriteExistingDb(oldInput.getOverwriteExistingDb());
		input.setNodeId(String.valueOf(nodeId));
		input.setRestoreOutput(oldInput.getRestoreOutput());
		return input;
	}
	public static boolean isFailedDatabase(RestoreOutput output) {
		for (RestoreOutput.Database database : output.getDatabases()) {
			if (!database.isSuccess()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With no output or an overall failure, every requested database counts as failed. Otherwise
	 * only the databases the output marks as failed are named.
	 */
	public static String getFailedDatabaseNames(RestoreInput input, RestoreOutput output) {
		List<String> names = new ArrayList<String>();
		if (output == null || !output.isSuccess()) {
			for (RestoreInput.Database database : input.getDatabases()) {
				names.add(database.getName());
			}
		} else {
			for (RestoreOutput.Database database : output.getDatabases()) {
				if (!database.isSuccess()) {
					names.add(database.getName());
				}
			}
		}
		return Util.createCommaSeperatedList(names.toArray(new String[names.size()]));
	}

	public static Collection<Database> getFailedDatabases(List<Database> databases, Set<String> successDbIds) {
		List<Database> failedDatabases = new ArrayList<Database>();
		for (Database database : databases) {
			if (!successDbIds.contains(database.getId())) {
				failedDatabases.add(database);
			}
		}
		return failedDatabases;
	}

	/**
	 * Returns an empty list for a null or failed output, so a crashed node adds nothing to the
	 * success set.
	 */
	public static Collection<String> getSuccessDbIds(RestoreOutput output) {
		List<String> successDbIds = new ArrayList<String>();
		if (output != null && output.isSuccess()) {
			for (RestoreOutput.Database database : output.getDatabases()) {
				if (database.isSuccess()) {
					successDbIds.add(database.getPrimaryKey());
				}
			}
		}
		return successDbIds;
	}

	/**
	 * Gives the hosts consecutive node IDs starting at `nodeId` and hands the restores to
	 * `Util.runAsync`. The outputs of these restores are not read here.
	 */
	private static void restoreAll(ApplicationRestorer restorer, List<AppHost> hosts, RestoreInput input, int nodeId) {
		if (hosts == null || hosts.isEmpty()) {
			return;
		}
		List<Restore> restores = new ArrayList<Restore>();
		for (AppHost host : hosts) {
			restores.add(new Restore(restorer, host, getRestoreInput(input, nodeId++)));
		}
		Util.runAsync(restores);
	}

	/**
	 * Restores on the first host, then checks whether the success set now covers every database in
	 * the input. If it does, the rest of the hosts go to `restoreAll`; if not, it recurses on the
	 * next host. For example, with hosts A, B and C and two databases: if A restores both, B and C
	 * run as nodes 2 and 3 through `restoreAll`; if A restores one, B is tried alone as node 2.
	 */
	private static Set<String> restoreOne(ApplicationRestorer restorer, List<AppHost> hosts, RestoreInput input,
			Set<String> successDbIds, int nodeId) {
		if (hosts == null || hosts.isEmpty()) {
			return successDbIds;
		}
		AppHost host = hosts.get(0);
		List<AppHost> remainingHosts = null;
		if (hosts.size() > 1) {
			// `subList` is a view over the caller's list, so that list must not be changed while
			// the recursion runs.
			remainingHosts = hosts.subList(1, hosts.size());
		}
		RestoreOutput output = restorer.restore(host, getRestoreInput(input, nodeId));
		successDbIds.addAll(getSuccessDbIds(output));
		if (successDbIds.size() == input.getDatabases().size()) {
			restoreAll(restorer, remainingHosts, input, nodeId + 1);
		} else {
			successDbIds.addAll(restoreOne(restorer, remainingHosts, input, successDbIds, nodeId + 1));
		}
		return successDbIds;
	}

	/**
	 * The success set starts empty and the first host is node 1.
	 */
	public static Set<String> restore(ApplicationRestorer restorer, List<AppHost> hosts, RestoreInput input) {
		return restoreOne(restorer, hosts, input, new HashSet<String>(), 1);
	}

	public static interface ApplicationRestorer {
		public RestoreOutput restore(AppHost host, RestoreInput input);
	}

	/**
	 * Wraps one host restore so it can run as a task, and keeps its output for `getOutput` once
	 * `run` has completed.
	 */
	public static class Restore
	implements Runnable {

		private ApplicationRestorer restorer;
		private AppHost host;
		private RestoreInput input;
		private RestoreOutput output;

		public Restore(ApplicationRestorer restorer, AppHost host, RestoreInput input) {
			this.restorer = restorer;
			this.host = host;
			this.input = input;
		}

		@Override
		public void run() {
			output = restorer.restore(host, input);
		}

		public RestoreOutput getOutput() {
			return output;
		}
	}
}
