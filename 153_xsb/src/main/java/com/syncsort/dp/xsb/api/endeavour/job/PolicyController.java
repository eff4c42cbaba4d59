/*
 * Maps /policy create, read and delete onto JobManager. A policy body is passed through as a map
 * and the created policy's map is answered with 201. A non-numeric id answers 400 through the
 * inherited handler, and an unknown id on read answers 404.
 */
package com.syncsort.dp.xsb.api.endeavour.job;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.syncsort.dp.xsb.job.executor.JobManager;

/**
 * Job policies (name, type or serviceId, subType, spec ...): create, read, delete. A job runs one.
 */
@RestController
@RequestMapping("/policy")
public class PolicyController extends JobApiSupport {

	@Autowired
	private JobManager jobManager;

	@PostMapping
	public ResponseEntity<Map<String, Object>> create(@RequestBody Map<String, Object> body) {
		// The body map is handed to the manager as is; this layer does no validation.
		return new ResponseEntity<Map<String, Object>>(jobManager.createPolicy(body), HttpStatus.CREATED);
	}

	@GetMapping("/{id}")
	public ResponseEntity<Map<String, Object>> get(@PathVariable String id) {
		return orNotFound(jobManager.getPolicy(id(id)));
	}

	@DeleteMapping("/{id}")
	public ResponseEntity<Void> delete(@PathVariable String id) {
		// Answers 204 whatever deletePolicy does with an unknown id, unless it throws.
		jobManager.deletePolicy(id(id));
		return new ResponseEntity<Void>(HttpStatus.NO_CONTENT);
	}
}
