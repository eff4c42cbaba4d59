package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The answer to a call the plugin runs as a task: the id of the task to poll.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PluginTaskReceipt {
	private String taskId;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
