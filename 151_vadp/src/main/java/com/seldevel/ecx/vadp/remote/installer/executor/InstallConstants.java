package com.seldevel.ecx.vadp.remote.installer.executor;

/**
 * Constants when using the installer subsystem.
 * 
 */
public class InstallConstants {

	// Execution input and output keys and values
	public static final String ARGUMENT = "argument";
	public static final String COMMAND = "command";
	public static final String HOSTADDRESS = "hostAddress";
	public static final String INPUT = "input";
	public static final String OUTPUT = "output";
	public static final String PASSWORD = "password";
	public static final String SCRIPT = "sudo_runcommand.sh";
	public static final String STATUS = "status";
	public static final String SUCCESSFUL_CMD_STATUS = "0";
	public static final String UNIQUEID = "uniqueID";
	public static final String USERNAME = "username";
	public static final String ERROR = "error";
	public static final String VERSION = "version";
	// If the "status" is this, then the user lacks sudo privileges
	public static final String INSUFFICIENT_PERMISSIONS_CMD_STATUS = "200";

	private InstallConstants() {}
}
