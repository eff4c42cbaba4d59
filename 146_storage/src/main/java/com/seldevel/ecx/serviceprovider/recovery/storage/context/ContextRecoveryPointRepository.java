/*
 * Keeps recovery points in memory, keyed by URI, and answers snapshot queries over them. The store
 * starts either empty or from a map of ContextRecoveryPoint converted through getObjectMap.
 * getContextMap converts it back the other way; both directions go through ContextUtil. Every
 * snapshot query walks all recovery points and, inside each, all of its snapshots, and builds a
 * fresh list or map on each call.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextMapRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.storage.RecoveryPoint;
import com.seldevel.ecx.serviceprovider.recovery.storage.RecoveryPointRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContextRecoveryPointRepository implements ContextMapRepository<ContextRecoveryPoint, RecoveryPoint>,
		RecoveryPointRepository {
	/**
	 * Keyed by each point's getUri(). Because this is a HashMap, the snapshot methods return
	 * results in no fixed order.
	 */
	private final Map<String,RecoveryPoint> recoverypoints;
	
	public ContextRecoveryPointRepository() {
		this.recoverypoints = new HashMap<String,RecoveryPoint>();
	}
	
	public ContextRecoveryPointRepository(Map<String, ContextRecoveryPoint> map) {
		this.recoverypoints = getObjectMap(map);
	}
	
	@Override
	public Map<String, RecoveryPoint> getObjectMap(Map<String, ContextRecoveryPoint> map) {
		return ContextUtil.getObjectMap(map);
	}
	
	@Override
	public Map<String, ContextRecoveryPoint> getContextMap() {
		return ContextUtil.getContextMap(recoverypoints, ContextRecoveryPoint.class);
	}

	@Override
	public Collection<RecoveryPoint> getRecoveryPoints() {
		// Returns the map's live values view, so later additions show up in it, and removals
		// through the view drop entries from the map.
		return this.recoverypoints.values();
	}

	@Override
	public RecoveryPoint getRecoveryPoint(String uri) {
		return this.recoverypoints.get(uri);
	}

	@Override
	public void addRecoveryPoint(RecoveryPoint rp) {
		// A point whose URI is already present replaces the earlier one; a null rp fails here with
		// a NullPointerException.
		this.recoverypoints.put(rp.getUri(),rp);
	}
	
	@Override
	public Collection<RecoveryPoint.Snapshot> getUnmountedSnapshots() {
		List<RecoveryPoint.Snapshot> snapshots = new ArrayList<RecoveryPoint.Snapshot>();
		for (RecoveryPoint rp : getRecoveryPoints()) {
			for (RecoveryPoint.Snapshot snap : rp.getSnapshots()) {
				// A null getMounted() is what marks a snapshot as unmounted. getMountedSnapshots
				// uses the opposite test, so each snapshot lands in exactly one of the two lists.
				if (snap.getMounted() == null) {
					snapshots.add(snap);
				}
			}
		}
		return snapshots;
	}

	@Override
	public Collection<RecoveryPoint.Snapshot> getMountedSnapshots() {
		List<RecoveryPoint.Snapshot> snapshots = new ArrayList<RecoveryPoint.Snapshot>();
		for (RecoveryPoint rp : getRecoveryPoints()) {
			for (RecoveryPoint.Snapshot snap : rp.getSnapshots()) {
				if (snap.getMounted() != null) {
					snapshots.add(snap);
				}
			}
		}
		return snapshots;
	}
	
	@Override
	public Collection<RecoveryPoint.Snapshot> getSnapshots() {
		List<RecoveryPoint.Snapshot> snapshots = new ArrayList<RecoveryPoint.Snapshot>();
		for (RecoveryPoint rp : getRecoveryPoints()) {
			for (RecoveryPoint.Snapshot snap : rp.getSnapshots()) {
				snapshots.add(snap);
			}
		}
		return snapshots;
	}

	@Override
	public Map<String, Collection<RecoveryPoint.Snapshot>> getStorageServerSnapshots() {
		Map<String,Collection<RecoveryPoint.Snapshot>> serverSnapshots = new HashMap<String,Collection<RecoveryPoint.Snapshot>>();
		for (RecoveryPoint rp : getRecoveryPoints()) {
			for (RecoveryPoint.Snapshot snap : rp.getSnapshots()) {
				RecoveryPoint.Snapshot.Target target = snap.getTarget();
				// Snapshots with no target are left out of the grouping entirely.
				if (target == null) {
					continue;
				}
				// Groups by storage server key: snapshots A and B with key s1 and C with key s2
				// give {s1=[A,B], s2=[C]}.
				if (serverSnapshots.containsKey(target.getStorageServerKey())) {
					serverSnapshots.get(target.getStorageServerKey()).add(snap);
				} else {
					List<RecoveryPoint.Snapshot> list = new ArrayList<RecoveryPoint.Snapshot>();
					list.add(snap);
					serverSnapshots.put(target.getStorageServerKey(), list);
				}
			}
		}
		return serverSnapshots;
	}

}
