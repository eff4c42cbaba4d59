/*
 * Starts a session for a volume group, aborts one, lists all sessions, fetches one by id, and
 * lists the snapshots belonging to a session.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

import java.util.List;

public interface SessionClient {
	Session startSession(String volumeGroupId);
	Session abortSession(String origin);
	List<? extends Session> getSessions();
	Session getSession(String sessionId);
	List<Snapshot> getSessionSnapshots(String sessionId);
}
