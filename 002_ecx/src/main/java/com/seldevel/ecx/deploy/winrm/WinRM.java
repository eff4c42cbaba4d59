/*
 * Runs commands and file transfers on a remote Windows host over WinRM. It writes Ruby scripts
 * that use the winrm and winrm-fs gems into the host working directory and runs them as child
 * processes. Each public operation builds its script from generateWinRMHeader plus an operation
 * body, closes the file, and hands its path to execute(request, shell, command, timeout); that
 * method retries executeShell and turns known failure text into exceptions. executeShell starts
 * the interpreter with the username and time-stamped encrypted passwords as arguments, and a
 * Worker thread collects the merged output and exit code under a join timeout. The preference
 * service lives in a static field set by the constructor, so the timeout retry limit depends on a
 * WinRM instance having been built.
 */
package com.seldevel.ecx.deploy.winrm;

import com.seldevel.ecx.deploy.OperationStatus;
import com.seldevel.ecx.deploy.common.DeployerHelper;
import com.seldevel.ecx.deploy.common.ExecuteRequest;
import com.seldevel.ecx.deploy.common.SecurityProtocolConst;
import com.seldevel.ecx.deploy.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBAuthenticationException;
import com.syncsort.dp.xsb.commons.encryption.AESSimple;
import com.syncsort.dp.xsb.commons.utility.OptionsUtil;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class WinRM {
	/**
	 * executeShell(Process,long) stores this text as the result data when the worker has not
	 * finished in time, and execute matches it with equalsIgnoreCase to choose the timeout retry
	 * branch.
	 */
	private static final String TIMED_OUT = "Operation timed out";
	private static final Logger logger = LoggerFactory.getLogger(WinRM.class);
	/**
	 * Fallback for the timeout retry limit, used when no preference service was injected or the
	 * preference has no value.
	 */
	public static int TIMEOUT_MAX_RETRY = 3;
	private static int WINRM_ERROR_RETRY_COUNT = 5;
	private static int WINRM_ERROR_RETRY_INTERVAL_SECS = 1;
	/**
	 * Static and shared by every instance and every static method; each constructor call
	 * overwrites it, and a null factory clears it.
	 */
	private static PreferenceService prefService = null;

	/**
	 * Spring supplies the factory; the service is copied into the static field so the static
	 * execute path can read preferences without an instance.
	 */
	@Autowired
	public WinRM(PreferenceServiceFactory prefSvcFactory) {
		if (prefSvcFactory != null) {
			prefService = prefSvcFactory.getService();
		} else {
			prefService = null;
		}
	}
	/**
	 * Reads the WinRM timeout retry limit from preferences; it logs and returns TIMEOUT_MAX_RETRY
	 * when no service is present.
	 */
	private static int getPrefTimeoutMaxRetry() {
		if (prefService == null) {
			logger.info("failed to access PreferenceServiceFactory, TimeoutMaxRetry defaults to " +
					TIMEOUT_MAX_RETRY);
			return TIMEOUT_MAX_RETRY;
		}
		Object pref = prefService.getValue("pref.general.deploy.timeoutmaxretry.winrm");
		// The stored value is cast to Integer, so a preference stored as any other type throws
		// ClassCastException here; a missing value falls back to TIMEOUT_MAX_RETRY.
		int prefValue = (pref != null) ? ((Integer)pref) : TIMEOUT_MAX_RETRY;
		
		return prefValue;
	}
	/**
	 * Builds a single-line call trace for the log when execute receives a zero timeout; starting
	 * at index 2 drops the frames for getStackTrace and this method itself.
	 */
	private static String currentStackTrace() {
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		StringBuilder sb = new StringBuilder();
		for (int i=2; i < elements.length; i++) {
			StackTraceElement s = elements[i];
			sb.append(s.getClassName() + "." + s.getMethodName() +
					  "(" + s.getFileName() + ":" + s.getLineNumber() + ") ");
		}
		return sb.toString();
	}
	
	/**
	 * Used to create the ruby script that will be executed against WinRM. 
	 */
	
	public static void createRubyScript(ExecuteRequest request,String realm,
			String FQDN,String port,String path,String cmdArguments) throws IOException{
		// The guest command is the staging directory, a backslash, the executable name, then
		// cmdArguments appended with no separator, so the arguments must carry their own leading
		// space; for example "C:\stage", "svc.exe" and " /start" give "C:\stage\svc.exe /start".
		String programPath = "";
		String arguments = "";
		programPath =  request.getInput().getWorkingDirGuestStaging() +"\\"+ request.getInput().getServiceExeName();
		arguments = cmdArguments;
		
		String executeRequest = programPath +arguments;
		
		Charset UTF8 = Charset.forName("UTF-8");

		Writer writer = null;
		try {
		    // The scheme comes from request.getTargetPort() while the URL port comes from the port
		    // argument, so both should describe the same endpoint. The Stage markers are grepped
		    // by the shell script from createShellScript, which treats the appearance of "stage4"
		    // as a completed run.
		    writer = new OutputStreamWriter(new FileOutputStream(path) , UTF8);
		    writer.write("require 'winrm'\nopts = { \n" +
		    			"endpoint:'" + getProtocolBasedOnPort(request.getTargetPort()) + "://" + FQDN + ":" 
		    					+ port + "/wsman',\n" +
		    			"realm:'" + realm.toUpperCase() + "',\n" +
		    			"user: 'dummy',\n" +
		    			"password: 'dummy' , \n" +
		    			"transport: :kerberos \n"+
		    			"}\n" +
			    		"puts \"Stage1 completed\"\n" +
		    			"conn = WinRM::Connection.new(opts)\n" +
		    			"puts \"Stage2 completed\"\n" +
		    			"conn.shell(:cmd) do |shell|\n" +
		    	        "output = shell.run('"+ executeRequest +"') do |stdout, stderr|\n" +
		    	        "\t   STDOUT.print stdout\n"+
		    	        "\t   STDERR.print stderr\n" +
		    	        "\t end\n" +
		    	        "\tend\n" +
		    			"puts \"Stage3 completed\"\n" +
				    	"File.delete(\"./tkt\") if File.exist?(\"./tkt\")\n" +
				    	"File.delete(\"./primary\") if File.exist?(\"./primary\")\n" +
				    	"puts \"Stage4 completed\"\n" +
		    			"puts \"So long folks\"\n"
		    			
		    			);
	    
		} catch (FileNotFoundException e) {
		    throw e;
		} catch (IOException e) {
		    throw e;
		
		}finally{
			// A close failure is thrown from the finally block, so it replaces any exception
			// already raised by write.
			try {
				 if (writer != null) writer.close();
			} catch (IOException e)
			{
				throw e;
			}
			
		}
	}
	
	
	
	/**
	 * Deletes depth-first, because File.delete fails on a directory that still has entries; the
	 * first failed delete throws and leaves the remaining entries in place.
	 */
	public static void rmdir(final File f) throws IOException {
	    if (f.isDirectory()) {
	        for (final File c : f.listFiles()) rmdir(c);
	    }
	    if (!f.delete()) throw new FileNotFoundException("Failed to delete file: " + f);
	}
	
	/**
	 * Writes a shell script that gets a Kerberos ticket into a directory credentials cache under
	 * the host working directory. It then runs <uniqueID>.rb from that directory up to five times
	 * and exits with a code that translateError understands. The Ruby script must already be
	 * written there under that name.
	 */
	public static void createShellScript(ExecuteRequest request, String username,
			String password, String path) throws IOException{
		// The value starts with an opening quote, and every use appends the closing quote, so a
		// working directory containing spaces stays a single shell word.
		String tempWorkingDir = "\"" + request.getInput().getWorkingDirHost();
		
		Charset UTF8 = Charset.forName("UTF-8");

		Writer writer = null;
		try {
		    writer = new OutputStreamWriter(new FileOutputStream(path) , UTF8);
		    // The script exits 10 if the ticket helper fails and 1 if the cd fails. runRuby
		    // returns 0 only when the output contains "stage4", and the Ruby exit code is only
		    // echoed. On failure, the output is matched against known messages in order: a match
		    // sets 201 to 211 and usually stops the loop, while an unmatched failure keeps 200 and
		    // retries after one second. On success, STATUS=FAILURE in the output gives 101 for
		    // error 1069 and 100 otherwise; if it is absent the result stays 0. The script then
		    // removes the ticket files, the Ruby script and itself.
		    writer.write("#!/bin/sh \n"+
		    		"KRB5CCNAME=DIR:" + tempWorkingDir + "\"\n\n" +
		    		"export KRB5CCNAME\n" +
		    		"LD_LIBRARY_PATH=/opt/ECX/lib:$LD_LIBRARY_PATH /opt/ECX/bin/ecxkinit " + username.toUpperCase() + " -k " + password + " \n" +	
		    		"if [[ $? -ne 0 ]];then echo \"Unable to generate Kerberos ticket\"; exit 10;fi \n" +
		    		"cd " + tempWorkingDir + "\"\n" +
		    		"if [[ $? -ne 0 ]];then echo \"Unable to change to temporary directory\"; exit 1;fi \n" +
		    		"function runRuby()\n" +
		    		"{\n" +
		    		"  echo \"running ruby\" \n" +
		    		"  ruby ./" + request.getInput().getUniqueID()+ ".rb > ./output  2>&1 \n" +
		    		"  result=$? \n" +
		    		"   echo \"ruby result\" $result \n" +
		    		"  stage4=`grep -i \"stage4\" ./output`\n" +
		    		"  if [[ ! -z \"$stage4\" ]];then\n" +
		    		"        return 0\n" +
		    		"  fi\n" +
		    		"\n" +
		    		"  return 1\n" +
		    		"} \n" +
		    		"\n" +
		    		"for i in `seq 1 5`;\n" +
		    		"do\n" +
		    		"        echo \"Iterating $i / 5\"\n" +
		    		"        runRuby\n" +
		    		"        result=$?\n" +
		    		"        cat ./output\n" +
		    		"        if [[ $result -ne 0 ]];then\n" +
                    " \t\t\t\t if egrep -iq \"Credentials cache file .* not found\" ./output ;then    \n" +                                       
                    "\t\t\t\t\tresult=201  \n" +
                    "                \tbreak;\n" +
                    " \t\t\t\t elif egrep -iq \"Server not found in Kerberos database\" ./output ;then    \n" +                                       
                    "\t\t\t\t\tresult=202  \n" +
                    "                \tbreak;\n" +
                    " \t\t\t\t elif egrep -iq \"InvalidURIError\" ./output ;then    \n" +                                       
                    "\t\t\t\t\tresult=203  \n" +
                    "                \tbreak;\n" +
                    " \t\t\t\t elif egrep -iq \"InvalidURIError\" ./output ;then    \n" +                                       
                    "\t\t\t\t\tresult=204  \n" +
                    " \t\t\t\t elif egrep -iq \"Temporary failure in name resolution\" ./output ;then    \n" +                                       
                    "\t\t\t\t\tresult=205  \n" +
                    "                \tbreak;\n" +
                    "\t\t\t\t elif egrep -iq \"getaddrinfo: Name or service not known\" ./output ;then    \n" +                                       
                    "\t\t\t\t\tresult=206  \n" +
                    "                \tbreak;\n" +
                    "\t\t\t\t elif egrep -iq \"getaddrinfo: No address associated with hostname\" ./output ;then    \n" +                                       
                    "\t\t\t\t\tresult=207  \n" +
                    "                \tbreak;\n" +
                    "\t\t\t\t elif egrep -iq \"HTTPClient::ConnectTimeoutError\" ./output ;then    \n" +                                       
                    "\t\t\t\t\tresult=208  \n" +
                    "                \tbreak;\n" +
                    "\t\t\t\t elif egrep -iq \"Errno::ECONNREFUSED\" ./output ;then    \n" +                                       
                    "\t\t\t\t\tresult=209  \n" +
                    "                \tbreak;\n" +
                    "\t\t\t\t elif egrep -iq \"access denied\" ./output ;then    \n" +                                       
                    "\t\t\t\t\tresult=210  \n" +
                    "                \tbreak;\n" +
                    "\t\t\t\t elif egrep -iq \"invalid token\" ./output ;then    \n" +                                       
                    "\t\t\t\t\tresult=211  \n" +
                    "                \tbreak;\n" +
                    "\t\t\t\t else \n" +
                    "  \t\t\t\t \tresult=200  \n" +
                    "\t\t\t\t fi \n" +
		    	    "\t\t\t\techo \"Ruby ran with errors. Last error $result\"\n" +
		    	    "        else\n" +
		    	    "\t\t\tservicestatus=`egrep -i \"STATUS=FAILURE\" ./output`\n" +
		    	    "  \t\t\tif [[ ! -z \"$servicestatus\" ]];then\n" +
		    	    "        \t\t echo \"Script ran however guest exited with errors\"\n" +
		    	    "        \t\t cat ./output\n" +
                    " \t\t\t\t if egrep -iq \"Failed to start service. Error 1069\" ./output ;then    \n" +                                       
                    " \t\t\t\t    result=101  \n" +
                    "\t\t\t\t else \n" +
		    		"        \t\t \tresult=100\n" +
                    " \t\t\t\t fi  \n" +
                    "\t\t\telse\n" +
		    		"        \t\t echo \"ran script successfully\"\n" +
		    	    "  \t\t\tfi\n" +
		    	    "\t\t\t     \n" +
		    		"                break;\n" +
		    		"        fi\n" +
		    		"        sleep 1\n" + 
		    		"done\n" +
		    		"rm -f   ./tkt\n" +
		    		"rm -f   ./primary\n" +
		    		"rm " + "-f ./" + request.getInput().getUniqueID()+ ".rb\n" +
		    		"rm -f \"$0\" \n" +
		    		"exit $result \n"
		    		);
		    
		    // The one-argument setters change the owner's permissions only; the executable bit
		    // lets the script be started directly. These calls run before the writer is closed in
		    // finally.
		    File file = new File(path);
		    file.setExecutable(true);
		    file.setReadable(true);
		    file.setWritable(true);
		    
		} catch (FileNotFoundException e) {
		    throw e;
		} catch (IOException e) {
		    throw e;
		}finally{
			try {
			    if (writer != null) writer.close();
	
			} catch (IOException e){
				throw e;
			}
		}
	}
	
	/**
	 * Runs a generated script and returns its status, retrying up to
	 * request.getWinRMErrorRetryCount() times. If that count is zero or negative, the loop never
	 * runs and null is returned. After all retries are used up, the last failed status is returned
	 * rather than thrown.
	 */
	public static OperationStatus execute (
		ExecuteRequest request, String shell, String command, long timeout) throws Exception {
		
		logger.info("Execute request " + command + ". Timeout " + timeout);
		// A zero timeout is replaced with the transfer timeout; the stack trace records which
		// caller passed zero.
		if (timeout == 0) {
			logger.info("Timeout 0 happend at: " + currentStackTrace());
			logger.info(String.format("Timeout default to TransferTimeout %d", request.getTransferTimeout()));
			timeout = request.getTransferTimeout();
		}
		OperationStatus status = null;
		for (int i = 0; i < request.getWinRMErrorRetryCount(); i++) {
			status = executeShell(request, shell, command, timeout);
			// On success the script file named by command is deleted, so a later operation for the
			// same request rewrites it.
			if(status.getResultCode() == 0) {
				Path path = FileSystems.getDefault().getPath(command);
				Files.deleteIfExists(path);
				break;
			} else if (status.getResultCode() != 0 && 
					   status.getResultData().contains("WinRMAuthorizationError")) {
				logger.info("WinRMAuthorizationError");
				throw new XSBAuthenticationException("WinRMAuthorizationError");
			}else if (status.getResultCode() != 0 && 
					    status.getResultData().contains("ECONNREFUSED")) {
				logger.info("ECONNREFUSED");
				Path path = FileSystems.getDefault().getPath(command);
				Files.deleteIfExists(path);
				throw new Exception("Connection Refused");
			} else if (status.getResultCode() != 0 && 
				    status.getResultData().contains("EHOSTUNREACH")) {
			logger.info("EHOSTUNREACH");
				Path path = FileSystems.getDefault().getPath(command);
			Files.deleteIfExists(path);
			throw new Exception("No route to host");
			} else if (status.getResultCode() != 0 && 
				status.getResultData().contains("ENETUNREACH")) {
				logger.info("ENETUNREACH");
					Path path = FileSystems.getDefault().getPath(command);
				Files.deleteIfExists(path);
				throw new Exception("Network is unreachable");
			} else if (status.getResultCode() != 0 && 
				status.getResultData().contains("getaddrinfo")) {
				logger.info("getaddrinfo");
					Path path = FileSystems.getDefault().getPath(command);
				Files.deleteIfExists(path);
				throw new Exception("Unable to resolve node by DNS");
			 } else if (status.getResultCode() != 0 &&
					    status.getResultData().equalsIgnoreCase(TIMED_OUT)) {
				logger.info("Execute request " + command + ": " + TIMED_OUT + " (" + status.getResultCode() + ")");
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.EXECUTE_REQUEST_TIMEOUT,
					new Object[] { request.getTargetHostname(), i, getPrefTimeoutMaxRetry() });
				// Timeout retries are also limited by the outer loop. For example, with a loop
				// count of 5 and a preference of 3, timeouts at i = 0, 1 and 2 retry, and the
				// timeout at i = 3 throws, giving at most four attempts.
				if (request.isRetryFailure() && i < getPrefTimeoutMaxRetry()) {
					logger.info("Command TimedOut -Retrying " + command);
				} else {
					throw new Exception("Error=" + status.getResultData());
				}
			} else if (status.getResultCode() != 0 && !status.getResultData().contains("winrm")) {
				logger.info("Exception encountered. Code " + status.getResultCode() + ". Error: "+ status.getResultData());
				// The message is cut to 256 characters; for example, 300 characters of output keep
				// only the first 256, and shorter output is kept whole.
				final String lastError = status.getResultData().length() < 256 ? 
						status.getResultData().substring(0, status.getResultData().length()) : 
						status.getResultData().substring(0, 256);
				throw new Exception("Error= " + lastError);
			} else if (status.getResultCode() != 0 && 
				status.getResultData().contains("ConnectTimeoutError")) {
				logger.info("Exception encountered. Code " + status.getResultCode() + ". Error: "+ status.getResultData());
				final String lastError = status.getResultData().length() < 256 ? 
						status.getResultData().substring(0, status.getResultData().length()) : 
						status.getResultData().substring(0, 256);
				throw new Exception("Error= " + lastError);
			} else {
				final String lastError = status.getResultData().length() < 256 ? 
						status.getResultData().substring(0, status.getResultData().length()) : 
						status.getResultData().substring(0, 256);
				logger.info("Internal winRM exception. Retrying " + command + ". Last Error: " + lastError);
				Thread.sleep(request.getWinRMErrorRetryIntervalSec() * 1000);
			}
		}
		return status;
	}
	
	/**
	 * Drains the process on a Worker thread and waits at most timeout milliseconds. A null worker
	 * status means either the output was not finished in time or the worker caught an exception;
	 * both cases are reported as TIMED_OUT with code -1. A timeout of 0 would make join wait
	 * without limit, and a negative timeout makes join throw IllegalArgumentException.
	 */
	public static OperationStatus executeShell(Process process, long timeout)
		throws InterruptedException {
    	Worker worker = new Worker(process);
    	worker.start();
    	try {
    		worker.join(timeout);
    		if (worker.status != null)
    			return worker.status;
    		OperationStatus status = new OperationStatus();
    		status.setResultCode(-1);
    		status.setResultData(TIMED_OUT);
    		return status;
    	} catch(InterruptedException ex) {
    		// On interrupt the worker is interrupted too, and the caller's interrupt flag is
    		// restored before rethrowing so that callers further up can see it.
    		worker.interrupt();
    		Thread.currentThread().interrupt();
    		throw ex;
    	}
    	finally {
    		// The process is destroyed on every path, including after a normal finish, so a
    		// timed-out child never outlives this call.
    		process.destroy();
    	}
	}
	
    /**
     * Reads the child's output until EOF before calling waitFor, so the child cannot block on a
     * full output pipe. The status field stays null if reading or waiting fails, and the caller
     * reads that field only after join.
     */
    private static class Worker extends Thread {
    	private final Process process;
    	private OperationStatus status;
    	
        private Worker(Process process) {
        	this.process = process;
        }
        
        public void run() {
			try {
				InputStream is = process.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line="";
				String stdOut="";
				int iCount=0;
				while ( (line = br.readLine()) != null) {
					// Lines containing this Ruby interpreter warning are left out of the result,
					// so they cannot trigger the string checks in execute.
					if (line.contains("Insecure world writable dir")) {
						continue;
					}
					// Only the first two kept lines are logged, at debug level; every kept line is
					// still added to the result.
					if (iCount++ < 2) {
						logger.debug("executeOutput " + line);
					}
					stdOut += line + "\n";
				}
				int exitValue = process.waitFor();
				status = new OperationStatus();
				status.setResultCode(exitValue);
				status.setResultData(stdOut);
			}
			catch (InterruptedException | IOException e)
		 	{
				logger.info(e.getLocalizedMessage());
			}
        }
    }
	
	/**
	 * Prefixes the current epoch seconds to each password before encrypting it. The negotiate
	 * header passes each cipher to a decrypt helper and exits with 1 when the helper reports "Key
	 * has expired.". The arguments land in Ruby as ARGV[0] username, ARGV[1] cipher, ARGV[2] guest
	 * user and ARGV[3] guest cipher. The guest pair is added only when both guest user and guest
	 * password are non-empty.
	 */
	public static OperationStatus executeShell(
		ExecuteRequest request, String shell, String command, long timeout)
		throws IOException, InterruptedException {
		long epoch = System.currentTimeMillis()/1000;
		
		final String cipher = AESSimple.encrypt("ECX_AES_KEY_PLACEHOLDER",
			Long.toString(epoch) + request.getPassword());
		
		logger.debug("execute script " + command);
		String guestCipher = "";
		if (request.getGuestUser() != null && !request.getGuestUser().isEmpty() &&
			request.getGuestPassword() != null && !request.getGuestPassword().isEmpty()) {
			guestCipher = AESSimple.encrypt("ECX_AES_KEY_PLACEHOLDER",
				Long.toString(epoch) + request.getGuestPassword());
		}
		
		OperationStatus status = new OperationStatus();
		ProcessBuilder procesbuilder = null;
		if (guestCipher.isEmpty())
			procesbuilder = new ProcessBuilder(shell, command, request.getUsername(),cipher);
		else
			procesbuilder = new ProcessBuilder(shell, command, request.getUsername(),cipher,request.getGuestUser(),guestCipher);
		
		// Stderr is merged into stdout so that the Worker captures error text and the substring
		// checks in execute can see it.
		procesbuilder.redirectErrorStream(true);
		Process process = null;
		process = procesbuilder.start();
		status=executeShell(process, timeout);
		return status;
	}

	/**
	 * Writes <uniqueID>.sh in the host working directory to get a Kerberos ticket into the DIR:
	 * cache that generateKerberosHeader points KRB5CCNAME at; the script removes itself. This
	 * method only writes the script and does not run it.
	 */
	public static void generateKerberberosTicket(ExecuteRequest request, String username,
			String password) throws IOException{
		// The working directory opens with a quote here, and the script text adds the closing
		// quote after each use.
		String tempWorkingDir = "\"" + request.getInput().getWorkingDirHost();
		String shellPath = request.getInput().getWorkingDirHost() + "/" + 
				request.getInput().getUniqueID() + ".sh"; 
		Charset UTF8 = Charset.forName("UTF-8");

		Writer writer = null;
		try {
		    writer = new OutputStreamWriter(new FileOutputStream(shellPath) , UTF8);
		    writer.write("#!/bin/sh \n"+
		    		"KRB5CCNAME=DIR:" + tempWorkingDir + "\"\n\n" +
		    		"export KRB5CCNAME\n" +
		    		"LD_LIBRARY_PATH=/opt/ECX/lib:$LD_LIBRARY_PATH /opt/ECX/bin/ecxkinit " + username.toUpperCase() + " -k " + password + " \n" +	
		    		"if [[ $? -ne 0 ]];then echo \"Unable to generate Kerberos ticket\"; exit 10;fi \n" +
		    		"rm -f \"$0\" \n" +
		    		"exit $result \n"
		    		);
		    
		    File file = new File(shellPath);
		    file.setExecutable(true);
		    file.setReadable(true);
		    file.setWritable(true);
		    
		} catch (FileNotFoundException e) {
		    throw e;
		} catch (IOException e) {
		    throw e;
		}finally{
			try {
			    if (writer != null) writer.close();
	
			} catch (IOException e){
				throw e;
			}
		}
	}

	/**
	 * Runs cmd in a PowerShell shell. cmd is placed into shell.run( ) unquoted, so the caller must
	 * pass a complete Ruby string expression with its own quotes, unlike execute(request, cmd),
	 * which adds single quotes. Every operation in this class writes the same <uniqueID>.rb path,
	 * so operations sharing one request unique ID must not run at the same time.
	 */
	public static  OperationStatus executePowerShell(final ExecuteRequest request,
			final String cmd) throws Exception {
		String path = request.getInput().getWorkingDirHost() + "/" + 
						request.getInput().getUniqueID() + ".rb"; 

		Charset UTF8 = Charset.forName("UTF-8");

		Writer writer = null;
		try {
			// The header is built before the file is opened, so a failure while building it leaves
			// no partial script.
			String header = generateWinRMHeader(request);
		    writer = new OutputStreamWriter(new FileOutputStream(path) , UTF8);
		    writer.write(header +
					"conn = WinRM::Connection.new(opts)\n" +
		    			"conn.shell(:powerShell) do |shell|\n" +
		    	        "output = shell.run("+ cmd +") do |stdout, stderr|\n" +
		    	        "      STDOUT.print stdout\n"+
		    	        "      STDERR.print stderr\n" +
		    	        "    end\n   end\n"
		    			);
	    
		} catch (FileNotFoundException e) {
		    throw e;
		} catch (IOException e) {
		    throw e;
		
		}finally{
			try {
				 if (writer != null) writer.close();
			} catch (IOException e)
			{
				throw e;
			}
			
		}
		// The writer is closed in finally before this call, so the interpreter reads the complete
		// script; this path uses the transfer timeout.
		OperationStatus status = execute(request, request.getRubyPath(), path, request.getTransferTimeout());
		return status;
	}

	
	/**
	 * Runs cmd in a cmd.exe shell, wrapped in single quotes, and uses the execute timeout instead
	 * of the transfer timeout.
	 */
	public static  OperationStatus execute(ExecuteRequest request,String cmd) throws Exception {
		String path = request.getInput().getWorkingDirHost() + "/" + 
						request.getInput().getUniqueID() + ".rb"; 

		Charset UTF8 = Charset.forName("UTF-8");

		Writer writer = null;
		try {
			String header = generateWinRMHeader(request);
		    writer = new OutputStreamWriter(new FileOutputStream(path) , UTF8);
		    writer.write(header +
					"conn = WinRM::Connection.new(opts)\n" +
		    			"conn.shell(:cmd) do |shell|\n" +
		    	        "output = shell.run('"+ cmd +"') do |stdout, stderr|\n" +
		    	        "\t   STDOUT.print stdout\n"+
		    	        "\t   STDERR.print stderr\n" +
		    	        "\t end\n" +
		    	        "\tend\n"
		    			);
	    
		} catch (FileNotFoundException e) {
		    throw e;
		} catch (IOException e) {
		    throw e;
		
		}finally{
			try {
				 if (writer != null) writer.close();
			} catch (IOException e)
			{
				throw e;
			}
			
		}
		OperationStatus status = execute(request, request.getRubyPath(), path, request.getExecuteTimeout());
		return status;
	}

	/**
	 * Maps the exit codes of the createShellScript script to messages. 100 and 101 mean the guest
	 * reported STATUS=FAILURE, and 200 to 211 mean connection or Kerberos failures. Any code
	 * without a case, such as 204 or 0, returns "Unknown error rc=" followed by the code.
	 */
	public static String translateError(int iError) {
		if (iError == 100) {
			return "Unknown script Error";
		}
		else if (iError == 101) {
			return "Login error during service initialization. Please check that the user has the \"Log on as service\" right";
		}
		else if (iError == 200) {
			return "Unknown Kerberos error";
		} else if (iError == 201) {
			return "Could not find kerberos cache file";
		} else if (iError == 202) {
			return "Server not found in Kerberos database";
		} else if (iError == 203) {
			return "Invalid server url specified";
		} else if (iError == 205) {
			return "Temporary failure in name resolution";
		} else if (iError == 206) {
			return "Unable to resolve node by DNS";
		} else if (iError == 207) {
			return "Unable to resolve node by DNS";
		} else if (iError == 208) {
			return "Connection to WinRM timed out. Please check that the client WinRM service is running and firewall is not blocking traffic ";
		} else if (iError == 209) {
			return "Connection to WinRM refused. Please check that the client WinRM service is configured correctly";
		} else if (iError == 210) {
			return "Connection to WinRM was Access Denied. Please check that the domain user belongs to the local Administrator group";
		} else if (iError == 211) {
			return "Connection to WinRM failed with invalid userid. Please check that the domain user belongs to the local Administrator group";	
		} else {
			return "Unknown error rc=" + iError;
		}
	}
	
	/**
	 * Downloads fromPath on the guest to toPath on this host. The script exits 1 when the file
	 * does not exist or the download returns false, and it can delete the guest file after
	 * downloading. The script runs from the finally block after the writer is closed, so execute
	 * is reached even when the try block threw.
	 */
	public static  OperationStatus retrieve(
		ExecuteRequest request, 
		String fromPath,
		String toPath,
		Map<String, String> xOpts) throws Exception {

		OperationStatus status = null;
		String path = null; 
		Charset UTF8 = Charset.forName("UTF-8");

		Writer writer = null;
		try {
			path = request.getInput().getWorkingDirHost() + "/" + 
				request.getInput().getUniqueID() + ".rb"; 

			String header = generateWinRMHeader(request);
			
			// The options are copied into a raw HashMap for OptionsUtil, so a null xOpts throws
			// NullPointerException from the HashMap constructor.
			boolean bDeleteOnGuest = OptionsUtil.getBooleanOption(new HashMap(xOpts),
					"deleteOnGuest", true, false);
			
			String deleteOnGuest = "";
			if (bDeleteOnGuest) {
				deleteOnGuest = "\t\tfile_manager.delete('"  + fromPath + "')\n";
			}
		    writer = new OutputStreamWriter(new FileOutputStream(path) , UTF8);
		    writer.write(header +
			"conn = WinRM::Connection.new(opts)\n" +
		    	"file_manager = WinRM::FS::FileManager.new(conn)\n" +
				"if (file_manager.exists?('" + fromPath + "')) then \n" +
				"\t\tresult = file_manager.download('" + fromPath + "','" + toPath + "')\n" +
				deleteOnGuest + "\n" +
				"\t\tif (!result) then\n" +
				" \t\t\texit 1\n" +
				"\t\telse \n" +
				" \t\t\texit 0 \n" +
				"\t\tend \n" +
				"else \n" +
				"\tprint \"File not Found\" \n" +
				" \texit 1\n" +
				"end \n"
			);
	    
		} catch (Throwable e) {
		    throw e;
		} finally {
			try {
				 if (writer != null) writer.close();
				status = execute(request, request.getRubyPath(), path, request.getTransferTimeout());
			} catch (IOException e) {
				throw e;
			}
		}
		return status;
	}
	
	
	/**
	 * Waits for a file to appear on the guest and then downloads it, checking every three seconds.
	 * The script exits 0 after a successful download and 1 when the download returns false. If the
	 * file never appears, it prints "File not Found" and reaches the end of the script with no
	 * explicit exit, so Ruby exits 0.
	 */
	public static  OperationStatus retrievePid(
			ExecuteRequest request, 
			String fromPath,
			String toPath,
			Map<String, String> xOpts) throws Exception {

		OperationStatus status = null;
		String path = null; 
		Charset UTF8 = Charset.forName("UTF-8");

		Writer writer = null;
		try {
			path = request.getInput().getWorkingDirHost() + "/" + 
				request.getInput().getUniqueID() + ".rb"; 

			String header = generateWinRMHeader(request);
			
			
		    writer = new OutputStreamWriter(new FileOutputStream(path) , UTF8);
		    // The poll count is the configured wait divided by 3, and the Ruby range 0..N runs N+1
		    // times. For example, a 45-second setting gives 15 and sixteen checks; a missing
		    // config or a value of 0 or less uses 15.
		    int retryCount = ((DeployerHelper.getDeployerconfig()!=null) 
		    	&& (DeployerHelper.getDeployerconfig().getWaitPidFileTimeoutSec() > 0)) ?
		    		(DeployerHelper.getDeployerconfig().getWaitPidFileTimeoutSec()/3) : 15;
		    
		   String script = String.format("%sconn = WinRM::Connection.new(opts)\n" +
								"file_manager = WinRM::FS::FileManager.new(conn)\n" +
				    			"for i in 0..%d \n" +
				    			"\tif (file_manager.exists?('%s')) then \n" +
				    			"\t\t\tresult = file_manager.download('%s','%s')\n" +
				    			"\t\t\tif (!result) then\n" +
				    			" \t\t\t\texit 1\n" +
				    			"\t\t\telse \n" +
				    			" \t\t\t\texit 0 \n" +
				    			"\t\t\tend \n" +
				    			"\tend \n" +
				    			"sleep 3\n" +
				    			"end\n" +
				    			"print \"File not Found\" \n",
				    			header, retryCount, fromPath, fromPath, toPath);
		   logger.debug(script);
		    writer.write(script);
	    
		} catch (Throwable e) {
		    throw e;
		} finally {
			try {
				 if (writer != null) writer.close();
				status = execute(request, request.getRubyPath(), path, request.getTransferTimeout());
			} catch (IOException e) {
				throw e;
			}
		}
		return status;
	}
	
	/**
	 * Returns a Ruby expression of single-quoted PowerShell lines joined with "\n", for use inside
	 * shell.run. The script opens the zip at toPath through the Shell.Application COM object.
	 * Before copying each item, it renames any existing target to .orig; after a successful copy
	 * it removes the .orig. It then deletes the zip and exits with retValue when any step failed.
	 */
	private static String extractViaPowerShell(String toPath, String toDirectory) {
		String extract = "'$shell = new-object -com shell.application' + \"\\n\" + \n" +
					"'$zip = $shell.NameSpace(\"" + toPath + "\")' + \"\\n\" +  \n" +
					"  '$retvalue = 0' + \"\\n\" + \n" +
					"\t'foreach($item in $zip.items())'  + \"\\n\" + \n" +
					"\t'{'  + \"\\n\" + \n" +
					"\t'\tif (Test-Path \"" + toDirectory  + "\\$($item.name)\") {' + \"\\n\" + \n" +
					"\t'\t\tRename-Item  \"" + toDirectory  + "\\$($item.name)\" -NewName \"" 
							+ toDirectory + "\\$($item.name).orig\" -Force ' + \"\\n\" + \n" +
					"\t'\t}'  + \"\\n\" + \n" +
					"\t\t'$shell.Namespace(\"" + toDirectory + "\").copyhere($item,1040)'  + \"\\n\" + \n" +
					"\t'\tif ($?){'  + \"\\n\" + \n" +
					"\t'\t\tif (Test-Path \"" + toDirectory  + "\\$($item.name).orig\") {' + \"\\n\" + \n" +
					"\t'\t\t\tRemove-Item  \"" + toDirectory  + "\\$($item.name).orig\" -recurse '+ \"\\n\" + \n" +
					"\t'\t\t\tif(! $?) { '  + \"\\n\" + \n" +
					"\t'\t\t\t\tWrite-Host \"Unable to remove file $($item.name).orig\"' + \"\\n\" + \n" +
					"\t'\t\t\t\t$retValue = 1 '  + \"\\n\" + \n" +
					"\t'\t\t\t}'  + \"\\n\" + \n" +
					"\t'\t\t}'  + \"\\n\" + \n" +
					"\t'\t}'  + \"\\n\" + \n" +
					"\t'}' + \"\\n\" + \n" +
					"\t'if(! $?) { '  + \"\\n\" + \n" +
					"\t'\tWrite-Host \"Unable to unzip files\"' + \"\\n\" + \n" +
					"\t'\t$retValue = 1 '  + \"\\n\" + \n" +
					"\t'}'  + \"\\n\" + \n" +
					"'del \"" + toPath  + "\"' + \"\\n\" + \n" + 
					"'if ($retValue -ne 0){' + \"\\n\" + \n" +
					"'Write-Host \"Unable extract all files from zip file\"' + \"\\n\" + \n" +
					"'exit $retValue' + \"\\n\" + \n" +
					"'}'  \n";
		return extract;
	}
	
	/**
	 * Returns the same kind of Ruby expression, but extracts with System.IO.Compression: it
	 * creates each entry's directory, skips entries ending in "/", overwrites existing files, then
	 * deletes the archive. fromPath is the zip on the guest; deliver passes its uploaded target
	 * path. This script sets no explicit exit code.
	 */
	private static String extractViaDotNet(String fromPath, String toDirectory) {
		String extract = "'function Unzip($zipfile, $outdir)' + \"\\n\" + \n" +
				"'{' + \"\\n\" + \n" +
				"\t'Add-Type -AssemblyName System.IO.Compression.FileSystem' + \"\\n\" + \n" +
				"\t'$archive = [System.IO.Compression.ZipFile]::OpenRead($zipfile)' + \"\\n\" + \n" +
				"\t'foreach ($entry in $archive.Entries)' + \"\\n\" + \n" +
				"\t'{' + \"\\n\" + \n" +
				"'\t\t$entryTargetFilePath = [System.IO.Path]::Combine($outdir, $entry.FullName)' + \"\\n\" + \n" +
				"\t\t'$entryDir = [System.IO.Path]::GetDirectoryName($entryTargetFilePath)' + \"\\n\" + \n" +
				"\t\t'#Ensure the directory of the archive entry exists' + \"\\n\" + \n" +
				"\t\t'if(!(Test-Path $entryDir )){' + \"\\n\" + \n" +
				"\t\t\t'New-Item -ItemType Directory -Path $entryDir | Out-Null' + \"\\n\" + \n" +
				"\t\t '}' + \"\\n\" + \n" +
				"\t\t'#If the entry is not a directory entry, then extract entry' + \"\\n\" + \n" +
				"\t\t'if(!$entryTargetFilePath.EndsWith(\"/\")){' + \"\\n\" + \n" +
				"\t\t\t'[System.IO.Compression.ZipFileExtensions]::ExtractToFile($entry, $entryTargetFilePath, $true);' + \"\\n\" + \n" +
				"\t\t'}' + \"\\n\" + \n" +
				"\t'}' + \"\\n\" + \n" +
				"\t'$archive.Dispose() ' + \"\\n\" + \n" +
				"'}' + \"\\n\" + \n" +
				"'Unzip -zipfile \"" + fromPath + "\" \"" + toDirectory + "\"  ' + \"\\n\" + \n" +
				"'del \"" + fromPath  + "\"'\n";
		return extract;
	}
	/**
	 * Builds and runs a script that can create the target directory and uploads fromPath. With
	 * renameAfterUpload, the file goes to toPath plus ".tmp" and a PowerShell move-item puts it in
	 * place; with extract, that PowerShell run also unpacks the zip. The script exits with the
	 * PowerShell exit code whenever it runs a PowerShell step. This path uses the upload timeout.
	 */
	private static  OperationStatus deliver(
		ExecuteRequest request, 
		String fromPath,
		String toDirectory,
		String toFilename,
		Map<String, String> xOpts, boolean usePSUnzip) throws Exception {
		
		OperationStatus status = null;
		String path = null; 
		Charset UTF8 = Charset.forName("UTF-8");

		Writer writer = null;
		boolean bExtract = false;
		try {
			path = request.getInput().getWorkingDirHost() + "/" + 
						request.getInput().getUniqueID() + ".rb"; 

			boolean bRenameAfterUload = OptionsUtil.getBooleanOption(new HashMap(xOpts),
					"renameAfterUpload", true, false);
			boolean bCreateParentDirectrory = OptionsUtil.getBooleanOption(new HashMap(xOpts),
					"createParentDirectories", true, false);
			bExtract = OptionsUtil.getBooleanOption(new HashMap(xOpts),
					"extract", true, false);
			/* create the target folder first if requested */
			String createDir = "";
			if (bCreateParentDirectrory) {
				createDir = "file_manager.create_dir('" + toDirectory + "')\n";
			}
					
			// For example, directory "C:\app" and file "a.zip" give "C:\app\a.zip"; with rename,
			// the upload goes to "C:\app\a.zip.tmp" and is then moved to that name.
			String toPath = toDirectory + "\\" + toFilename; 
		    writer = new OutputStreamWriter(new FileOutputStream(path) , UTF8);
		    String upload = "";
		    String extract = "";
		    String rename = "'move-item -force \"" + toPath + ".tmp\" \"" + toPath + "\"'";
		    if (bExtract) {
		    	if (usePSUnzip)
		    		extract = extractViaPowerShell(toPath, toDirectory);
		    	else 
		    		extract = extractViaDotNet(toPath, toDirectory);
				// The "\n" join is added only when extraction follows, so the rename literal and
				// the extract literals form one Ruby string expression and run in a single
				// PowerShell call after the move.
				rename += " + \"\\n\" + \n";
		    }
		    if (bRenameAfterUload) {
			    upload = "file_manager.upload('" + fromPath + "','" + toPath + ".tmp')\n" +
			    		"conn.shell(:powershell) do |shell|\n" +
			    		"output = shell.run(" + rename + 
			    		extract + 
		    	        ") do |stdout, stderr|\n" +
		    	        "\t   STDOUT.print stdout\n"+
		    	        "\t   STDERR.print stderr\n" +
		    	        "\t end\n" +
		    	        "   retvalue = output.exitcode \n" +
		    	        "   puts \"Script exited with exit code #{output.exitcode}\" \n" +
		    	        "\tend\n" +
		    	        "\texit retvalue\n";
		    } else {
		    	upload = "file_manager.upload('" + fromPath + "','" + toPath + "')\n";
		    	if (bExtract) {
		    		upload += "conn.shell(:powershell) do |shell|\n" +
		    	    		"output = shell.run(" + extract + 
		    	    		") do |stdout, stderr|\n" +
		    	    		"\t   STDOUT.print stdout\n"+
		    	    		"\t   STDERR.print stderr\n" +
		    	    		"\t end\n" +
		    	    		"   retvalue = output.exitcode \n" +
		    	    		"   puts \"Script exited with exit code #{output.exitcode}\" \n" +
		    	    		"\tend\n" +
		    	    		"\texit retvalue\n";
		    	}
		    }
			String header = generateWinRMHeader(request);
		    writer.write(header +
		    		"retvalue = 0 \n" +
					"conn = WinRM::Connection.new(opts)\n" +
		    	    "file_manager = WinRM::FS::FileManager.new(conn)\n" +
		    	    createDir + 
		    	    upload
		    	    );
	    
		} catch (Throwable e) {
		    throw e;
		} finally {
			try {
				 if (writer != null) writer.close();
				status = execute(request, request.getRubyPath(), path, request.getUploadTimeout());
			} catch (IOException e) {
				throw e;
			}
		}
		return status;
	}

	/**
	 * Tries delivery with Shell.Application extraction first. If that returns a non-zero code or
	 * throws, the whole upload is repeated with .NET extraction. The second attempt's status is
	 * returned even when it also failed, and an exception from it is logged and rethrown.
	 */
	public static  OperationStatus deliver(
		ExecuteRequest request, 
		String fromPath,
		String toDirectory,
		String toFilename,
		Map<String, String> xOpts) throws Exception {
		
		OperationStatus status = null;
		try {
			status = deliver(request, fromPath, toDirectory, toFilename, xOpts, true);
			if (status.getResultCode() != 0) {
				logger.info("Trying alternate method to deliver file " + toFilename);
				status = deliver(request, fromPath, toDirectory, toFilename, xOpts, false);
			}
		}
		catch (Exception e) {
			try {
				logger.info("Trying alternate method to deliver file " + toFilename);
				status = deliver(request, fromPath, toDirectory, toFilename, xOpts, false);
			}
			catch (Exception ex) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNABLE_DELIVER_FILE,
					new Object[] {	toFilename });
				throw ex; 
			}
		}
		return status;
	}

	/**
	 * Builds a Kerberos Ruby header. KRB5CCNAME points at the same DIR: cache under the host
	 * working directory that the ticket scripts fill, so the fixed user and password are not what
	 * authenticates. The realm is uppercased, and the scheme follows the target port.
	 */
	private static String generateKerberosHeader(ExecuteRequest request) {
		String header = "require 'winrm'\nrequire 'winrm-fs'\nENV['KRB5CCNAME'] = \"DIR:" +
				request.getInput().getWorkingDirHost() + "\""  + "\n" +
		"\nopts = { \n" +
		"endpoint:'" + getProtocolBasedOnPort(request.getTargetPort()) + "://" + 
				request.getTargetHostname() + ":" + request.getTargetPort() + "/wsman',\n" +
		"realm:'" + request.getTargetRealm().toUpperCase() + "',\n" +
		"user: 'dummy',\n" +
		"password: 'dummy' , \n" +
		"transport: :kerberos \n"+
		"}\n";

		return header;
	}
	
	/**
	 * Builds a negotiate Ruby header that decrypts ARGV[1] with a helper run through backticks. It
	 * decrypts ARGV[3] the same way when that argument is not an empty string, and stops with exit
	 * 1 if either result says "Key has expired.". It then connects as ARGV[0] with the decrypted
	 * password, using ssl transport on 5986 and negotiate on any other port.
	 */
	private static String generateNegotiateHeader(ExecuteRequest request) {
		String header = "require 'winrm'\nrequire 'winrm-fs'\n" +
				"cmd = \"/opt/ECX/bin/ecxtools #{ARGV[1]} \" \n" +
				"key = `#{cmd}` \n" +
				"if ARGV[3] != \"\" \n" +
				"cmd2 = \"/opt/ECX/bin/ecxtools #{ARGV[3]} \" \n" +
				"guestPassword = `#{cmd2}` \n" +
				"guestUser = ARGV[2] \n" +
				"if guestPassword.include? \"Key has expired.\" \n" +
				"puts  \"Unable to get guest password from ECX. Timer has expired\" \n" +
				"exit 1 \n" +
				"end \n" +
				"end \n" +
				"if key.include? \"Key has expired.\" \n" +
				"puts  \"Unable to get password from ECX for winrm. Timer has expired\" \n" +
				"exit 1 \n" +
				"end \n" +
				"opts = { \n" +
				"endpoint:'" + getProtocolBasedOnPort(request.getTargetPort()) + "://" + 
						request.getTargetHostname() + ":" + request.getTargetPort() + "/wsman',\n" +
				"user: ARGV[0],\n" +
				"password: key , \n" +
				getSslPeerFingerprint(request.getTargetPort(), request.getFingerPrint()) +
				"transport: :" + getTransportBasedOnPort(request.getTargetPort()) +" \n}\n" ;
		return header;
	}

	/**
	 * Only the NEGOTIATE protocol picks the negotiate header; every other value, including null,
	 * falls back to Kerberos.
	 */
	public static String generateWinRMHeader(ExecuteRequest request) {
		if (request.getSecurityProtocol() == SecurityProtocolConst.SecurityProtocol.NEGOTIATE) {
			return generateNegotiateHeader(request);
		} 
		return generateKerberosHeader(request);
	}

	/**
	 * Only port 5986 maps to https; for example, 5985 or a custom port gives http.
	 */
	private static String getProtocolBasedOnPort(int targetPort) {
		return (targetPort == 5986) ? "https" : "http";
	}

	private static String getTransportBasedOnPort(int targetPort) {
		return (targetPort == 5986) ? "ssl" : "negotiate";
	}

	/**
	 * Disables peer certificate checking only for port 5986; every other port adds no option.
	 */
	private static String getIgnoreSslOpt(int targetPort) {
		return (targetPort == 5986) ? ":no_ssl_peer_verification => true,\n" : "";
	}

	/**
	 * On 5986 with a fingerprint, the certificate is pinned to it; on 5986 with a null
	 * fingerprint, verification is turned off; on any other port, nothing is added.
	 */
	private static String getSslPeerFingerprint(int targetPort, String peerFingerprint) {
		if ((targetPort == 5986) && (peerFingerprint != null)) {
			return String.format(":ssl_peer_fingerprint => '%s',\n", peerFingerprint);
		}
		return getIgnoreSslOpt(targetPort);
	}

	/**
	 * Creates toPath on the guest through FileManager.create_dir. The script has no explicit exit,
	 * so the status is 0 unless the Ruby code raises.
	 */
	public static  OperationStatus mkdir(ExecuteRequest request,String toPath,Map<String, String> xOpts) throws Exception {

		OperationStatus status = null;
		String path = null; 
		Charset UTF8 = Charset.forName("UTF-8");

		Writer writer = null;
		try {
			path = request.getInput().getWorkingDirHost() + "/" + 
						request.getInput().getUniqueID() + ".rb"; 
			String header = generateWinRMHeader(request);
		    writer = new OutputStreamWriter(new FileOutputStream(path) , UTF8);
		    writer.write(header +
					"conn = WinRM::Connection.new(opts)\n" +
		    	            "file_manager = WinRM::FS::FileManager.new(conn)\n" +
		    	            "file_manager.create_dir('" + toPath + "')"
		    			);
	    
		} catch (Throwable e) {
		    throw e;
		} finally {
			try {
				 if (writer != null) writer.close();
				status = execute(request, request.getRubyPath(), path, request.getTransferTimeout());
			} catch (IOException e) {
				throw e;
			}
		}
		return status;
	}
	
	
	
	/**
	 * Removes toPath recursively with PowerShell, then exits 1 if it still exists and 0 otherwise.
	 * The status therefore reflects the final state rather than remove-item's own result; a path
	 * that was already missing gives 0.
	 */
	public static  OperationStatus rmdir(ExecuteRequest request, String toPath, Map<String, String> xOpts) throws Exception {

		OperationStatus status = null;
		String path = null; 
		Charset UTF8 = Charset.forName("UTF-8");

		Writer writer = null;
		try {
			path = request.getInput().getWorkingDirHost() + "/" + 
				request.getInput().getUniqueID() + ".rb"; 
			String header = generateWinRMHeader(request);
		    writer = new OutputStreamWriter(new FileOutputStream(path) , UTF8);
		    writer.write(header +
					"conn = WinRM::Connection.new(opts)\n" +
		    	            "file_manager = WinRM::FS::FileManager.new(conn)\n" +

		    	            "conn.shell(:powershell) do |shell|\n" +
		    	            "output = shell.run('" + 
		    		    	"remove-item \"" + toPath + "\" -Force -Recurse') do |stdout, stderr|\n" +
		    	            "\t   STDOUT.print stdout\n"+
		    	            "\t   STDERR.print stderr\n" +
		    	            "\t end\n" +
		    	            "\tend\n" +
		    	            "if (file_manager.exists?('" + toPath + "')) then \n" +
		    	            " \texit 1\n" +
		    	            "else \n" +
		    	            	" \texit 0 \n" +
		    	            "end \n"
	    			);
	    
		} catch (Throwable e) {
		    throw e;
		} finally {
			try {
				 if (writer != null) writer.close();
				status = execute(request, request.getRubyPath(), path, request.getTransferTimeout());
			} catch (IOException e) {
				throw e;
			}
		}
		return status;
	}
}
