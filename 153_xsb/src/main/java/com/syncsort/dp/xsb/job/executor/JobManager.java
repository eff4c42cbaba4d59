/*
 * Runs jobs as a Spring component, with policy, job, session and task records kept in a JobStore.
 * Starting or resuming a job puts a RunningSession on a daemon session thread. There, run asks the
 * JobExecutor for tasks, runTasks feeds them to a task pool and picks up tasks that chunk
 * executors add, runTask drives one TaskExecutor, and runChunks loops items when the task sets a
 * chunk type. Task statuses are folded by combine and normal into the session status, which
 * afterExecution may replace. The running map and each session's cancel flag are shared between
 * session threads and the cancel and custom-action calls.
 */
package com.syncsort.dp.xsb.job.executor;

import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobEvent;
import com.syncsort.dp.xsb.job.JobOptions;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.JobsessionRecorder;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.JobsessionDTO;

/**
 * The job engine. A job runs a policy; its type (the policy's serviceId, else its type) picks the
 * JobExecutor whose factory accepts it. Starting a job opens a job session: the job executor plans the
 * first task, each task runs through the TaskExecutor its task executor type selects, and the chunk
 * executor type the task sets runs the task's items (next/process/consume; consume may add tasks).
 * After the tasks (and the executor's post-processing tasks) the executor closes the session; a
 * PENDING session keeps its actions and is resumed by running one of them. Cancel stops the chunk
 * loops and is passed to the running task executors. Status, progress, task states, persistent
 * properties, statistics and the job log are kept in the {@link JobStore}.
 */
@Component("jobManager")
public class JobManager implements JobsessionRecorder {

	private static final Logger logger = LoggerFactory.getLogger(JobManager.class);

	/**
	 * Action name passed to createJobTasks once the main tasks finish, so the executor can return
	 * post-processing tasks; run skips this after a cancel.
	 */
	public static final String POST_PROCESSING_ACTION = "JobPostProcessingAction";

	@Autowired
	private JobStore store;

	/**
	 * Factory beans are looked up from the context on each request, so every registered factory is
	 * considered each time.
	 */
	@Autowired
	private ApplicationContext applicationContext;

	/** Reads and writes the product's DTOs by field, whatever accessors they have. */
	private final ObjectMapper fieldMapper = new ObjectMapper()
			.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
			.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

	/**
	 * One daemon thread per launched session, reused when idle; being daemon, these threads do not
	 * keep the JVM running.
	 */
	private final ExecutorService sessionThreads = Executors.newCachedThreadPool(daemon("jobsession"));

	/**
	 * Sessions now on a session thread, keyed by session id; launch adds an entry and removes it
	 * when the thread ends, and cancel, custom actions and resumeSession use it to tell live
	 * sessions from stored ones.
	 */
	private final Map<Long, RunningSession> running = new ConcurrentHashMap<Long, RunningSession>();

	/** A session being run. */
	private static final class RunningSession {
		final long id;
		final long jobId;
		final JobsessionContext context;
		final JobExecutor executor;
		/**
		 * Task executors between lookup and afterExecution, keyed by task id; cancelSession and
		 * customAction go through these.
		 */
		final Map<Long, TaskExecutor> activeTasks = new ConcurrentHashMap<Long, TaskExecutor>();
		/**
		 * Tasks returned by consume on any task thread; runTasks moves them into its submit queue
		 * after each task finishes.
		 */
		final ConcurrentLinkedQueue<JobTaskParameters> newTasks = new ConcurrentLinkedQueue<JobTaskParameters>();
		/**
		 * Last task id handed out; ids come from incrementAndGet, so a resumed session with 3
		 * stored tasks numbers its next task 4.
		 */
		final AtomicInteger taskCount;
		/**
		 * Volatile so chunk loops and task submission on other threads see a cancel request
		 * without locking.
		 */
		volatile boolean cancel;

		RunningSession(long id, long jobId, JobsessionContext context, JobExecutor executor, int taskCount) {
			this.id = id;
			this.jobId = jobId;
			this.context = context;
			this.executor = executor;
			this.taskCount = new AtomicInteger(taskCount);
		}
	}

	@PostConstruct
	public void init() {
		// Called once after injection, so the store is set before interrupted sessions are settled
		// and the job log appender is attached.
		store.failInterruptedSessions();
		JobLogAppender.install(store);
	}

	// ---------------------------------------------------------------- executors

	private JobExecutor getJobExecutor(String type, String version) {
		// The first accepting factory in the bean map wins; with none, IllegalArgumentException is
		// thrown, which startJob passes on and notifyExecutor logs.
		for (JobExecutorInstanceFactory factory : applicationContext.getBeansOfType(JobExecutorInstanceFactory.class).values()) {
			if (factory.acceptType(type)) {
				return factory.getJobExecutor(type, version);
			}
		}
		throw new IllegalArgumentException("No job executor for type " + type);
	}

