/*
 * Keeps the job framework's rows in relational tables through one JdbcTemplate: init creates the
 * tables, and every other method is one parameterised statement or query whose rows come back as
 * column-name maps. Nested documents such as policy bodies, trigger bodies, session params and
 * properties are stored as JSON text by toJson and read back with fromJson, which does not throw.
 * Policies, jobs and triggers get their ids from insert, which returns the generated key. Sessions
 * get a time-based id from createSession, and tasks and log lines are keyed by that session id.
 */
package com.syncsort.dp.xsb.job.executor;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Component;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The job framework's tables: policies, jobs, triggers, job sessions, their tasks and log lines.
 * Created at start; JSON documents are kept as text; every value goes in as an SQL parameter.
 */
@Component
public class JobStore {

	/**
	 * Type token that makes fromJson read a JSON object into a Map<String, Object>.
	 */
	private static final TypeReference<Map<String, Object>> MAP = new TypeReference<Map<String, Object>>() {
	};

	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * Default mapper, which writes beans through their getters; it serves every JSON column except
	 * what toJsonPersistent writes.
	 */
	private final ObjectMapper mapper = new ObjectMapper();

	/** Persistent objects (recovery job and task contexts) are written by the members they mark, not by their getters. */
	private final ObjectMapper persistentMapper = new ObjectMapper()
			.setVisibility(PropertyAccessor.GETTER, Visibility.NONE)
			.setVisibility(PropertyAccessor.IS_GETTER, Visibility.NONE);

	/**
	 * Runs after jdbc is injected and before the store is used. IF NOT EXISTS lets it run on every
	 * start without touching existing tables or rows, and the ALTER adds the policy column only to
	 * a session table that lacks it.
	 */
	@PostConstruct
	public void init() {
		jdbc.execute("CREATE TABLE IF NOT EXISTS xsb_policy (id BIGSERIAL PRIMARY KEY, name VARCHAR(255), "
				+ "type VARCHAR(255), body TEXT)");
		jdbc.execute("CREATE TABLE IF NOT EXISTS xsb_job (id BIGSERIAL PRIMARY KEY, name VARCHAR(255), "
				+ "description TEXT, policy_id BIGINT, type VARCHAR(255), status VARCHAR(32), actions TEXT, runas TEXT, "
				+ "last_session_id BIGINT, created TIMESTAMP)");
		jdbc.execute("CREATE TABLE IF NOT EXISTS xsb_trigger (id BIGSERIAL PRIMARY KEY, job_id BIGINT, "
				+ "body TEXT, next_fire BIGINT)");
		jdbc.execute("CREATE TABLE IF NOT EXISTS xsb_jobsession (id BIGSERIAL PRIMARY KEY, job_id BIGINT, "
				+ "job_name VARCHAR(255), policy_id BIGINT, type VARCHAR(255), status VARCHAR(32), results TEXT, "
				+ "description TEXT, percent INT, params TEXT, properties TEXT, statistics TEXT, actions TEXT, "
				+ "rerunnable BOOLEAN, catalog_expired BOOLEAN, catalog_cleaned BOOLEAN, task_count INT, start_time TIMESTAMP, end_time TIMESTAMP)");
		// Tasks are keyed by session id and task id together, so task ids need only be unique
		// within one session.
		jdbc.execute("CREATE TABLE IF NOT EXISTS xsb_jobsession_task (session_id BIGINT, task_id BIGINT, "
				+ "type VARCHAR(255), name VARCHAR(255), resource_id VARCHAR(255), status VARCHAR(32), percent INT, "
				+ "properties TEXT, start_time TIMESTAMP, end_time TIMESTAMP, PRIMARY KEY (session_id, task_id))");
		jdbc.execute("CREATE TABLE IF NOT EXISTS xsb_jobsession_log (id BIGSERIAL PRIMARY KEY, session_id BIGINT, "
				+ "log_time TIMESTAMP, type VARCHAR(16), message TEXT)");
		// the policy as it was at the session's start, which a resume reads once the policy is deleted
		jdbc.execute("ALTER TABLE xsb_jobsession ADD COLUMN IF NOT EXISTS policy TEXT");
	}

	// ---- JSON ----

	public String toJson(Object value) {
		return toJson(mapper, value);
	}

	/**
	 * Shared by both mappers: a null value gives null, and a value the mapper cannot write also
	 * gives null, so the column is stored as NULL rather than the call failing.
	 */
	private static String toJson(ObjectMapper mapper, Object value) {
		if (value == null) {
			return null;
		}
		try {
			return mapper.writeValueAsString(value);
		} catch (Exception e) {
			// values that cannot be written (live objects) are left out
			return null;
		}
	}

