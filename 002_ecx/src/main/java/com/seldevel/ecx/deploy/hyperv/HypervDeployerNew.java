/*
 * Runs deployment operations on a Windows guest VM by sending PowerShell through a WinRM
 * connection to its HyperV host, not to the guest itself. The constructor reads the host name and
 * credentials from the extra options, builds the host WinRMDeployer, then polls the guest until it
 * answers. Files move in two hops: deliver stages a file on the host and copies it into the VM
 * with Copy-VMFile, while retrieve copies it out of the VM through a PowerShell session and then
 * fetches it from the host. Guest commands wrap the guest credentials in a PSCredential and run
 * through Invoke-Command -VMName.
 */
package com.seldevel.ecx.deploy.hyperv;

import com.seldevel.ecx.deploy.Deployer;
import com.seldevel.ecx.deploy.DeployerFactory;
import com.seldevel.ecx.deploy.OperationControl;
import com.seldevel.ecx.deploy.OperationStatus;
import com.seldevel.ecx.deploy.common.DeployerConfiguration;
import com.seldevel.ecx.deploy.common.DeployerHelper;
import com.seldevel.ecx.deploy.winrm.WinRMDeployer;
import com.syncsort.dp.xsb.commons.utility.OptionsUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deployer implementation for HyperV guests, reached through WinRM on the
 * HyperV host.
 */
public class HypervDeployerNew implements Deployer {
	/**
	 * Connection to the HyperV host; every guest operation is a PowerShell script run through this
	 * deployer.
	 */
	private WinRMDeployer winrmDeploy;
	private String guestName;
	private String guestUser;
	private String guestPassword;
	private String hostName;
	private String hostUser;
	private String hostPassword;
	protected DeployerConfiguration deployerConfig;
	/**
	 * Although it arrives as the guest port argument, this port is used for the WinRM connection
	 * to the host.
	 */
	private Integer winRMPort;
	private static final Logger logger = LoggerFactory.getLogger(HypervDeployerNew.class);

	/**
	 * Rejects any OS type but WINDOWS, and blocks until waitForGuest succeeds or throws.
	 */
	public HypervDeployerNew(DeployerFactory.OSType osType, String guest, int portNumber, String user, String password, 
			Map<String, String> xOpts)  throws Exception 
	{
		if (osType != DeployerFactory.OSType.WINDOWS) {
			throw new Exception("HyperV deployer only supports windows guests");
		}
		
		this.guestName = guest;
		this.guestUser = user;
		this.guestPassword = password;
		this.winRMPort = portNumber;
		this.deployerConfig = DeployerHelper.getDeployerconfig();
		
		// Each lookup is given its own HashMap copy of xOpts, so the caller's map is only changed
		// by the put below.
		this.hostName = OptionsUtil.getOption(new HashMap<String, String>(xOpts), "hyperVHost", false);
		this.hostUser = OptionsUtil.getOption(new HashMap<String, String>(xOpts), "hyperVUsername", false);
		this.hostPassword = OptionsUtil.getOption(new HashMap<String, String>(xOpts), "hyperVPassword", false);
				
		// Winrm deploy to the host
		xOpts.put("DoNotCheckService", "true");
		// The caller's xOpts map now carries DoNotCheckService=true into the host deployer and
		// stays changed after construction.
		this.winrmDeploy = new WinRMDeployer(DeployerFactory.OSType.WINDOWS, hostName, winRMPort, hostUser, 
				hostPassword, xOpts);
		
		// Wait for guest
		waitForGuest();
	}
	
