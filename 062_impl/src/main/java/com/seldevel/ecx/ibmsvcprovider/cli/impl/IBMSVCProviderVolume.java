/*
 * Reads, creates, resizes and deletes volumes, manages their host mappings, and finds a volume's
 * remote-copy partner. Public methods accept either unique ids or plain IBM ids. volumeIbmId,
 * hostIbmId and groupIbmId tell the two apart by the separator character, and they parse and
 * verify unique ids through the injected IBMSVCResourceIdUtil before the plain id goes to the CLI.
 * Lists are parsed with parseConciseOutput and single objects with parseDetailedOutput, and
 * buildVolume and buildMaps turn the name-value pairs into IBMSVCVolume and IBMSVCHostVolumeMap.
 * Several methods chain commands: resizing reads the volume, changes it and reads it again, and
 * getDependentVolumes and getMirrorVolume fetch each volume they return separately. Overloads
 * without a LogLevel use INFO.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider.LogLevel;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.HostUniqueId;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.IBMSVCResourceIdUtil;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.MDiskGroupUniqueId;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.MDiskUniqueId;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.VolumeUniqueId;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCExecCommandException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCHostVolumeMapNotFoundException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCVolumeCreateException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCVolumeNotFoundException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostVolumeMap;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeHostMapParam;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Volumes (vdisks) and their host mappings. A volume's primary key is volumeId.vdiskUid, the
 * layout VolumeUniqueId parses; methods taking a volume unique id also accept a plain IBM id.
 */
public class IBMSVCProviderVolume {
	/**
	 * Used only to record chvdisk failures in adjustVolumeProperties.
	 */
	private static final Logger logger = LoggerFactory.getLogger(IBMSVCProviderVolume.class);
	/**
	 * Captures the digits inside the first square brackets of mkvdisk and mkvdiskhostmap output.
	 */
	private static final Pattern CREATED_ID = Pattern.compile("\\[(\\d+)\\]");

	@Autowired
	IBMSVCResourceIdUtil resourceIdUtil;

	public IBMSVCVolume[] getVolumes(IBMSVCClient client, String mdiskGroupUid, int flags) {
		return getVolumes(client, mdiskGroupUid, flags, LogLevel.INFO);
	}

	/**
	 * GET_VOLUME_FLAG_EXCLUDE_FLASHCOPY leaves out FlashCopy target volumes; with
	 * GET_VOLUME_FLAG_INCLUDE_GM_SOURCEVOL as well, targets that are in a remote-copy relationship
	 * are kept.
	 */
	public IBMSVCVolume[] getVolumes(IBMSVCClient client, String mdiskGroupUid, int flags, LogLevel level) {
		List<String> params = new ArrayList<>();
		params.add("-bytes");
		params.add("-delim");
		params.add(",");
		if (mdiskGroupUid != null) {
			params.add("-filtervalue");
			// The pool may be given as a unique id or a plain id; the filter always uses the plain
			// IBM id.
			params.add("mdisk_grp_id=" + groupIbmId(client, mdiskGroupUid));
		}
		IBMSVCCliResult result = connection(client).executeIBMCliLog(level, "lsvdisk", params.toArray(new String[params.size()]));

		// Stays empty unless FlashCopy targets are being excluded, and an empty set filters out
		// nothing below.
		Set<String> fcTargets = new HashSet<>();
		if ((flags & IBMSVCProvider.GET_VOLUME_FLAG_EXCLUDE_FLASHCOPY) != 0) {
			// The FlashCopy map listing is read only when exclusion is asked for, which saves a
			// command otherwise.
			IBMSVCCliResult fcResult = connection(client).executeIBMCliLog(level, "lsfcmap", "-delim", ",");
			for (IBMSVCOutputProperty[] props : IBMSVCProviderUtil.parseConciseOutput(fcResult.getStdout(), ",", level)) {
				for (IBMSVCOutputProperty p : props) {
					if (p.getName().equals("target_vdisk_id")) {
						// Target ids are plain IBM volume ids, which is what getIbmSvcVolumeId
						// holds for comparison.
						fcTargets.add(p.getValue());
					}
				}
			}
		}

		List<IBMSVCVolume> list = new ArrayList<>();
		for (IBMSVCOutputProperty[] props : IBMSVCProviderUtil.parseConciseOutput(result.getStdout(), ",", level)) {
			IBMSVCVolume volume = buildVolume(client.getSystemInfo().getPrimaryKey(), props);
			// Example: with only EXCLUDE_FLASHCOPY set, a volume with id "12" in fcTargets is
			// skipped. With INCLUDE_GM_SOURCEVOL also set and a non-null RC id, it is kept. A
			// volume that is not a target is always kept.
			if (fcTargets.contains(volume.getIbmSvcVolumeId())
					&& !((flags & IBMSVCProvider.GET_VOLUME_FLAG_INCLUDE_GM_SOURCEVOL) != 0 && volume.getRcId() != null)) {
				continue;
			}
			list.add(volume);
		}
		return list.toArray(new IBMSVCVolume[list.size()]);
	}

