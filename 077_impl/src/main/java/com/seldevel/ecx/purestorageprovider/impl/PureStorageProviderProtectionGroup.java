/*
 * Wraps the storage array's REST calls for protection groups, their snapshots, schedules and
 * retention settings, all issued against the "pgroup" object type through the client's
 * PureStorageConnection. Each public method builds a map of query flags, makes one get, create,
 * modify or delete call, and post-processes what comes back. parsePGroup turns group and member
 * names into pod-qualified keys and attaches an offload target, while parsePgSnap sets snapshot
 * keys. The condense methods list snapshots, keep the ones matching a name prefix, sort them
 * oldest first through filterAndSortSnaps, and then destroy and eradicate those past an age limit
 * or beyond a count. Creation times are parsed with one static formatter that is shared across
 * threads and locked on each use.
 */
package com.seldevel.ecx.purestorageprovider.impl;

import com.seldevel.ecx.purestorageprovider.exception.PureObjectNotFoundException;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroup;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroup.PgOffloadTarget;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroup.PgType;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupModifyParam;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupSnapshot;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupSnapshotWithRepStat;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionRetention;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionSchedule;
import com.seldevel.ecx.purestorageprovider.type.PureSnapCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureUsage;
import com.seldevel.ecx.purestorageprovider.type.PureVolume;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PureStorageProviderProtectionGroup {

	private final static Logger logger = LoggerFactory.getLogger(PureStorageProviderProtectionGroup.class);
	
	/**
	 * Keys for the query maps sent to the array. ERADICATE goes on a second delete call that
	 * follows a plain destroy of the same object.
	 */
	private static final String ERADICATE = "eradicate";
	private static final String TRANSFER = "transfer";
	private static final String RETENION = "retention";
	private static final String SCHEDULE = "schedule";
	// DateFormat data format
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	static {
		// Creation timestamps end in a literal Z, so the formatter must parse in UTC. Without this
		// they would be read in the host's zone, and every retention cut-off would shift by the
		// zone offset.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Rewrites a group fetched from the array in place. When isTarget is set, the group is flagged
	 * and its source array id is looked up by source name. Member names are then encoded in place,
	 * and the offload target is filled in last.
	 */
	private void parsePGroup(PureStorageConnection conn, PureProtectionGroup pg, String podName, boolean isTarget) {
		if (isTarget) {
			pg.setTarget(isTarget);
			String sourceArrayId = conn.getRemoteArrays().get(pg.getSource());
			pg.setSourceArrayId(sourceArrayId);
		}

		// parse protection group object, i.e., change protection group name
		// to pod-qualified name
		// change contained object names to pod-qualfied names
		String pgName = pg.getName();

		// A caller that does not know the pod passes null, so the pod is derived from the group
		// name. If the pod is still null, the group is not in a pod and its primary key is left as
		// deserialized.
		if (podName == null) {
			podName = conn.getPodName(pgName);
		}

		if (podName != null) {
			pg.setPrimaryKey(conn.getPodObjectPk(podName, null, "pgroup", pgName));
		}

		List<String> vols = pg.getVolumes();
		List<String> hosts = pg.getHosts();
		List<String> hgs = pg.getHgroups();

		// Only the first non-null list decides the member type, checked in the order volumes,
		// hosts, host groups. Volume names are encoded with the pod, while hosts and host groups
		// are encoded with a null pod.
		if (vols != null) {
			conn.encodeStringList(podName, "volume", vols);
			pg.setMemberType(PgType.VOLUME);
		} else if (hosts != null) {
			conn.encodeStringList(null, "host", hosts);
			pg.setMemberType(PgType.HOST);
		} else if (hgs != null) {
			conn.encodeStringList(null, "hgroup", hgs);
			pg.setMemberType(PgType.HRGOUP);
		} else {
			pg.setMemberType(PgType.EMPTY);
		}

		// offload targets
		List<Object> offloadTargets = conn.getObjectList("offload", null, Object.class);
		try {
			if (offloadTargets.size() > 0) {
				// Entries deserialized as Object arrive as string maps, so the cast exposes
				// "name". A null list, an entry that is not a map, or any other failure lands in
				// the catch below and leaves the group's offload targets unchanged.
				LinkedHashMap<String, String> offloadTargetMap = (LinkedHashMap<String, String>) offloadTargets.get(0);
				String offloadTargetName = offloadTargetMap.get("name");
				PgOffloadTarget pgOffloadTarget = new PgOffloadTarget();
				pgOffloadTarget.setName(offloadTargetName);
				pg.setOffloadTargets(Arrays.asList(pgOffloadTarget));
				logger.info("Protection group " + pg.getName() + " defines offload target=" + offloadTargetName);
			} else {
				logger.info("Protection group " + pg.getName() + " defines no offload targets");
				pg.setOffloadTargets(Collections.emptyList());
			}

		} catch (Exception x) {
			// ignored
		}

	}

	private void parsePGroup(PureStorageConnection conn, String podName, PureProtectionGroup pg) {
		boolean isTarget = false;

		// A group whose source is not the local array name is treated as a replication target. For
		// example, local "a1" with source "a2" sets isTarget. A null source also counts as a
		// target, because equals(null) is false.
		if (!conn.getSystemInfo().getArray_name().equals(pg.getSource())) {
			isTarget = true;
		}
		parsePGroup(conn, pg, podName, isTarget);
	}

	/**
	 * FlashArray API: GET protection-group
	 */
	public List<PureProtectionGroup> getProtectionGroups(PureClient client, boolean target) {
		// A target flag of true lists groups replicated to this array; false lists groups sourced
		// here. The same flag is handed to parsePGroup as isTarget, so no source comparison is
		// made. A null result from the listing is returned as is.
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> param = new HashMap<>();
		if (target) {
			param.put("target", true);
		} else {
			param.put("source", true);
		}
		List<PureProtectionGroup> pgs = conn.getObjectList("pgroup", param, PureProtectionGroup.class);
		if (pgs != null && !pgs.isEmpty()) {
			for (PureProtectionGroup pg : pgs) {
				parsePGroup(conn, pg, null, target);
			}
		}

		return pgs;
	}

	/**
	 * FlashArray API: GET protection-group
	 * 
	 * @param podId
	 */
	public List<PureProtectionGroup> getPodProtectionGroups(PureClient client, String podId, boolean target) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> param = new HashMap<>();
		String pod = null;
		// The pod id is converted to its array name, and the names filter "pod::*" limits the
		// listing to groups in that pod. A null or empty podId lists every group and leaves pod
		// null, so each group's pod is derived from its own name.
		if ((podId != null) && !podId.isEmpty()) {
			pod = conn.getPureId(podId);
			param.put("names", pod + "::*");
		}

		if (target) {
			param.put("target", true);
		} else {
			param.put("source", true);
		}

		List<PureProtectionGroup> pgs = conn.getObjectList("pgroup", param, PureProtectionGroup.class);
		if (pgs != null && !pgs.isEmpty()) {
			for (PureProtectionGroup pg : pgs) {
				parsePGroup(conn, pg, pod, target);
			}
		}
		return pgs;
	}

	/**
	 * FlashArray API: GET protection-group
	 * 
	 * @param pgId
	 */
	public PureProtectionGroup getProtectionGroup(PureClient client, String pgId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		// The three-argument parsePGroup is used, so whether the group is a target is decided by
		// comparing its source with the local array name.
		PureProtectionGroup pg = conn.getObject("pgroup", pgId, null, PureProtectionGroup.class);
		parsePGroup(conn, null, pg);
		return pg;
	}

	/**
	 * Converts the caller's member lists and source from keys to array names in place before the
	 * create call, so the caller's param object is modified.
	 */
	private void parsePgCreateParam(PureStorageConnection conn, PureProtectionGroupCreateParam param) {
		List<String> hgs = param.getHgrouplist();
		conn.decodeStringList(hgs);
		List<String> hosts = param.getHostlist();
		conn.decodeStringList(hosts);
		List<String> vols = param.getVollist();
		conn.decodeStringList(vols);
		String source = param.getSource();
		if (source != null) {
			param.setSource(conn.getPureId(source));
		}
	}

	/**
	 * FlashArray API: CREATE protection-group
	 * 
	 * @param param
	 */
	public PureProtectionGroup createProtectionGroup(PureClient client, PureProtectionGroupCreateParam param) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		parsePgCreateParam(conn, param);
		String name = param.getName();
		String pod = param.getPod();
		// A group inside a pod is created under the name "pod::name". For example, pod "p1" and
		// name "pg1" give "p1::pg1".
		if ((pod != null) && !pod.isEmpty()) {
			name = pod + "::" + name;
		}
		PureProtectionGroup pg = conn.createObject("pgroup", name, param, PureProtectionGroup.class);
		// The pod from the request is passed on, so parsePGroup skips deriving it from the
		// returned name.
		parsePGroup(conn, pod, pg);
		return pg;
	}

	private void parsePgModifyParam(PureStorageConnection conn, PureProtectionGroupModifyParam param) {
		// All nine membership lists are decoded in place: add, replace and remove, each for host
		// groups, hosts and volumes.
		conn.decodeStringList(param.getAddhgrouplist());
		conn.decodeStringList(param.getAddhostlist());
		conn.decodeStringList(param.getAddvollist());
		conn.decodeStringList(param.getHgrouplist());
		conn.decodeStringList(param.getHostlist());
		conn.decodeStringList(param.getVollist());
		conn.decodeStringList(param.getRemhgrouplist());
		conn.decodeStringList(param.getRemhostlist());
		conn.decodeStringList(param.getRemvollist());
	}

	/**
	 * FlashArray API: MODIFY protection-group
	 * 
	 * @param pgId
	 * @param param
	 */
	public PureProtectionGroup modifyProtectionGroup(PureClient client, String pgId,
			PureProtectionGroupModifyParam param) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		parsePgModifyParam(conn, param);
		// The modify response is parsed like a fetched group, so its members and keys come back
		// encoded.
		PureProtectionGroup pg = conn.modifyObject("pgroup", pgId, param, PureProtectionGroup.class);
		parsePGroup(conn, null, pg);
		return pg;
	}

	/**
	 * FlashArray API: DELETE protection-group
	 * 
	 * @param pgId
	 */
	public void deleteProtectionGroup(PureClient client, String pgId) {
		// The group is read first because its offload target must be known before the destroy and
		// eradicate calls remove it.
		PureProtectionGroup pg = getProtectionGroup(client, pgId);
		
		// remember the offload targets before the group is gone
		List<PgOffloadTarget> offloadTargets = pg.getOffloadTargets();
		// destroy, then eradicate
		deleteProtectionGroup(client, pgId, null);
		// If the destroy or the eradicate call throws, the exception propagates and the offload
		// copy is never removed.
		deleteProtectionGroup(client, pgId, true);
		// also remove the group from the offload target
		if(offloadTargets != null && offloadTargets.size() > 0) {
			//assuming only 1 offload target
			String offloadTargetName = offloadTargets.get(0).getName();
			// Only the first offload target is cleaned, matching parsePGroup, which records at
			// most one target.
			deleteOffloadPg(client, pgId, pg, offloadTargetName);
		}
		

	}

	private void deleteOffloadPg(PureClient client, String pgId, PureProtectionGroup pg, String offloadTargetName) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		 String arrayName =  conn.getSystemInfo().getArray_name();
		// On the offload target, the group is addressed by the local array name plus the group id.
		// For example, array "arr1" and group "pg1" give "arr1:pg1".
		pgId = arrayName + ":" + pgId;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("on", offloadTargetName);
		logger.info("Destroying S3 PG=" + pgId);
		// A failed destroy propagates to the caller. The eradicate that follows reuses the same
		// map, so "on" still points it at the target, and its failure is only logged.
		conn.deleteObject("pgroup", pgId, params);
		try {
		params.put(ERADICATE, true);
		logger.info("Eradicating S3 PG=" + pgId);
		conn.deleteObject("pgroup", pgId, params);
		} catch(Exception x) {
			logger.info("Failed to eradicate S3 PG. {}" , x.getLocalizedMessage());
		}
			

	}
	/*
	 * Destroys and eradicates the offload-target snapshots whose volume names
	 * contain the name of the deleted protection group.
	 */
	private void deleteDeletedPgOffloadSnapshots(PureClient client, String pgId, PureProtectionGroup pg, String offloadTargetName) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("on", offloadTargetName);
		params.put("snap", true);
		List<PureVolume> volumes = conn.getObjectList("volume", params, PureVolume.class);
		// "snap" was needed only for the listing, so it is removed and the delete calls carry just
		// "on".
		params.remove("snap");
		
		Iterator<PureVolume> volIter = volumes.iterator();
		while(volIter.hasNext()) {
			try {
				PureVolume volume = volIter.next();
				// The volume source has the form "array:volume", and index 1 is the volume part.
				// Stripping ".volume" from the snapshot volume name leaves the group snapshot
				// name. For example, "arr:pg1.5.vol1" with source "arr:vol1" gives "arr:pg1.5".
				String srcVolName = volume.getSource().split(":")[1];
				String name = volume.getName();
				if(name.contains(pg.getName())) {
					//all snapshots 
					String fqSnapName = name.replace("." + srcVolName, "");
					logger.info("Destroying S3 snapshot=" + fqSnapName + " of deleted PG=" + pg.getName());
					conn.deleteObject("pgroup", fqSnapName, params);
					// ERADICATE is added for the second call and removed afterwards, so the next
					// matching snapshot starts with a plain destroy.
					params.put(ERADICATE, true);
					logger.info("Eradicating S3 snapshot=" + fqSnapName + " of deleted PG=" + pg.getName());
					conn.deleteObject("pgroup", fqSnapName, params);
					params.remove(ERADICATE);
				} 
				
			} catch(Exception x) {
				// A failure on one volume is logged and the loop moves to the next volume.
				logger.warn("Caught exception=" + x.getMessage() + " while attempting to destroy or eradicate an S3 snapshot");

			}

		}

	}
	
	/**
	 * FlashArray API: DELETE protection-group
	 * 
	 * @param pgId
	 */
	public void deleteProtectionGroup(PureClient client, String pgId, Boolean eradicate) {
		// A null eradicate sends no parameters, which is a plain destroy. A non-null value is sent
		// as the eradicate flag.
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Boolean> param = null;
		if (eradicate != null) {
			param = new HashMap<>();
			param.put(ERADICATE, eradicate);
		}
		conn.deleteObject("pgroup", pgId, param);
	}

	/**
	 * Inside a pod, both the snapshot's key and its source group id are pod-qualified. Outside a
	 * pod, only the source group id is set, through getPK, and the snapshot's own key is left as
	 * deserialized.
	 */
	private void parsePgSnap(PureStorageConnection conn, String podName, PureProtectionGroupSnapshot snap) {
		String snapName = snap.getName();
		if (podName == null) {
			podName = conn.getPodName(snapName);
		}
		if (podName != null) {
			snap.setPrimaryKey(conn.getPodObjectPk(podName, null, "pgroup", snapName));
			snap.setSourceGroupId(conn.getPodObjectPk(podName, null, "pgroup", snap.getSource()));
		} else {
			snap.setSourceGroupId(conn.getPK("pgroup", snap.getSource()));
		}
	}

	/**
	 * FlashArray API: GET protection-group snapshots
	 * 
	 * @param pgId
	 */
	public List<PureProtectionGroupSnapshot> getPGroupSnaps(PureClient client, String pgId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> param = new HashMap<>();
		param.put("snap", true);
		String podName = null;
		List<PureProtectionGroupSnapshot> pgs;
		// With a group id, the listing is narrowed to that group's name, and its pod is resolved
		// once for all results. With a null id, every group snapshot is listed and podName stays
		// null, so parsePgSnap derives the pod per snapshot.
		if (pgId != null) {
			String pgName = conn.getPureId(pgId);
			podName = conn.getPodName(pgName);
			pgs = conn.getObjectList("pgroup", param, PureProtectionGroupSnapshot.class, pgName);
		} else {
			pgs = conn.getObjectList("pgroup", param, PureProtectionGroupSnapshot.class);
		}
		if (pgs != null && !pgs.isEmpty()) {
			for (PureProtectionGroupSnapshot pg : pgs) {
				parsePgSnap(conn, podName, pg);
			}
		}
		return pgs;
	}

	/**
	 * FlashArray API: GET protection-group snapshots
	 * 
	 * @param pgId
	 */
	public List<PureProtectionGroupSnapshot> getPGroupCloudSnaps(PureClient client, String pgId, String offloadTargetName) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> param = new HashMap<>();
		param.put("snap", true);
		// "on" directs the listing to the named offload target instead of the local array.
		param.put("on", offloadTargetName);
		List<PureProtectionGroupSnapshot> pgs;
		if (pgId != null) {
			pgs = conn.getObjectList("pgroup", param, PureProtectionGroupSnapshot.class, conn.getPureId(pgId));
		} else {
			pgs = conn.getObjectList("pgroup", param, PureProtectionGroupSnapshot.class);
		}
		if (pgs != null && !pgs.isEmpty()) {
			for (PureProtectionGroupSnapshot pg : pgs) {
				parsePgSnap(conn, null, pg);
			}
		}
		return pgs;
	}
	
	/**
	 * FlashArray API: GET protection-group snapshots
	 * 
	 * @param pgId
	 */
	public List<PureProtectionGroupSnapshotWithRepStat> getPGroupSnapsWithStat(PureClient client, String pgId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> param = new HashMap<>();
		param.put("snap", true);
		// The transfer flag asks the array for replication statistics, which fill the WithRepStat
		// type.
		param.put(TRANSFER, true);
		List<PureProtectionGroupSnapshotWithRepStat> pgs;
		if (pgId != null) {
			pgs = conn.getObjectList("pgroup", param, PureProtectionGroupSnapshotWithRepStat.class,
					conn.getPureId(pgId));
		} else {
			pgs = conn.getObjectList("pgroup", param, PureProtectionGroupSnapshotWithRepStat.class);
		}
		if (pgs != null && !pgs.isEmpty()) {
			for (PureProtectionGroupSnapshot pg : pgs) {
				parsePgSnap(conn, null, pg);
			}
		}
		return pgs;
	}

	/**
	 * FlashArray API: GET protection-group snapshots
	 * 
	 * @param pgId
	 */
	public List<PureProtectionGroupSnapshot> getPGroupReplicatedSnaps(PureClient client, String pgId) {
		// A snapshot counts as replicated once its transfer has a start time. One whose transfer
		// has not started is dropped. The result is an empty list rather than null when nothing is
		// found.
		List<PureProtectionGroupSnapshotWithRepStat> snaps = getPGroupSnapsWithStat(client, pgId);
		List<PureProtectionGroupSnapshot> pgs = new ArrayList<>();
		if (snaps != null) {
			for (PureProtectionGroupSnapshotWithRepStat snap : snaps) {
				if (snap.getStarted() != null) {
					pgs.add(snap);
				}
			}
		}
		return pgs;
	}

	/**
	 * FlashArray API: GET protection-group snapshots
	 * 
	 * @param snapId
	 */
	public PureProtectionGroupSnapshot getPGroupSnap(PureClient client, String snapId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> param = new HashMap<>();
		param.put("snap", true);
		// Only the first entry is returned. A null or empty listing throws
		// PureObjectNotFoundException.
		List<PureProtectionGroupSnapshot> snaps = conn.getObjectList("pgroup", param,
				PureProtectionGroupSnapshot.class, conn.getPureId(snapId));
		if (snaps != null && !snaps.isEmpty()) {
			PureProtectionGroupSnapshot snap = snaps.get(0);
			parsePgSnap(conn, null, snap);
			return snap;
		} else {
			throw new PureObjectNotFoundException();
		}
	}

	/**
	 * FlashArray API: GET protection-group snapshots
	 * 
	 * @param snapId
	 */
	public long getPGroupSnapSize(PureClient client, String snapId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> param = new HashMap<>();
		param.put("snap", true);
		param.put("space", true);

		// The space flag returns usage rows, and the snapshots figure of the first row is the
		// size. An empty result throws PureObjectNotFoundException.
		List<PureUsage> snaps = conn.getObjectList("pgroup", param, PureUsage.class, conn.getPureId(snapId));
		if (snaps != null && !snaps.isEmpty()) {
			PureUsage usage = snaps.get(0);
			return usage.getSnapshots();
		} else {
			throw new PureObjectNotFoundException();
		}
	}

	/**
	 * FlashArray API: GET protection-group snapshots
	 * 
	 * @param snapId
	 */
	public PureProtectionGroupSnapshotWithRepStat getPGroupSnapWithStat(PureClient client, String snapId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> param = new HashMap<>();
		param.put("snap", true);
		param.put(TRANSFER, true);
		List<PureProtectionGroupSnapshotWithRepStat> snaps = conn.getObjectList("pgroup", param,
				PureProtectionGroupSnapshotWithRepStat.class, conn.getPureId(snapId));
		if (snaps != null && !snaps.isEmpty()) {
			PureProtectionGroupSnapshotWithRepStat snap = snaps.get(0);
			parsePgSnap(conn, null, snap);
			return snap;
		} else {
			throw new PureObjectNotFoundException();
		}
	}

	/**
	 * FlashArray API: CREATE protection-group snapshots
	 * 
	 * @param pgIds
	 */
	public List<PureProtectionGroupSnapshot> createPGroupSnaps(PureClient client, List<String> pgIds, String suffix,
			boolean replicate) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		PureSnapCreateParam params = new PureSnapCreateParam();
		// The caller's pgIds list is decoded in place and becomes the snapshot source list.
		// replicate_now is set only when replicate is true and is otherwise left unset.
		conn.decodeStringList(pgIds);
		params.setSource(pgIds);
		params.setSuffix(suffix);
		if (replicate) {
			params.setReplicate_now(true);
		}
		List<PureProtectionGroupSnapshot> snaps = conn.createObjects("pgroup", params,
				PureProtectionGroupSnapshot.class);
		if (snaps != null && !snaps.isEmpty()) {
			for (PureProtectionGroupSnapshot snap : snaps) {
				parsePgSnap(conn, null, snap);
			}
		}
		return snaps;
	}

	/**
	 * FlashArray API: GET protection-group snapshots FlashArray API: DELETE
	 * protection-group snapshots
	 * 
	 * @param pgId
	 * @param ageInDays local retention days (optional)
	 * @param numInstances number of local instances of the group that should be
	 *                  maintained (optional)
	 */
	public void condenseSnapshots(PureClient client, String pgId, int ageInDays, int numInstances, List<String> prefixes) {
		// ageInDays takes precedence, and numInstances is used only when ageInDays is zero or
		// negative. If both are zero or negative, nothing is deleted. Each expired snapshot is
		// destroyed, then eradicated, and then its restored volume copies are removed.
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> params = new HashMap<>();
		params.put("snap", true);
		List<PureProtectionGroupSnapshot> snapshots = conn.getObjectList("pgroup", params, 
			PureProtectionGroupSnapshot.class, conn.getPureId(pgId));

		if (snapshots != null && !snapshots.isEmpty()) {
			// The map is reused for deletes. "snap" is dropped and ERADICATE is added, so the
			// second delete call on each snapshot eradicates it.
			params.remove("snap");
			params.put(ERADICATE, true);
			// The prefix check skips the length of pgId plus one separator character. For example,
			// with pgId "pg1" the prefix is matched from index 4 of "pg1.daily-5".
			int prefixOffset = pgId.length() + 1;
			PureProtectionGroup pg = getProtectionGroup(client, pgId);
			List<AbstractMap.SimpleEntry<String, Long>> snapTimes = filterAndSortSnaps(prefixOffset, snapshots, prefixes);
			long earliestTime = 0;
			if (ageInDays > 0) {
				long currentTime = System.currentTimeMillis();
				// The cast happens before the multiplication, so the product is computed in long.
				// For example, 30 days gives 2,592,000,000 ms, which is larger than the int
				// maximum of 2,147,483,647.
				long retentionInMillis = (long) ageInDays * 24 * 60 * 60 * 1000;
				earliestTime = currentTime - retentionInMillis;
				for (AbstractMap.SimpleEntry<String, Long> snapTime : snapTimes) {
					/*
					 * snapTimes are sorted oldest first: stop at the first snapshot
					 * that is still within the retention period.
					 */
					if (snapTime.getValue() > earliestTime) {
						break;
					}
					// A failed destroy propagates and ends the loop early. A failed eradicate is
					// only logged, so cleanup continues.
					conn.deleteObject("pgroup", snapTime.getKey(), null);
					try {
						conn.deleteObject("pgroup", snapTime.getKey(), params);
					} catch(Exception x){
						logger.info("Failed to eradicate group snapshot {}. {}",snapTime.getKey(), x.getLocalizedMessage());
					}
					// The group's source is passed as the array name used to build the names of
					// restored copies.
					nukeOldDownloadedSnapshots(conn, pg.getSource(), snapTime.getKey(), pg.getVolumes());
				}
			} else if (numInstances > 0) {
				// For example, 10 sorted snapshots with numInstances 3 delete the oldest 7 and
				// keep the newest 3.
				int total = snapTimes.size();
				for (AbstractMap.SimpleEntry<String, Long> snapTime : snapTimes) {
					/*
					 * snapTimes are sorted oldest first: stop once only the
					 * requested number of instances remain.
					 */
					if (total <= numInstances) {
						break;
					}
					conn.deleteObject("pgroup", snapTime.getKey(), null);
					try {
						conn.deleteObject("pgroup", snapTime.getKey(), params);
					} catch(Exception x){
						logger.info("Failed to eradicate group snapshot {}. {}",snapTime.getKey(), x.getLocalizedMessage());

					}
					nukeOldDownloadedSnapshots(conn, pg.getSource(), snapTime.getKey(), pg.getVolumes());
					total--;
				}
			}
		}
	}

	/**
	 * If the volume in the Protection group has been restored via ECX, a copy of the
	 * volume will have the name:
	 * <array-name>:<volume-name>.restore-of.<array-name>-<pgsnap-without-seqnum>
	 * These cloned volumes are deleted along with the expired pgsnap.
	 *
	 * @param conn
	 * @param arrayName
	 * @param pgSnapshotName
	 * @param volNames
	 */
	private void nukeOldDownloadedSnapshots(PureStorageConnection conn, String arrayName, String pgSnapshotName, List<String> volNames) {
		// A group with no volume list has no restored copies to match.
		if (volNames == null) {
			return;
		}
		for(String volName : volNames) {
			// remove sequence number from pgSnapshotName
			String sansSeqnum = pgSnapshotName.replaceFirst("\\-\\d+$", "");
			// Keeps the text after the first "volume.". A name without it throws
			// ArrayIndexOutOfBoundsException, which propagates to condenseSnapshots.
			String mereVolName = volName.split("volume\\.")[1];
			// For example, array "arr", volume "vol1" and snapshot "pg1.daily-3" give
			// "arr:vol1.restore-of.arr-pg1.daily".
			String s = arrayName + ":" + mereVolName + ".restore-of." + arrayName + "-" + sansSeqnum;
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("snap",true);
			List<PureVolume> volumes = conn.getObjectList("volume", params, PureVolume.class, mereVolName);
			params.remove("snap");
			params.put("eradicate",true);
			// object names can contain emebedded hyphens or periods, but our search needs to be based on exact match where the only differentiator is
			// based on timestamp. So normalize all embedded hyphens to periods for this comparison to be successful
			String flatPrefix = s.replaceAll("-", ".");
			// Volume snapshots of the member volume are scanned. Any whose flattened name starts
			// with the flattened prefix is destroyed, and the eradicate that follows is allowed to
			// fail.
			for(PureVolume volume : volumes) {
				if(volume.getName().replaceAll("-",".").startsWith(flatPrefix)) {

					logger.info("Deleting expired downloaded snapshot=" + volume.getName());
					conn.deleteObject("volume", volume.getName(), null);
					try {
					logger.info("Eradicating expired downloaded snapshot=" + volume.getName());
					conn.deleteObject("volume", volume.getName(), params);
					} catch(Exception x){
						logger.info("Failed to eradicate snapshot. {}", x.getLocalizedMessage());
					}
				}
			}

		}

	}

	/**
	 * Deletes expired protection-group snapshots on the offload target.
	 *
	 * @param pgId
	 * @param ageInDays retention days (optional)
	 * @param numInstances number of instances to keep (optional)
	 */
	public void condenseCloudSnapshots(PureClient client, String pgId, int ageInDays, int numInstances,
			List<String> prefixes) {
		// first, find out what the offload target is
		PureProtectionGroup pg = getProtectionGroup(client, pgId);
		// Only the first offload target is cleaned. A group without one returns before any listing
		// is made.
		List<PgOffloadTarget> targets = pg.getOffloadTargets();
		if(targets == null || targets.size() == 0) {
			return; // no offload targets to clean
		}
		String offloadTargetName = targets.get(0).getName();

		// Negative limits are treated as positive here, whereas in condenseSnapshots a negative
		// limit disables that rule. Math.abs of Integer.MIN_VALUE stays negative, so that value
		// still disables it.
		ageInDays = Math.abs(ageInDays);
		numInstances = Math.abs(numInstances);

		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		String arrayName =  conn.getSystemInfo().getArray_name();
		Map<String, Object> params = new HashMap<>();
		params.put("snap", true);
		params.put("on", offloadTargetName);
		// On the target, snapshot names carry an "array:" prefix, so the group is listed by its
		// array-qualified name.
		List<PureProtectionGroupSnapshot> snapshots = conn.getObjectList("pgroup", params,
				PureProtectionGroupSnapshot.class, arrayName+":"+conn.getPureId(pgId));

		if (snapshots != null && !snapshots.isEmpty()) {
			int prefixOffset = pgId.length() + 1;
			for(PureProtectionGroupSnapshot snapshot: snapshots) {
				// The array prefix is stripped so that the pgId-based prefixOffset lines up as it
				// does for local snapshots. removeSnapshotOnOffloadTarget adds the prefix back.
				snapshot.setName(snapshot.getName().replace(arrayName+":", ""));
			}
			List<AbstractMap.SimpleEntry<String, Long>> snapTimes = filterAndSortSnaps(prefixOffset, snapshots, prefixes);
			long earliestTime = 0;
			if (ageInDays > 0) {
				long currentTime = System.currentTimeMillis();
				long retentionInMillis = (long) ageInDays * 24 * 60 * 60 * 1000;
				earliestTime = currentTime - retentionInMillis;
				for (AbstractMap.SimpleEntry<String, Long> snapTime : snapTimes) {
					if (snapTime.getValue() > earliestTime) {
						break;
					}
					removeSnapshotOnOffloadTarget(conn, snapTime.getKey(), arrayName, offloadTargetName);
				}
			} else if (numInstances > 0) {
				int total = snapTimes.size();
				for (AbstractMap.SimpleEntry<String, Long> snapTime : snapTimes) {
					if (total <= numInstances) {
						break;
					}
					removeSnapshotOnOffloadTarget(conn, snapTime.getKey(), arrayName, offloadTargetName);
					total--;
				}
			}
		}
	}

	/**
	 * Deletes and eradicates 1 snapshot on the Offload Target
	 * @param conn
	 * @param snapshotName
	 * @param arrayName
	 * @param offloadTargetName
	 */
	private void removeSnapshotOnOffloadTarget(PureStorageConnection conn, String snapshotName, String arrayName, String offloadTargetName) {
		Map<String, Object> params = new HashMap<>();
		// The snapshot name is qualified with the array name, and "on" sends both delete calls to
		// the offload target. A failed destroy propagates; a failed eradicate is only logged.
		String fqSnapName = arrayName + ":" + snapshotName;
		params.put("on",offloadTargetName);
		logger.info("Deleting S3 snapshot=" + fqSnapName + " ON=" + params.get("on"));
		conn.deleteObject("pgroup", fqSnapName, params);
		try {
			params.put(ERADICATE, true);
			logger.info("Eradicating S3 snapshot=" + fqSnapName + " ON=" + params.get("on"));
			conn.deleteObject("pgroup", fqSnapName , params);
		} catch(Exception x) {
			logger.info("Failed to eradicate S3 snapshot. {}", x.getMessage());
		}
	}

	/**
	 * Returns name and creation-time pairs sorted oldest first, which the condense loops rely on
	 * to stop at the first snapshot they keep.
	 */
	private List<AbstractMap.SimpleEntry<String, Long>> filterAndSortSnaps(int prefixOffset, List<PureProtectionGroupSnapshot> snapshots, List<String> prefixes) {
		List<AbstractMap.SimpleEntry<String, Long>> snapNames = new ArrayList<>();
		List<PureProtectionGroupSnapshot> filteredSnaps = null;

		// A snapshot is kept if any prefix matches at prefixOffset. A null or empty prefix list
		// keeps every snapshot.
		if (prefixes != null && !prefixes.isEmpty()) {
			filteredSnaps = new ArrayList<>();
			for (PureProtectionGroupSnapshot snapshot : snapshots) {
				String snapName = snapshot.getName();
				for (String prefix : prefixes) {
					if (snapName.startsWith(prefix, prefixOffset)) {
						filteredSnaps.add(snapshot);
						break;
					}
				}
			}
		} else {
			filteredSnaps = snapshots;
		}

		for (PureProtectionGroupSnapshot snapshot : filteredSnaps) {
			String snapName = snapshot.getName();
			String created = snapshot.getCreated();

			try {
				long cTime;
				// SimpleDateFormat holds mutable parse state, and this instance is static and
				// shared, so each parse locks it.
				synchronized (dateFormat) {
					cTime = dateFormat.parse(created).getTime();
				}
				// A snapshot whose creation time fails to parse is never added, so the condense
				// methods never delete it.
				snapNames.add(new AbstractMap.SimpleEntry(snapName, cTime));
			} catch (ParseException e) {
				// skip snapshots whose creation time can't be parsed
				continue;
			}
		}

		// The sort is ascending by creation millis. Collections.sort is stable, so snapshots with
		// equal times keep their listing order.
		Collections.sort(snapNames, new Comparator<AbstractMap.SimpleEntry<String, Long>>() {
			public int compare(AbstractMap.SimpleEntry<String, Long> s1, AbstractMap.SimpleEntry<String, Long> s2) {
				return s1.getValue().compareTo(s2.getValue());
			}
		});

		return snapNames;
	}

	/**
	 * FlashArray API: GET protection-group schedule
	 */
	public List<PureProtectionSchedule> getSchedules(PureClient client) {
		// With the schedule flag, the pgroup listing returns each group's snapshot and replication
		// schedule.
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> param = new HashMap<>();
		param.put(SCHEDULE, true);
		return conn.getObjectList("pgroup", param, PureProtectionSchedule.class);
	}

	/**
	 * FlashArray API: GET protection-group schedule
	 * 
	 * @param pgId
	 */
	public PureProtectionSchedule getSchedule(PureClient client, String pgId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> param = new HashMap<>();
		param.put(SCHEDULE, true);
		return conn.getObject("pgroup", pgId, param, PureProtectionSchedule.class);
	}

	/**
	 * FlashArray API: GET protection-group retention
	 */
	public List<PureProtectionRetention> getRetentions(PureClient client) {
		// With the retention flag, the pgroup listing returns each group's retention settings. The
		// single-group variant below fetches one group by id.
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> param = new HashMap<>();
		param.put(RETENION, true);
		return conn.getObjectList("pgroup", param, PureProtectionRetention.class);
	}

	/**
	 * FlashArray API: GET protection-group retention
	 * 
	 * @param pgId
	 */
	public PureProtectionRetention getRetention(PureClient client, String pgId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> param = new HashMap<>();
		param.put(RETENION, true);
		return conn.getObject("pgroup", pgId, param, PureProtectionRetention.class);
	}
}
