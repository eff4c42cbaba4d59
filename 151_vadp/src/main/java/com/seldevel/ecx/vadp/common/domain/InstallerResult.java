/*
 * Jackson model of the installer script's reply; failed() is the single test callers apply to it.
 */
package com.seldevel.ecx.vadp.common.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * What the installer script (sudo_runcommand.sh) writes back: its "output" block with a status
 * ("0" = success) and the command's stdout.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstallerResult {

	/**
	 * Compared by exact string equality, so a status of " 0" or "00" counts as a failure.
	 */
	private static final String SUCCESSFUL_STATUS = "0";

	private Output output;

	public Output getOutput() {
		return output;
	}

	public void setOutput(Output output) {
		this.output = output;
	}

	@JsonIgnore
	public boolean failed() {
		return output == null || !SUCCESSFUL_STATUS.equals(output.getStatus());
	}

	@Override
	public String toString() {
		return "InstallerResult [output=" + output + "]";
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Output {
		private String status;
		private String stdout;
		private String error;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getStdout() {
			return stdout;
		}

		public void setStdout(String stdout) {
			this.stdout = stdout;
		}

		public String getError() {
			return error;
		}

		public void setError(String error) {
			this.error = error;
		}

		@Override
		public String toString() {
			return "[status=" + status + ", stdout=" + stdout + ", error=" + error + "]";
		}
	}
}