	public IBMSVCVolume[] getDependentVolumes(IBMSVCClient client, String mdiskUid) {
		return getDependentVolumes(client, mdiskUid, LogLevel.INFO);
	}

	/**
	 * Volumes that go offline if the given mdisk does (lsdependentvdisks).
	 */
	public IBMSVCVolume[] getDependentVolumes(IBMSVCClient client, String mdiskUid, LogLevel level) {
		// Starts as the argument and is replaced only when the argument holds the separator
		// character.
		String mdiskId = mdiskUid;
		if (mdiskUid.indexOf(IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR_CHAR) >= 0) {
			MDiskUniqueId uid = MDiskUniqueId.parseUniqueId(client, mdiskUid);
			resourceIdUtil.verifyMDiskUniqueId(client, mdiskUid, uid);
			mdiskId = uid.getMdiskId();
		}
		// -mdisk takes the quoted plain id, and the concise rows list one dependent volume each.
		IBMSVCCliResult result = connection(client).executeIBMCliLog(level, "lsdependentvdisks", "-delim", ",", "-mdisk", "\"" + mdiskId + "\"");
		List<IBMSVCVolume> list = new ArrayList<>();
		for (IBMSVCOutputProperty[] props : IBMSVCProviderUtil.parseConciseOutput(result.getStdout(), ",", level)) {
			for (IBMSVCOutputProperty p : props) {
				if (p.getName().equals("vdisk_id")) {
					// Each dependent volume is fetched with its own detailed lsvdisk, so n
					// dependents cost n + 1 commands, and each result includes its copies.
					list.add(getVolumeWithIbmId(client, p.getValue(), level));
				}
			}
		}
		return list.toArray(new IBMSVCVolume[list.size()]);
	}

	public IBMSVCVolume getVolume(IBMSVCClient client, String uniqueId) {
		return getVolume(client, uniqueId, LogLevel.INFO);
	}

	public IBMSVCVolume getVolume(IBMSVCClient client, String uniqueId, LogLevel level) {
		// A plain IBM id skips parsing and verification and is looked up directly.
		if (uniqueId.indexOf(IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR_CHAR) < 0) {
			return getVolumeWithIbmId(client, uniqueId, level);
		}
		VolumeUniqueId vuid = VolumeUniqueId.parseUniqueId(client, uniqueId);
		// The volume is read before verification because verifyVolumeUniqueId is given the volume
		// that was read back.
		IBMSVCVolume volume = getVolumeWithIbmId(client, vuid.getVolumeId(), level);
		resourceIdUtil.verifyVolumeUniqueId(client, uniqueId, vuid, volume, level);
		return volume;
	}

	public IBMSVCVolume getVolumeWithIbmId(IBMSVCClient client, String volumeId) {
		return getVolumeWithIbmId(client, volumeId, LogLevel.INFO);
	}

	/**
	 * The detailed view, including the copies and the preferred node.
	 */
	public IBMSVCVolume getVolumeWithIbmId(IBMSVCClient client, String volumeId, LogLevel level) {
		IBMSVCCliResult result = connection(client).executeIBMCliLog(level, "lsvdisk", "-bytes", "-delim", ",", "\"" + volumeId + "\"");
		IBMSVCOutputProperty[] props = IBMSVCProviderUtil.parseDetailedOutput(result.getStdout(), ",");
		// Empty detailed output, with no name-value pairs, is reported as
		// IBMSVCVolumeNotFoundException instead of returning an empty volume.
		if (props.length == 0) {
			throw new IBMSVCVolumeNotFoundException("Volume " + volumeId + " is not found.");
		}
		return buildVolume(client.getSystemInfo().getPrimaryKey(), props);
	}