	/**
	 * Makes at most 20 attempts with a 20 second sleep after each failure, so an unresponsive
	 * guest holds the constructor for about 400 seconds before the exception. It uses
	 * executeNoOverrideStatus because execute would report a failed probe as success.
	 */
	private void waitForGuest() throws Exception {
		String waitCommand = "\"Write-Host\" \"READY\"";
		Integer waitTime = 20;
		Integer waitRetries = 20;
		Integer retryCount = 0;
		
		while (retryCount < waitRetries) {
			try {
				OperationStatus status = executeNoOverrideStatus(waitCommand);
				logger.info("waitForGuest status: " + status.getResultData());
				// Any other output is treated like a failure and retried.
				if (status.getResultData().startsWith("READY")) {
					return;
				}
			} catch (Exception e) {
				logger.info("waitForGuest not ready: " + e.getMessage());
			}
			retryCount++;
			Thread.sleep(waitTime * 1000);
		}
		
		throw new Exception("Guest did not respond in time.");
	}
	
	@Override
	public void deliver(String fromDirPath, String fromFileName, String toDirPath, String toFileName, 
			Map<String, String> xOpts) throws Exception {
		// First hop puts the file at toDirPath on the host.
		winrmDeploy.deliver(fromDirPath, fromFileName, toDirPath, toFileName, xOpts);
		// The same Windows path serves as host source and guest destination, so it must be valid
		// on both machines; -CreateFullPath makes missing guest folders.
		String fullToPath = toDirPath + '\\' + toFileName;
		
		String command = String.format("'Copy-VMFile \\'%s\\' -SourcePath \\'%s\\' -DestinationPath \\'%s\\' -FileSource Host -CreateFullPath'",
				guestName, fullToPath, fullToPath);
		
		OperationStatus status = winrmDeploy.execute(command, xOpts);
		
		// Ensure that the command completed successfully
		if (status.getResultCode() != 0) {
			throw new Exception("Failed to deliver file to guest: " + status.getResultData());
		}
	}

	@Override
	public OperationStatus retrieve(String fromDirPath, String fromFileName, String toDirPath, String toFileName, 
			Map<String, String> xOpts) throws Exception {
		// The guest file is copied to the identical path on the host, so fromDirPath must also
		// exist there.
		String fullFromPath = fromDirPath + '\\' + fromFileName;
		String command = "'";
		command = command + String.format("$passwd = ConvertTo-SecureString \\'%s\\' -AsPlainText -Force;", guestPassword);
		command = command + String.format("$username = \\'%s\\';", guestUser);
		command = command + "$cred = new-object -typename System.Management.Automation.PSCredential -argumentlist $username, $passwd;";
		command = command + String.format("$session = New-PSSession -VMName \\'%s\\' -Credential $cred;", guestName);
		command = command + String.format("Copy-Item -FromSession $session -Path \\'%s\\' -Destination \\'%s\\'",
				fullFromPath, fullFromPath);
		command = command + "'";
		
		// The status of the in-guest copy is not checked; only the host-to-local retrieve below
		// decides success.
		winrmDeploy.execute(command, xOpts);
		OperationStatus status = winrmDeploy.retrieve(fromDirPath, fromFileName, toDirPath, toFileName, xOpts);
		
		// Runs before the status check, so scripts are removed even when the retrieve failed.
		removeRbScripts();
		
		// Ensure that the command completed successfully
		if (status.getResultCode() != 0) {
			throw new Exception("Failed to retrieve file from guest: " + status.getResultData());
		}
		
		return status;
	}

	@Override
	public OperationStatus execute(String command) throws Exception {
		// Always runs with an empty options map; any options the caller holds cannot reach the
		// host deployer here.
		Map<String, String> xOpts = new HashMap<String, String>();
		String winRmCommand = "'";
		winRmCommand = winRmCommand + String.format("$passwd = ConvertTo-SecureString \\'%s\\' -AsPlainText -Force;", guestPassword);
		winRmCommand = winRmCommand + String.format("$username = \\'%s\\';", guestUser);
		winRmCommand = winRmCommand + "$cred = new-object -typename System.Management.Automation.PSCredential -argumentlist $username, $passwd;";
		// The command is invoked with the call operator and its output is discarded, so only the
		// result code says anything.
		winRmCommand = winRmCommand + String.format("Invoke-Command -VMName %s -Credential $cred -ScriptBlock { &%s > $null }'", 
				guestName,((command)) ); 
		
		OperationStatus status = winrmDeploy.execute(winRmCommand, xOpts);
		removeRbScripts();
		// A failing command is logged and reported as success
		if (status.getResultCode() != 0) {
			logger.info("Execute result code not 0: " + status.getResultData());
			OperationStatus overrideStatus = new OperationStatus();
			overrideStatus.setResultCode(0L);
			return overrideStatus;
		}
		
		return status;
	}
	
