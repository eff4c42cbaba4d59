/*
 * Builds the restore requests sent for OS volumes and reads the results that come back.
 * getRestoreInput and getProdMountDismountInput copy each OsVolume into a RestoreInput volume with
 * its disks and its old-to-new disk id pairs, keyed by the volume's point in time as a string.
 * restore then passes that request to an OsVolumeRestorer one host at a time, in list order. It
 * gathers the ids of volumes reported as successful and writes their new mount points back onto
 * the matching OsVolume objects. The failure helpers compare those ids or outputs against the
 * request to find what did not restore.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.Database.DiskIdMap;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolumeRemoteExecutor.RestoreInput;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolumeRemoteExecutor.RestoreInput.DiskMapping;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolumeRemoteExecutor.RestoreInput.Volume;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolumeRemoteExecutor.RestoreOutput;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OsVolumeRestoreUtil {
	
	private static final Logger logger = LoggerFactory.getLogger(OsVolumeRestoreUtil.class);
	
	/**
	 * Joins the old mount points of every volume, in collection order, into one comma separated
	 * string.
	 */
	public static String getVolumeMountPoints(Collection<OsVolume> osVolumes) {
		
		List<String> names = new ArrayList<>();
		
		for(OsVolume osVolume : osVolumes) {
			names.addAll(osVolume.getOldMountPoints());
		}
		
		return Util.createCommaSeperatedList(names.toArray(new String[names.size()]));
		
	}
	
	/**
	 * Same as getVolumeMountPoints but reads the new mount points, which updateNewMountPoints
	 * fills in after a successful restore.
	 */
	public static String getVolumeNewMountPoints(Collection<OsVolume> osVolumes) {
		
		List<String> names = new ArrayList<>();
		
		for(OsVolume osVolume : osVolumes) {
			names.addAll(osVolume.getNewMountPoints());
		}
		
		return Util.createCommaSeperatedList(names.toArray(new String[names.size()]));
		
	}

	/**
	 * Adds one DiskMapping per DiskIdMap under the given version, pairing the old id as source
	 * with the new id as clone and keeping the vendor on both sides.
	 */
	private static void addDiskMappings(
			RestoreInput input, 
			String version, 
			List<DiskIdMap> diskIdMaps) {
		for(DiskIdMap diskIdMap : diskIdMaps) {
			DiskMapping.Disk source = new DiskMapping.Disk(diskIdMap.getVendor(), diskIdMap.getOldId());
			DiskMapping.Disk clone = new DiskMapping.Disk(diskIdMap.getVendor(), diskIdMap.getNewId());
			input.addDiskmapping(version, new DiskMapping(source, clone));
		}
	}
	
	/**
	 * Builds a request carrying the job's application option parsed from JSON and one Volume per
	 * OsVolume, each followed by its disk mappings fetched with the flag false.
	 */
	public static RestoreInput getRestoreInput(
			JobsessionContext jc, 
			HypervisorJobContext vnajc, 
			String restoreType, 
			List<OsVolume> osVolumes) {
		
		Options options = OptionsContext.get(jc);
		
		RestoreInput input = new RestoreInput();
		
		input.setType(restoreType);
		input.setApplicationOption(Util.objectFromJsonString(options.getApplicationOption()));
		
		for(OsVolume osVolume : osVolumes) {

			// The point in time becomes the version string that ties a volume to its disk
			// mappings, e.g. 42 becomes "42".
			String restoreVersion = Long.toString(osVolume.getPointInTime());
			
			Volume volume = new Volume(osVolume.getId(), osVolume.getOldMountPoints(), osVolume.getNewMountPoints(), restoreVersion, osVolume.getName(), osVolume.getLvName(), osVolume.getVgName(), osVolume.getFsType(), osVolume.getVolumeSerialNo());
			
			for(OsVolume.Disk disk : osVolume.getDisks()) {
				volume.addDisk(new Volume.Disk(disk.getParentDisk(), disk.getPartition(), disk.getPartitionType()));
			}
			
			input.addVolume(volume);
			
			addDiskMappings(input, restoreVersion, osVolume.getDiskIdMapData(vnajc, false));
		}
		
		return input;
	}
	
	/**
	 * Builds the same request as getRestoreInput, but sets the command to "prerevertdismount" when
	 * dismount is true and "mount" otherwise. It fetches disk mappings with the flag true and logs
	 * each volume, as a warning when it has no backing.
	 */
	public static RestoreInput getProdMountDismountInput(
			JobsessionContext jc, 
			HypervisorJobContext vnajc, 
			String restoreType, 
			List<OsVolume> osVolumes, boolean dismount) {
		
		Options options = OptionsContext.get(jc);
		
		RestoreInput input = new RestoreInput();
		
		input.setType(restoreType);
		input.setApplicationOption(Util.objectFromJsonString(options.getApplicationOption()));
		if(dismount) {
			input.setCommand("prerevertdismount");
		} else {
			input.setCommand("mount");
		}
		
		for(OsVolume osVolume : osVolumes) {

			String restoreVersion = Long.toString(osVolume.getPointInTime());
			
			Volume volume = new Volume(osVolume.getId(), osVolume.getOldMountPoints(), osVolume.getNewMountPoints(), restoreVersion, osVolume.getName(), osVolume.getLvName(), osVolume.getVgName(), osVolume.getFsType(), osVolume.getVolumeSerialNo());
			
			for(OsVolume.Disk disk : osVolume.getDisks()) {
				volume.addDisk(new Volume.Disk(disk.getParentDisk(), disk.getPartition(), disk.getPartitionType()));
			}
			
			input.addVolume(volume);
			
			String logMsg="";
			
			// A null name is printed as "null" and a null serial number as an empty string.
			if(null ==  osVolume.getBacking()) {
				logMsg = String.format("Add disk mappings for OS volume (%s) with serial# (%s) and NO backing.",
						null != osVolume.getName() ? osVolume.getName() : "null",
						null != osVolume.getVolumeSerialNo() ? osVolume.getVolumeSerialNo() : "");
				logger.warn(logMsg);
			} else {
				logMsg = String.format("Add disk mappings for OS volume (%s) with serial# (%s).",
						null != osVolume.getName() ? osVolume.getName() : "null",
						null != osVolume.getVolumeSerialNo() ? osVolume.getVolumeSerialNo() : "");
				logger.info(logMsg);
			}
			
			addDiskMappings(input, restoreVersion, osVolume.getDiskIdMapData(vnajc, true));
		}
		
		return input;
	}
	
	/**
	 * Returns the given request unchanged, since nodeId is not used, so every host receives the
	 * same object.
	 */
	public static RestoreInput getRestoreInput(RestoreInput oldInput, int nodeId) {
		return oldInput;
	}
	
	/**
	 * True as soon as any volume in the output is unsuccessful; an output with no volumes gives
	 * false.
	 */
	public static boolean isFailedVolume(RestoreOutput output) {
		
		for(RestoreOutput.Volume volume : output.getVolumes()) {
			if(!volume.isSuccess()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * When the output is null or reports overall failure, every mount point in the request counts
	 * as failed; otherwise only the mount points of volumes the output marks unsuccessful count.
	 */
	public static String getFailedVolumeMountPoints(RestoreInput input, RestoreOutput output) {
		
		List<String> names = new ArrayList<>();
		
		if(output != null && output.isSuccess()) {
			for(RestoreOutput.Volume volume : output.getVolumes()) {
				if(!volume.isSuccess()) {
					names.addAll(volume.getMountPoints());
				}
			}
		} else {
			for(RestoreInput.Volume volume : input.getVolumes()) {
				names.addAll(volume.getMountPoints());
			}
		}
		
		return Util.createCommaSeperatedList(names.toArray(new String[names.size()]));
	}
	
	/**
	 * Keeps, in input order, each OsVolume whose id is not in the success set.
	 */
	public static Collection<OsVolume> getFailedVolumes(List<OsVolume> osVolumes, Set<String> successVolumeIds) {
		
		List<OsVolume> failedVolumes = new ArrayList<>();
		
		for(OsVolume osVolume : osVolumes) {
			if(!successVolumeIds.contains(osVolume.getId())) {
				failedVolumes.add(osVolume);
			}
		}
		
		return failedVolumes;
	}
	
	/**
	 * Collects the ids of successful volumes, returning an empty list when the output is null or
	 * reports overall failure.
	 */
	public static Collection<String> getSuccessVolumeIds(RestoreOutput output) {
		
		List<String> successVolumeIds = new ArrayList<>();
		
		if(output != null && output.isSuccess()) {
			for(RestoreOutput.Volume volume : output.getVolumes()) {
				if(volume.isSuccess()) {
					successVolumeIds.add(volume.getId());
				}
			}
		}
		
		return successVolumeIds;
	}
	
	/**
	 * For each successful output volume, copies its new mount points onto the first OsVolume with
	 * the same id; output volumes without a match are ignored.
	 */
	private static void updateNewMountPoints(List<OsVolume> osVolumes, RestoreOutput output) {

		if(output != null && output.isSuccess()) {
			for(RestoreOutput.Volume volume : output.getVolumes()) {
				if(volume.isSuccess()) {
					for(OsVolume osVolume : osVolumes) {
						if(volume.getId().equals(osVolume.getId())) {
							osVolume.setNewMountPoints(volume.getNewMountPoints());
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Runnable wrapper so that a restore for one host can run on another thread; getOutput returns
	 * null until run has finished.
	 */
	public static class Restore implements Runnable {

		private OsVolumeRestorer restorer;
		private AppHost host;
		private RestoreInput input;
		private RestoreOutput output;
		
		public Restore(OsVolumeRestorer restorer, AppHost host, RestoreInput input) {
			this.restorer = restorer;
			this.host = host;
			this.input = input;
		}
		
		@Override
		public void run() {
			this.output = restorer.restore(host, input);
		}
		
		public RestoreOutput getOutput() {
			return this.output;
		}

		/**
		 * Returns the restorer's exception, or null when no restorer was given.
		 */
		public HypervisorJobException getRestoreException() {
			if (null != restorer) {
				return restorer.getRestoreException();
			}
			return null;
		}
	}
	
	/**
	 * Starts one Restore per host through Util.runAsync, numbering hosts from nodeId upward; no
	 * output is collected here.
	 */
	private static void restoreAll(OsVolumeRestorer restorer, List<AppHost> hosts, RestoreInput input, int nodeId) {
		
		if(hosts == null || hosts.isEmpty()) {
			return;
		}
		
		List<Restore> restores = new ArrayList<>();
		
		for(AppHost host : hosts) {
			restores.add(new Restore(restorer, host, getRestoreInput(input, nodeId++)));
		}
		
		Util.runAsync(restores);
	}
	
	/**
	 * Restores on the first host and records its successful volume ids and new mount points, then
	 * recurses on the rest of the list with nodeId plus one. This makes the hosts run one after
	 * another; e.g. three hosts are called with node ids 1, 2 and 3.
	 */
	private static Set<String> restoreOne(
			OsVolumeRestorer restorer, 
			List<AppHost> hosts,
			RestoreInput input,
			List<OsVolume> osVolumes,
			Set<String> successDbIds,
			int nodeId) {
		
		if(hosts == null || hosts.isEmpty()) {
			return successDbIds;
		}
		
		AppHost host = hosts.get(0);
		
		List<AppHost> remainingHosts = null;
		
		// remainingHosts stays null for a single host, which ends the recursion at the empty check
		// above.
		if(hosts.size() > 1) {
			remainingHosts = hosts.subList(1, hosts.size());
		}
		
		RestoreOutput output = restorer.restore(host, getRestoreInput(input, nodeId));
		
		successDbIds.addAll(getSuccessVolumeIds(output));
		
		updateNewMountPoints(osVolumes, output);
		
		successDbIds.addAll(restoreOne(restorer, remainingHosts, input, osVolumes, successDbIds, nodeId + 1));
		
		return successDbIds;
	}

	/**
	 * Starts with an empty set and node id 1, and returns the ids of all volumes that any host
	 * reported as restored.
	 */
	public static Set<String> restore(OsVolumeRestorer restorer, List<AppHost> hosts, RestoreInput input, List<OsVolume> osVolumes) {
		return restoreOne(restorer, hosts, input, osVolumes, new HashSet<>(), 1);
	}
	
	/**
	 * Supplied by the caller to perform the restore on one host and to report the exception it
	 * met, if any.
	 */
	public static interface OsVolumeRestorer {
		public RestoreOutput restore(AppHost host, RestoreInput input);
		public HypervisorJobException getRestoreException();
	}
}
