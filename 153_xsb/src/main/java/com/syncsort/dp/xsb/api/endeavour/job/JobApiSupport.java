/*
 * Gives the job controllers that extend it shared helpers and two exception mappings. userOf turns
 * the session header into a UserContext through an optional SecurityHelper, id parses path ids,
 * and orNotFound turns a null lookup into a 404. The @ExceptionHandler methods are inherited, so
 * an IllegalArgumentException thrown in a subclass's handler answers 400 and an
 * IllegalStateException answers 409, each with the exception message under "description".
 */
package com.syncsort.dp.xsb.api.endeavour.job;

import java.util.Collections;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;

import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

/**
 * What the job framework's controllers share: the caller's user from the session header and the
 * mapping of the engine's exceptions to HTTP statuses.
 */
abstract class JobApiSupport {

	static final String SESSION_HEADER = "X-Endeavour-Sessionid";

	/**
	 * Optional: the context may start without a SecurityHelper bean, and then userOf answers null
	 * for every caller.
	 */
	@Autowired(required = false)
	private SecurityHelper securityHelper;

	/**
	 * Null when the request had no session header or no helper is wired; otherwise the helper's
	 * user for that session.
	 */
	UserContext userOf(String sessionId) {
		if (sessionId == null || securityHelper == null) {
			return null;
		}
		return securityHelper.getUserContext(sessionId);
	}

	/**
	 * Any text Long.parseLong rejects (for example "abc", "" or a number beyond the long range)
	 * becomes an IllegalArgumentException, which badRequest answers as 400.
	 */
	static long id(String id) {
		try {
			return Long.parseLong(id);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Not an id: " + id);
		}
	}

	/**
	 * A null body gives 404 with no body; anything else gives 200 with it.
	 */
	static <T> ResponseEntity<T> orNotFound(T body) {
		return body == null ? new ResponseEntity<T>(HttpStatus.NOT_FOUND) : new ResponseEntity<T>(body, HttpStatus.OK);
	}

	@ExceptionHandler(IllegalArgumentException.class)
	ResponseEntity<Map<String, Object>> badRequest(IllegalArgumentException e) {
		return new ResponseEntity<Map<String, Object>>(Collections.<String, Object>singletonMap("description", e.getMessage()),
				HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler(IllegalStateException.class)
	ResponseEntity<Map<String, Object>> conflict(IllegalStateException e) {
		return new ResponseEntity<Map<String, Object>>(Collections.<String, Object>singletonMap("description", e.getMessage()),
				HttpStatus.CONFLICT);
	}
}
