/*
 * Deploys files to a remote server and runs commands on it, using an SSH command service and an
 * FTP service of type FTP_SSH, both created at construction. File transfers build both paths with
 * getOSPath and hand them to the FTP service. Directory and ownership operations build a shell
 * line with quoteArg and run it through execute(String), which reduces any exception to result
 * code 8 and always reports COMPLETED; those callers then throw on a non-zero code. The target OS
 * type decides separators, quoting and command names. Several interface operations are unsupported
 * and throw, and close releases both services.
 */
package com.seldevel.ecx.deploy;

import com.seldevel.ecx.deploy.DeployerFactory.OSType;
import com.seldevel.ecx.deploy.OperationStatus.OperationState;
import com.seldevel.ecx.deploy.common.DeployerConfiguration;
import com.seldevel.ecx.deploy.common.DeployerHelper;
import com.seldevel.ecx.ftp.FtpService;
import com.seldevel.ecx.ftp.FtpServiceFactory;
import com.seldevel.ecx.ftp.FtpServiceFactory.FtpType;
import com.seldevel.ecx.ssh.SshService;
import com.seldevel.ecx.ssh.SshServiceFactory;
import com.seldevel.ecx.ssh.SshServiceFactory.SshType;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides the server-based access used to deploy and execute
 * on a generic server.
 *
 */

public class GenericDeployer implements Deployer  {

	private static final Logger logger = LoggerFactory.getLogger(GenericDeployer.class);

	// supported cross-platform extra operation extended options
	public static final String XOPT_FTP_TRANSFER_MODE = "FTP_TRANSFER_MODE"; 
	public static final String XOPT_RECURSE = "RECURSE";
	
	/**
	 * Filled with the method name, the formatted arguments and the class name, e.g. "Method
	 * execute(ls) is not supported by com.seldevel.ecx.deploy.GenericDeployer implementation".
	 */
	protected final static String FMT_NOT_SUPPORTED = "Method %s(%s) is not supported by %s implementation";
	
	// ssh server is UNIX - this is default
	private static final String FMT_PATHSPEC_UNIX = "%s/%s";		
	// ssh server is WINDOWS
	private static final String FMT_PATHSPEC_WINDOWS = "%s\\%s";
	
	// formats an OS-dependent path
	protected String getOSPath(String parentDir, String fileName) {
		String path = null;
		// protect against bad parentDir
		if(parentDir == null) {
			// A null parent resolves against ".", so null with "a.txt" gives "./a.txt" on Unix and
			// ".\a.txt" on Windows.
			parentDir = ".";			
		}
		if(targetOSType == OSType.WINDOWS) {
			path = String.format(FMT_PATHSPEC_WINDOWS, parentDir, fileName);
		} else {
			// Only the Unix branch tidies parentDir: one trailing "/" is dropped and a leading "~"
			// becomes ".". So "~/work/" with "a.txt" gives "./work/a.txt", and "/" becomes "" and
			// gives "/a.txt".
			if(parentDir.endsWith("/")) {
				// remove trailing "/"
				parentDir = parentDir.substring(0, parentDir.length() - 1);
			}
			if(parentDir.startsWith("~")) {
				// replace home dir specific character with "."
				parentDir = "." + parentDir.substring(1);
			}
			path = String.format(FMT_PATHSPEC_UNIX, parentDir, fileName);
		}
		return path;
	}

	// quotes a single command-line argument for the target OS shell
	private String quoteArg(String arg) {
		// String.valueOf turns a null argument into the text "null" rather than failing.
		String value = String.valueOf(arg);
		if(targetOSType == OSType.WINDOWS) {
			// On Windows, embedded double quotes are removed rather than escaped before wrapping,
			// so a"b becomes "ab".
			return "\"" + value.replace("\"", "") + "\"";
		}
		// A leading "~/" stays outside the quotes so a Unix shell still expands the home
		// directory; "~/my dir" becomes ~/'my dir'.
		if(value.startsWith("~/")) {
			return "~/" + quoteArg(value.substring(2));
		}
		// Each single quote closes the quoted text, adds an escaped quote and reopens it, so it's
		// becomes 'it'\''s'.
		return "'" + value.replace("'", "'\\''") + "'";
	}

