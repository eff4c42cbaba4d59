/*
 * Reads and changes volumes and volume snapshots through the storage array's REST "volume"
 * resource: listing, usage, tags, block diffs, host connections, creation, deletion, cloud offload
 * restore and snapshot pruning. The public methods cast the client's connection to
 * PureStorageConnection, put query flags such as "snap", "space" or "tags" into a parameter map,
 * and let the connection's generic getObjectList, getObject, createObjects or deleteObject calls
 * map results onto a given class. Returned volumes and snapshots then pass through parseVolume or
 * parseSnap, which fill in primary keys and source ids from array names. The only shared state is
 * the static UTC date formatter used when pruning snapshots by creation time.
 */
package com.seldevel.ecx.purestorageprovider.impl;

import com.seldevel.ecx.purestorageprovider.exception.PureObjectNotFoundException;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureSnapCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureSnapshot;
import com.seldevel.ecx.purestorageprovider.type.PureUsage;
import com.seldevel.ecx.purestorageprovider.type.PureVolume;
import com.seldevel.ecx.purestorageprovider.type.PureVolumeCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureVolumeModifyParam;
import com.seldevel.ecx.purestorageprovider.type.VolumeDiff;
import com.seldevel.ecx.purestorageprovider.type.VolumeHost;
import com.seldevel.ecx.purestorageprovider.type.VolumeHostGroup;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PureStorageProviderVolume {
	
    private static final Logger logger = LoggerFactory.getLogger(PureStorageProviderVolume.class);

	/**
	 * Shared by every instance and thread; SimpleDateFormat is not thread-safe, so each parse
	 * below synchronizes on it. The static block sets UTC because the trailing 'Z' is matched as a
	 * plain literal and carries no zone itself.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss'Z'");
	static {
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	/**
	 * Fills in the keys the array does not return directly, mutating the given volume. A volume
	 * that belongs to a pod gets a pod-scoped primary key; other volumes keep whatever key they
	 * already had. The source volume id is resolved pod-scoped or plain, depending on whether the
	 * source name has a pod.
	 */
	private void parseVolume(PureStorageConnection conn, String podName, PureVolume volume, PureUsage usage) {
		String volName = volume.getName();
		// Callers that already know the pod pass it in; otherwise the pod is derived from the
		// volume's own name.
		if(podName == null) {
			podName = conn.getPodName(volName);
		}
		if(podName != null) {
			String volPk = conn.getPodObjectPk(podName, null, "volume", volName);
			volume.setPrimaryKey(volPk);
		}
		volume.setUsage(usage);
		String src = volume.getSource();
		if(src != null) {
			// The source may live in a different pod from the volume, so its pod is looked up
			// again from the source name rather than reused.
			podName = conn.getPodName(src);
			if(podName == null) {
				volume.setSourceVolId(conn.getPK("volume", src));
			} else {
				volume.setSourceVolId(conn.getPodObjectPk(podName, null, "volume", src));
			}
		}
	}
	
	/**
	 * Fetches all volumes and all space records in two separate requests and joins them in
	 * parseVolume.
	 */
	public List<PureVolume> getVolumes(PureClient client) {
		PureStorageConnection conn = (PureStorageConnection) client
				.getConnection();
		List<PureVolume> volumes = conn.getObjectList("volume", null, PureVolume.class);
		List<PureUsage> usages = getVolumesUsage(client);
		Iterator<PureUsage> iter = usages.iterator();
		Iterator<PureVolume> volIter = volumes.iterator();
		while(volIter.hasNext()) {
			PureVolume volume = volIter.next();
			// Usage is paired with volumes by position, not by name, so this depends on both lists
			// coming back in the same order. If the usage list is shorter, the remaining volumes
			// get a null usage.
			PureUsage usage = iter.hasNext() ? iter.next() : null;
			parseVolume(conn, null, volume, usage);
		}
		return volumes;
	}
	
	public List<PureVolume> getPodVolumes(PureClient client, String podId) {
		PureStorageConnection conn = (PureStorageConnection) client
				.getConnection();
		String pod = conn.getPureId(podId);
		Map<String, Object> params = new HashMap<String, Object>();
		// Pod volumes are named "pod::volume", so this wildcard limits both the volume and the
		// usage request to one pod.
		params.put("names", pod+"::*");
		List<PureVolume> volumes = conn.getObjectList("volume", params, PureVolume.class);
		List<PureUsage> usages = getVolumesUsage(client, pod);
		Iterator<PureUsage> iter = usages.iterator();
		Iterator<PureVolume> volIter = volumes.iterator();
		while(volIter.hasNext()) {
			PureVolume volume = volIter.next();
			PureUsage usage = iter.hasNext() ? iter.next() : null;
			parseVolume(conn, pod, volume, usage);
		}
		return volumes;
	}
	
	public List<PureVolume> getProtocolEndpoints(PureClient client) {
		PureStorageConnection conn = (PureStorageConnection) client
				.getConnection();
		// Arrays for which checkVersion(1, 13) is false get an empty list without any request
		// being sent.
		if (!conn.checkVersion(1, 13)) {
			return Collections.emptyList();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("protocol_endpoint", true);
		return conn.getObjectList("volume", params, PureVolume.class);
	}
	
	public List<PureUsage> getVolumesUsage(
			PureClient client) {
		return getVolumesUsage(client, null);
	}
	
	/**
	 * A null pod leaves out the name filter, so space records for every volume are returned.
	 */
	public List<PureUsage> getVolumesUsage(
			PureClient client, String pod) {
		PureStorageConnection conn = (PureStorageConnection) client
				.getConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		if(pod != null) {
			params.put("names", pod+"::*");
		}
		params.put("space", true);
		return conn.getObjectList("volume", params, PureUsage.class);
	}
	
	public Map<String,PureUsage> getVolumeUsageMap(
			PureClient client) {
		PureStorageConnection conn = (PureStorageConnection) client
				.getConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("space", true);
		List<PureUsage> usages = conn.getObjectList("volume", params, PureUsage.class);
		HashMap<String,PureUsage> usageMap = new HashMap<String,PureUsage>();
		if(usages != null) {
			for(PureUsage usage: usages) {
				// Records with the same name overwrite one another, so the last one in the list
				// wins.
				usageMap.put(usage.getName(), usage);
			}
		}
		return usageMap;
	}
	
	/**
	 * Makes two requests, the volume and its space record, then resolves keys with the pod derived
	 * from the volume name.
	 */
	public PureVolume getVolume(PureClient client,
			String volId) {
		PureStorageConnection conn = (PureStorageConnection) client
				.getConnection();
		PureVolume volume = conn.getObject("volume", volId, null, PureVolume.class);
		PureUsage usage = getVolumeUsage(client, volId);
		parseVolume(conn, null, volume, usage);
		return volume;
	}

	
	/**
	 * Lists snapshots that sit on the given offload target rather than on the array itself.
	 */
	public List<PureSnapshot> getCloudVolume(PureClient client, String offloadTarget) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("on", offloadTarget);
		params.put("snap", true);
		List<PureSnapshot> volumes = conn.getObjectList("volume", params, PureSnapshot.class);

		return volumes;
	}

	
	/**
	 * Unlike getSnapUsage, this asks for the single object by id, with no list unwrapping.
	 */
	public PureUsage getVolumeUsage(PureClient client, String volId) {
		PureStorageConnection conn = (PureStorageConnection) client
				.getConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("space", true);
		return conn.getObject("volume", volId, params,
				PureUsage.class);
	}
	
	/**
	 * Mutates the caller's param: the source is replaced by its array-side id before the create
	 * call.
	 */
	public PureVolume createVolume(PureClient client, String volId, PureVolumeCreateParam param) {
		PureStorageConnection conn = (PureStorageConnection) client
				.getConnection();
		String pod = param.getPod();
		// A null or empty pod both mean no pod; otherwise the id becomes "pod::volId", e.g. pod
		// "p1" and id "v1" give "p1::v1".
		if(pod != null && !pod.isEmpty()) {
			volId = pod+"::"+volId;
		}
		String source = param.getSource();
		if(source != null) {
			param.setSource(conn.getPureId(source));
		}
		PureVolume volume = conn.createObject("volume", volId, param, PureVolume.class);
		PureUsage usage = getVolumeUsage(client, volId);
		// Passes the pod explicitly so parseVolume does not have to derive it again from the name.
		parseVolume(conn, pod != null && !pod.isEmpty() ? pod : null, volume, usage);
		return volume;
	}

	public PureVolume modifyVolume(PureClient client, String volId,
			PureVolumeModifyParam param) {
		PureStorageConnection conn = (PureStorageConnection) client
				.getConnection();
		PureVolume volume = conn.modifyObject("volume", volId, param, PureVolume.class);
		PureUsage usage = getVolumeUsage(client, volId);
		parseVolume(conn, null, volume, usage);
		return volume;
	}
	
	/**
	 * Always sends two delete requests in sequence, first with no parameters and then with
	 * eradicate=true, so the volume is both deleted and eradicated. A failure in the first call
	 * stops the second from being sent.
	 */
	public void deleteVolume(PureClient client, String volId) {
		PureStorageConnection conn = (PureStorageConnection) client
				.getConnection();
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("eradicate", true);
		conn.deleteObject("volume", volId, null);
		conn.deleteObject("volume", volId, params);
	}

	/**
	 * Sends a single delete; the eradicate parameter is added only when requested, and otherwise
	 * no parameters are sent at all.
	 */
	public void deleteVolume(PureClient client, String volId, boolean eradicate) {
		PureStorageConnection conn = (PureStorageConnection) client
				.getConnection();
		Map<String,Object> params = null;
		if(eradicate) {
			params = new HashMap<String,Object>();
			params.put("eradicate", eradicate);
		}
		conn.deleteObject("volume", volId, params);
	}
	
	
	/**
	 * Row shape used when listing tags: the tagged object's name plus one key/value pair.
	 */
	public static class PureTag {
		private String name;
		private String key;
		private String value;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
	}
	
	public Table<String, String, String> getTags(PureClient client) {
		return getTags(client, null);
	}
	
	/**
	 * Builds a table with the volume name as row and the tag key as column. A repeated name and
	 * key pair keeps the last value seen.
	 */
	public Table<String, String, String> getTags(PureClient client, String volumeGroup) {
		PureStorageConnection conn = (PureStorageConnection) client
				.getConnection();
		Map<String,Object> params = new HashMap<String,Object>();
		if(volumeGroup != null && !volumeGroup.isEmpty()) {
			// Volumes in a volume group are named "group/volume", so the wildcard scopes the tag
			// listing to one group.
			params.put("names", volumeGroup+"/*");
		}
		params.put("tags", true);
		List<PureTag> tags = conn.getObjectList("volume", params, PureTag.class);
		Table<String, String, String> table = HashBasedTable.create();
		for(PureTag tag : tags) {
			table.put(tag.getName(), tag.getKey(), tag.getValue());
		}
		
		return table;
	}

	/**
	 * Lists tags for one volume, keyed by tag key; duplicate keys keep the last value.
	 */
	public Map<String,String> getVolumeTags(PureClient client, String volumeId) {
		PureStorageConnection conn = (PureStorageConnection) client
				.getConnection();
		String volName = conn.getPureId(volumeId);
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("tags", true);
		List<PureTag> tags = conn.getObjectList("volume", params, PureTag.class, volName);
		Map<String,String> tagMap = new HashMap<String,String>();
		for(PureTag tag : tags) {
			tagMap.put(tag.getKey(), tag.getValue());
		}
		return tagMap;
	}
	
	/**
	 * Sets the snapshot's pod-scoped primary key when its name has a pod, and resolves its source
	 * to one of three forms: a pod-scoped volume, a volume on a remote array, or a local volume.
	 */
	private void parseSnap(PureStorageConnection conn, PureSnapshot snap) {
		String snapName = snap.getName();
		String podName = conn.getPodName(snapName);
		if(podName != null) {
			snap.setPrimaryKey(conn.getPodObjectPk(podName, null, "volume", snapName));
		}
		String src = snap.getSource();
		if(src != null) {
			podName = conn.getPodName(src);
			if(podName != null) {
				snap.setSourceVolId(conn.getPodObjectPk(podName, null, "volume", src));
			} else {
				// A single colon marks "array:volume" on a remote array; a double colon is pod
				// syntax and is excluded by checking the next character.
				int idx = src.indexOf(':');
				if(idx > 0 && src.charAt(idx+1) != ':') {
					String sourceArrayName = src.substring(0, idx);
					String srcVolumeName = src.substring(idx+1);
					String sourceArrayId = conn.getRemoteArrays().get(sourceArrayName);
					snap.setSourceArrayId(sourceArrayId);
					// For example, source "arrayB:vol9" gives array name "arrayB" and volume
					// "vol9"; the id is the remote array's id joined to ".volume.vol9". If
					// getRemoteArrays has no entry for the name, the id starts with "null".
					snap.setSourceVolId(sourceArrayId+'.'+"volume"+'.'+srcVolumeName);
				} else {
					// Local source with no pod and no array prefix uses the connection's plain
					// primary key for a volume.
					snap.setSourceVolId(conn.getPK("volume", src));
				}
			}
		}
	}
	
	public List<PureSnapshot> getSnaps(PureClient client) {
		PureStorageConnection conn = (PureStorageConnection) client
				.getConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("snap", true);
		List<PureSnapshot> snaps = conn.getObjectList("volume", params, PureSnapshot.class);
		for(PureSnapshot snap : snaps) {
			parseSnap(conn, snap);
		}
		return snaps;
	}
	
	/**
	 * The id is first converted to the array-side name, which scopes the snapshot listing to that
	 * object.
	 */
	public List<PureSnapshot> getSnaps(PureClient client,
			String snapId) {
		PureStorageConnection conn = (PureStorageConnection) client
				.getConnection();
		snapId = conn.getPureId(snapId);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("snap", true);
		List<PureSnapshot> snaps = conn.getObjectList("volume", params, PureSnapshot.class, snapId);
		for(PureSnapshot snap : snaps) {
			parseSnap(conn, snap);
		}
		return snaps;
	}
	
        /**
         * Lists the volume snapshots that belong to one protection group, given its id.
         */
        public List<PureSnapshot> getSnapsByProtectionGroup(PureClient client, String pgId) {
                PureStorageConnection conn = (PureStorageConnection) client
                                .getConnection();
                String pgName = conn.getPureId(pgId);
                Map<String,Object> params = new HashMap<String,Object>();
                params.put("snap", true);
                params.put("pgrouplist", pgName);
                List<PureSnapshot> volumes = conn.getObjectList("volume", params, PureSnapshot.class);
                for(PureSnapshot volume : volumes) {
                        parseSnap(conn, volume);
                }
                return volumes;
        }

	/**
	 * Only the first matching snapshot is used; an empty or null result raises
	 * PureObjectNotFoundException.
	 */
	public PureSnapshot getSnap(PureClient client, String volId) {
		PureStorageConnection conn = (PureStorageConnection) client
				.getConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("snap", true);
		List<PureSnapshot> snaps = conn.getObjectList("volume", params, PureSnapshot.class, conn.getPureId(volId));
		if(snaps == null || snaps.isEmpty()) {
			throw new PureObjectNotFoundException();
		}
		PureSnapshot volume = snaps.get(0);
		// Usage is attached before parseSnap, which does not touch it; a missing space record
		// leaves usage null.
		PureUsage usage = getSnapUsage(client, volId);
		volume.setUsage(usage);
		parseSnap(conn, volume);
		return volume;
	}
	
	public PureUsage getSnapUsage(PureClient client, String volId) {
		PureStorageConnection conn = (PureStorageConnection) client
				.getConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("snap", true);
		params.put("space", true);
		List<PureUsage> rList = conn.getObjectList("volume", params,
				PureUsage.class, conn.getPureId(volId));
		// Null or empty results give null rather than an exception, unlike getSnap.
		return rList != null && !rList.isEmpty() ? rList.get(0) : null;
	}
	
	/**
	 * Snapshots all listed volumes in a single create request with a shared suffix.
	 */
	public List<PureSnapshot> createSnaps(PureClient client, List<String> volIds, String suffix) {
	    logger.info("KJMDBG: [Pure.Provider]Volume.createSnaps():  ");
		PureStorageConnection conn = (PureStorageConnection) client
				.getConnection();
		PureSnapCreateParam params = new PureSnapCreateParam();
		// The id list is handed to decodeStringList and then used as the snapshot source.
		conn.decodeStringList(volIds);
		params.setSource(volIds);
		params.setSuffix(suffix);
		List<PureSnapshot> volumes = conn.createObjects("volume", params, PureSnapshot.class);
		for(PureSnapshot volume : volumes) {
			parseSnap(conn, volume);
		}
		return volumes;
	}
	

        /**
         * Deletes and eradicates old snapshots of one volume whose suffix starts with any of the
         * given prefixes. A positive ageInDays takes precedence and removes snapshots older than
         * the cutoff. Otherwise a positive numInstances keeps that many of the newest. It returns
         * the cutoff time in milliseconds, or null when the volume has no snapshots or both limits
         * are zero or less. A failed eradicate is only logged; a failed plain delete propagates.
         */
        public Long condenseSnapshots(PureClient client, String volumeId, int ageInDays, int numInstances, List<String> prefixes) {
                PureStorageConnection conn = (PureStorageConnection) client.getConnection();
                volumeId = conn.getPureId(volumeId);
                Map<String,Object> params = new HashMap<String,Object>();
                params.put("snap", true);
                List<PureSnapshot> snapshots = conn.getObjectList("volume", params, PureSnapshot.class, volumeId);
                if(snapshots == null || snapshots.isEmpty()) {
                        return null;
                }
		
                long earliestTime = 0;

                Long condenseTime = null; 

                // Snapshot names are "volume.suffix", so prefixes are matched after the name and
                // its dot; for volume "vol1" the offset is 5 and prefix "daily" matches
                // "vol1.daily-3".
                int prefixOffset = volumeId.length()+1;
		
                List<SimpleEntry<String,Long>> snapTimes = filterAndSortSnaps(prefixOffset, snapshots, prefixes);


		Map<String,Object> deleteParams = new HashMap<String,Object>();
		deleteParams.put("eradicate", true);
		if (ageInDays > 0) {
			long currentTime = System.currentTimeMillis(); 
	
			// The 24L makes the product long; as int, 30 days would be 2,592,000,000 ms, past
			// Integer.MAX_VALUE of 2,147,483,647.
			long retentionInMillis = ageInDays * 24L * 60L * 60L * 1000L; 
			earliestTime = currentTime - retentionInMillis;
	
			for (SimpleEntry<String, Long> snapTime : snapTimes) { 
				// The list is sorted oldest first, so the first snapshot newer than the cutoff
				// ends the loop; any snapshot created exactly at the cutoff is deleted.
				if (snapTime.getValue() > earliestTime) {
					break;
				}
				// The plain delete must succeed before eradicate is tried; only the eradicate
				// failure is caught.
				conn.deleteObject("volume", snapTime.getKey(), null);
				try {
					conn.deleteObject("volume", snapTime.getKey(), deleteParams);
				} catch (Exception e) {
					logger.info("Failed to eradicate volume snapshot {}.{}", snapTime.getKey(), e.getLocalizedMessage());
				}
			}
			// The age cutoff is returned even when nothing was old enough to delete.
			condenseTime = earliestTime;
		} else if (numInstances > 0) {

			// Counting down from the total deletes the oldest ones first; with 5 snapshots and
			// numInstances 2, the three oldest go and the third one's time is returned.
			int total = snapTimes.size();  

			for(SimpleEntry<String,Long> snapTime : snapTimes) {
				if (total <= numInstances) { 
					break;
				} 
				condenseTime = snapTime.getValue();
				conn.deleteObject("volume", snapTime.getKey(), null);
				try {
					conn.deleteObject("volume", snapTime.getKey(), deleteParams);
				} catch (Exception e) {
					logger.info("Failed to eradicate volume snapshot {}.{}", snapTime.getKey(), e.getLocalizedMessage());
				}
				total--;
			}
		}

		return condenseTime;
        }

	/**
	 * Keeps only snapshots whose suffix starts with one of the prefixes, pairs each with its
	 * creation time in milliseconds, and sorts them oldest first. An empty prefix list yields an
	 * empty result.
	 */
	private List<SimpleEntry<String,Long>> filterAndSortSnaps(int prefixOffset, List<PureSnapshot> snapshots, List<String> prefixes) {
		List<SimpleEntry<String, Long>>snapNames = new ArrayList<SimpleEntry<String, Long>>();

                for (PureSnapshot snapshot : snapshots) {
                        String snapName = snapshot.getName();

			for (String prefix : prefixes) {

				// Matching at the offset skips the volume name and dot, so prefixes compare only
				// against the suffix.
				if (snapName.startsWith(prefix, prefixOffset)) { 
					String created = snapshot.getCreated();

					try {
						long cTime;
						// A snapshot whose creation time fails to parse is silently left out, so
						// it is never pruned.
						synchronized (dateFormat) {
							cTime = dateFormat.parse(created).getTime();
						}
						snapNames.add(new SimpleEntry<String, Long>(snapshot.getName(), cTime));
					} catch (ParseException e) {
					}

					// Stops after the first matching prefix, so each snapshot is added at most
					// once even if several prefixes match.
					break;
				}
			}
		}

		// Ascending by creation time; the pruning loops rely on this to stop at the first snapshot
		// to keep.
		Collections.sort(snapNames, new Comparator<SimpleEntry<String,Long>>() {
			@Override
			public int compare(SimpleEntry<String, Long> s1, SimpleEntry<String, Long> s2) {
				return s1.getValue().compareTo(s2.getValue());
			}
		});
		return snapNames;
	}


	/**
	 * Deletes and eradicates every snapshot of the volume that matches a prefix and was created at
	 * or before condenseTime, such as a cutoff returned by the other overload. No result is
	 * returned; eradicate failures are only logged.
	 */
	public void condenseSnapshots(PureClient client, String volumeId, List<String> snapPrefixes, long condenseTime) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		volumeId = conn.getPureId(volumeId);
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("snap", true);
		Set<PureSnapshot> snapshots = new HashSet<PureSnapshot>();
		for(String snapPrefix : snapPrefixes) {
			// The same params map is reused and its filter replaced on each pass, making one
			// request per prefix and merging the results into a set.
			params.put("filter", "name='" + volumeId + '.' + snapPrefix + "*'");
			snapshots.addAll(conn.getObjectList("volume", params, PureSnapshot.class, volumeId));
		}
		if(snapshots == null || snapshots.isEmpty()) {
			return;
		}
		for (PureSnapshot snapshot : snapshots) {
			// A snapshot whose created time fails to parse is skipped, so it is never deleted
			// here.
			long cTime = 0;
			try {
				String created = snapshot.getCreated();
				synchronized (dateFormat) {
					cTime = dateFormat.parse(created).getTime();
				}
			} catch (ParseException e) {
				continue;
			}
			// The comparison is inclusive, so a snapshot created exactly at condenseTime is
			// removed.
			if(cTime <= condenseTime) {
				Map<String,Object> deleteParams = new HashMap<String,Object>();
				deleteParams.put("eradicate", true);
				conn.deleteObject("volume", snapshot.getName(), null);
				try {
					conn.deleteObject("volume", snapshot.getName(), deleteParams);
				} catch (Exception e) {
					logger.info("Failed to eradicate volume snapshot {}.{}", snapshot.getName(), e.getLocalizedMessage());
				}
			}
		}
    }
	
	
	/**
	 * Asks the array which blocks of the volume differ from base, or hold data when base is null,
	 * over length bytes in block_size units, starting at offset when one is given. Ids are
	 * converted to array-side names first.
	 */
	public List<VolumeDiff> getVolumeDiff(PureClient client, 
			String volId, String base, long block_size, long length, Long offset) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		volId = conn.getPureId(volId);
		Map<String,Object> params = new HashMap<String,Object>();
		if(base != null) {
			params.put("base", conn.getPureId(base));
		}
		params.put("block_size", block_size);
		params.put("length", length);
		if(offset != null) {
			params.put("offset", offset);
		}
		return conn.getObjectList("volume", params, VolumeDiff.class, volId, "diff");
	}
	
	/**
	 * Lists the hosts the volume is connected to and sets each entry's host id from the host name.
	 */
	public List<VolumeHost> getVolumeHosts(PureClient client, String volId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		volId = conn.getPureId(volId);
		List<VolumeHost> volHosts = conn.getObjectList("volume", null, VolumeHost.class, volId, "host");
		for(VolumeHost volHost : volHosts) {
			volHost.setHostId(conn.getPK("host", volHost.getHost()));
		}
		return volHosts;
	}
	
	/**
	 * Same as getVolumeHosts for host groups; each entry gets both a host id and a host group id.
	 */
	public List<VolumeHostGroup> getVolumeHostGroups(PureClient client, String volId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		volId = conn.getPureId(volId);
		List<VolumeHostGroup> volHosts = conn.getObjectList("volume", null, VolumeHostGroup.class, volId, "hgroup");
		for(VolumeHostGroup volHost : volHosts) {
			volHost.setHostId(conn.getPK("host", volHost.getHost()));
			volHost.setHgroupId(conn.getPK("hgroup", volHost.getHgroup()));
		}
		return volHosts;
	}
	

	/**
	 * Starts restoring a snapshot from an offload target back to the array and blocks in
	 * waitForSnapshotMetadata until it is usable or the wait ends. A name like "target~snap" also
	 * names a volume to overwrite with the restored data.
	 */
	public PureSnapshot getOffloadedVolumeSnapshot(PureClient client,
			String fqVolSnapshotName, String offloadTargetName) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();

		String targetVolName = null;
		// Only the first two parts of a "~" split are used, target volume first, then the snapshot
		// name.
		if (fqVolSnapshotName.contains("~")) {
			String[] vParts = fqVolSnapshotName.split("~");
			fqVolSnapshotName = vParts[1];
			targetVolName = vParts[0];
		}

		Map<String,Object> params = new HashMap<String,Object>();
		List<String> offloadedVolIds = new ArrayList<String>();
		offloadedVolIds.add(fqVolSnapshotName);
		params.put("source", offloadedVolIds);
		params.put("on", offloadTargetName);
		params.put("snap", true);

		// Only the first created snapshot is logged, waited on and returned.
		List<PureSnapshot> snaps = conn.createObjects("volume", params, PureSnapshot.class);
 		logger.info("Started download from cloud for snapshot={}", snaps.get(0).toString());
		waitForSnapshotMetadata(client, snaps.get(0), targetVolName);
		return snaps.get(0);
	 }
	 
	/**
	 * Polls for up to 900 seconds, sleeping 5 seconds before each try (180 tries), by copying the
	 * restored snapshot to a temporary volume. Once the array reports the copy already exists, the
	 * target volume is overwritten from it when one was named, and the temporary volume is then
	 * deleted. If the wait runs out, a warning is logged and nothing is thrown.
	 */
	void waitForSnapshotMetadata(PureClient client, PureSnapshot inflightSnapshot, String targetVolName) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		String restoredName = inflightSnapshot.getName();
		// A timestamp suffix keeps temporary names apart between calls; within one call the same
		// name is reused on every try.
		String copyName = "ecx_temp_"+System.currentTimeMillis();

		int maxWait = 900;
		int waitInterval = 5;

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("source", restoredName);
		int leftInWait = maxWait/waitInterval;
		boolean snapshotVolumeReady = false;
		// Repeatedly copy the snapshot to a temp volume; "already exists" means the copy is in place
		while(leftInWait > 0) { 
			try {
				leftInWait--;
				// Sleep comes before each attempt, so the first copy is tried after 5 seconds, not
				// at once.
				Thread.sleep(1000 * waitInterval);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and stops polling; the snapshot is then reported as
				// possibly incomplete.
				Thread.currentThread().interrupt();
				break;
			} catch (Exception e) {
			}
			try {
				// A successful copy is not treated as done; the next try hits the existing copy
				// and takes the branch below.
				conn.createObjects("volume", params, PureVolume.class, copyName);
			} catch (Exception e) {
				// The match is case-insensitive; any other failure is ignored and the loop
				// retries.
				if (e.getMessage().toLowerCase().contains("already exists")) {
					// The shared params map is switched to copy from the temporary volume and
					// overwrite, so the target gets the restored data.
					if(targetVolName != null) {
						params.put("source", copyName);
						params.put("overwrite", true);
						conn.createObjects("volume", params, PureVolume.class, targetVolName);
					}
					// The two-step delete removes and eradicates the temporary copy; setting
					// leftInWait to zero ends the loop.
					deleteVolume(client, copyName);
					leftInWait = 0;
					snapshotVolumeReady = true;
				}
			}
		}
		if (!snapshotVolumeReady) {
			logger.warn("Snapshot '" + inflightSnapshot + "' downloaded from cloud may not be complete");
		}
		return;
	}
}
