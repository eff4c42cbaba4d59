/*
 * Maps /trigger REST calls onto TriggerScheduler, which owns the trigger fields. Bodies pass
 * through as maps, ids go through the inherited id parser, and missing triggers answer 404 through
 * orNotFound.
 */
package com.syncsort.dp.xsb.api.endeavour.job;

import java.util.Collections;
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
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.syncsort.dp.xsb.job.executor.TriggerScheduler;

/**
 * Schedule triggers of jobs (see {@link TriggerScheduler} for the fields).
 */
@RestController
@RequestMapping("/trigger")
public class TriggerController extends JobApiSupport {

	@Autowired
	private TriggerScheduler triggers;

	@GetMapping
	public Map<String, Object> list() {
		// Wrapped under "triggers" so the answer is a JSON object rather than a bare array.
		return Collections.<String, Object>singletonMap("triggers", triggers.list());
	}

	@PostMapping
	public ResponseEntity<Map<String, Object>> create(@RequestBody Map<String, Object> body) {
		// 201 with whatever map the scheduler returns for the new trigger.
		return new ResponseEntity<Map<String, Object>>(triggers.create(body), HttpStatus.CREATED);
	}

	@GetMapping("/{id}")
	public ResponseEntity<Map<String, Object>> get(@PathVariable String id) {
		return orNotFound(triggers.get(id(id)));
	}

	@PutMapping("/{id}")
	public ResponseEntity<Map<String, Object>> update(@PathVariable String id, @RequestBody Map<String, Object> body) {
		// Existence is checked first so an unknown id answers 404 without calling update.
		if (triggers.get(id(id)) == null) {
			return new ResponseEntity<Map<String, Object>>(HttpStatus.NOT_FOUND);
		}
		// orNotFound still covers update returning null, for example when the trigger is removed
		// between the two calls.
		return orNotFound(triggers.update(id(id), body));
	}

	@DeleteMapping("/{id}")
	public ResponseEntity<Void> delete(@PathVariable String id) {
		// Answers 204 whatever the scheduler does with an unknown id, unless it throws.
		triggers.delete(id(id));
		return new ResponseEntity<Void>(HttpStatus.NO_CONTENT);
	}
}
