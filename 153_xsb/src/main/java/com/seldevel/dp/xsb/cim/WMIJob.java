package com.seldevel.dp.xsb.cim;

import intel.management.wsman.WsmanConnection;

import java.util.Collections;
import java.util.Map;

/**
 * A job a WMI method started (a CIM_ConcreteJob, e.g. Msvm_ConcreteJob), followed through its object
 * path: update() reads its state again. A method that finished at once gives a job without a path, done
 * and not failed.
 */
public class WMIJob {

	private static final int COMPLETED = 7;
	private static final int TERMINATE = 4;

	protected final WsmanConnection connection;
	protected final String namespace;
	protected final String path;

	private int jobState = COMPLETED;
	private int percentComplete = 100;
	private String errorDescription;
	private String instanceId;

	public WMIJob(WsmanConnection connection, String namespace, String path) {
		this.connection = connection;
		this.namespace = namespace;
		this.path = path;
		if (path != null) {
			update();
		}
	}

	public void update() {
		if (path == null) {
			return;
		}
		Map<String, Object> job = connection.get(namespace, path);
		jobState = Integer.parseInt(String.valueOf(job.get("JobState")));
		Object percent = job.get("PercentComplete");
		percentComplete = percent == null ? 0 : Integer.parseInt(percent.toString());
		Object error = job.get("ErrorDescription");
		errorDescription = error == null ? null : error.toString();
		Object id = job.get("InstanceID");
		instanceId = id == null ? null : id.toString();
	}

	/** Completed, terminated, killed or ended with an exception. */
	public boolean isDone() {
		return jobState >= COMPLETED;
	}

	public boolean isFailed() {
		return isDone() && jobState != COMPLETED;
	}

	public int getPercentage() {
		return percentComplete;
	}

	public String getErrorMessage() {
		return errorDescription;
	}

	protected String getInstanceId() {
		return instanceId;
	}

	public void cancel() {
		if (path != null && !isDone()) {
			connection.invoke(namespace, path, "RequestStateChange",
					Collections.singletonMap("RequestedState", TERMINATE));
		}
	}
}