	// sets only the target OS, no ssh/ftp services are created
	protected GenericDeployer(OSType osType) {
		// Used by subclasses that supply their own transport. The SSH and FTP services and
		// deployerConfig stay null, which is why close checks for null.
		this.targetOSType = osType;
	}
	
	protected OSType targetOSType;
	protected DeployerConfiguration deployerConfig;
	private SshService mySshService;
	private FtpService myFtpService;
	
	/**
	 * Both services get the same host, port, user, password and xOpts; if either factory call
	 * throws, construction fails.
	 */
	public GenericDeployer(OSType osType, String hostname, int portNumber, String user, String password, Map<String, String> xOpts) throws Exception {
		targetOSType = osType;
		deployerConfig = DeployerHelper.getDeployerconfig();
		mySshService = SshServiceFactory.getSshService(SshType.SSH_STANDARD.toString(), hostname, portNumber,
				user, password, xOpts);
		myFtpService = FtpServiceFactory.getFtpService(FtpType.FTP_SSH.toString(), hostname, portNumber,
				user, password, xOpts);
	}

	@Override
	public void deliver(String fromDirPath, String fromFileName,
			String toDirPath, String toFileName, Map<String, String> xOpts) throws Exception {
		
		String parms = String.format("%s, %s, %s, %s", fromDirPath, fromFileName, toDirPath, toFileName);
		logger.debug("Deployer.{}({}) method called...", "deliver", parms);

		String localPath = getOSPath(fromDirPath, fromFileName);
		String remotePath = getOSPath(toDirPath,  toFileName);
		// BINARY applies only when xOpts is null. With a map given, the mode is whatever
		// parseTransferMode yields for its FTP_TRANSFER_MODE entry, even if that entry is absent.
		FtpService.TransferMode mode = FtpService.TransferMode.BINARY;
		if(xOpts != null) {
			mode = FtpServiceFactory.parseTransferMode(xOpts.get(XOPT_FTP_TRANSFER_MODE));
		}
		
		// Both paths go through getOSPath, so the local path is also formatted by the target OS
		// rules.
		myFtpService.uploadFile(localPath, remotePath, mode);
	}

	@Override
	public OperationStatus retrieve(String fromDirPath, String fromFileName,
			String toDirPath, String toFileName, Map<String, String> xOpts) throws Exception {
		
		String parms = String.format("%s, %s, %s, %s", fromDirPath, fromFileName, toDirPath, toFileName);
		logger.debug("Deployer.{}({}) method called...", "retrieve", parms);
	
		String remotePath = getOSPath(fromDirPath, fromFileName);
		String localPath = getOSPath(toDirPath, toFileName);
		FtpService.TransferMode mode = FtpService.TransferMode.BINARY;
		if(xOpts != null) {
			mode = FtpServiceFactory.parseTransferMode(xOpts.get(XOPT_FTP_TRANSFER_MODE));
		}
		
		myFtpService.downloadFile(remotePath, localPath, mode);
		// No status object is produced and the caller gets null, so a failed download can only
		// show up as an exception from the transfer.
		return null;
	}

	@Override
	public OperationStatus execute(String command) throws Exception {
		logger.debug("Deployer.{}({}) method called...", "execute", command);
		
		OperationStatus opStatus = new OperationStatus();
		try {
			// The SSH service supplies the command's result code. Any exception from it is
			// discarded and replaced by result code 8, so callers see the failure only through
			// that code.
			int resultCode = mySshService.execute(command);
			opStatus.setResultCode(resultCode);
		} catch(Exception e) {			
			opStatus.setResultCode(8);
		}
		
		// Completion and 100 percent are set whether the command succeeded or failed; only the
		// result code tells the outcome.
		opStatus.setPercentComplete(100);
		opStatus.setState(OperationState.COMPLETED);
		return opStatus;
	}

	@Override
	public OperationStatus execute(String workingDirPath, String command,
			OperationControl opControl) throws Exception {
		String parms = String.format("%s, %s, %s", workingDirPath, command, opControl);
		logger.debug("Deployer.{}({}) method called...", "execute", parms);
		
		// Execution in a working directory with an OperationControl is not offered here and always
		// throws.
		throw new Exception(String.format(FMT_NOT_SUPPORTED, "execute", parms, GenericDeployer.class.getName()));
	}