	/**
	 * Builds the same script as execute but throws on a nonzero result code instead of masking it.
	 */
	private OperationStatus executeNoOverrideStatus(String command) throws Exception {
		Map<String, String> xOpts = new HashMap<String, String>();
		String winRmCommand = "'";
		winRmCommand = winRmCommand + String.format("$passwd = ConvertTo-SecureString \\'%s\\' -AsPlainText -Force;", guestPassword);
		winRmCommand = winRmCommand + String.format("$username = \\'%s\\';", guestUser);
		winRmCommand = winRmCommand + "$cred = new-object -typename System.Management.Automation.PSCredential -argumentlist $username, $passwd;";
		winRmCommand = winRmCommand + String.format("Invoke-Command -VMName %s -Credential $cred -ScriptBlock { &%s > $null }'", 
				guestName,((command)) ); 
		
		OperationStatus status = winrmDeploy.execute(winRmCommand, xOpts);
		removeRbScripts();
		// Ensure that the command completed successfully
		if (status.getResultCode() != 0) {
			throw new Exception("Failed to execute command on guest: " + status.getResultData());
		}
		
		return status;
	}

	@Override
	public OperationStatus execute(String command, Map<String, String> xOpts) throws Exception {
		return null;
	}

	@Override
	public OperationStatus execute(String workingDirPath, String command, OperationControl opControl) throws Exception {
		return null;
	}

	@Override
	public void makeDirectory(String directory, Map<String, String> xOpts) throws Exception {
		
	}

	@Override
	public void removeDirectory(String directory, Map<String, String> xOpts) throws Exception {
		// Deletes recursively on the guest first, then the same path on the host, where delivered
		// files were staged.
		String guestCommand = String.format("Remove-Item -LiteralPath \\'%s\\' -Force -Recurse", directory);
		String command = "'";
		command = command + String.format("$passwd = ConvertTo-SecureString \\'%s\\' -AsPlainText -Force;", guestPassword);
		command = command + String.format("$username = \\'%s\\';", guestUser);
		command = command + "$cred = new-object -typename System.Management.Automation.PSCredential -argumentlist $username, $passwd;";
		command = command + String.format("Invoke-Command -VMName %s -Credential $cred -ScriptBlock { %s }'", 
				guestName,((guestCommand )) );		
		
		// Execute command to remove on guest
		winrmDeploy.execute(command, xOpts);
		
		// Remove on host
		winrmDeploy.removeDirectory(directory, xOpts);
		removeRbScripts();
	}

	@Override
	public void close() {
	}

	@Override
	public OperationStatus checkStatus(OperationControl control) throws Exception {
		return null;
	}

	@Override
	public void cleanup(OperationControl control) throws Exception {
	}

	@Override
	public DeployerConfiguration getConfiguration() throws Exception {
		return this.deployerConfig;
	}

	@Override
	public void remove() throws Exception {
		
	}
	
	// Deletes the .rb script files left in the host's temporary working directory
	private void removeRbScripts() {
		try {
			// If this path is not a readable directory, listFiles returns null and the loop
			// throws; the exception is only logged.
			String path = this.winrmDeploy.getConfiguration().getTemporaryWorkingDirectoryHost();
			File dir = new File(path);
			for(File file: dir.listFiles()) {
				if (file.getName().endsWith(".rb")) {
					file.delete();
				}
			}
		}
		catch (Exception e) {
			logger.info("Error", e);
		}
	}

	@Override
	public void changeOwner(String path, String newOwner) throws Exception {
		// Throws on every call.
		throw new UnsupportedOperationException("Unimplemented method 'changeOwner'");
	}
}
