package com.syncsort.dp.xsb.service.commons.security;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.service.commons.SessionData;
import com.syncsort.dp.xsb.sessionmanager.SessionManager;

/**
 * Tells who makes the current request: its session (header {@value #SESSION_HEADER}) and user.
 */
@Component
public class SecurityHelper {

	public static final String SESSION_HEADER = "X-Endeavour-Sessionid";

	@Autowired
	private SessionManager sessionManager;

	/**
	 * @return the session id of the current request, or null outside a request
	 */
	public String getSessionId() {
		SessionData session = SessionData.getLoginContext();
		if (session != null) {
			return session.getSessionId();
		}
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (attributes instanceof ServletRequestAttributes) {
			HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
			return request.getHeader(SESSION_HEADER);
		}
		return null;
	}

	/**
	 * @return the session of the current request, or null
	 */
	public SessionData getSessionData() {
		SessionData session = SessionData.getLoginContext();
		return session != null ? session : sessionManager.getSession(getSessionId());
	}

	public boolean isNativeAdminUser() {
		SessionData session = getSessionData();
		return session != null && session.isNativeAdminUser();
	}

	/**
	 * @return the user of the current request, or null
	 */
	public UserContext getCurrentUser() {
		return toUserContext(getSessionData());
	}

	/**
	 * @return the user of the given session, or null when there is no such session
	 */
	public UserContext getUserContext(String sessionId) {
		return toUserContext(sessionManager.getSession(sessionId));
	}

	public List<String> getActiveSessionIdsByUserId(long userId) {
		return sessionManager.getSessionIdsByUserId(userId);
	}

	private static UserContext toUserContext(SessionData session) {
		if (session == null) {
			return null;
		}
		UserContext user = new UserContext();
		user.setUserId(session.getUserId());
		user.setName(session.getUserName());
		user.setIsSysAdmin(session.isNativeAdminUser());
		user.setLdapUser(false);
		return user;
	}
}
