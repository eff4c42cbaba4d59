package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.syncsort.dp.xsb.restclient.RestClient;

/**
 * The schedule trigger of a job, kept by the server's trigger API (/api/endeavour/trigger): a trigger
 * {"jobId", "type", "frequency", "activateDate", "metadata"} whose metadata names what it starts.
 * Subclasses give the schedule and the metadata that identifies their trigger.
 */
public abstract class Schedule {

	private static final String TRIGGER_PATH = "/api/endeavour/trigger";

	private final String sessionId;
	private final String jobId;
	private final RestClient restClient = new RestClient();

	protected Schedule(String sessionId, String jobId) {
		this.sessionId = sessionId;
		this.jobId = jobId;
	}

	/** The schedule ("type", "frequency", "activateDate" …), null when there is none. */
	protected abstract Map<String, Object> getScheduleSpec();

	/** The metadata the trigger carries; its entries identify the trigger among the job's triggers. */
	protected abstract Map<String, Object> getMetadata();

	public void createSchedule() {
		Map<String, Object> body = triggerBody();
		if (body != null) {
			restClient.postRemote(body, TRIGGER_PATH, sessionId, Map.class);
		}
	}

	/** Replaces the job's trigger by the current schedule (creates it when there is none). */
	public void updateSchedule() {
		List<String> ids = findTriggers();
		Map<String, Object> body = triggerBody();
		if (ids.isEmpty()) {
			if (body != null) {
				restClient.postRemote(body, TRIGGER_PATH, sessionId, Map.class);
			}
			return;
		}
		for (String id : ids) {
			if (body == null) {
				restClient.deleteRemoteWithHref(restClient.getRootUrl() + TRIGGER_PATH + "/" + id, sessionId);
			} else {
				restClient.putRemote(body, TRIGGER_PATH + "/" + id, sessionId, Map.class);
			}
		}
	}

	public void deleteSchedule() {
		for (String id : findTriggers()) {
			restClient.deleteRemoteWithHref(restClient.getRootUrl() + TRIGGER_PATH + "/" + id, sessionId);
		}
	}

	private Map<String, Object> triggerBody() {
		Map<String, Object> spec = getScheduleSpec();
		if (spec == null) {
			return null;
		}
		Map<String, Object> body = new LinkedHashMap<String, Object>(spec);
		body.put("jobId", jobId);
		body.put("metadata", getMetadata());
		return body;
	}

	/** The ids of the job's triggers whose metadata matches this schedule's. */
	@SuppressWarnings("unchecked")
	private List<String> findTriggers() {
		List<String> ids = new ArrayList<String>();
		Map<String, Object> answer = restClient.getRemote(TRIGGER_PATH, Map.class, sessionId);
		Object triggers = answer == null ? null : answer.get("triggers");
		if (!(triggers instanceof List)) {
			return ids;
		}
		Map<String, Object> metadata = getMetadata();
		for (Object o : (List<Object>) triggers) {
			if (!(o instanceof Map)) {
				continue;
			}
			Map<String, Object> trigger = (Map<String, Object>) o;
			if (!jobId.equals(String.valueOf(trigger.get("jobId")))) {
				continue;
			}
			Object m = trigger.get("metadata");
			boolean match = true;
			for (Map.Entry<String, Object> e : metadata.entrySet()) {
				if (!(m instanceof Map) || e.getValue() != null && !e.getValue().equals(((Map<String, Object>) m).get(e.getKey()))) {
					match = false;
				}
			}
			if (match && trigger.get("id") != null) {
				ids.add(String.valueOf(trigger.get("id")));
			}
		}
		return ids;
	}

	@SuppressWarnings("unchecked")
	protected static Map<String, Object> asMap(Object value) {
		return value instanceof Map ? (Map<String, Object>) value : null;
	}
}
