package com.seldevel.ecx.application.saphana.impl.data;

import java.util.List;

/** The request sent to the remote tool script: the command to run and the paths it works on. */
public class DiskInfoRequest {

	private String command;
	private List<String> paths;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public List<String> getPaths() {
		return paths;
	}

	public void setPaths(List<String> paths) {
		this.paths = paths;
	}
}
