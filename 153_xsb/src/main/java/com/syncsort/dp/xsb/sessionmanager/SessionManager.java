/*
 * Holds login sessions in a concurrent in-memory map keyed by a random id, and checks expiry only
 * when the map is used, not on a timer. create purges every idle session before adding its own.
 * getSession, and the property accessors that go through it, drops only the session it looks up.
 * Idle time is measured from getLastAccess, and a lookup that finds the session still live calls
 * touch on it.
 */
package com.syncsort.dp.xsb.sessionmanager;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.persistence.dao.LogDAO;
import com.syncsort.dp.xsb.service.commons.SessionData;

/**
 * Keeps the login sessions in memory. A session not used for the idle time of the setting
 * {@code xsb.session.timeout.minutes} is dropped.
 */
@Component
public class SessionManager {

	/**
	 * ConcurrentHashMap rejects null keys, which is why the lookup and remove methods test
	 * sessionId for null first.
	 */
	private final Map<String, SessionData> sessions = new ConcurrentHashMap<>();

	/**
	 * The placeholder default applies when the property is absent, and the initializer covers an
	 * instance built outside Spring.
	 */
	@Value("${xsb.session.timeout.minutes:60}")
	private long timeoutMinutes = 60;

	/** The audit log each session writes to besides the "audit" logger. */
	@Autowired
	private LogDAO logDao;

	public SessionData create(long userId, String userName, Long tenantId, boolean nativeAdminUser) {
		removeExpiredSessions();
		// A random UUID with its four dashes removed gives a 32-character hex id.
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		SessionData session = new SessionData(sessionId, userId, userName, tenantId, nativeAdminUser);
		session.setAuditLogDao(logDao);
		sessions.put(sessionId, session);
		return session;
	}

	/**
	 * @return the live session with this id, or null
	 */
	public SessionData getSession(String sessionId) {
		if (sessionId == null) {
			return null;
		}
		SessionData session = sessions.get(sessionId);
		// The expiry check runs before touch, so an idle session is removed and null returned
		// rather than revived by this lookup.
		if (session != null && isExpired(session)) {
			sessions.remove(sessionId);
			return null;
		}
		if (session != null) {
			session.touch();
		}
		return session;
	}

	public boolean removeSession(String sessionId) {
		return sessionId != null && sessions.remove(sessionId) != null;
	}

	/**
	 * Reads the map with no expiry check, so ids of idle sessions not yet purged are included.
	 */
	public List<String> getSessionIdsByUserId(long userId) {
		return sessions.values().stream().filter(s -> s.getUserId() == userId).map(SessionData::getSessionId)
				.collect(Collectors.toList());
	}

	public Object getSessionIdentifierProperty(String sessionId, String key) {
		SessionData session = getSession(sessionId);
		return session == null ? null : session.getProperty(key);
	}

	public void setSessionIdentifierProperty(String sessionId, String key, Object value) {
		SessionData session = getSession(sessionId);
		if (session != null) {
			session.setProperty(key, value);
		}
	}

	private void removeExpiredSessions() {
		sessions.values().removeIf(this::isExpired);
	}

	private boolean isExpired(SessionData session) {
		// Strictly greater: with 60 minutes the limit is 3,600,000 ms, so a session last used
		// exactly that long ago is still live and one at 3,600,001 ms is expired.
		return System.currentTimeMillis() - session.getLastAccess() > timeoutMinutes * 60000L;
	}
}