	private TaskExecutor getTaskExecutor(String type) {
		// Same first-match lookup as for job executors; runTask asks for a new task executor for
		// every task.
		for (TaskExecutorInstanceFactory factory : applicationContext.getBeansOfType(TaskExecutorInstanceFactory.class).values()) {
			if (factory.acceptType(type)) {
				return factory.getTaskExecutor(type);
			}
		}
		throw new IllegalArgumentException("No task executor for type " + type);
	}

	private ChunkExecutor getChunkExecutor(String type) {
		// Same first-match lookup; runChunks asks for one chunk executor per task that sets a
		// chunk executor type.
		for (ChunkExecutorInstanceFactory factory : applicationContext.getBeansOfType(ChunkExecutorInstanceFactory.class).values()) {
			if (factory.acceptType(type)) {
				return factory.getChunkExecutor(type);
			}
		}
		throw new IllegalArgumentException("No chunk executor for type " + type);
	}

	// ---------------------------------------------------------------- policies and jobs

	private static String str(Object o) {
		return o == null ? null : o.toString();
	}

	private static Long toLong(Object o) {
		if (o == null) {
			return null;
		}
		// Accepts a numeric column value or its text, e.g. 12 or "12" give 12, while text such as
		// "abc" makes Long.valueOf throw NumberFormatException.
		return o instanceof Number ? Long.valueOf(((Number) o).longValue()) : Long.valueOf(o.toString());
	}

	/** The job type of a policy: its serviceId, else its type. */
	private static String policyType(Map<String, Object> body) {
		Object serviceId = body.get("serviceId");
		// serviceId wins when both are set, e.g. serviceId x and type y give x; with neither, the
		// type is null.
		return serviceId != null ? serviceId.toString() : str(body.get("type"));
	}

	public Map<String, Object> createPolicy(Map<String, Object> body) {
		// The whole body is stored under its name and derived type, then read back so the caller
		// gets the stored form with its id.
		long id = store.createPolicy(str(body.get("name")), policyType(body), body);
		return getPolicy(id);
	}

	public Map<String, Object> getPolicy(long id) {
		Map<String, Object> row = store.getPolicy(id);
		if (row == null) {
			return null;
		}
		Map<String, Object> policy = store.fromJson((String) row.get("body"));
		// The id is put into the parsed body as a string, replacing any id the body carried.
		policy.put("id", String.valueOf(id));
		return policy;
	}

	public void deletePolicy(long id) {
		store.deletePolicy(id);
	}