	/**
	 * Null, empty or unparseable text gives a new empty HashMap instead of an exception.
	 */
	public Map<String, Object> fromJson(String json) {
		if (json == null || json.isEmpty()) {
			return new HashMap<String, Object>();
		}
		try {
			return mapper.readValue(json, MAP);
		} catch (Exception e) {
			return new HashMap<String, Object>();
		}
	}

	/** Writes only the entries that can be written as JSON. */
	public String toJsonLenient(Map<String, Object> map) {
		return toJsonLenient(mapper, map);
	}

	/** The session's persistent properties, written so that a resume reads them back. */
	public String toJsonPersistent(Map<String, Object> map) {
		return toJsonLenient(persistentMapper, map);
	}

	/**
	 * Copies into out only the entries whose value can be written on its own, then writes the
	 * copy, so each kept value is serialized twice. An entry with a null value is dropped too,
	 * because toJson(null) is null. For example, {a=1, b=an object the mapper rejects} becomes
	 * {"a":1}.
	 */
	private static String toJsonLenient(ObjectMapper mapper, Map<String, Object> map) {
		Map<String, Object> out = new HashMap<String, Object>();
		// Iterates under the map's own monitor, so writers that lock the same map (as a
		// Collections.synchronizedMap does) cannot change it mid-copy; the JSON itself is written
		// after the lock is released.
		synchronized (map) {
			for (Map.Entry<String, Object> e : map.entrySet()) {
				if (toJson(mapper, e.getValue()) != null) {
					out.put(e.getKey(), e.getValue());
				}
			}
		}
		return toJson(mapper, out);
	}

	/**
	 * Binds args positionally, with args[0] going to the first ?, and asks the driver for
	 * generated keys. It reads the "id" key back, so it suits only tables that have an id column.
	 */
	private long insert(String sql, Object... args) {
		KeyHolder keys = new GeneratedKeyHolder();
		jdbc.update(con -> {
			PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			return ps;
		}, keys);
		return ((Number) keys.getKeys().get("id")).longValue();
	}

