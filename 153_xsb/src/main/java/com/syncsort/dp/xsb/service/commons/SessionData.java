/*
 * Holds the identity fixed at login plus mutable per-session values (locale, permission flag, free
 * properties), and a per-thread slot that makes one session the current login context. Audit
 * writes go to the "audit" logger and, once a LogDAO has been set, also to the access log store.
 */
package com.syncsort.dp.xsb.service.commons;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.syncsort.dp.xsb.persistence.dao.LogDAO;
import com.syncsort.dp.xsb.persistence.dto.LogDTO;

/**
 * A login session kept on the server: who is logged in, and values the APIs keep per session.
 * The session of the request being served is the thread's login context.
 */
public class SessionData {

	private static final Logger auditLog = LoggerFactory.getLogger("audit");
	/**
	 * One slot per thread, so concurrent requests each see only the session set for them.
	 */
	private static final ThreadLocal<SessionData> loginContext = new ThreadLocal<>();

	private final String sessionId;
	private final long userId;
	private final String userName;
	private final Long tenantId;
	private final boolean nativeAdminUser;
	private final long created = System.currentTimeMillis();
	/**
	 * Starts equal to the creation time and moves forward only through touch.
	 */
	private volatile long lastAccess = created;
	private String userLocale = "en-us";
	private boolean resPermissions = true;
	/**
	 * ConcurrentHashMap rejects null values, which is why setProperty turns a null value into a
	 * removal.
	 */
	private final Map<String, Object> properties = new ConcurrentHashMap<>();

	public SessionData(String sessionId, long userId, String userName, Long tenantId, boolean nativeAdminUser) {
		this.sessionId = sessionId;
		this.userId = userId;
		this.userName = userName;
		this.tenantId = tenantId;
		this.nativeAdminUser = nativeAdminUser;
	}

	public static SessionData getLoginContext() {
		return loginContext.get();
	}

	public static void setLoginContext(SessionData session) {
		if (session == null) {
			// remove rather than set(null) drops the thread's entry entirely.
			loginContext.remove();
		} else {
			loginContext.set(session);
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	public long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public Long getTenantId() {
		return tenantId;
	}

	public boolean isNativeAdminUser() {
		return nativeAdminUser;
	}

	public String getUserLocale() {
		return userLocale;
	}

	public void setUserLocale(String userLocale) {
		this.userLocale = userLocale;
	}

	public boolean isResPermissions() {
		return resPermissions;
	}

	public void setResPermissions(boolean resPermissions) {
		this.resPermissions = resPermissions;
	}

	public long getCreated() {
		return created;
	}

	public long getLastAccess() {
		return lastAccess;
	}

	public void touch() {
		lastAccess = System.currentTimeMillis();
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, Object value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	/**
	 * Free-text entry: the message goes into the description, with no message key or parameters.
	 */
	public void writeAuditLog(String operation, String message, String requesterIp) {
		auditLog.info("user={} ip={} operation={} {}", userName, requesterIp, operation, message);
		addAccessLog(operation, null, null, message, requesterIp);
	}

	/**
	 * Keyed entry: key and parameters are stored for later translation, and the description is
	 * left null.
	 */
	public void writeKeyedAuditLogMessage(KeyedAuditLogMessage message, String requesterIp) {
		auditLog.info("user={} ip={} operation={} {} {}", userName, requesterIp, message.getOperationKey(),
				message.getMessageKey(), message.getMessageParameters());
		addAccessLog(message.getOperationKey(), message.getMessageKey(), message.getMessageParameters(), null, requesterIp);
	}

	/** The audit log that the audit search (066) reads; handed on by the session manager. */
	private LogDAO auditLogDao;

	/**
	 * Until this is called, audit writes reach only the logger and nothing is stored.
	 */
	public void setAuditLogDao(LogDAO auditLogDao) {
		this.auditLogDao = auditLogDao;
	}

	private void addAccessLog(String operation, String messageName, List<Object> messageParams, String description,
			String requesterIp) {
		if (auditLogDao != null) {
			LogDTO dto = new LogDTO();
			dto.setOperation(operation);
			dto.setMessageName(messageName);
			dto.setMessageParams(messageParams);
			dto.setDescription(description);
			// The stored time is when the entry is written, not when the session was created or
			// last touched.
			dto.setLogTime(new Date());
			dto.setUser(userName);
			dto.setUserId(userId);
			dto.setRequesterIp(requesterIp);
			auditLogDao.addAccessLog(dto);
		}
	}
}
