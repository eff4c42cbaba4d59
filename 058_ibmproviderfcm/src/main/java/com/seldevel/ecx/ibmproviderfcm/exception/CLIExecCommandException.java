package com.seldevel.ecx.ibmproviderfcm.exception;

/**
 * Purpose: Exception to be thrown when executing commands using CLI.
 */
public class CLIExecCommandException extends CLIException {

	private static final long serialVersionUID = 8389201904779933640L;

	/**
	 * Creates an exception object with the given reason.
	 * @param reason
	 */
	public CLIExecCommandException(String reason) {
		super(reason);
	}


	public CLIExecCommandException(String msg, String errorCode) {
		super(msg);
		setErrorCode(errorCode);
	}

	public CLIExecCommandException(String msg, Throwable throwable) {
		super(msg, throwable);
	}

	public CLIExecCommandException(Throwable t) {
		super(t.getMessage(), t);
	}
}
