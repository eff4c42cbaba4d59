package com.syncsort.dp.xsb.job;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.JobsessionDTO;

/**
 * State of one job session shared by its job, task and chunk executors: the policy as it was when the
 * session started, the user it runs as, the request's input parameters, in-memory properties and the
 * persistent properties kept with the session record (so a resumed session gets them back).
 */
public class JobsessionContext {

	private Long sessionId;
	private String jobId;
	private EndeavourPolicyDTO policySnapshot;
	private UserContext runAsUserContext;
	private String description;
	private String granularSecret;
	private String granularAddress;
	private boolean rerunnable;
	private final Map<String, Object> properties = Collections.synchronizedMap(new HashMap<String, Object>());
	private final Map<String, Object> persistentProperties = Collections.synchronizedMap(new HashMap<String, Object>());
	private Map<String, Object> inputParameters = new HashMap<String, Object>();
	private transient JobsessionRecorder recorder;

	public JobsessionContext() {
	}

	public JobsessionContext(Long sessionId, String jobId, EndeavourPolicyDTO policySnapshot,
			UserContext runAsUserContext, JobsessionRecorder recorder) {
		this.sessionId = sessionId;
		this.jobId = jobId;
		this.policySnapshot = policySnapshot;
		this.runAsUserContext = runAsUserContext;
		this.recorder = recorder;
	}

	public Long getSessionId() {
		return sessionId;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public EndeavourPolicyDTO getPolicySnapshot() {
		return policySnapshot;
	}

	public UserContext getRunAsUserContext() {
		return runAsUserContext;
	}

	public void setRunAsUserContext(UserContext runAsUserContext) {
		this.runAsUserContext = runAsUserContext;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		if (recorder != null) {
			recorder.describe(this, description);
		}
	}

	public String getGranularSecret() {
		return granularSecret;
	}

	public void setGranularSecret(String granularSecret) {
		this.granularSecret = granularSecret;
	}

	public String getGranularAddress() {
		return granularAddress;
	}

	public void setGranularAddress(String granularAddress) {
		this.granularAddress = granularAddress;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, Object value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	/** Appends a value to the list kept under the key, creating the list when there is none. */
	@SuppressWarnings("unchecked")
	public void addPropertyToList(String key, Object value) {
		synchronized (properties) {
			Object list = properties.get(key);
			if (!(list instanceof List)) {
				list = new ArrayList<Object>();
				properties.put(key, list);
			}
			((List<Object>) list).add(value);
		}
	}

	public void removeProperty(String key) {
		properties.remove(key);
	}

	public boolean isRerunnable() {
		return rerunnable;
	}

	/** Marks the session as one that may be run again (kept with the session record). */
	public void setRerunnable(boolean rerunnable) {
		this.rerunnable = rerunnable;
	}

	public Map<String, Object> getPersistentProperties() {
		return persistentProperties;
	}

	public Object getPersistentProperty(String key) {
		return persistentProperties.get(key);
	}

	public void setPersistentProperty(String key, Object value) {
		persistentProperties.put(key, value);
	}

	public Map<String, Object> getInputParameters() {
		return inputParameters;
	}

	public void setInputParameters(Map<String, Object> inputParameters) {
		this.inputParameters = inputParameters == null ? new HashMap<String, Object>() : inputParameters;
	}

	/** Records a progress/status report of the job in its session. */
	public void update(ExecutionResult result) {
		if (recorder != null) {
			recorder.update(this, result);
		}
	}

	void updateTask(TaskContext task, ExecutionResult result) {
		if (recorder != null) {
			recorder.updateTask(task, result);
		}
	}

	/** The other sessions of this session's job that are still running. */
	public List<JobsessionDTO> getLiveJobsessions() {
		return recorder == null ? Collections.<JobsessionDTO>emptyList() : recorder.getLiveJobsessions(this);
	}
}
