package com.syncsort.dp.xsb.serviceprovider.commons.cache;

import com.syncsort.dp.xsb.job.TaskContext;

/**
 * A provider node (of a type such as "hypervisor") an inventory task works on, with the task's context.
 * isNew tells whether the node was added to the tracker or another task already had it.
 */
public class ProviderNodeInfo {

	private final String type;
	private final String id;
	private final String name;
	private final TaskContext taskContext;
	private boolean isNew;

	public ProviderNodeInfo(String type, String id, String name, TaskContext taskContext) {
		this.type = type;
		this.id = id;
		this.name = name;
		this.taskContext = taskContext;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public TaskContext getTaskContext() {
		return taskContext;
	}

	public boolean isNew() {
		return isNew;
	}

	void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	String key() {
		return type + ":" + id + ":" + name;
	}
}