	/** The policies whose serviceId (or type) is the given one. */
	public List<Map<String, Object>> listPolicies(String serviceId) {
		List<Map<String, Object>> policies = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : store.listPolicies()) {
			// The stored type column is compared ignoring case, and a null serviceId keeps every
			// policy; each match is read again through getPolicy.
			if (serviceId == null || serviceId.equalsIgnoreCase((String) row.get("type"))) {
				policies.add(getPolicy(((Number) row.get("id")).longValue()));
			}
		}
		return policies;
	}

	/** Reads a map (a policy, a job ...) into one of the product's DTO classes by field name. */
	public <T> T toDTO(Object map, Class<T> type) {
		// Uses the field-only mapper with unknown properties ignored, so map keys with no matching
		// field are dropped instead of failing the conversion.
		return fieldMapper.convertValue(map, type);
	}

	private EndeavourPolicyDTO policySnapshot(Long policyId) {
		// A null id gives a null snapshot without reading the store.
		return policySnapshot(policyId, policyId == null ? null : getPolicy(policyId));
	}

	private EndeavourPolicyDTO policySnapshot(Long policyId, Map<String, Object> policy) {
		if (policy == null) {
			return null;
		}
		// Writes the Long id into the given map, replacing the string id getPolicy set, before
		// converting it to the policy DTO.
		policy.put("id", policyId);
		return fieldMapper.convertValue(policy, EndeavourPolicyDTO.class);
	}

	public Map<String, Object> getJob(long id) {
		Map<String, Object> row = store.getJob(id);
		return row == null ? null : jobView(row);
	}

	private Map<String, Object> jobView(Map<String, Object> row) {
		Map<String, Object> job = new LinkedHashMap<String, Object>();
		job.put("id", str(row.get("id")));
		job.put("name", row.get("name"));
		job.put("description", row.get("description"));
		job.put("policyId", str(row.get("policy_id")));
		job.put("type", row.get("type"));
		job.put("status", row.get("status"));
		job.put("lastSessionId", str(row.get("last_session_id")));
		String actions = (String) row.get("actions");
		// The actions column holds a JSON array; it is wrapped as an object under key a so
		// fromJson, which returns a map, can parse it, then the list is taken back out.
		job.put("actions", actions == null ? Collections.emptyList() : store.fromJson("{\"a\":" + actions + "}").get("a"));
		return job;
	}

	/** Jobs whose properties equal the given values (e.g. name). */
	public List<Map<String, Object>> listJobs(Map<String, Object> equals) {
		List<Map<String, Object>> jobs = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : store.listJobs()) {
			Map<String, Object> job = jobView(row);
			boolean match = true;
			for (Map.Entry<String, Object> e : equals.entrySet()) {
				// A filter entry with a null value is ignored; other entries compare as strings
				// with the job view, and an empty filter keeps every job.
				if (e.getValue() != null && !e.getValue().toString().equals(str(job.get(e.getKey())))) {
					match = false;
				}
			}
			if (match) {
				jobs.add(job);
			}
		}
		return jobs;
	}

	public Map<String, Object> createJob(String name, String description, String policyId, UserContext runAs,
			String sessionId) {
		Long pid = toLong(policyId);
		Map<String, Object> policy = pid == null ? null : getPolicy(pid);
		// A missing, unknown or non-numeric policy id fails before anything is stored; non-numeric
		// text throws NumberFormatException from toLong.
		if (policy == null) {
			throw new IllegalArgumentException("No policy " + policyId);
		}
		String type = policyType(policy);
		// Without a name the job takes the policy's name; the run-as user is stored as JSON so
		// later sessions can fall back to it.
		long id = store.createJob(name != null ? name : str(policy.get("name")), description, pid, type,
				runAs == null ? null : store.toJson(fieldMapper.convertValue(runAs, Map.class)));
		// The job row exists before CREATE and then CREATED are sent, so notifyExecutor can read
		// it and store any actions the executor sets.
		notifyExecutor(id, "CREATE", sessionId);
		notifyExecutor(id, "CREATED", sessionId);
		return getJob(id);
	}

	/** Renames the node in the sources of the job's policy (a catalog job inventories its one node). */
	@SuppressWarnings("unchecked")
	public void renameJobNode(long jobId, String nodeName) {
		Map<String, Object> job = store.getJob(jobId);
		Long policyId = job == null ? null : toLong(job.get("policy_id"));
		Map<String, Object> row = policyId == null ? null : store.getPolicy(policyId);
		if (row == null) {
			throw new IllegalArgumentException("No policy of job " + jobId);
		}
		Map<String, Object> policy = store.fromJson((String) row.get("body"));
		Object spec = policy.get("spec");
		Object sources = spec instanceof Map ? ((Map<String, Object>) spec).get("source") : null;
		// Every entry of spec.source gets the new name, and its metadata name too when metadata is
		// a map; any other spec shape renames nothing, yet the body is still written back.
		for (Object source : sources instanceof List ? (List<Map<String, Object>>) sources : Collections.<Map<String, Object>>emptyList()) {
			Map<String, Object> node = (Map<String, Object>) source;
			node.put("name", nodeName);
			if (node.get("metadata") instanceof Map) {
				((Map<String, Object>) node.get("metadata")).put("name", nodeName);
			}
		}
		store.updatePolicy(policyId, (String) row.get("name"), (String) row.get("type"), policy);
	}

	public void deleteJob(long id, String sessionId) {
		// The executor is told before the row is removed, because notifyExecutor reads the job row
		// and returns silently once it is gone.
		notifyExecutor(id, "DELETE", sessionId);
		store.deleteJob(id);
	}

	/**
	 * HELD only stops trigger starts; startJob still runs a held job when its parameters have no
	 * TRIGGER key.
	 */
	public void holdJob(long id) {
		store.setJobStatus(id, "HELD");
	}

	public void releaseJob(long id) {
		// Sets IDLE whatever status the job had before.
		store.setJobStatus(id, "IDLE");
	}

	public void holdAllJobs() {
		store.setAllJobsStatus("HELD");
	}

	private EndeavourJobDTO jobDTO(Map<String, Object> row, EndeavourPolicyDTO policy) {
		Map<String, Object> job = new HashMap<String, Object>();
		job.put("id", row.get("id"));
		job.put("name", row.get("name"));
		job.put("description", row.get("description"));
		job.put("policyId", row.get("policy_id"));
		// The stored type fills both serviceId and type; subType is copied from the policy DTO
		// after converting it back into a map.
		job.put("serviceId", row.get("type"));
		job.put("type", row.get("type"));
		if (policy != null) {
			Map<?, ?> p = fieldMapper.convertValue(policy, Map.class);
			job.put("subType", p.get("subType"));
		}
		return fieldMapper.convertValue(job, EndeavourJobDTO.class);
	}

	/** Tells the job's executor about a job change; the actions it sets on the job are kept. */
	private void notifyExecutor(long jobId, String event, String sessionId) {
		Map<String, Object> row = store.getJob(jobId);
		if (row == null) {
			return;
		}
		EndeavourPolicyDTO policy = policySnapshot(toLong(row.get("policy_id")));
		EndeavourJobDTO job = jobDTO(row, policy);
		JobEvent jobEvent = new JobEvent(event, job, policy, sessionId);
		jobEvent.setAdminSessionId(sessionId);
		try {
			// Looked up with a null version; any failure, including no executor for the type, is
			// logged and ends the call, so the job change stands and no actions are saved.
			getJobExecutor((String) row.get("type"), null).notify(jobEvent);
		} catch (RuntimeException e) {
			logger.warn("Job " + jobId + ": " + event + " event failed: " + e.getMessage(), e);
			return;
		}
		// The executor may set actions on the job DTO during notify; they are read back by field
		// and stored as JSON, while null leaves the stored actions unchanged.
		Object actions = fieldMapper.convertValue(job, Map.class).get("actions");
		if (actions != null) {
			store.setJobActions(jobId, store.toJson(actions));
		}
	}

	// ---------------------------------------------------------------- sessions

	private UserContext runAsOfJob(Map<String, Object> job) {
		String json = (String) job.get("runas");
		// Rebuilds the user stored by createJob; a job created without one gives null.
		return json == null ? null : fieldMapper.convertValue(store.fromJson(json), UserContext.class);
	}

	/**
	 * Starts a session of the job with the given parameters (a trigger passes "TRIGGER"); returns its
	 * id, or null when the job is held and the start came from a trigger.
	 */
	public Long startJob(long jobId, Map<String, Object> params, UserContext runAs) {
		Map<String, Object> job = store.getJob(jobId);
		if (job == null) {
			throw new IllegalArgumentException("No job " + jobId);
		}
		// Copies the parameters so the session works on its own map.
		Map<String, Object> input = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
		if ("HELD".equals(job.get("status")) && input.containsKey("TRIGGER")) {
			logger.info("Job {} is held; trigger skipped", jobId);
			return null;
		}
		String type = (String) job.get("type");
		JobExecutor executor = getJobExecutor(type, null);
		JobOptions options = executor.getJobOptions();
		List<Map<String, Object>> live = store.liveSessions(jobId, -1);
		// Unless the executor allows multiple instances, any live session not PENDING blocks the
		// start; with no options the check is skipped.
		if (options != null && options.getLaunchMode() != JobOptions.LaunchMode.MULTIPLEINSTANCE) {
			for (Map<String, Object> s : live) {
				if (!"PENDING".equals(s.get("status"))) {
					throw new IllegalStateException("Job " + jobId + " is already running (session " + s.get("id") + ")");
				}
			}
		}
		List<Long> pending = new ArrayList<Long>();
		// PENDING sessions do not block a start; their ids are handed to the new session as
		// pendingJobsessions.
		for (Map<String, Object> s : live) {
			pending.add(toLong(s.get("id")));
		}
		Long policyId = toLong(job.get("policy_id"));
		Map<String, Object> policy = policyId == null ? null : getPolicy(policyId);
		// The session row keeps the input and the policy as it is now, which resumeSession falls
		// back to once the policy is deleted.
		long sessionId = store.createSession(jobId, (String) job.get("name"), policyId, type, input, policy);
		store.setJobLastSession(jobId, sessionId);
		// An explicit run-as user wins over the one stored with the job.
		JobsessionContext context = new JobsessionContext(sessionId, String.valueOf(jobId), policySnapshot(policyId, policy),
				runAs != null ? runAs : runAsOfJob(job), this);
		context.setInputParameters(input);
		context.getProperties().putAll(input);
		context.setProperty("pendingJobsessions", pending);
		RunningSession rs = new RunningSession(sessionId, jobId, context, executor, 0);
		// Returns once the session is queued on its thread, before any task runs.
		launch(rs, false, null);
		return sessionId;
	}

	/** Runs one of the actions a PENDING session offers (e.g. RESUME). */
	public synchronized void resumeSession(long sessionId, String actionName, Map<String, Object> params, UserContext runAs) {
		Map<String, Object> session = store.getSession(sessionId);
		if (session == null) {
			throw new IllegalArgumentException("No job session " + sessionId);
		}
		if (!"PENDING".equals(session.get("status")) || running.containsKey(sessionId)) {
			throw new IllegalStateException("Job session " + sessionId + " is not pending");
		}
		long jobId = toLong(session.get("job_id"));
		Map<String, Object> job = store.getJob(jobId);
		// Stored start parameters, with the new parameters replacing keys of the same name.
		Map<String, Object> input = store.fromJson((String) session.get("params"));
		if (params != null) {
			input.putAll(params);
		}
		JobExecutor executor = getJobExecutor((String) session.get("type"), null);
		// the policy as it is now, or, once deleted, as it was at the session's start
		Long policyId = toLong(session.get("policy_id"));
		Map<String, Object> policy = policyId == null ? null : getPolicy(policyId);
		JobsessionContext context = new JobsessionContext(sessionId, String.valueOf(jobId), policySnapshot(policyId,
				policy != null || session.get("policy") == null ? policy : store.fromJson((String) session.get("policy"))),
				runAs != null ? runAs : (job == null ? null : runAsOfJob(job)), this);
		context.setInputParameters(input);
		context.getProperties().putAll(input);
		// Restores the persistent properties saved by the earlier run, so the executor can
		// continue from that state.
		context.getPersistentProperties().putAll(store.fromJson((String) session.get("properties")));
		// The row is marked RUNNING before launch, keeping its stored statistics.
		store.endSession(sessionId, "RUNNING", null, (String) session.get("statistics"), null, false);
		// The stored task count makes new task ids follow those of the earlier run.
		Number taskCount = (Number) session.get("task_count");
		RunningSession rs = new RunningSession(sessionId, jobId, context, executor,
				taskCount == null ? 0 : taskCount.intValue());
		launch(rs, true, actionName);
	}

	/** Asks a running session to stop: chunk loops end and its task executors are told. */
	public boolean cancelSession(long sessionId, Map<String, Object> params) {
		RunningSession rs = running.get(sessionId);
		// A session not on a thread can only be cancelled when stored as PENDING, and is then
		// ended in the store directly; any other unknown or finished session gives false.
		if (rs == null) {
			Map<String, Object> session = store.getSession(sessionId);
			if (session != null && "PENDING".equals(session.get("status"))) {
				store.endSession(sessionId, "CANCELLED", null, (String) session.get("statistics"), null, true);
				return true;
			}
			return false;
		}
		// The flag is set before executors are told, so chunk loops and task submission stop
		// taking work; a failing task executor is logged and the others are still told.
		rs.cancel = true;
		store.setSessionStatus(sessionId, "CANCELLING");
		Map<String, Object> p = params == null ? new HashMap<String, Object>() : params;
		for (TaskExecutor te : rs.activeTasks.values()) {
			try {
				te.cancel(p);
			} catch (RuntimeException e) {
				logger.warn("Cancel of a task of job session " + sessionId + " failed", e);
			}
		}
		return true;
	}

	public void cancelJob(long jobId, Map<String, Object> params) {
		// Only sessions on a thread are found here, so a PENDING session of the job stays in the
		// store.
		for (RunningSession rs : running.values()) {
			if (rs.jobId == jobId) {
				cancelSession(rs.id, params);
			}
		}
	}

	/** Passes a custom action to the running task executors of a session. */
	public boolean customAction(long sessionId, String actionName, Map<String, Object> params) {
		// Returns false only when the session is not running, and true even when no task is
		// active.
		RunningSession rs = running.get(sessionId);
		if (rs == null) {
			return false;
		}
		for (TaskExecutor te : rs.activeTasks.values()) {
			te.customAction(actionName, params == null ? new HashMap<String, Object>() : params);
		}
		return true;
	}

	public void expireCatalog(long sessionId) {
		store.setSessionCatalogExpired(sessionId);
	}

	public Map<String, Object> getSession(long id) {
		Map<String, Object> row = store.getSession(id);
		if (row == null) {
			return null;
		}
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("id", str(row.get("id")));
		s.put("jobId", str(row.get("job_id")));
		s.put("jobName", row.get("job_name"));
		s.put("policyId", str(row.get("policy_id")));
		s.put("type", row.get("type"));
		s.put("status", row.get("status"));
		s.put("results", row.get("results"));
		s.put("description", row.get("description"));
		s.put("percent", row.get("percent"));
		s.put("start", time(row.get("start_time")));
		s.put("end", time(row.get("end_time")));
		// Only Boolean.TRUE counts; null or any other value gives false.
		s.put("catalogExpired", Boolean.TRUE.equals(row.get("catalog_expired")));
		s.put("statistics", store.fromJson((String) row.get("statistics")));
		String actions = (String) row.get("actions");
		// Same array wrapping as in jobView.
		s.put("actions", actions == null ? Collections.emptyList() : store.fromJson("{\"a\":" + actions + "}").get("a"));
		return s;
	}

	public List<Map<String, Object>> getTasks(long sessionId) {
		List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : store.listTasks(sessionId)) {
			Map<String, Object> t = new LinkedHashMap<String, Object>();
			t.put("id", str(row.get("task_id")));
			t.put("jobsessionId", str(row.get("session_id")));
			t.put("type", row.get("type"));
			t.put("name", row.get("name"));
			t.put("resourceId", row.get("resource_id"));
			t.put("status", row.get("status"));
			t.put("percent", row.get("percent"));
			t.put("properties", store.fromJson((String) row.get("properties")));
			t.put("start", time(row.get("start_time")));
			t.put("end", time(row.get("end_time")));
			tasks.add(t);
		}
		return tasks;
	}

	private static Long time(Object timestamp) {
		// Dates become epoch milliseconds; anything else, including null, gives null.
		return timestamp instanceof java.util.Date ? Long.valueOf(((java.util.Date) timestamp).getTime()) : null;
	}

	// ---------------------------------------------------------------- running

	private void launch(RunningSession rs, boolean resume, String actionName) {
		// The entry is added before the thread starts, so cancel and resume checks see the session
		// at once; the finally removes it however run ends.
		running.put(rs.id, rs);
		sessionThreads.execute(() -> {
			// Every log line of the session thread carries the session id, which JobLogAppender
			// uses to write it to that session's log.
			MDC.put(JobLogAppender.MDC_KEY, String.valueOf(rs.id));
			try {
				run(rs, resume, actionName);
			} finally {
				running.remove(rs.id);
				MDC.remove(JobLogAppender.MDC_KEY);
			}
		});
	}

	private void run(RunningSession rs, boolean resume, String actionName) {
		JobExecutor je = rs.executor;
		JobsessionContext ctx = rs.context;
		XSBStatus status;
		try {
			List<JobTaskParameters> tasks;
			if (resume) {
				// A resume marks the context resumed, records what resumeExecution reports, then
				// asks for the tasks of the chosen action.
				ctx.setProperty(JobAndTaskContextUtils.JOB_RESUMED, Boolean.TRUE);
				update(ctx, je.resumeExecution(ctx));
				tasks = je.createJobTasks(actionName, rs.taskCount.get());
			} else {
				// The first task is planned before beforeExecution runs; a null task leaves only
				// post-processing tasks to run.
				JobTaskParameters first = je.createJobTaskParameters(ctx);
				update(ctx, je.beforeExecution(ctx));
				tasks = first == null ? null : Collections.singletonList(first);
			}
			status = runTasks(rs, tasks);
			// Post-processing is skipped after a cancel; its status is folded in, e.g. COMPLETED
			// main tasks and FAILED post tasks give PARTIAL.
			if (!rs.cancel) {
				XSBStatus post = runTasks(rs, je.createJobTasks(POST_PROCESSING_ACTION, rs.taskCount.get()));
				status = combine(status, post);
			}
		} catch (Throwable e) {
			logger.error("Job session " + rs.id + " failed: " + e.getMessage(), e);
			status = XSBStatus.FAILED;
		}
		// A cancel turns any outcome but FAILED into CANCELLED, e.g. PARTIAL becomes CANCELLED.
		if (rs.cancel && status != XSBStatus.FAILED) {
			status = XSBStatus.CANCELLED;
		}
		ExecutionResult end = null;
		try {
			end = je.afterExecution(status);
		} catch (Throwable e) {
			logger.error("Job session " + rs.id + " could not be closed: " + e.getMessage(), e);
			status = XSBStatus.FAILED;
		}
		// The executor's closing status replaces the computed one unless cancelled; otherwise
		// normal maps null or UNKNOWN to COMPLETED and STOPPED to CANCELLED, and a throwing
		// afterExecution leaves FAILED.
		XSBStatus finalStatus = end != null && end.getStatus() != null && status != XSBStatus.CANCELLED ? end.getStatus() : normal(status);
		boolean pending = finalStatus == XSBStatus.PENDING;
		// Actions are kept only for a PENDING end, which is what resumeSession offers later.
		Set<JobAction> actions = pending && end != null ? end.getActions() : null;
		// Persistent properties and task count are saved before the end status, so a resume finds
		// the final state.
		store.saveSessionState(rs.id, store.toJsonPersistent(ctx.getPersistentProperties()), rs.taskCount.get(),
				ctx.isRerunnable());
		store.endSession(rs.id, finalStatus.name(), end == null ? null : end.getResults(),
				end == null || end.getProperties() == null ? null : store.toJsonLenient(end.getProperties()),
				actions == null ? null : store.toJson(actions), !pending);
		logger.info("Job session {} ended with status {}", rs.id, finalStatus);
	}

	/** The status of a set of tasks: COMPLETED when all completed, FAILED when all failed, else PARTIAL. */
	private static XSBStatus combine(XSBStatus a, XSBStatus b) {
		if (a == null) {
			return b;
		}
		if (b == null || a == b) {
			return a;
		}
		// null with X gives X, equal statuses stay, a cancel on either side wins, and any other
		// mix, e.g. COMPLETED and FAILED, gives PARTIAL.
		if (a == XSBStatus.CANCELLED || b == XSBStatus.CANCELLED) {
			return XSBStatus.CANCELLED;
		}
		return XSBStatus.PARTIAL;
	}

	private static XSBStatus normal(XSBStatus status) {
		if (status == null || status == XSBStatus.UNKNOWN) {
			return XSBStatus.COMPLETED;
		}
		return status == XSBStatus.STOPPED ? XSBStatus.CANCELLED : status;
	}

	private XSBStatus runTasks(RunningSession rs, Collection<JobTaskParameters> tasks) throws InterruptedException {
		if (tasks == null || tasks.isEmpty()) {
			return null;
		}
		JobOptions options = rs.executor.getJobOptions();
		// maxThreads above zero sets the pool size; missing or non-positive values give one
		// thread, so tasks then run one at a time.
		int threads = options != null && options.getMaxThreads() != null && options.getMaxThreads() > 0
				? options.getMaxThreads() : 1;
		// A new pool per call, shut down in finally; the loop leaves normally only once no task is
		// open.
		ExecutorService pool = Executors.newFixedThreadPool(threads, daemon("jobsession-" + rs.id + "-task"));
		CompletionService<XSBStatus> done = new ExecutorCompletionService<XSBStatus>(pool);
		String mdc = String.valueOf(rs.id);
		XSBStatus status = null;
		int open = 0;
		try {
			List<JobTaskParameters> queue = new ArrayList<JobTaskParameters>(tasks);
			while (true) {
				// Each round submits the queued tasks with new ids; after a cancel the rest of the
				// queue is dropped.
				for (JobTaskParameters jp : queue) {
					if (rs.cancel) {
						break;
					}
					long taskId = rs.taskCount.incrementAndGet();
					done.submit(() -> {
						MDC.put(JobLogAppender.MDC_KEY, mdc);
						try {
							return runTask(rs, taskId, jp);
						} finally {
							MDC.remove(JobLogAppender.MDC_KEY);
						}
					});
					open++;
				}
				queue.clear();
				// Ends when nothing is running and nothing was submitted, so all tasks and every
				// task they added have finished.
				if (open == 0) {
					break;
				}
				XSBStatus taskStatus;
				try {
					// Waits for any one task; a task that threw counts as FAILED.
					taskStatus = done.take().get();
				} catch (java.util.concurrent.ExecutionException e) {
					taskStatus = XSBStatus.FAILED;
				}
				open--;
				// Each finished status is normalized, then folded into the total.
				status = combine(status, normal(taskStatus));
				JobTaskParameters more;
				// Tasks added by chunk executors are picked up only here, after some task
				// finishes, and go into the next round.
				while ((more = rs.newTasks.poll()) != null) {
					queue.add(more);
				}
			}
		} finally {
			pool.shutdown();
		}
		return status;
	}

	private XSBStatus runTask(RunningSession rs, long taskId, JobTaskParameters jp) {
		// The task row is created before its executor is looked up, so an unknown executor type
		// still leaves a FAILED task.
		store.createTask(rs.id, taskId, jp.getTaskType(), jp.getTaskName(), jp.getResourceId());
		TaskContext tc = new TaskContext(taskId, jp, rs.context);
		XSBStatus status = XSBStatus.COMPLETED;
		TaskExecutor te = null;
		try {
			te = getTaskExecutor(jp.getTaskExecutorType());
			// Registered so cancel and custom actions reach this executor while it runs.
			rs.activeTasks.put(taskId, te);
			ExecutionResult before = te.beforeExecution(tc);
			updateTask(tc, before);
			// A FAILED beforeExecution skips the chunks; with no chunk executor type the task has
			// no items and stays COMPLETED.
			if (before != null && before.getStatus() == XSBStatus.FAILED) {
				status = XSBStatus.FAILED;
			} else if (tc.getStepExecutorType() != null) {
				status = runChunks(rs, tc);
			}
		} catch (Throwable e) {
			logger.error("Task " + taskId + " of job session " + rs.id + " failed: " + e.getMessage(), e);
			status = XSBStatus.FAILED;
		}
		// A cancel only replaces COMPLETED; a FAILED task stays FAILED.
		if (rs.cancel && status == XSBStatus.COMPLETED) {
			status = XSBStatus.CANCELLED;
		}
		if (te != null) {
			try {
				// The executor's closing status overrides the computed one, and is still
				// normalized before being stored.
				ExecutionResult end = te.afterExecution(status);
				if (end != null && end.getStatus() != null) {
					status = end.getStatus();
				}
				updateTask(tc, end);
			} catch (Throwable e) {
				logger.error("Task " + taskId + " of job session " + rs.id + " could not be closed: " + e.getMessage(), e);
				status = XSBStatus.FAILED;
			}
			rs.activeTasks.remove(taskId);
		}
		// Persistent properties and task count are saved after every task, so a resume starts from
		// the latest finished task.
		store.endTask(rs.id, taskId, normal(status).name());
		store.saveSessionState(rs.id, store.toJsonPersistent(rs.context.getPersistentProperties()), rs.taskCount.get(),
				rs.context.isRerunnable());
		return status;
	}

	private XSBStatus runChunks(RunningSession rs, TaskContext tc) {
		// Looked up outside the try, so an unknown chunk type reaches runTask, which marks the
		// task FAILED without any chunk afterExecution.
		ChunkExecutor ce = getChunkExecutor(tc.getStepExecutorType());
		XSBStatus status = XSBStatus.COMPLETED;
		try {
			ce.beforeExecution(tc);
			Object item;
			// cancel is checked before each next(), so a cancel stops the loop between items and
			// the current item still finishes.
			while (!rs.cancel && (item = ce.next()) != null) {
				List<JobTaskParameters> more = ce.consume(ce.process(item));
				if (more != null) {
					// Added tasks go to the session's shared queue for runTasks instead of running
					// here.
					rs.newTasks.addAll(more);
				}
			}
			if (rs.cancel) {
				status = XSBStatus.CANCELLED;
			}
		} catch (Throwable e) {
			logger.error("Chunk of task " + tc.getTaskId() + " failed: " + e.getMessage(), e);
			status = XSBStatus.FAILED;
		}
		// Outside the try, so an exception here reaches runTask and fails the task.
		ce.afterExecution(status);
		return status;
	}

	// ---------------------------------------------------------------- recorder

	@Override
	public void update(JobsessionContext context, ExecutionResult result) {
		if (result == null) {
			return;
		}
		// A null result changes nothing; a percent of 0 or less leaves the stored percent as it
		// is.
		store.updateSessionProgress(context.getSessionId(), null, result.getResults(),
				result.getPercent() > 0 ? Integer.valueOf(result.getPercent()) : null);
	}

	@Override
	public void updateTask(TaskContext task, ExecutionResult result) {
		if (result == null) {
			return;
		}
		// Same percent rule as for sessions; properties are written as lenient JSON.
		store.updateTask(task.getSessionId(), task.getTaskId(), null,
				result.getPercent() > 0 ? Integer.valueOf(result.getPercent()) : null,
				result.getProperties() == null ? null : store.toJsonLenient(result.getProperties()));
	}

	@Override
	public void describe(JobsessionContext context, String description) {
		store.setSessionDescription(context.getSessionId(), description);
	}

	@Override
	public List<JobsessionDTO> getLiveJobsessions(JobsessionContext context) {
		List<JobsessionDTO> sessions = new ArrayList<JobsessionDTO>();
		// The context holds the job id as text, parsed back here; a non-numeric id throws
		// NumberFormatException.
		for (Map<String, Object> row : store.liveSessions(Long.parseLong(context.getJobId()), context.getSessionId())) {
			Map<String, Object> s = new HashMap<String, Object>();
			s.put("id", row.get("id"));
			s.put("jobId", str(row.get("job_id")));
			s.put("jobName", row.get("job_name"));
			s.put("policyId", row.get("policy_id"));
			s.put("status", row.get("status"));
			s.put("type", row.get("type"));
			s.put("params", store.fromJson((String) row.get("params")));
			// subPolicyType is read from the stored session properties under the key
			// subpolicyType.
			s.put("subPolicyType", store.fromJson((String) row.get("properties")).get("subpolicyType"));
			sessions.add(fieldMapper.convertValue(s, JobsessionDTO.class));
		}
		return sessions;
	}

	private static ThreadFactory daemon(String name) {
		// Numbers threads per factory, e.g. jobsession-1, jobsession-2, and marks each daemon.
		AtomicInteger n = new AtomicInteger();
		return r -> {
			Thread t = new Thread(r, name + "-" + n.incrementAndGet());
			t.setDaemon(true);
			return t;
		};
	}
}
