package com.ibm.cdm.ibmsvc2provider;

import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2Client;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2ClientParam;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2CondenseReq;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2Volume;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2VolumeSnapshot;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.IBMSVCConnection;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.IBMSVCOutputProperty;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.IBMSVCProviderUtil;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClientParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;


/**
 * The second-generation (FlashCopy 2.0) IBM Spectrum Virtualize provider. The array speaks the same CLI over SSH as
 * the first generation, so connections, volumes and system information are handed on to the IBM SVC CLI provider;
 * only the volume snapshots (lsvolumesnapshot, rmsnapshot), which the first generation does not have, are read and
 * removed here over that provider's connection.
 */

public class IBMSVC2Provider {

	private static final Logger logger = LoggerFactory.getLogger(IBMSVC2Provider.class);

	@Autowired
	private IBMSVCProvider svcProvider;

	public IBMSVC2Client createConnection(IBMSVC2ClientParam param) {
		return new IBMSVC2Client(svcProvider.createConnection(
				new IBMSVCClientParam(param.getHostAddress(), param.getUsername(), param.getPassword())));
	}

	public void destroyConnection(IBMSVC2Client client) {
		svcProvider.destroyConnection(client.getSvcClient());
	}

	/** The volumes of the array (lsvdisk), flags as for the IBM SVC provider. */
	public IBMSVC2Volume[] getVolumes(IBMSVC2Client client, int flags) {
		IBMSVCVolume[] volumes = svcProvider.getVolumes(client.getSvcClient(), flags);
		List<IBMSVC2Volume> result = new ArrayList<IBMSVC2Volume>();
		for (IBMSVCVolume volume : volumes == null ? new IBMSVCVolume[0] : volumes) {
			IBMSVC2Volume volume2 = new IBMSVC2Volume();
			BeanUtils.copyProperties(volume, volume2);
			volume2.setIbmSvc2VolumeId(volume.getIbmSvcVolumeId());
			result.add(volume2);
		}
		return result.toArray(new IBMSVC2Volume[0]);
	}

	/** The snapshots the array holds of the named volume (of every volume when null). */
	public List<IBMSVC2VolumeSnapshot> getVolumeSnapshots(IBMSVC2Client client, String volumeName) {
		IBMSVCConnection connection = (IBMSVCConnection) client.getSvcClient().getConnection();
		String[] lines = connection.executeIBMCli("lsvolumesnapshot", "-delim", ",").getStdout();
		List<IBMSVC2VolumeSnapshot> snapshots = new ArrayList<IBMSVC2VolumeSnapshot>();
		for (IBMSVCOutputProperty[] row : IBMSVCProviderUtil.parseConciseOutput(lines, ",")) {
			Map<String, String> values = new HashMap<String, String>();
			for (IBMSVCOutputProperty prop : row) {
				values.put(prop.getName(), prop.getValue());
			}
			if (volumeName != null && !volumeName.equals(values.get("volume_name"))) {
				continue;
			}
			IBMSVC2VolumeSnapshot snapshot = new IBMSVC2VolumeSnapshot();
			snapshot.setIbmSvc2SnapshotId(values.get("snapshot_id"));
			snapshot.setName(values.get("snapshot_name"));
			snapshot.setVolumeId(values.get("volume_id"));
			snapshot.setVolumeName(values.get("volume_name"));
			snapshot.setVolumeGroupId(values.get("volume_group_id"));
			snapshot.setVolumeGroupName(values.get("volume_group_name"));
			snapshot.setSnapshotTime(values.get("snapshot_time"));
			snapshot.setState(values.get("state"));
			snapshot.setSafeguarded(Boolean.TRUE.equals(IBMSVCProviderUtil.getBooleanOption(values.get("safeguarded"))));
			snapshot.setPrimaryKey(snapshot.getIbmSvc2SnapshotId() + IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR
					+ snapshot.getVolumeId());
			snapshots.add(snapshot);
		}
		return snapshots;
	}

