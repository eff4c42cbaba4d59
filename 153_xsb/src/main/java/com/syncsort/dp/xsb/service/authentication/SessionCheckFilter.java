/*
 * Builds the request path from servlet path plus path info, passes anything outside /api/, any
 * OPTIONS request and any open path, and otherwise resolves the session header through the
 * SessionManager. A null session ends the request with a 401 JSON body; a found one becomes the
 * thread's login context for the rest of the chain.
 */
package com.syncsort.dp.xsb.service.authentication;

import java.io.IOException;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

import com.syncsort.dp.xsb.service.commons.SessionData;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;
import com.syncsort.dp.xsb.sessionmanager.SessionManager;

/**
 * Lets a request to {@code /api/...} through only with a live session in the header
 * {@code X-Endeavour-Sessionid}, and makes that session the login context while it is served.
 * The paths of the setting {@code xsb.session.open-paths} (and all below them) need no session.
 */
@Component
@Order(Ordered.HIGHEST_PRECEDENCE + 10)
public class SessionCheckFilter extends OncePerRequestFilter {

	@Autowired
	private SessionManager sessionManager;

	/**
	 * The setting is one comma-separated string; isOpen trims each entry and skips empty ones, so
	 * spaces after commas or a trailing comma do no harm.
	 */
	@Value("#{'${xsb.session.open-paths:/api/endeavour/session,/api/lifecycle/ping,/api/security/user/totp/secret}'.split(',')}")
	private List<String> openPaths;

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		String path = request.getServletPath() + (request.getPathInfo() != null ? request.getPathInfo() : "");
		if (!path.startsWith("/api/") || "OPTIONS".equals(request.getMethod()) || isOpen(path)) {
			chain.doFilter(request, response);
			return;
		}
		SessionData session = sessionManager.getSession(request.getHeader(SecurityHelper.SESSION_HEADER));
		if (session == null) {
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			response.setContentType(MediaType.APPLICATION_JSON_VALUE);
			response.getWriter().write(
					"{\"id\":\"XSBSessionDoesNotExistException\",\"description\":\"Session does not exist or has expired\"}");
			return;
		}
		SessionData.setLoginContext(session);
		try {
			chain.doFilter(request, response);
		} finally {
			// Cleared in finally, even when the chain throws, because the container reuses threads
			// and the ThreadLocal would otherwise give this session to a later request.
			SessionData.setLoginContext(null);
		}
	}

	private boolean isOpen(String path) {
		for (String open : openPaths) {
			String p = open.trim();
			// Matches the entry itself or anything below it at a segment boundary: with
			// "/api/lifecycle/ping", "/api/lifecycle/ping/x" is open but "/api/lifecycle/pingx" is
			// not.
			if (!p.isEmpty() && (path.equals(p) || path.startsWith(p.endsWith("/") ? p : p + "/"))) {
				return true;
			}
		}
		return false;
	}
}
