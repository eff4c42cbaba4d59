/*
 * Maps /jobsession REST calls onto JobManager's session methods. get adds HAL-style "self" and
 * "tasks" links built from the current servlet mapping. action checks that the session exists,
 * dispatches on the action name and re-reads the session for the answer. A cancel or custom action
 * that the manager reports as not done throws IllegalStateException, which the inherited handler
 * answers as 409.
 */
package com.syncsort.dp.xsb.api.endeavour.job;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

import com.syncsort.dp.xsb.job.executor.JobManager;

/**
 * Job sessions: read one (status, progress, link to its tasks), its tasks, and the actions cancel,
 * expirecatalog, customaction (passed to the running tasks) or, on a PENDING session, one of the
 * actions it offers (e.g. RESUME).
 */
@RestController
@RequestMapping("/jobsession")
public class JobsessionController extends JobApiSupport {

	@Autowired
	private JobManager jobManager;

	@GetMapping("/{id}")
	public ResponseEntity<Map<String, Object>> get(@PathVariable String id) {
		Map<String, Object> session = jobManager.getSession(id(id));
		if (session != null) {
			// Built from the current request's servlet mapping, so the link keeps the server's own
			// host and context path; for id 42 it ends in /jobsession/42, and the tasks link in
			// /jobsession/42/task.
			String base = ServletUriComponentsBuilder.fromCurrentServletMapping().path("/jobsession/").path(id)
					.toUriString();
			Map<String, Object> links = new LinkedHashMap<String, Object>();
			links.put("self", Collections.singletonMap("href", base));
			links.put("tasks", Collections.singletonMap("href", base + "/task"));
			// The links are added to the map getSession returned.
			session.put("links", links);
		}
		return orNotFound(session);
	}

	@GetMapping("/{id}/task")
	public ResponseEntity<Map<String, Object>> tasks(@PathVariable String id) {
		// A session lookup comes first, so an unknown session answers 404 instead of an empty task
		// list.
		if (jobManager.getSession(id(id)) == null) {
			return new ResponseEntity<Map<String, Object>>(HttpStatus.NOT_FOUND);
		}
		return new ResponseEntity<Map<String, Object>>(
				Collections.<String, Object>singletonMap("tasks", jobManager.getTasks(id(id))), HttpStatus.OK);
	}

	@PostMapping("/{id}")
	public ResponseEntity<Map<String, Object>> action(@PathVariable String id, @RequestParam("action") String action,
			@RequestBody(required = false) Map<String, Object> params,
			@RequestHeader(value = SESSION_HEADER, required = false) String sessionId) {
		long sid = id(id);
		if (jobManager.getSession(sid) == null) {
			return new ResponseEntity<Map<String, Object>>(HttpStatus.NOT_FOUND);
		}
		// Only cancel, expirecatalog and customaction are matched after lower-casing; any other
		// name goes to resumeSession.
		switch (action.toLowerCase()) {
		case "cancel":
			// A false return means the session could not be cancelled and becomes 409.
			if (!jobManager.cancelSession(sid, params)) {
				throw new IllegalStateException("Job session " + id + " is not running");
			}
			break;
		case "expirecatalog":
			jobManager.expireCatalog(sid);
			break;
		case "customaction":
			// The custom action's name comes from the body's "actionname"; without a body or that
			// key it falls back to the action parameter as sent, not lower-cased.
			Object name = params == null ? null : params.get("actionname");
			if (!jobManager.customAction(sid, name == null ? action : name.toString(), params)) {
				throw new IllegalStateException("Job session " + id + " is not running");
			}
			break;
		default:
			// Any other action, such as RESUME on a PENDING session, is passed to the manager in
			// its original case. The request's user goes with it.
			jobManager.resumeSession(sid, action, params, userOf(sessionId));
		}
		// The session is re-read so the answer reflects the action's effect.
		return new ResponseEntity<Map<String, Object>>(jobManager.getSession(sid), HttpStatus.OK);
	}
}
