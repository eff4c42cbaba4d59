package com.seldevel.ecx.ssh;

import java.util.Map;

/**
 * The <code>SshService</code> interface defines methods to perform SSH commands
 * or local shell commands to be performed in a remote host.
 * 
 */
public interface SshService {

	/** <code>DEFAULT_SSH_PORT</code> value is set to <code>22</code> */
	int DEFAULT_SSH_PORT = 22;

	// String constants for UNIX and Windows shells
	String SHELL_CMD_MKDIR = "mkdir";
	String SHELL_CMD_RMDIR = "rmdir";
	String SHELL_CMD_CD = "cd";
	String SHELL_CMD_CHOWN = "chown";
	String SHELL_CMD_SUDO = "sudo";
	String SHELL_CMD_EXIT = "exit";
	/**
	 * Shell operator that runs the next command only if the previous one exits with status 0.
	 */
	String CMD_CHAIN_OP = "&&";

	/**
	 * Options keep a leading space so they append directly, e.g. UNIX_CMD_RM + UNIX_OPT_R +
	 * UNIX_OPT_F gives "rm -r -f".
	 */
	String UNIX_CMD_RM = "rm";

	// Windows options for rmdir (or rd)
	String WIN_OPT_Q = " /Q"; // Quiet mode, do not ask if ok to remove a
								// directory tree with /S
	String WIN_OPT_S = " /S"; // Removes all directories and files in the
								// specified directory in addition to the
								// directory itself

	// Unix command options
	String UNIX_OPT_R = " -r"; // recursive mode
	/**
	 * chown takes only upper-case -R for recursion, so it is kept apart from UNIX_OPT_R.
	 */
	String UNIX_OPT_CAP_R = " -R"; // recursive mode
	String UNIX_OPT_F = " -f"; // forcing delete, don't ask for confirmation
	// While creating directories if parent dirs are not available then mkdir
	// fails. However option -p can be set to ensure parent dirs also get
	// created.
	String UNIX_OPT_P = " -p";

	/**
	 * Joins command and argument with one space, e.g. "mkdir -p" and "/a/b" give "mkdir -p /a/b".
	 */
	String FMT_CMD = "%s %s";
	/**
	 * Wraps the third value in parentheses, e.g. "a", "b", "c" give "a b (c)".
	 */
	String FMT_CHAINED_CMD = "%s %s (%s)";

	/**
	 * @param remote_cmd
	 * @return Returns the exit status of the command.
	 * @throws Exception
	 */
	int execute(String remote_cmd) throws Exception;

	/**
	 * @param remote_cmd
	 * @param inputData
	 * @return Returns the exit status of the command.
	 * @throws Exception
	 */
	int execute(String remote_cmd, String inputData) throws Exception;

	/**
	 * @param remote_cmd
	 * @param env
	 * @param inputData
	 * @return Returns the exit status of the command.
	 * @throws Exception
	 */
	int execute(String remote_cmd, Map<String, String> env, String inputData)
			throws Exception;

	/**
	 * @param dir
	 * @param env
	 * @param names
	 * @throws Exception
	 */
	
	void execute(String dir, Map<String, String> env, String[] names) throws Exception;
	
	/**
	 * @param dir
	 * @param names
	 * @throws Exception
	 */
	void execute(String dir, String[] names) throws Exception;
	
	/**
	 * @param commandList
	 * @throws Exception
	 */
	void execute(String []commandList) throws Exception;

	/**
	 * @throws Exception
	 */
	void remoteShell() throws Exception;

	/**
	 * close any connection related resources here.
	 */
	void close();

}