	@Override
	public void makeDirectory(String directory, Map<String, String> xOpts) throws Exception {
		String parms = String.format("%s", directory);
		logger.debug("Deployer.{}({}) method called...", "makeDirectory", parms);
	
		String cmd = null;
		if(targetOSType == OSType.WINDOWS) {
			cmd = "mkdir";
		} else {  // assume UNIX
			// The -p flag also creates missing parents and treats an existing directory as
			// success; Windows gets the bare command, e.g. mkdir "C:\app\logs".
			cmd = "mkdir -p";
		}
		String cmdStr = String.format("%s %s", cmd, quoteArg(directory));
		OperationStatus opStatus = execute(cmdStr);
		// Any non-zero code, including 8 from an execution exception, becomes an exception with no
		// detail beyond this log entry.
		if(opStatus.getResultCode() != 0) {
			logger.error("Failed to create directory({}) using command({})", directory, cmdStr);
			throw new Exception("makeDirectory() failed");
		}
	}

	@Override
	public void removeDirectory(String directory, Map<String, String> xOpts) throws Exception {
		String parms = String.format("%s", directory);
		logger.debug("Deployer.{}({}) method called...", "removeDirectory", parms);

		String cmd = null;
		String opts = null;
		boolean recurse = false;
		if(xOpts != null) {
			// Boolean.valueOf is true only for "true" in any letter case; a missing key or any
			// other text means non-recursive.
			recurse = Boolean.valueOf(xOpts.get(XOPT_RECURSE));
		}

		if(recurse) {
			if(targetOSType == OSType.WINDOWS) {
				cmd = "rmdir";
				opts = " /S /Q";
			} else {  // assume UNIX
				cmd = "rm";
				opts = " -r -f";
			}
		} else {
			// Without recursion, both OSes use plain rmdir, which removes only an empty directory.
			cmd = "rmdir";
			opts = "";
		}
		// With RECURSE=true, /tmp/a b on Unix becomes rm -r -f '/tmp/a b', and C:\tmp\a b on
		// Windows becomes rmdir /S /Q "C:\tmp\a b".
		String cmdStr = String.format("%s %s", cmd + opts, quoteArg(directory));
		OperationStatus opStatus = execute(cmdStr);
		if(opStatus.getResultCode() != 0) {
			logger.error("Failed to remove directory({}) using command({})", directory, cmdStr);
			throw new Exception("removeDirectory() failed");
		}
	}

	@Override
	public void close() {
		logger.debug("Deployer.{}() method called...", "close");
		
		// The FTP service is closed before SSH, and each is skipped when null, as after the
		// protected constructor.
		if(myFtpService != null) {
			myFtpService.close();
		}
		if(mySshService != null) {
			mySshService.close();
		}
	}
	
	@Override
	public OperationStatus execute(String command, Map<String, String> xOpts) throws Exception {
		String parms = String.format("%s", command);
		logger.debug("Deployer.{}({}) method called...", "execute", parms);
		
		// The overload with xOpts is not supported here and always throws.
		throw new Exception(String.format(FMT_NOT_SUPPORTED, "execute", parms, GenericDeployer.class.getName()));
	}
	
	@Override
	public OperationStatus checkStatus(OperationControl control) throws Exception {
		throw new Exception("Not implemented");
	}

	/**
	 * No per-operation state is kept here, so there is nothing to release.
	 */
	@Override
	public void cleanup(OperationControl control) throws Exception {
		// Do nothing
	}

	@Override
	public DeployerConfiguration getConfiguration() throws Exception {
		return deployerConfig;
	}

	@Override
	public void remove() throws Exception {
		throw new Exception("Not implemented");
	}

	@Override
	public void changeOwner(String path, String newOwner) throws Exception {
		// sudo and -R are used for every target OS, so ownership changes through the whole tree,
		// e.g. sudo chown -R 'app' '/opt/app' on Unix.
		String cmd = "sudo chown";
		String opts = " -R";
		String cmdStr = cmd + opts + " " + quoteArg(newOwner) + " " + quoteArg(path);

		OperationStatus opStatus = execute(cmdStr);
		if(opStatus.getResultCode() != 0) {
			logger.error("Failed to change owner of path ({}) using command({})", path, cmdStr);
			throw new Exception("changeOwner() failed");
		}
	}
}
