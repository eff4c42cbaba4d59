/*
 * Maps the /job REST calls onto JobManager. Each handler parses the path id with the inherited id
 * helper, calls the manager and answers the manager's job map. Unknown ids give 404 through
 * orNotFound or an explicit lookup. Bad ids, a missing nodeName and unknown actions throw
 * IllegalArgumentException, which the inherited handler answers as 400.
 */
package com.syncsort.dp.xsb.api.endeavour.job;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.job.domain.Job;
import com.syncsort.dp.xsb.job.executor.JobManager;

/**
 * Jobs: list (filter on properties such as name), create from a policy, read, rename the node in its
 * policy (PUT "nodeName"), delete, and the actions
 * start (body = the session's input parameters), hold, release and cancel; "control?action=hold"
 * holds every job.
 */
@RestController
@RequestMapping("/job")
public class JobController extends JobApiSupport {

	@Autowired
	private JobManager jobManager;

	/**
	 * Used only to parse the JSON filter parameter of list.
	 */
	private final ObjectMapper mapper = new ObjectMapper();

	@GetMapping
	public Map<String, Object> list(@RequestParam(value = "filter", required = false) String filter) throws Exception {
		// Property-to-value pairs that jobs must equal; stays empty, so nothing is filtered, when
		// the filter is absent or empty.
		Map<String, Object> equals = new HashMap<String, Object>();
		if (filter != null && !filter.isEmpty()) {
			// Expects a JSON array of objects with "property" and "value", e.g.
			// [{"property":"name","value":"nightly"}] gives {name=nightly}. Malformed JSON makes
			// Jackson throw, which is not an IllegalArgumentException, so the handlers here do not
			// answer it as 400.
			List<Map<String, Object>> filters = mapper.readValue(filter, new TypeReference<List<Map<String, Object>>>() {
			});
			for (Map<String, Object> f : filters) {
				// A later entry with the same property replaces an earlier one; an entry without
				// "property" is stored under the key "null".
				equals.put(String.valueOf(f.get("property")), f.get("value"));
			}
		}
		List<Map<String, Object>> jobs = jobManager.listJobs(equals);
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("jobs", jobs);
		// The total is the size of the list returned, not a separate count.
		result.put("total", jobs.size());
		return result;
	}

	@PostMapping
	public ResponseEntity<Map<String, Object>> create(@RequestBody Job job,
			@RequestHeader(value = SESSION_HEADER, required = false) String sessionId) {
		// The session id is passed both raw and resolved to a user; the user is null without the
		// header or a SecurityHelper.
		Map<String, Object> created = jobManager.createJob(job.getName(), job.getDescription(), job.getPolicyId(),
				userOf(sessionId), sessionId);
		return new ResponseEntity<Map<String, Object>>(created, HttpStatus.CREATED);
	}

	@GetMapping("/{id}")
	public ResponseEntity<Map<String, Object>> get(@PathVariable String id) {
		return orNotFound(jobManager.getJob(id(id)));
	}

	/** Renames the job's node (body "nodeName") in its policy's sources. */
	@PutMapping("/{id}")
	public ResponseEntity<Map<String, Object>> update(@PathVariable String id, @RequestBody Map<String, Object> body) {
		// A missing nodeName or a non-string value (a number, for example) is rejected with 400
		// before anything is renamed.
		if (!(body.get("nodeName") instanceof String)) {
			throw new IllegalArgumentException("No nodeName");
		}
		jobManager.renameJobNode(id(id), (String) body.get("nodeName"));
		// The job is read again after the rename, so the answer shows the new node name, or is 404
		// if the job is unknown.
		return orNotFound(jobManager.getJob(id(id)));
	}

	@DeleteMapping("/{id}")
	public ResponseEntity<Void> delete(@PathVariable String id,
			@RequestHeader(value = SESSION_HEADER, required = false) String sessionId) {
		jobManager.deleteJob(id(id), sessionId);
		return new ResponseEntity<Void>(HttpStatus.NO_CONTENT);
	}

	@PostMapping("/control")
	public ResponseEntity<Map<String, Object>> control(@RequestParam("action") String action) {
		// The action is compared without regard to case; any action other than hold is rejected
		// with 400.
		if (!"hold".equalsIgnoreCase(action)) {
			throw new IllegalArgumentException("Unknown action " + action);
		}
		jobManager.holdAllJobs();
		return new ResponseEntity<Map<String, Object>>(new HashMap<String, Object>(), HttpStatus.OK);
	}

	@PostMapping("/{id}")
	public ResponseEntity<Map<String, Object>> action(@PathVariable String id, @RequestParam("action") String action,
			@RequestBody(required = false) Map<String, Object> params,
			@RequestHeader(value = SESSION_HEADER, required = false) String sessionId) {
		long jobId = id(id);
		// Existence is checked before the action is validated, so an unknown action on a missing
		// job answers 404, not 400.
		if (jobManager.getJob(jobId) == null) {
			return new ResponseEntity<Map<String, Object>>(HttpStatus.NOT_FOUND);
		}
		// Lower-casing lets "Start" or "HOLD" match.
		switch (action.toLowerCase()) {
		case "hold":
			jobManager.holdJob(jobId);
			break;
		case "release":
			jobManager.releaseJob(jobId);
			break;
		case "cancel":
			// params may be null when the request has no body.
			jobManager.cancelJob(jobId, params);
			break;
		case "start":
			jobManager.startJob(jobId, params, userOf(sessionId));
			break;
		default:
			throw new IllegalArgumentException("Unknown action " + action);
		}
		// The job is read again after the action so the answer shows its updated state.
		return new ResponseEntity<Map<String, Object>>(jobManager.getJob(jobId), HttpStatus.OK);
	}
}
