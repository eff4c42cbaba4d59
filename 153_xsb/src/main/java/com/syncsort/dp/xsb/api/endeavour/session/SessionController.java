/*
 * Handles login and logout. login takes the credentials from a Basic Authorization header, or else
 * from a JSON body, and authenticates them with the optional TOTP code. It then reads the new
 * session from SessionManager to answer its id, user and tenant. Missing or malformed credentials
 * and a failed authentication all give the same 401 body. logout ends a session only when the
 * header names one that SessionManager knows.
 */
package com.syncsort.dp.xsb.api.endeavour.session;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBAuthenticationException;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.commons.SessionData;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;
import com.syncsort.dp.xsb.sessionmanager.SessionManager;

/**
 * Login and logout: POST with the user name and password (HTTP Basic, or a JSON body with
 * {@code username} and {@code password}) gives a session id for the header
 * {@code X-Endeavour-Sessionid}; a user with TOTP enabled also sends the code in {@code X-Endeavour-Totp}. DELETE with that header ends the session.
 */
@RestController
@RequestMapping("/session")
public class SessionController {

	/** The TOTP code of a user who has TOTP enabled. */
	public static final String TOTP_HEADER = "X-Endeavour-Totp";

	/**
	 * Authenticates credentials and deletes sessions.
	 */
	@Autowired
	private AuthService authService;

	/**
	 * Only read here: to fill the login answer and to check a session before logout.
	 */
	@Autowired
	private SessionManager sessionManager;

	@PostMapping
	public ResponseEntity<Map<String, Object>> login(
			@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = false) String authorization,
			@RequestHeader(value = TOTP_HEADER, required = false) String totpToken,
			@RequestBody(required = false) Map<String, String> body) {
		String userName = null;
		String password = null;
		// The "Basic " scheme is matched without regard to case. When it is present the body is
		// ignored, even if the header turns out unusable. Any other scheme, such as Bearer, falls
		// through to the body.
		if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
			String decoded;
			try {
				// Text that is not valid Base64 answers 401 instead of letting the decoder's
				// exception escape.
				decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return unauthorized();
			}
			int colon = decoded.indexOf(':');
			// The first colon splits the pair, so "user:pa:ss" gives user "user" and password
			// "pa:ss". No colon, or a colon at index 0 (empty user name), leaves both null and
			// ends in 401.
			if (colon > 0) {
				userName = decoded.substring(0, colon);
				password = decoded.substring(colon + 1);
			}
		} else if (body != null) {
			userName = body.get("username");
			password = body.get("password");
		}
		// Covers no credentials at all as well as a body missing either key.
		if (userName == null || password == null) {
			return unauthorized();
		}
		SessionIdentifier sessionId;
		try {
			sessionId = authService.authenticate(userName, password, totpToken);
		} catch (XSBAuthenticationException e) {
			// A rejected login gets the same answer as missing credentials, so the answer does not
			// tell which part failed.
			return unauthorized();
		}
		// The session is looked up right after authenticate so the answer can carry the user and
		// tenant ids.
		SessionData session = sessionManager.getSession(sessionId.getID());
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("sessionid", sessionId.getID());
		result.put("userId", session.getUserId());
		result.put("userName", session.getUserName());
		result.put("tenantId", session.getTenantId());
		return new ResponseEntity<>(result, HttpStatus.OK);
	}

	@DeleteMapping
	public ResponseEntity<Void> logout(@RequestHeader(value = SecurityHelper.SESSION_HEADER, required = false) String sessionId) {
		// A missing header and an unknown session both answer 401; only a known session is
		// deleted, with 204.
		if (sessionId == null || sessionManager.getSession(sessionId) == null) {
			return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
		}
		authService.deleteSession(sessionId);
		return new ResponseEntity<>(HttpStatus.NO_CONTENT);
	}

	/**
	 * Builds a fresh map for each call.
	 */
	private static ResponseEntity<Map<String, Object>> unauthorized() {
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("id", "XSBAuthenticationException");
		result.put("description", "Invalid user name or password");
		return new ResponseEntity<>(result, HttpStatus.UNAUTHORIZED);
	}
}
