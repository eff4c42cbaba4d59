package com.seldevel.ecx.remoteexecutor;

import java.nio.file.Path;
import java.util.Map;

/**
 * Contract for running commands and moving files on a remote guest within a session that
 * createSession opens and removeSession ends.
 */
public interface RemoteExecutor {
	
	/**
	 * Substitute for remote working directory
	 */
	public static final String SUBSTITUTE_REMOTE_WORKING_DIRECTORY = "_SUBSTITUTE_REMOTE_WORKING_DIRECTORY_";

	/**
	 * Creates a session.
	 *
	 * @param xOpts the x opts
	 */
	public void createSession(Map<String, String> xOpts);

	/**
	 * Takes the same option map as createSession.
	 */
	void validateSessionNoDeployment(Map<String, String> xOpts);
	
	/**
	 * Executes the command given.
	 *
	 * @param <T> the generic type
	 * @param object the object
	 * @param returnValueClass the return value class
	 * @param callback the callback : Callback can keep a flag as true 
	 * if process is to be terminated i.e. Process is waiting for callback.cancellationFlag in non-blocking wait fashion
	 * @return T the return value class
	 */
	public <T> T exec(final Object object, final Class<T> returnValueClass, RemoteExecutorCallBack callback);
	
	
	/**
	 * Deprecated. New callers should use the three-argument exec, which takes no message id.
	 */
	@Deprecated
	public <T> T exec(String msgId, final Object object, final Class<T> returnValueClass, RemoteExecutorCallBack callback);
	
	
	/**
	 * This API should be used when expected output/result of the command execution is an integer value (such as 0|1)
	 * It is responsibility of the caller program to read/stream the command execution output/result.
	 * This mode is useful for continuous data streaming type of task unlike discrete task such as read a file over ssh etc..
	 * A thread is spawned off for reading the error stream.
	 * 
	 * @param command the command to execute
	 * @param workingDir the workingDir as directory is changed to this directory
	 * @return returns the long value for success or failure as ERROR_STATUS
	 */
	public long exec(String command, String workingDir);
	
	
	/**
	 * This API should be used when expected output/result of the command execution is an integer value (such as 0|1)
	 * It is responsibility of the caller program to read/stream the command execution output/result.
	 * Output will be logged on to JobLog
	 * This mode is useful for continuous data streaming type of task unlike discrete task such as read a file over ssh etc..
	 * A thread is spawned off for reading the error stream.
	 * 
	 * @param command the command to execute
	 * @param workingDir the workingDir as directory is changed to this directory
	 * @return returns the long value for success or failure as ERROR_STATUS
	 */
	public long execOutputToJobLog(String command, String workingDir);
	
	/**
	 * Retrieve file from remote BCO machine to local using same name as original file
	 * This api uses changeDirectory(workingDirectory);get(fileName).
	 * Input is the filename with full path.
	 * 
	 * @param remoteFileName the remoteFileName name
	 * @return the local file name
	 */
	public String retrieveFile(String remoteFileName);
	
	/**
	 * Retrieve file from remote BCO machine to local using same name as original file
	 * Name of the local file may be the same as remote file or different.
	 * 
	 * @param remoteFileName the remoteFileName name
	 * @param localTempDirForFileLocation - the temp directory where file will be download
	 * @param localFileName - the local file name
	 * @param fastFolderDatastoreConfig if fast folder data store configuration
	 * @return the local file name
	 */
	@Deprecated
	public String retrieveFile(String remoteFileName, String localTempDirForFileLocation, String localFileName, String fastFolderDatastoreConfig);
	
	
	/**
	 * Deliver a file from local to a remote BCO machine.
	 * Destination file name will be win same the filename-path name as srcFileName.
	 * 
	 * @param srcFileName - Source file name with full absolute path
	 * @param guestDir - the destination directory on the guest
	 */
	public void deliverFile(String srcFileName, String guestDir);
	
	
	/**
	 * Deliver a file from local to a remote BCO machine.
	 * Destination file name will be win same the filename-path name as srcFileName.
	 * 
	 * @param srcFileName - Source file name with full absolute path
	 * @param guestDir - the destination directory on the guest
	 * @param fastFolderDatastoreConfig if fast folder data store configuration
	 */
	@Deprecated
	public void deliverFile(String srcFileName, String guestDir, String msgId, String fastFolderDatastoreConfig);
	
	
	
	public void removeSession();

	public String getTemporaryWorkingDirectory();
	public String getLocalWorkingDirectory();
	
	/**
	 * Deprecated. Like exec(command, workingDir), it returns a long status rather than a typed
	 * result.
	 */
	@Deprecated
	public long exec(String bcoCmd, Path file);

    public String getECXAddress();
    
    public void cancelRemoteCommand();
    
    /**
     * throwExceptionFlag selects whether a failed cancellation may throw. The no-argument form
     * leaves that choice to the implementation.
     */
    public void cancelRemoteCommand(boolean throwExceptionFlag);
    
	void uninstallService();

	/**
	 * Replaces the option map without going through createSession.
	 */
	public void setxOpts(Map<String, String> xOpts);

	/**
	 * The default does nothing, so on implementations that don't override it, no session exists
	 * after this call.
	 */
	default void createSessionNoApps(Map<String, String> xOpts){
	}

	int getRemoteDeployerPort();


}
