/*
 * Stores job triggers as JSON bodies, each with a precomputed next run time, and starts their jobs
 * once that time has passed. create and update compute next_fire with nextFire whenever a trigger
 * is saved. A single daemon thread runs fireDue every 30 seconds: it reads the due rows, moves
 * each one to its next run, and then asks JobManager to start the job. Trigger maps handed to
 * callers are the stored body with id, jobId and nextFireTime laid over it.
 */
package com.syncsort.dp.xsb.job.executor;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Schedule triggers of jobs: {"jobId", "type" (SUBHOURLY = minutes, HOURLY, DAILY, WEEKLY, MONTHLY),
 * "frequency" (every n of those), "activateDate" (first run, epoch ms), "metadata"}. Every 30 seconds the
 * due ones start their job with the session property "TRIGGER" = the trigger's metadata.
 */
@Component
public class TriggerScheduler {

	private static final Logger logger = LoggerFactory.getLogger(TriggerScheduler.class);

	@Autowired
	private JobStore store;

	@Autowired
	private JobManager jobManager;

	private ScheduledExecutorService timer;

	@PostConstruct
	public void init() {
		// A single daemon thread lets the JVM exit without it and keeps runs from overlapping.
		// With a fixed delay, each run starts 30 s after the previous one ends.
		timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "job-triggers");
			t.setDaemon(true);
			return t;
		});
		timer.scheduleWithFixedDelay(this::fireDue, 30, 30, TimeUnit.SECONDS);
	}

	@PreDestroy
	public void destroy() {
		timer.shutdownNow();
	}

	/** The first run time at or after now, or null for a trigger without a schedule. */
	static Long nextFire(Map<String, Object> trigger, long after) {
		Object type = trigger.get("type");
		Object activate = trigger.get("activateDate");
		if (type == null) {
			return null;
		}
		long start = activate instanceof Number ? ((Number) activate).longValue() : System.currentTimeMillis();
		int every = trigger.get("frequency") instanceof Number ? Math.max(1, ((Number) trigger.get("frequency")).intValue()) : 1;
		ZonedDateTime t = Instant.ofEpochMilli(start).atZone(ZoneId.systemDefault());
		// Steps from the start by the frequency until the time is strictly later than after. For
		// example, HOURLY with frequency 3, start T and after T+7h: T+3h and T+6h are not later,
		// so T+9h is returned. A frequency below 1 counts as 1. An unknown type gives null only
		// when a step is needed, because a start already later than after is returned unchanged.
		while (t.toInstant().toEpochMilli() <= after) {
			switch (type.toString().toUpperCase()) {
			case "SUBHOURLY":
				t = t.plusMinutes(every);
				break;
			case "HOURLY":
				t = t.plusHours(every);
				break;
			case "DAILY":
				t = t.plusDays(every);
				break;
			case "WEEKLY":
				t = t.plusWeeks(every);
				break;
			case "MONTHLY":
				// plusMonths keeps the day of the month where it can and otherwise takes the
				// month's last day; later steps continue from that day.
				t = t.plusMonths(every);
				break;
			default:
				return null;
			}
		}
		return t.toInstant().toEpochMilli();
	}

	public Map<String, Object> create(Map<String, Object> body) {
		Long jobId = jobIdOf(body);
		// Passing now minus 1 makes a start equal to the present moment count as the first run
		// rather than being stepped past.
		long id = store.createTrigger(jobId, body, nextFire(body, System.currentTimeMillis() - 1));
		return get(id);
	}

	public Map<String, Object> update(long id, Map<String, Object> body) {
		// The schedule is recomputed from the new body, so next_fire is reset rather than kept.
		store.updateTrigger(id, jobIdOf(body), body, nextFire(body, System.currentTimeMillis() - 1));
		return get(id);
	}

	public void delete(long id) {
		store.deleteTrigger(id);
	}

	public Map<String, Object> get(long id) {
		Map<String, Object> row = store.getTrigger(id);
		return row == null ? null : view(row);
	}

	public List<Map<String, Object>> list() {
		List<Map<String, Object>> triggers = new java.util.ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : store.listTriggers()) {
			triggers.add(view(row));
		}
		return triggers;
	}

	/**
	 * The column values override body keys of the same name, and id and jobId are given as
	 * strings.
	 */
	private Map<String, Object> view(Map<String, Object> row) {
		Map<String, Object> trigger = new LinkedHashMap<String, Object>(store.fromJson((String) row.get("body")));
		trigger.put("id", String.valueOf(row.get("id")));
		trigger.put("jobId", row.get("job_id") == null ? null : String.valueOf(row.get("job_id")));
		trigger.put("nextFireTime", row.get("next_fire"));
		return trigger;
	}

	private static Long jobIdOf(Map<String, Object> body) {
		Object jobId = body.get("jobId");
		// Accepts a number or a numeric string; anything else makes Long.valueOf throw
		// NumberFormatException.
		return jobId == null ? null : Long.valueOf(jobId.toString());
	}

	private void fireDue() {
		long now = System.currentTimeMillis();
		try {
			for (Map<String, Object> row : store.dueTriggers(now)) {
				long id = ((Number) row.get("id")).longValue();
				Map<String, Object> body = store.fromJson((String) row.get("body"));
				// Moves next_fire past now before the job starts, so a start that throws is not
				// retried on every poll. Triggers without a job are advanced too.
				store.setTriggerNextFire(id, nextFire(body, now));
				if (row.get("job_id") == null) {
					continue;
				}
				Map<String, Object> params = new HashMap<String, Object>();
				Object metadata = body.get("metadata");
				// The metadata is passed only when it is a JSON object; otherwise the whole body
				// is passed.
				params.put("TRIGGER", metadata instanceof Map ? metadata : body);
				try {
					jobManager.startJob(((Number) row.get("job_id")).longValue(), params, null);
				} catch (RuntimeException e) {
					// A failed start is logged, and the remaining due triggers are still handled.
					logger.warn("Trigger " + id + " could not start job " + row.get("job_id") + ": " + e.getMessage());
				}
			}
		} catch (RuntimeException e) {
			// Catches here because an exception escaping a scheduleWithFixedDelay task would stop
			// all later runs.
			logger.warn("Job triggers not checked: " + e.getMessage());
		}
	}
}
