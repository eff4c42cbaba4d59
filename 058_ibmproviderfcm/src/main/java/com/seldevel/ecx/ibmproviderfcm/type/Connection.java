package com.seldevel.ecx.ibmproviderfcm.type;

import java.io.File;

/**
 * Purpose: Provide SSH connection methods and contains connection information.
 */
public interface Connection {

	/**
	 * @param command - the command to exeucte in VM
	 * @param timeout - the timeout to execute the command in VM
	 * @param stdOut - the output stream
	 * @param stdErr - the error stream
	 * @param args - argument strings to pass to the command
	 * @return process's exit status
	 */
	int executeCommand(String command, long timeout, File stdOut, File stdErr, String... args);
	
	/**
	 * Open new session and channel for this connection.
	 */
	void openSession();

	/**
	 * @param command - the command to exeucte in VM
	 * @param timeout - the timeout to execute the command in VM
	 * @param stdOut - the output stream
	 * @param stdErr - the error stream
	 * @param args - argument strings to pass to the command
	 * @return process's exit status
	 */
	int executeSessionCommand(String command, long timeout, File stdOut, File stdErr, String... args);

	/**
	 * Close session and channel of this connection.
	 */
	void closeSession();

	/**
	 * Get unique connection key.
	 * 
	 * @return connection key
	 */
	String getKey();

	/**
	 * Check if session is opened for this connection.
	 * 
	 * @return true if session is opened
	 */
	boolean isSessionOpen();

	/**
	 * Create new instance of Connection with the same properties (including key).
	 * 
	 * @return {@link Connection} instance
	 */
	Connection newInstance(ClientParam clientParam);
}
