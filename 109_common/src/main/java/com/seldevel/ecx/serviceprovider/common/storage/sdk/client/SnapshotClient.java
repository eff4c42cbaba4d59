/*
 * Wraps a Connection to read, list, look up by id list, create and delete snapshots through the
 * storage API. Each method builds a path with PathBuilder from the connection's session id and
 * adds only the non-null filters. It then sends the path through connection.call and waits for the
 * task to finish. List methods use the pageable call, which returns one Snapshots object per page,
 * and Pageable.collateLists merges those pages into one flat list of Snapshot.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk.client;

import com.seldevel.ecx.serviceprovider.common.sdk.Connection;
import com.seldevel.ecx.serviceprovider.common.sdk.Pageable;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.SdkStorageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpMethod;

public class SnapshotClient {
	private final Connection connection;

	public SnapshotClient(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Fetches one snapshot at /snapshot/{snapshotId}. A null snapshotId leaves the path at the
	 * snapshot collection, yet the reply is still read as a single Snapshot.
	 */
	public Snapshot get(String partnerId, String subsystemId, String volumeId, String snapshotId, boolean isName) {
		String path =
				new PathBuilder(connection.getSessionId())
						.snapshot().id(snapshotId)
						.partnerIdQuery(partnerId)
						.subsystemIdQuery(subsystemId)
						.volumeIdQuery(volumeId)
						.toString()
				;
		Snapshot snapshot = connection.call(path)
				.executeWaitForTask(HttpMethod.GET, Snapshot.class);
		return snapshot;
	}

	/**
	 * pageSize sits between the filters here. Its position only changes which parameter gets the
	 * '?', since all of them follow the snapshot segment.
	 */
	public List<Snapshot> get(String partnerId, String subsystemId, String volumeId) {
		String path =
				new PathBuilder(connection.getSessionId())
						.snapshot()
						.partnerIdQuery(partnerId)
						.pageSize(Pageable.DEFAULT_PAGE_SIZE)
						.subsystemIdQuery(subsystemId)
						.volumeIdQuery(volumeId)
						.toString()
				;
		List<Snapshots> snapshotsList = connection.call(path)
				.executePageableWaitForTask(HttpMethod.GET, Snapshots.class);
		List<Snapshot> snapshots = Pageable.collateLists(snapshotsList);
		return snapshots;
	}

	/**
	 * Same listing as the filtered get, but narrowed only by partner.
	 */
	public List<Snapshot> getAll(String partnerId) {
		String path =
				new PathBuilder(connection.getSessionId())
						.snapshot()
						.partnerIdQuery(partnerId)
						.pageSize(Pageable.DEFAULT_PAGE_SIZE)
						.toString()
				;
		List<Snapshots> snapshotsList = connection.call(path)
				.executePageableWaitForTask(HttpMethod.GET, Snapshots.class);
		List<Snapshot> snapshots = Pageable.collateLists(snapshotsList);
		return snapshots;
	}

	/**
	 * The ids travel in a POST body under "snapshot_ids" rather than in the URL, and the path ends
	 * in /snapshot/query.
	 */
	public List<Snapshot> query(String partnerId, List<String> snapshotIds) {
		String path =
				new PathBuilder(connection.getSessionId())
						.snapshot().queryPath()
						.partnerIdQuery(partnerId)
						.pageSize(Pageable.DEFAULT_PAGE_SIZE)
						.toString()
				;
		Map<String, List<String>> snapshotMap = new HashMap<>();
		snapshotMap.put("snapshot_ids", snapshotIds);
		List<Snapshots> snapshotsList = connection.call(path)
				.requestBody(snapshotMap)
				.executePageableWaitForTask(HttpMethod.POST, Snapshots.class);
		List<Snapshot> snapshots = Pageable.collateLists(snapshotsList);
		return snapshots;
	}

	/**
	 * The subsystem and volume ids from params are repeated as query filters, while params itself
	 * is sent as the request body.
	 */
	public Snapshot create(String partnerId, SnapshotCreateParams params) {
		String path =
				new PathBuilder(connection.getSessionId())
						.snapshot()
						.partnerIdQuery(partnerId)
						.subsystemIdQuery(params.getSubsystem_id())
						.volumeIdQuery(params.getVolume_id())
						.toString()
				;
		Snapshot snapshot = connection.call(path)
				.requestBody(params)
				.executeWaitForTask(HttpMethod.POST, Snapshot.class);
		return snapshot;
	}

	/**
	 * The caller's id is passed through SdkStorageUtil.getId, and the converted value goes into
	 * the path.
	 */
	public void delete(String partnerId, String snapshotId) {
		String sdkSnapshotId = SdkStorageUtil.getId(snapshotId);
		String path =
				new PathBuilder(connection.getSessionId())
						.snapshot().id(sdkSnapshotId)
						.toString()
				;
		connection.call(path)
				.executeWaitForTask(HttpMethod.DELETE, Void.class);
	}
}
