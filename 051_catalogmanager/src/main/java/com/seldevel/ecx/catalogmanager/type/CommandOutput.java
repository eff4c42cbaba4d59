package com.seldevel.ecx.catalogmanager.type;

/**
 * What a script run by the catalog manager printed and its exit code (as text; "0" is success).
 */
public class CommandOutput {

	private String commandOutput;
	private String commandErrorOutput;
	private String errorCode;

	public String getCommandOutput() {
		return commandOutput;
	}

	public void setCommandOutput(String commandOutput) {
		this.commandOutput = commandOutput;
	}

	public String getCommandErrorOutput() {
		return commandErrorOutput;
	}

	public void setCommandErrorOutput(String commandErrorOutput) {
		this.commandErrorOutput = commandErrorOutput;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