	/**
	 * Removes the oldest snapshots of the volume (by primary key) whose names start with one of the request's
	 * prefixes: those older than the age in days where one is given, else all but the newest number of instances.
	 * A snapshot's time is the array's snapshot_time, or where the array gives none the protection time of its
	 * cataloged copy. Gives the latest snapshot_time of those removed, "" when none was.
	 */
	public String condense(IBMSVC2Client client, String volumePk, IBMSVC2CondenseReq req, IBMSVC2VolumeSnapshot[] cataloged) {
		if (req.getNumInstances() <= 0 && req.getAgeInDays() <= 0) {
			return "";
		}
		String volumeName = svcProvider.getVolume(client.getSvcClient(), volumePk).getName();
		Map<String, IBMSVC2VolumeSnapshot> catalogMap = new HashMap<String, IBMSVC2VolumeSnapshot>();
		for (IBMSVC2VolumeSnapshot copy : cataloged == null ? new IBMSVC2VolumeSnapshot[0] : cataloged) {
			catalogMap.put(copy.getIbmSvc2SnapshotId(), copy);
		}
		return removeOldest(client, getVolumeSnapshots(client, volumeName), req, catalogMap);
	}

	/**
	 * Condenses the volume group snapshots (the emulated consistency groups) whose names start with one of the
	 * request's prefixes, by age or number as {@link #condense} does for one volume.
	 */
	public void emulatedConsistGroupCondense(IBMSVC2Client client, IBMSVC2CondenseReq req) {
		if (req.getNumInstances() <= 0 && req.getAgeInDays() <= 0) {
			return;
		}
		removeOldest(client, getVolumeSnapshots(client, null), req, new HashMap<String, IBMSVC2VolumeSnapshot>());
	}

	private String removeOldest(IBMSVC2Client client, List<IBMSVC2VolumeSnapshot> snapshots, IBMSVC2CondenseReq req,
			Map<String, IBMSVC2VolumeSnapshot> catalogMap) {
		// A snapshot is taken of a whole volume group, so its rows (one per volume) share one snapshot id.
		Map<String, Long> times = new LinkedHashMap<String, Long>();
		for (IBMSVC2VolumeSnapshot snapshot : snapshots) {
			if (snapshot.isSafeguarded() || !hasPrefix(snapshot.getName(), req.getSnapshotPrefixes())) {
				continue;
			}
			times.put(snapshot.getIbmSvc2SnapshotId(), timeOf(snapshot, catalogMap.get(snapshot.getIbmSvc2SnapshotId())));
		}
		List<Map.Entry<String, Long>> oldestFirst = new ArrayList<Map.Entry<String, Long>>(times.entrySet());
		oldestFirst.sort(Comparator.comparing(Map.Entry::getValue));
		List<Map.Entry<String, Long>> toRemove = new ArrayList<Map.Entry<String, Long>>();
		if (req.getAgeInDays() > 0) {
			long cutOff = System.currentTimeMillis() - 86400000L * req.getAgeInDays();
			for (Map.Entry<String, Long> entry : oldestFirst) {
				if (entry.getValue() <= cutOff) {
					toRemove.add(entry);
				}
			}
		} else if (oldestFirst.size() > req.getNumInstances()) {
			toRemove = oldestFirst.subList(0, oldestFirst.size() - req.getNumInstances());
		}
		IBMSVCConnection connection = (IBMSVCConnection) client.getSvcClient().getConnection();
		String lastCondenseTime = "";
		for (Map.Entry<String, Long> entry : toRemove) {
			try {
				logger.info("Removing snapshot " + entry.getKey());
				connection.executeIBMCli("rmsnapshot", "-snapshotid", entry.getKey());
				String time = new SimpleDateFormat("yyMMddHHmmss").format(new Date(entry.getValue()));
				if (time.compareTo(lastCondenseTime) > 0) {
					lastCondenseTime = time;
				}
			} catch (RuntimeException e) {
				logger.warn("Failed to remove snapshot " + entry.getKey() + ": " + e.getMessage());
			}
		}
		return lastCondenseTime;
	}

	private static long timeOf(IBMSVC2VolumeSnapshot snapshot, IBMSVC2VolumeSnapshot catalogedCopy) {
		if (snapshot.getSnapshotTime() != null) {
			return IBMSVCProviderUtil.getLongTime(snapshot.getSnapshotTime());
		}
		if (catalogedCopy != null && catalogedCopy.getProtectionInfo() != null
				&& catalogedCopy.getProtectionInfo().getProtectionTime() != null) {
			return catalogedCopy.getProtectionInfo().getProtectionTime();
		}
		return 0L;
	}

	private static boolean hasPrefix(String name, Collection<String> prefixes) {
		if (name == null || prefixes == null) {
			return false;
		}
		for (String prefix : prefixes) {
			if (prefix != null && name.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
}