	/**
	 * Runs mkvdisk and returns the IBM id of the new volume.
	 */
	public String createVolume(IBMSVCClient client, IBMSVCVolumeCreateParam param) {
		List<String> params = new ArrayList<>();
		// addOption skips null and empty values, so every option below is sent only when set.
		addOption(params, "-name", param.getName());
		if (param.getMdiskgrp() != null) {
			// A stretched volume names one pool per copy, separated by ':'.
			List<String> groups = new ArrayList<>();
			// Each ':'-separated pool goes through groupIbmId on its own; the plain ids are then
			// rejoined with ':' and quoted as one argument.
			for (String g : param.getMdiskgrp().split(":")) {
				groups.add(groupIbmId(client, g));
			}
			addOption(params, "-mdiskgrp", String.join(":", groups));
		}
		addOption(params, "-iogrp", param.getIogrp());
		addOption(params, "-accessiogrp", param.getAccessiogrp());
		addOption(params, "-node", param.getNode());
		// The size is written with String.valueOf and is not quoted; its unit comes from the
		// separate -unit option.
		if (param.getSize() != null) {
			params.add("-size");
			params.add(String.valueOf(param.getSize()));
		}
		addOption(params, "-unit", param.getUnit());
		addOption(params, "-rsize", param.getRsize());
		// -autoexpand is sent only together with -rsize, and only when autoexpand is explicitly
		// true.
		if (param.getRsize() != null && Boolean.TRUE.equals(param.getAutoexpand())) {
			params.add("-autoexpand");
		}
		if (param.getCopies() != null) {
			params.add("-copies");
			params.add(String.valueOf(param.getCopies()));
		}
		IBMSVCCliResult result = connection(client).executeIBMCli("mkvdisk", params.toArray(new String[params.size()]));
		String out = String.join(" ", result.getStdout());
		Matcher m = CREATED_ID.matcher(out);
		// Without a bracketed id the caller can't find the new volume, so this throws
		// IBMSVCVolumeCreateException with the joined output.
		if (!m.find()) {
			throw new IBMSVCVolumeCreateException("Volume id is not found in output of mkvdisk command: " + out);
		}
		// Returns the plain IBM id; callers that need the unique id must read the volume to get
		// its vdisk UID.
		return m.group(1);
	}

	public void deleteVolume(IBMSVCClient client, String uniqueId, IBMSVCVolumeDeleteParam param) {
		deleteVolume(client, uniqueId, param, LogLevel.INFO);
	}

	public void deleteVolume(IBMSVCClient client, String uniqueId, IBMSVCVolumeDeleteParam param, LogLevel level) {
		// The id is first reduced to the plain IBM id, verifying it if it is a unique id.
		deleteVolumeWithIbmId(client, volumeIbmId(client, uniqueId), param, level);
	}

	public void deleteVolumeWithIbmId(IBMSVCClient client, String volumeId, IBMSVCVolumeDeleteParam param) {
		deleteVolumeWithIbmId(client, volumeId, param, LogLevel.INFO);
	}

	/**
	 * A null param is allowed and means no -force.
	 */
	private void deleteVolumeWithIbmId(IBMSVCClient client, String volumeId, IBMSVCVolumeDeleteParam param, LogLevel level) {
		List<String> params = new ArrayList<>();
		if (param != null && Boolean.TRUE.equals(param.getForce())) {
			params.add("-force");
		}
		params.add("\"" + volumeId + "\"");
		connection(client).executeIBMCliLog(level, "rmvdisk", params.toArray(new String[params.size()]));
	}

	public long resizeVolume(IBMSVCClient client, String uniqueId, long newCapacity) {
		return resizeVolumeWithIbmId(client, volumeIbmId(client, uniqueId), newCapacity);
	}

	/**
	 * Grows or shrinks the volume to newCapacity bytes and returns the capacity read back.
	 */
	public long resizeVolumeWithIbmId(IBMSVCClient client, String volumeId, long newCapacity) {
		IBMSVCVolume volume = getVolumeWithIbmId(client, volumeId);
		// A missing capacity counts as 0, so any positive target leads to an expand.
		long current = volume.getCapacity() == null ? 0 : volume.getCapacity().longValue();
		// The difference is sent in bytes. Example: current 1000 and new 1500 run expandvdisksize
		// -size 500 -unit b, while equal values run no command.
		if (newCapacity > current) {
			connection(client).executeIBMCli("expandvdisksize", "-size", String.valueOf(newCapacity - current), "-unit", "b", "\"" + volumeId + "\"");
		} else if (newCapacity < current) {
			connection(client).executeIBMCli("shrinkvdisksize", "-size", String.valueOf(current - newCapacity), "-unit", "b", "\"" + volumeId + "\"");
		}
		// Returns the capacity the system reports after the change, not newCapacity; a null
		// capacity is returned as 0.
		Long capacity = getVolumeWithIbmId(client, volumeId).getCapacity();
		return capacity == null ? 0 : capacity.longValue();
	}

