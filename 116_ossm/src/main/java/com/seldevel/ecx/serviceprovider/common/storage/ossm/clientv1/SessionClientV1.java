/*
 * Replication sessions on the storage service are started, aborted, listed, read and mined for
 * remote snapshot copies. Each method builds a path with PathBuilder, sends one request through
 * the shared Connection and gets the response as SessionV1 or SessionsV1. Abort turns an
 * unexpected response message into StorageReplicationAbortException. Snapshot listing rebuilds
 * each remote copy as a SnapshotV1.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Connection;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Session;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.SessionClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Snapshot;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.http.HttpMethod;

public class SessionClientV1 implements SessionClient {

	private Connection connection;

	public SessionClientV1(Connection connection) {
		super();
		this.connection = connection;
	}

	@Override
	public Session startSession(String volumeGroupId) {
		String path = new PathBuilder().volumeGroup().id(volumeGroupId).session().toString();

		// The POST carries no body, so the volume group id in the path is the only input.
		SessionV1 session = connection.call(path).execute(HttpMethod.POST, SessionV1.class);

		return session;
	}

	@Override
	public Session abortSession(String sessionId) {
		String path = new PathBuilder().session().id(sessionId).toString();

		Map<String, Object> requestBody = new HashMap<>();
		// The body is a one-entry map pairing OssmConstants.ACTION with ACTION_CANCEL, posted to
		// the session's own path.
		requestBody.put(OssmConstants.ACTION, OssmConstants.ACTION_CANCEL);
		SessionV1 sessionV1 = connection.call(path).requestBody(requestBody).execute(HttpMethod.POST, SessionV1.class);
		// A null message counts as success; any other message must match CANCEL_MESSAGE ignoring
		// case, or the abort is reported as failed.
		if (sessionV1.getMessage() != null && !sessionV1.getMessage().toLowerCase().equalsIgnoreCase(OssmConstants.CANCEL_MESSAGE)) {
			throw new StorageReplicationAbortException("Failed to cancel Replication session " + sessionId);
		}

		return sessionV1;
	}

	@Override
	public List<? extends Session> getSessions() {
		String path = new PathBuilder().session().toString();

		SessionsV1 sessionsV1 = connection.call(path).execute(HttpMethod.GET, SessionsV1.class);

		// A total of zero gives an immutable empty list whatever the sessions field holds;
		// otherwise the deserialized list is returned as is.
		if (sessionsV1.getTotal() == 0) {
			return Collections.emptyList();
		} else {
			return sessionsV1.getSessions();
		}
	}

	@Override
	public Session getSession(String sessionId) {
		String path = new PathBuilder().session().id(sessionId).toString();

		SessionV1 sessionV1 = connection.call(path).execute(HttpMethod.GET, SessionV1.class);
		return sessionV1;
	}

	@Override
	public List<Snapshot> getSessionSnapshots(String sessionId) {
		// Unlike getSession, the path adds a show segment, and only the remote copies of the
		// returned session are used.
		String path = new PathBuilder().session().id(sessionId).show().toString();

		SessionV1 sessionV1 = connection.call(path).execute(HttpMethod.GET, SessionV1.class);
		List<RemoteSnapshotCopyV1> remoteCopiesV1s = sessionV1.getRemoteCopies();
		if (remoteCopiesV1s != null) {
			// Null copies are dropped, then remote_snapshot_id becomes the id, repl_time the
			// creation time and remote_volume_id the parent id; copies [A, null, B] give two
			// snapshots.
			List<Snapshot> snapshots = remoteCopiesV1s.stream().filter(r -> r != null).map(r -> {
				SnapshotV1 snapshot = new SnapshotV1();
				snapshot.setId(r.getRemote_snapshot_id());
				snapshot.setTimeCreated(r.getRepl_time());
				snapshot.setParentId(r.getRemote_volume_id());
				return snapshot;
			}).collect(Collectors.toList());
			return snapshots;
		} else {
			// A session without remote copies yields an immutable empty list, not null.
			return Collections.emptyList();
		}

	}

}
