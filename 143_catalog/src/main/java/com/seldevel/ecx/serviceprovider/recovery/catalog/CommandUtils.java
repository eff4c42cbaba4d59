package com.seldevel.ecx.serviceprovider.recovery.catalog;

import com.syncsort.dp.xsb.commons.utility.ShellUtility;
import com.syncsort.dp.xsb.commons.utility.ShellUtility.ShellCommandResult;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for running commands 
 *
 */
public class CommandUtils {	
	
	private static final Logger logger = LoggerFactory.getLogger(CommandUtils.class);
	
	private static final String MOUNT_OPTIONS="rw,bg,hard,nointr,wsize=32768,rsize=32768,"
									+ "tcp,actimeo=0,vers=3,timeo=600";
	private static final String RESTORE_COMMAND = "shopt -u huponexit; {0}";
	
	public static ShellCommandResult runShellCommand(String command) {
		ShellCommandResult result = ShellUtility.command(command);
		return result;
	}
	
	public static ShellCommandResult runShellCommand(String[] command) {
		return  ShellUtility.command(command);
	}
	
	public static void runRestoreCommand(String command)throws IOException{
		logger.info("Running the following command to run : "+command);
		
		try{
			// Split into words as Runtime.exec does; the output is discarded, so the child never
			// blocks on a full pipe.
			new ProcessBuilder(command.trim().split("\\s+")).redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.redirectError(ProcessBuilder.Redirect.DISCARD).start().getOutputStream().close();
		}
		catch(Exception e){
			System.out.println("Command error " + e.toString());
			e.printStackTrace();
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
	}
	
	/**
	 * Gives everyone read permission, and only the 
	 * owner write permission, on the given directory path 
	 * @param path - path of the directory we want to change permissions for
	 */
	public static ShellCommandResult giveAllPermissions(String path) {
		return  ShellUtility.command(allPermissionsCommand(path));
	}
	
	private static String[] allPermissionsCommand(String path) {
		return new String[] { "sudo", "chmod", "-R", "755", "--", path };
	}
	
	/**
	 * Checks whether run shell was successful or not
	 */
	public static boolean isRunShellCommandSuccessful(ShellCommandResult result) {
			// interpret the exitcode to see whether the
			// shell command was successful or not
			if (result != null && (result.getExitCode() == 0))
				return true;
			else
				return false;
	}
	/**
	 * Mounts the remote path provided by user
	 * onto the local path
	 */
	public static ShellCommandResult mount(String remoteServer, String remotePath, String localShare) {
		    //Create the local directory localShare if it does not exist
			Path localSharePath = Paths.get(localShare);		
			boolean pathExists = Files.exists(localSharePath, new LinkOption[]{ LinkOption.NOFOLLOW_LINKS});
			
			if (!pathExists){
			//Creating it 	
				String[] mkdirCommand = new String[] { "mkdir", "--", localShare };
				ShellCommandResult result = ShellUtility.command(mkdirCommand);			
				logger.info( String.join(" ", mkdirCommand) + "==>  result: " +result.getExitCode());
			}
			
			//Mounting here
			String[] mountCommand = new String[] { "sudo", "mount", "-t", "nfs", "-o", MOUNT_OPTIONS,
					remoteServer + ":" + remotePath, localShare };
			logger.info("Mount command  result:"  +String.join(" ", mountCommand) );
			ShellCommandResult result = ShellUtility.command(mountCommand);
			logger.info("Mount command  result:"  +result.getExitCode() );
			
			//Giving everyone permission to read; only the owner may write
			ShellCommandResult permission = ShellUtility.command(allPermissionsCommand(localShare));
			logger.info("Giving permission to all users ==>  result:"+ permission.getExitCode());			

		return result;		
	}
}