	/**
	 * Maps the volume in param to the host; returns the id of the new mapping.
	 */
	public String createVolumeHostMap(IBMSVCClient client, String hostUid, IBMSVCVolumeHostMapParam param) {
		List<String> params = new ArrayList<>();
		params.add("-host");
		// The host can be a unique id or a plain id; only the plain id is quoted into -host.
		params.add("\"" + hostIbmId(client, hostUid) + "\"");
		// -scsi is sent only when a SCSI id is given.
		addOption(params, "-scsi", param.getScsi());
		if (Boolean.TRUE.equals(param.getForce())) {
			params.add("-force");
		}
		// The volume is the final positional argument and is translated from a unique id if
		// needed.
		params.add("\"" + volumeIbmId(client, param.getVolume()) + "\"");
		IBMSVCCliResult result = connection(client).executeIBMCli("mkvdiskhostmap", params.toArray(new String[params.size()]));
		Matcher m = CREATED_ID.matcher(String.join(" ", result.getStdout()));
		// Returns null when the output has no bracketed number.
		return m.find() ? m.group(1) : null;
	}

	public IBMSVCHostVolumeMap[] getHostVolumeMaps(IBMSVCClient client, String hostUid) {
		IBMSVCCliResult result = connection(client).executeIBMCli("lshostvdiskmap", "-delim", ",", "\"" + hostIbmId(client, hostUid) + "\"");
		return buildMaps(client, result);
	}

	public IBMSVCHostVolumeMap getHostVolumeMap(IBMSVCClient client, String hostUid, String volumeUid) {
		String volumeId = volumeIbmId(client, volumeUid);
		// Scans the host's mappings and returns the first whose plain volume id matches.
		for (IBMSVCHostVolumeMap map : getHostVolumeMaps(client, hostUid)) {
			if (volumeId.equals(map.getVolumeId())) {
				return map;
			}
		}
		// Thrown when no mapping of the host has that volume id.
		throw new IBMSVCHostVolumeMapNotFoundException("Volume " + volumeUid + " is not mapped to host " + hostUid);
	}

	public IBMSVCHostVolumeMap[] getVolumeHostMaps(IBMSVCClient client, String volumeUid) {
		IBMSVCCliResult result = connection(client).executeIBMCli("lsvdiskhostmap", "-delim", ",", "\"" + volumeIbmId(client, volumeUid) + "\"");
		return buildMaps(client, result);
	}

	public void deleteVolumeHostMap(IBMSVCClient client, String hostUid, IBMSVCVolumeHostMapParam param) {
		// The host goes into -host and the volume is the positional argument; both are reduced to
		// plain ids first.
		connection(client).executeIBMCli("rmvdiskhostmap", "-host", "\"" + hostIbmId(client, hostUid) + "\"",
				"\"" + volumeIbmId(client, param.getVolume()) + "\"");
	}

	/**
	 * After a FlashCopy target is split off, lets its thin copies grow like a normal volume's.
	 */
	public void adjustVolumeProperties(IBMSVCClient client, IBMSVCVolume volume, IBMSVCVolume originalVolume) {
		// Volumes built from concise rows have no copies, and for them nothing is run.
		if (volume.getCopies() == null) {
			return;
		}
		for (IBMSVCVolume.Copy copy : volume.getCopies()) {
			// Each copy gets its own chvdisk, and a failure is logged and skipped so that the
			// remaining copies are still tried.
			try {
				connection(client).executeIBMCli("chvdisk", "-autoexpand", "on", "-copy", copy.getCopyId(), "\"" + volume.getIbmSvcVolumeId() + "\"");
			} catch (IBMSVCExecCommandException e) {
				// A fully allocated copy has no autoexpand setting.
				logger.info("chvdisk -autoexpand on " + volume.getName() + " copy " + copy.getCopyId() + ": " + e.getMessage());
			}
		}
	}