	/**
	 * Gives the first row, or null when nothing matches; every caller queries by primary key, so
	 * at most one row comes back.
	 */
	private Map<String, Object> one(String sql, Object... args) {
		List<Map<String, Object>> rows = jdbc.queryForList(sql, args);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	// ---- policies ----

	public long createPolicy(String name, String type, Map<String, Object> body) {
		return insert("INSERT INTO xsb_policy (name, type, body) VALUES (?, ?, ?)", name, type, toJson(body));
	}

	public Map<String, Object> getPolicy(long id) {
		return one("SELECT * FROM xsb_policy WHERE id = ?", id);
	}

	public void updatePolicy(long id, String name, String type, Map<String, Object> body) {
		jdbc.update("UPDATE xsb_policy SET name = ?, type = ?, body = ? WHERE id = ?", name, type, toJson(body), id);
	}

	public List<Map<String, Object>> listPolicies() {
		return jdbc.queryForList("SELECT * FROM xsb_policy ORDER BY id");
	}

	public void deletePolicy(long id) {
		jdbc.update("DELETE FROM xsb_policy WHERE id = ?", id);
	}

	// ---- jobs ----

	public long createJob(String name, String description, Long policyId, String type, String runAsJson) {
		// A new job starts IDLE, with the current time as created; actions and last_session_id
		// stay NULL until they are set.
		return insert("INSERT INTO xsb_job (name, description, policy_id, type, status, runas, created) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?)", name, description, policyId, type, "IDLE", runAsJson, now());
	}

	public Map<String, Object> getJob(long id) {
		return one("SELECT * FROM xsb_job WHERE id = ?", id);
	}

	public List<Map<String, Object>> listJobs() {
		return jdbc.queryForList("SELECT * FROM xsb_job ORDER BY id");
	}

	public List<Map<String, Object>> listJobsOfPolicy(long policyId) {
		return jdbc.queryForList("SELECT * FROM xsb_job WHERE policy_id = ? ORDER BY id", policyId);
	}

	public void setJobStatus(long id, String status) {
		jdbc.update("UPDATE xsb_job SET status = ? WHERE id = ?", status, id);
	}

	/**
	 * There is no WHERE clause, so every job row gets the status.
	 */
	public void setAllJobsStatus(String status) {
		jdbc.update("UPDATE xsb_job SET status = ?", status);
	}

	public void setJobActions(long id, String actionsJson) {
		jdbc.update("UPDATE xsb_job SET actions = ? WHERE id = ?", actionsJson, id);
	}

	public void setJobLastSession(long id, long sessionId) {
		jdbc.update("UPDATE xsb_job SET last_session_id = ? WHERE id = ?", sessionId, id);
	}

	/**
	 * Deletes the job's triggers before the job itself, so no trigger is left naming a missing
	 * job; the job's sessions, tasks and logs are kept.
	 */
	public void deleteJob(long id) {
		jdbc.update("DELETE FROM xsb_trigger WHERE job_id = ?", id);
		jdbc.update("DELETE FROM xsb_job WHERE id = ?", id);
	}

	// ---- triggers ----

	public long createTrigger(Long jobId, Map<String, Object> body, Long nextFire) {
		return insert("INSERT INTO xsb_trigger (job_id, body, next_fire) VALUES (?, ?, ?)", jobId, toJson(body), nextFire);
	}

	public Map<String, Object> getTrigger(long id) {
		return one("SELECT * FROM xsb_trigger WHERE id = ?", id);
	}

	public List<Map<String, Object>> listTriggers() {
		return jdbc.queryForList("SELECT * FROM xsb_trigger ORDER BY id");
	}

	public List<Map<String, Object>> dueTriggers(long time) {
		// A trigger whose next_fire is NULL is never due. time is in epoch ms and is compared
		// inclusively.
		return jdbc.queryForList("SELECT * FROM xsb_trigger WHERE next_fire IS NOT NULL AND next_fire <= ?", time);
	}

	public void updateTrigger(long id, Long jobId, Map<String, Object> body, Long nextFire) {
		jdbc.update("UPDATE xsb_trigger SET job_id = ?, body = ?, next_fire = ? WHERE id = ?", jobId, toJson(body),
				nextFire, id);
	}

	public void setTriggerNextFire(long id, Long nextFire) {
		jdbc.update("UPDATE xsb_trigger SET next_fire = ? WHERE id = ?", nextFire, id);
	}

	public void deleteTrigger(long id) {
		jdbc.update("DELETE FROM xsb_trigger WHERE id = ?", id);
	}

	// ---- sessions ----

	/** A session's id is its start in epoch ms, a ms after the last session's start if that is not earlier. */
	public synchronized long createSession(long jobId, String jobName, Long policyId, String type, Map<String, Object> params,
			Map<String, Object> policy) {
		// Takes the larger of the clock and the highest id plus one, so ids rise strictly even
		// when two sessions start in the same ms or the clock steps back. For example, clock 5000
		// with max id 5000 gives 5001, and an empty table gives the clock. synchronized stops two
		// calls on this store from reading the same maximum.
		long id = Math.max(System.currentTimeMillis(),
				jdbc.queryForObject("SELECT COALESCE(MAX(id), 0) + 1 FROM xsb_jobsession", Long.class));
		// The id also becomes start_time, so start_time can be a few ms after the real start. The
		// session starts RUNNING, with percent and task_count at 0.
		return insert("INSERT INTO xsb_jobsession (id, job_id, job_name, policy_id, type, status, percent, params, "
				+ "task_count, start_time, policy) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, jobId, jobName, policyId, type,
				"RUNNING", 0, toJson(params), 0, new Timestamp(id), toJson(policy));
	}

	public Map<String, Object> getSession(long id) {
		return one("SELECT * FROM xsb_jobsession WHERE id = ?", id);
	}

	public List<Map<String, Object>> liveSessions(long jobId, long exceptSessionId) {
		// Returns the job's sessions that are still open (no end_time), PENDING ones included,
		// except the caller's own session, oldest first.
		return jdbc.queryForList("SELECT * FROM xsb_jobsession WHERE job_id = ? AND id <> ? AND end_time IS NULL "
				+ "ORDER BY id", jobId, exceptSessionId);
	}

	public void updateSessionProgress(long id, String status, String results, Integer percent) {
		// Each COALESCE keeps the old value when its argument is null; for example, (id, null,
		// null, 40) changes only percent.
		jdbc.update("UPDATE xsb_jobsession SET status = COALESCE(?, status), results = COALESCE(?, results), "
				+ "percent = COALESCE(?, percent) WHERE id = ?", status, results, percent, id);
	}

	public void setSessionDescription(long id, String description) {
		jdbc.update("UPDATE xsb_jobsession SET description = ? WHERE id = ?", description, id);
	}

	public void setSessionStatus(long id, String status) {
		jdbc.update("UPDATE xsb_jobsession SET status = ? WHERE id = ?", status, id);
	}

	/**
	 * Replaces properties with the JSON passed in, even when that is null.
	 */
	public void saveSessionState(long id, String propertiesJson, int taskCount, boolean rerunnable) {
		jdbc.update("UPDATE xsb_jobsession SET properties = ?, task_count = ?, rerunnable = ? WHERE id = ?",
				propertiesJson, taskCount, rerunnable, id);
	}

	/** Ends a run of the session; a PENDING session keeps end_time empty and offers its actions. */
	public void endSession(long id, String status, String results, String statisticsJson, String actionsJson,
			boolean ended) {
		// When ended is true, percent becomes 100 and end_time is set to now. When ended is false,
		// percent is kept and end_time is set to NULL, so the session still counts as open in
		// liveSessions. A null results keeps the old value, while statistics and actions are
		// replaced even by null.
		jdbc.update("UPDATE xsb_jobsession SET status = ?, results = COALESCE(?, results), statistics = ?, "
				+ "actions = ?, percent = CASE WHEN ? THEN 100 ELSE percent END, end_time = ? WHERE id = ?",
				status, results, statisticsJson, actionsJson, ended, ended ? now() : null, id);
	}

	public void setSessionCatalogExpired(long id) {
		jdbc.update("UPDATE xsb_jobsession SET catalog_expired = TRUE WHERE id = ?", id);
	}

	/** Sessions of the policy's jobs whose catalog entries expired and are not cleaned up yet. */
	public List<Map<String, Object>> expiredCatalogSessions(long policyId) {
		// A NULL catalog_cleaned counts as not cleaned, since sessions are inserted without that
		// column.
		return jdbc.queryForList("SELECT * FROM xsb_jobsession WHERE policy_id = ? AND catalog_expired = TRUE "
				+ "AND (catalog_cleaned IS NULL OR catalog_cleaned = FALSE) ORDER BY id", policyId);
	}

	/** The sessions of the job, oldest first. */
	public List<Map<String, Object>> sessionsOfJob(long jobId) {
		return jdbc.queryForList("SELECT * FROM xsb_jobsession WHERE job_id = ? ORDER BY id", jobId);
	}

	public void setSessionCatalogCleaned(long id) {
		jdbc.update("UPDATE xsb_jobsession SET catalog_cleaned = TRUE WHERE id = ?", id);
	}

	/** Sessions that were running when the server stopped are failed (PENDING ones stay resumable). */
	public void failInterruptedSessions() {
		// Matches only open sessions whose status is not PENDING; a row with a NULL status would
		// not match either, because an SQL comparison with NULL is not true.
		jdbc.update("UPDATE xsb_jobsession SET status = ?, end_time = ? WHERE end_time IS NULL AND status <> ?",
				"FAILED", now(), "PENDING");
		// Every task without an end_time is failed, including tasks of the sessions left PENDING
		// by the statement above.
		jdbc.update("UPDATE xsb_jobsession_task SET status = ?, end_time = ? WHERE end_time IS NULL", "FAILED", now());
	}

	// ---- tasks ----

	public void createTask(long sessionId, long taskId, String type, String name, String resourceId) {
		// The task starts RUNNING at 0%. Inserting the same session and task id a second time
		// breaks the primary key, and the update throws.
		jdbc.update("INSERT INTO xsb_jobsession_task (session_id, task_id, type, name, resource_id, status, percent, "
				+ "start_time) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", sessionId, taskId, type, name, resourceId, "RUNNING", 0,
				now());
	}

	public void updateTask(long sessionId, long taskId, String status, Integer percent, String propertiesJson) {
		// As in updateSessionProgress, a null argument leaves its column unchanged.
		jdbc.update("UPDATE xsb_jobsession_task SET status = COALESCE(?, status), percent = COALESCE(?, percent), "
				+ "properties = COALESCE(?, properties) WHERE session_id = ? AND task_id = ?", status, percent,
				propertiesJson, sessionId, taskId);
	}

	public void endTask(long sessionId, long taskId, String status) {
		// Sets percent to 100 whatever the status, so a FAILED task also reads 100.
		jdbc.update("UPDATE xsb_jobsession_task SET status = ?, percent = 100, end_time = ? WHERE session_id = ? "
				+ "AND task_id = ?", status, now(), sessionId, taskId);
	}

	public List<Map<String, Object>> listTasks(long sessionId) {
		return jdbc.queryForList("SELECT * FROM xsb_jobsession_task WHERE session_id = ? ORDER BY task_id", sessionId);
	}

	// ---- log ----

	public void insertLogs(List<Object[]> rows) {
		// There are no rows to send, so no statement is issued.
		if (rows.isEmpty()) {
			return;
		}
		// Each Object[] supplies session_id, log_time, type and message in that order, and all
		// rows go in one batch.
		jdbc.batchUpdate("INSERT INTO xsb_jobsession_log (session_id, log_time, type, message) VALUES (?, ?, ?, ?)", rows);
	}

	/** The session's log lines, oldest first. */
	public List<Map<String, Object>> listLogs(long sessionId) {
		// The quoted aliases keep their exact camelCase spelling as keys of the returned maps.
		// Ordering by the generated id gives insertion order.
		return jdbc.queryForList("SELECT id, session_id AS \"jobsessionId\", log_time AS \"logTime\", type, message "
				+ "FROM xsb_jobsession_log WHERE session_id = ? ORDER BY id", sessionId);
	}

}
