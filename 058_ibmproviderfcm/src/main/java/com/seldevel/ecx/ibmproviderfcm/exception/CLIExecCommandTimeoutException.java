package com.seldevel.ecx.ibmproviderfcm.exception;

/**
 * Purpose: Exception to be thrown when executing commands using CLI and it takes longer than expected.
 */
public class CLIExecCommandTimeoutException extends CLIException {

	private static final long serialVersionUID = 3210336868010301614L;

	/**
	 * Creates an exception object with the given reason.
	 * @param reason
	 */
	public CLIExecCommandTimeoutException(String reason) {
		super(reason);
	}


}