	/**
	 * The other volume of the source's active-active (HyperSwap) relationship.
	 */
	public IBMSVCVolume getMirrorVolume(IBMSVCClient client, IBMSVCVolume source) {
		// A volume with no RC id has no relationship to look up, so null is returned.
		if (source.getRcId() == null) {
			return null;
		}
		IBMSVCCliResult result = connection(client).executeIBMCli("lsrcrelationship", "-delim", ",", "\"" + source.getRcId() + "\"");
		String masterId = null;
		String auxId = null;
		// Reads the master and auxiliary volume ids from the detailed lsrcrelationship view.
		for (IBMSVCOutputProperty p : IBMSVCProviderUtil.parseDetailedOutput(result.getStdout(), ",")) {
			if (p.getName().equals("master_vdisk_id")) {
				masterId = p.getValue();
			} else if (p.getName().equals("aux_vdisk_id")) {
				auxId = p.getValue();
			}
		}
		// Example: if the source id is "4", master "4" and aux "9", then "9" is fetched. If the
		// source is not the master, the master is fetched instead.
		String otherId = source.getIbmSvcVolumeId().equals(masterId) ? auxId : masterId;
		// If neither id was found in the output, null is returned without running another command.
		return otherId == null ? null : getVolumeWithIbmId(client, otherId);
	}

	private String volumeIbmId(IBMSVCClient client, String volume) {
		if (volume.indexOf(IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR_CHAR) < 0) {
			return volume;
		}
		VolumeUniqueId vuid = VolumeUniqueId.parseUniqueId(client, volume);
		// No volume is passed to the check here, so verification runs without reading the volume
		// first.
		resourceIdUtil.verifyVolumeUniqueId(client, volume, vuid, null, LogLevel.INFO);
		return vuid.getVolumeId();
	}

	private String hostIbmId(IBMSVCClient client, String host) {
		if (host.indexOf(IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR_CHAR) < 0) {
			return host;
		}
		HostUniqueId uid = HostUniqueId.parseUniqueId(client, host);
		// As for volumes, the check gets no host object.
		resourceIdUtil.verifyHostUniqueId(client, host, uid, null);
		return uid.getHostId();
	}

	/**
	 * Same rule as in IBMSVCProviderMDiskGroup: a value without the separator is returned as it
	 * is, and a unique id is parsed and verified.
	 */
	private String groupIbmId(IBMSVCClient client, String group) {
		if (group.indexOf(IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR_CHAR) < 0) {
			return group;
		}
		MDiskGroupUniqueId uid = MDiskGroupUniqueId.parseUniqueId(client, group);
		resourceIdUtil.verifyMDiskGroupUniqueId(client, group, uid);
		return uid.getMdiskGroupId();
	}

	private static void addOption(List<String> params, String option, String value) {
		if (value != null && !value.isEmpty()) {
			params.add(option);
			// The value is wrapped in double quotes so that it reaches the CLI as a single
			// argument.
			params.add("\"" + value + "\"");
		}
	}

	private static IBMSVCConnection connection(IBMSVCClient client) {
		// The cast assumes the client holds an IBMSVCConnection.
		return (IBMSVCConnection) client.getConnection();
	}

	/**
	 * Shared by lshostvdiskmap and lsvdiskhostmap output: the row's id column is kept only for the
	 * key, and the other known columns are copied onto the mapping.
	 */
	private IBMSVCHostVolumeMap[] buildMaps(IBMSVCClient client, IBMSVCCliResult result) {
		List<IBMSVCHostVolumeMap> list = new ArrayList<>();
		for (IBMSVCOutputProperty[] props : IBMSVCProviderUtil.parseConciseOutput(result.getStdout(), ",")) {
			IBMSVCHostVolumeMap map = new IBMSVCHostVolumeMap();
			String hostId = null;
			for (IBMSVCOutputProperty p : props) {
				String v = p.getValue();
				switch (p.getName()) {
				case "id":
					hostId = v;
					break;
				case "name":
					map.setName(v);
					break;
				case "SCSI_id":
					map.setScsiId(v);
					break;
				case "vdisk_id":
					map.setVolumeId(v);
					break;
				case "vdisk_name":
					map.setVolumeName(v);
					break;
				case "vdisk_UID":
					map.setVolumeUid(v);
					break;
				case "IO_group_id":
					map.setIoGroupId(v);
					break;
				case "IO_group_name":
					map.setIoGroupName(v);
					break;
				case "host_cluster_id":
					map.setClusterId(v);
					break;
				default:
					break;
				}
			}
			// Keyed by the host's unique id, so the key can be passed back as a host id.
			map.setPrimaryKey(client.getSystemInfo().getPrimaryKey() + IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR + hostId
					+ IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR + map.getName());
			list.add(map);
		}
		return list.toArray(new IBMSVCHostVolumeMap[list.size()]);
	}

