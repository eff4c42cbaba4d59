/*
 * Runnable that waits for a process described by an ExecuteRequest to finish inside a guest VM, by
 * polling VMUtil a bounded number of times. If the process ends in time, it copies the JSON result
 * file back to the host, and copies the logs when host cleanup is off. It then turns that JSON
 * into an OperationStatus and cleans up guest and host files. It can also remove a service on a
 * Windows guest by generating bash and Ruby scripts that run over WinRM. The status goes to
 * OperationControl, and the VMUtil connection is closed at the end of run.
 */
package com.seldevel.ecx.deploy.vmware;

import com.seldevel.ecx.deploy.DeployerFactory;
import com.seldevel.ecx.deploy.OperationControl;
import com.seldevel.ecx.deploy.OperationStatus;
import com.seldevel.ecx.deploy.common.DeployerConfiguration;
import com.seldevel.ecx.deploy.common.ExecuteRequest;
import com.seldevel.ecx.deploy.winrm.WinRM;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.encryption.AESSimple;
import com.syncsort.dp.xsb.commons.utility.OptionsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VMMonitor implements Runnable {
	private static final Logger logger = LoggerFactory
			.getLogger(VMMonitor.class);
	private OperationControl control;
	private VMUtil vm;
	private String realm;
	private String username;
	private String password;
	private String cipherPassword;
	private String guestFQDN;
	/**
	 * Default WinRM port; the constructor passes 5985 to OptionsUtil again as the fallback value
	 * when reading the winrmPort option.
	 */
	private int winRMPort = 5985;

	private ExecuteRequest executeRequest;
	private DeployerConfiguration deployerConfig;

	public VMMonitor(DeployerFactory.OSType osType, String hostname, String user,
			String password, Map<String, String> xOpts,
			ExecuteRequest executeRequest, DeployerConfiguration deployerConfig,
			OperationControl control) throws Exception {
		try {

			// VMUtil is built first; if it throws, no other field is set and the exception reaches
			// the caller.
			this.vm = new VMUtil(osType, hostname, user, password, xOpts);
			this.control = control;
			this.executeRequest = executeRequest;
			this.deployerConfig = deployerConfig;

			if (xOpts != null) {
				this.winRMPort = OptionsUtil.getIntOption(new HashMap<String, String>(xOpts), "winrmPort", true, 5985);
			}

			if (user.contains("@")) {
				setRealm(user.substring(user.indexOf("@") + 1));
			}
			setUsername(user);
			setPassword(password);
			setGuestFQDN(hostname);
			setWinRMPort(winRMPort);
		} catch (Exception e) {
			throw e;
		}
	}

	private VMUtil getVm() {
		return this.vm;
	}

	@Override
	public void run() {
		try {
			// The control is updated only when Monitor returns. If it throws, the failure is only
			// logged and no status is reported.
			OperationStatus status = Monitor();
			control.update(status);
		} catch (Exception e) {
			logErrMsg("Monitor failed", e);
		}

		// All control points must confirm that vm is closed in case there was
		// an error
		getVm().close();
	}

	private OperationStatus Monitor() throws Exception {
		OperationStatus status = new OperationStatus();
		// Each round sleeps getRetryDelay() milliseconds. With a delay of 3000 and 10 tries, the
		// wait lasts about 30 seconds at most.
		int sleepDelay = getVm().getRetryDelay();
		int iMaxRetries = getVm().getMaxTries();
		int iTry = 0;
		boolean bRetrieve = false;

		// Enter the monitoring loop
		while (getVm().isProcessActive(executeRequest)
				&& (iTry < iMaxRetries)) {
			Thread.sleep(sleepDelay);
			iTry++;
		}

		// Notify that the process is no longer running
		status.setState(OperationStatus.OperationState.COMPLETED);
		// If process completed before timeout, we will want to retrieve the
		// status

		if (iTry < iMaxRetries) {
			// Reaching iMaxRetries means the process was still active after the last try. The
			// status is then returned as COMPLETED, with no result code and no retrieval. If
			// maxTries is 0, iTry stays 0, the check 0 < 0 fails, and nothing is retrieved either.
			bRetrieve = true;
		}

		// Copy the process output files from the guest into the response data
		if (bRetrieve) {
			Map<String, String> xOpts = new HashMap<String, String>();
			// The same deleteOnGuest flag, taken from the guest cleanup setting, goes to every
			// retrieve call below.
			xOpts.put("deleteOnGuest", Boolean.toString(deployerConfig.isCleanUpGuest()));
			// Always copy the final json file from the guest
			try {
				// A failed copy sets -1, but processing goes on. If parsing the host file later
				// fails, this -1 stays as the result.
				getVm().retrieve(executeRequest.getInput().getWorkingDirGuest(), executeRequest.getInput().getUniqueID() + ".json",
						executeRequest.getInput().getWorkingDirHost(), executeRequest.getInput().getUniqueID() + ".json", xOpts);
			} catch (Exception e) {
				logErrMsg("Unable to retrieve output file", e);
				status.setResultCode(-1L);
				status.setResultData("Unable to determine application output");
			}

			// Copy the log files from the guest
			try {
				// Logs are copied only when host cleanup is off. The .ecxlog file is skipped for
				// service runs, while .stdout is always copied.
				if (!deployerConfig.isCleanUpHost()) {
					// Handle ecxlog file if this isn't a service
					if (!executeRequest.getInput().isService()) {
						getVm().retrieve(executeRequest.getInput().getWorkingDirGuest(), executeRequest.getInput().getUniqueID() + ".ecxlog",
								executeRequest.getInput().getWorkingDirHost(), executeRequest.getInput().getUniqueID() + ".ecxlog", xOpts);
					}
					getVm().retrieve(executeRequest.getInput().getWorkingDirGuest(), executeRequest.getInput().getUniqueID() + ".stdout",
							executeRequest.getInput().getWorkingDirHost(), executeRequest.getInput().getUniqueID() + ".stdout", xOpts);
				}

			} catch (Exception e) {
				logErrMsg("Unable to retrieve temporary files", e);
			}

			// Deserialize the output file into an ExecuteRequest
			ObjectMapper mapper = new ObjectMapper();
			try {
				// The JSON is read from the host copy. A read or parse failure is only logged, so
				// the status keeps whatever was set before.
				ExecuteRequest request = mapper.readValue(new File(executeRequest.getInput().getWorkingDirHost() + "/"
						+ executeRequest.getInput().getUniqueID() + ".json"), ExecuteRequest.class);

				String sStatus = request.getOutput().getStatus();
				// The status text becomes the result code, e.g. "0" gives 0. Non-numeric text
				// throws NumberFormatException, which the catch below logs.
				if (!sStatus.isEmpty()) {
					// Push the stdout into the resultData field
					status.setResultCode(Integer.parseInt(sStatus));
					// Messages indicating that there was no stdout
					String[] messages = { "stdout could not be opened" };
					boolean matched = false;
					for (String message : messages) {
						// Stdout containing a listed message carries no real output, so the
						// description is reported instead.
						if (request.getOutput().getStdout().contains(message)) {
							matched = true;
							break;
						}
					}
					// Check if we got any stdout, if so, use it in the response otherwise use the description
					if (!matched) {
						status.setResultData(request.getOutput().getStdout());
					} else {
						status.setResultData(request.getOutput().getDescription());
					}
				} else {
					// If there is no status at all the output file wasn't retrieved
					status.setResultCode(-1L);
					status.setResultData("Unable to determine application output");
				}

			} catch (Exception e) {
				// Error retrieving output, note that it failed
				logErrMsg("Error retrieving output file", e);
			}

			// Cleanup the output file
			Path path = FileSystems.getDefault().getPath(executeRequest.getInput().getWorkingDirHost(),
					executeRequest.getInput().getUniqueID() + ".json");
			try {
				Map<String, String> xOptsRemove = new HashMap<String, String>();
				xOptsRemove.put("removeRecursively", "true");
				// The guest working directory is removed recursively only for non-service runs
				// when guest cleanup is on. The host JSON is deleted only when host cleanup is on,
				// and deleteIfExists does not fail if the file is absent.
				if (deployerConfig.isCleanUpGuest() && !executeRequest.getInput().isService()) {
					getVm().removeDirectory(executeRequest.getInput().getWorkingDirGuest(), xOptsRemove);
				}
				if (deployerConfig.isCleanUpHost()) {
					Files.deleteIfExists(path);
				}
			} catch (Exception e) {
				logErrMsg("Error cleaning up guest directories", e);
			}

			// Cleanup the service
			try {
				// The status returned by removeService is discarded; only its exceptions are
				// logged.
				if (deployerConfig.isCleanupServiceOnGuest()){
					removeService();
				}
			} catch (Exception e) {
				logErrMsg("Error cleaning up service on guest", e);
			}
		}
		return status;
	}

	/*
	 * Removes the service from the guest by running the tools with the -r
	 * argument over WinRM.
	 */
	private OperationStatus removeService() throws Exception {
		// The fresh request's unique ID names a host directory of the form
		// datalogpath/yyyy-MM-dd/guestFQDN/uniqueID. The guest directory is the bin folder under
		// the Windows tools working directory and prefix.
		ExecuteRequest request = new ExecuteRequest();
		Date now = new Date();
	    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
	    String sDate = "/" + dateFormatter.format(now);
		
		request.getInput().setWorkingDirHost(deployerConfig.getDatalogpath() + sDate +  "/" + getGuestFQDN() +  "/" + request.getInput().getUniqueID() );
		request.getInput().setWorkingDirGuest(deployerConfig.getWindowsGuestToolsWorkingDir()+"\\" +deployerConfig.getEcxToolsPrefix()+  "\\bin");

		// The directory must exist before the Ruby and shell scripts are written into it.
		new File(request.getInput().getWorkingDirHost()).mkdirs();

		
		long epoch =System.currentTimeMillis() / 1000;
		// Seconds since the epoch are joined with the password and encrypted. The result is stored
		// so that createShellScript receives it through getCipherPassword.
		String cipher = AESSimple.encrypt("ECX_ENCRYPTION_KEY_PLACEHOLDER",Long.toString(epoch)+ getPassword());
		setCipherPassword(cipher);
		String argument = " -r";
		request.getInput().setArgument(argument);
		OperationStatus status = new OperationStatus();
		String shellPath = request.getInput().getWorkingDirHost() + "/" + request.getInput().getUniqueID() + ".sh";
		String rubyPath = request.getInput().getWorkingDirHost() + "/" + request.getInput().getUniqueID() + ".rb";
		WinRM.createRubyScript(request, getRealm(), getGuestFQDN(), Integer.toString(getWinRMPort()), rubyPath, request.getInput().getArgument());
		WinRM.createShellScript(request, getUsername(), getCipherPassword(), shellPath);
		// Stderr is merged into stdout so one stream carries all output. That stream is read to
		// the end before waitFor, so the child never blocks on a full pipe.
		ProcessBuilder procesbuilder = new ProcessBuilder("/bin/bash", shellPath);
		procesbuilder.redirectErrorStream(true);
		Process process = null;
		process = procesbuilder.start();
		InputStream is = process.getInputStream();
		InputStreamReader isr = new InputStreamReader(is);
		try (BufferedReader br = new BufferedReader(isr)) {
			String line = "";
			
			while ((line = br.readLine()) != null) {
				logger.debug("Execute Output.{}", line);
			}
		}
		int exitValue = -1;
		exitValue = process.waitFor();
		// The script's exit code becomes the result code. The host working directory is removed
		// only on exit 0, so the scripts of a failed run stay on disk.
		status.setResultCode(exitValue);
		status.setState(OperationStatus.OperationState.COMPLETED);
		
		// Cleanup when complete
		if (exitValue == 0)
			WinRM.rmdir(new File(request.getInput().getWorkingDirHost()));

		return status;
	}
	
	/**
	 * The message is logged at error level without the stack trace, then again at info level with
	 * it.
	 */
	private void logErrMsg(String msg, Exception e) {
		String eMsg = msg + ". Error=" + e.getMessage();
		logger.error(eMsg);
		logger.info(eMsg, e);
	}

	/**
	 * Null when the user name passed to the constructor had no '@'.
	 */
	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Null until removeService has run.
	 */
	public String getCipherPassword() {
		return cipherPassword;
	}

	public void setCipherPassword(String cipherPassword) {
		this.cipherPassword = cipherPassword;
	}

	public String getGuestFQDN() {
		return guestFQDN;
	}

	public void setGuestFQDN(String guestFQDN) {
		this.guestFQDN = guestFQDN;
	}

	public int getWinRMPort() {
		return winRMPort;
	}

	public void setWinRMPort(int winRMPort) {
		this.winRMPort = winRMPort;
	}

}