	/**
	 * Builds a volume from a concise row or from the detailed view. In the detailed view the
	 * attributes after each copy_id line describe that copy.
	 */
	private IBMSVCVolume buildVolume(String clusterId, IBMSVCOutputProperty[] props) {
		IBMSVCVolume volume = new IBMSVCVolume();
		List<IBMSVCVolume.Copy> copies = new ArrayList<>();
		IBMSVCVolume.Copy copy = null;
		for (IBMSVCOutputProperty p : props) {
			String v = p.getValue();
			// Each copy_id line opens a new copy. From then on every property belongs to that
			// copy, so volume-level columns that come after the first copy_id are not set on the
			// volume.
			if (p.getName().equals("copy_id")) {
				copy = new IBMSVCVolume.Copy();
				copy.setCopyId(v);
				copies.add(copy);
				continue;
			}
			// Once a copy is open, properties that a copy does not keep are dropped instead of
			// being treated as volume properties.
			if (copy != null) {
				switch (p.getName()) {
				case "status":
					copy.setStatus(v);
					break;
				case "mdisk_grp_id":
					// Copy pool ids use the same groupUid formatting as the volume's own pool id.
					copy.setMdiskGrpId(IBMSVCProviderMDiskGroup.groupUid(clusterId, v));
					break;
				case "mdisk_grp_name":
					copy.setMdiskGrpName(v);
					break;
				case "used_capacity":
					copy.setUsedCapacity(IBMSVCProviderUtil.getSizeValue(v));
					break;
				case "real_capacity":
					copy.setRealCapacity(IBMSVCProviderUtil.getSizeValue(v));
					break;
				case "free_capacity":
					copy.setFreeCapacity(IBMSVCProviderUtil.getSizeValue(v));
					break;
				default:
					break;
				}
				continue;
			}
			switch (p.getName()) {
			case "id":
				volume.setIbmSvcVolumeId(v);
				// The plain id is stored both as the IBM id and as the general id.
				volume.setId(v);
				break;
			case "name":
				volume.setName(v);
				break;
			case "vdisk_UID":
				volume.setVdiskUid(v);
				break;
			case "status":
				volume.setStatus(v);
				break;
			case "capacity":
				volume.setCapacity(IBMSVCProviderUtil.getSizeValue(v));
				break;
			case "IO_group_id":
				volume.setIoGroupId(v);
				break;
			case "IO_group_name":
				volume.setIoGroupName(v);
				break;
			case "mdisk_grp_id":
				volume.setMdiskGrpId(IBMSVCProviderMDiskGroup.groupUid(clusterId, v));
				break;
			case "mdisk_grp_name":
				volume.setMdiskGrpName(v);
				break;
			case "preferred_node_id":
				volume.setPreferredNodeId(v);
				break;
			case "FC_id":
				volume.setFcId(v);
				break;
			case "FC_name":
				volume.setFcName(v);
				break;
			case "RC_id":
				volume.setRcId(v);
				break;
			case "volume_group_id":
				volume.setVolumeGroupId(v);
				break;
			case "volume_group_name":
				volume.setVolumeGroupName(v);
				break;
			case "copy_count":
				volume.setCopyCount(IBMSVCProviderUtil.getIntegerValue(v));
				break;
			default:
				break;
			}
		}
		// Copies are set only when the detailed view had copy_id lines; concise rows leave them
		// unset.
		if (!copies.isEmpty()) {
			volume.setCopies(copies.toArray(new IBMSVCVolume.Copy[copies.size()]));
		}
		// The key joins the plain id and the vdisk UID, for example "7" + separator + "U", in the
		// layout that VolumeUniqueId parses.
		volume.setPrimaryKey(volume.getIbmSvcVolumeId() + IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR + volume.getVdiskUid());
		return volume;
	}
}
