package com.seldevel.ecx.catalogmanager.helper;

import com.seldevel.ecx.catalogmanager.controller.exception.FileSystemException;
import com.seldevel.ecx.catalogmanager.controller.exception.ProcessException;
import com.seldevel.ecx.catalogmanager.type.CommandOutput;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessagingTemplate;

/**
 * SystemHelper class is introduced to have helper functions at one place to perform system related operations
 *
 */
public class SystemHelper {
    private static final Logger logger = LoggerFactory.getLogger(SystemHelper.class );

    @Autowired
	SimpMessagingTemplate msgTemplate;

    /**
     * Constructing fullpath of script on the file system
     * @param scriptLocation  Path where script is located
     * @param scriptName name of the script
     * @return full path of script, or an empty string if the script does not exist
     */
    private static String constructScriptAbsPath (String scriptLocation, String scriptName) {
		String scriptFullPath = "";

		Path scriptPath = Paths.get(scriptLocation + FileSystems.getDefault().getSeparator() + scriptName);

		if (Files.exists(scriptPath, LinkOption.NOFOLLOW_LINKS)) {
			scriptFullPath = scriptPath.toString();
		}

		return scriptFullPath;
	}

    /**
     * createCommandArray create a String array which combines program, script and script arguments
     * @param program Program that will be used to execute script
     * @param scriptLocation  Path where script is located
     * @param scriptName name of the script
     * @param scriptArguments arguments to execute script
     * @return List of Strings
     */
	private static List<String> createCommandArray (String program, String scriptLocation, String scriptName, String[] scriptArguments) {
		String scriptPath = constructScriptAbsPath(scriptLocation, scriptName);

		if (scriptPath.isEmpty()) {
			throw new FileSystemException("Exception in script execution, script path is empty", null);
		}

		List<String> commandArray = new ArrayList<String>();
		commandArray.add(program);
		commandArray.add(scriptPath);

		if(scriptArguments.length > 0) {
			for(String argument : scriptArguments) {
				commandArray.add(argument);
			}
		}

		return commandArray;
	}

	/**
	 *
	 * @param program1 The program that calls the second program
	 * @param program2 Program that will be used to execute script, e.g. /usr/bin/python
     * @param scriptLocation  Path where script is located
     * @param scriptName name of the script
     * @param scriptArguments arguments to execute script
	 * @return List of Strings
	 */
	private static List<String> createCommandArray (String program1, String program2, String scriptLocation, String scriptName, String[] scriptArguments) {
		String scriptPath = constructScriptAbsPath(scriptLocation, scriptName);

		if (scriptPath.isEmpty()) {
			throw new FileSystemException("Exception in script execution, script path is empty", null);
		}

		List<String> commandArray = new ArrayList<String>();
		commandArray.add(program1);
		commandArray.add(program2);
		if(program2.equals("/usr/bin/python")){commandArray.add("-u");} //unbuffered output for Python
		commandArray.add(scriptPath);

		if(scriptArguments.length > 0) {
			for(String argument : scriptArguments) {
				commandArray.add(argument);
			}
		}

		return commandArray;
	}

	/**
     * executeScript method execute script and returns output as CommandOutput object
     * @param program Program that will be used to execute script
     * @param scriptLocation  Path where script is located
     * @param scriptName name of the script
     * @param scriptArguments arguments required to execute script
     * @return HashMap object containing <String, CommandOutput>
	 */
	public HashMap<String, CommandOutput> executeScript(String program, String scriptLocation, String scriptName, String[] scriptArguments) {
		int errorCode = 0;
		CommandOutput commandOutput = new CommandOutput();

		String[] programArray = program.split(" ");
		List<String> commandArray = null;
		//program can be a single program or two programs separated by a space
		if(programArray.length == 1){
			commandArray = createCommandArray(programArray[0], scriptLocation, scriptName, scriptArguments);
		}else if(programArray.length == 2){
			commandArray = createCommandArray(programArray[0], programArray[1], scriptLocation, scriptName, scriptArguments);
		}else{
			throw new ProcessException("Exception in creating script", null);
		}

		String[] cmdArray = commandArray.toArray(new String[commandArray.size()]);

		ProcessBuilder processBuilder = new ProcessBuilder(cmdArray);
		try {
			Process scriptProcess = processBuilder.start();
			final InputStream errorStream = scriptProcess.getErrorStream();
			FutureTask<String> errorTask = new FutureTask<String>(new Callable<String>() {
				@Override
				public String call() throws IOException {
					return output(errorStream);
				}
			});
			new Thread(errorTask).start();
			commandOutput.setCommandOutput(output(scriptProcess.getInputStream()));
			errorCode = scriptProcess.waitFor();
			commandOutput.setErrorCode(Integer.toString(errorCode));
			commandOutput.setCommandErrorOutput(errorTask.get());
		} catch (Exception e) {
			throw new ProcessException("Exception in script execution", e);
		}

		HashMap<String, CommandOutput> returnMap = new HashMap<String, CommandOutput>();
		returnMap.put("commandoutput", commandOutput);

		return returnMap;
	}

	/**
	 * Formatting script output
     * @param inputStream Command output or error stream
     * @throws IOException
     * @return Formatted String output of script execution
	 */
	private static String output(InputStream inputStream) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;

		try {
			br = new BufferedReader(new InputStreamReader(inputStream));
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line + System.getProperty("line.separator"));
			}
		} finally {
			br.close();
		}

		return sb.toString();
	}

	/**
	 * Execute script and send ConsoleOutputSocket to Web socket, method execute script and returns output as CommandOutput object
	 * @param program Program that will be used to execute script
     * @param scriptLocation  Path where script is located
     * @param scriptName name of the script
     * @param scriptArguments arguments required to run script
     * @return Return object containing data in <String, CommandOutput> format
	 */
	public HashMap<String, CommandOutput> executeScriptWithOutputStream(String program, String scriptLocation, String scriptName, String[] scriptArguments) {

		String[] programArray = program.split(" ");
		List<String> commandArray = null;

		//program can be a single program or two programs separated by a space
		if(programArray.length == 1){
			commandArray = createCommandArray(programArray[0], scriptLocation, scriptName, scriptArguments);
		}else if(programArray.length == 2){
			commandArray = createCommandArray(programArray[0], programArray[1], scriptLocation, scriptName, scriptArguments);
		}else{
			throw new ProcessException("Exception in creating script", null);
		}

		String[] cmdArray = commandArray.toArray(new String[commandArray.size()]);

		int timeout = 60 * 400; //set for 400 minutes
		HashMap<String, CommandOutput> returnCommandOutput = command(cmdArray, timeout);
		return returnCommandOutput;
	}

	/**
	 *
	 * Method for instantiation of inner classes and send ConsoleOutputSocket to Web socket
	 * @param commandArray command to run in string array
	 * @param timeout Time in seconds after which the process is destroyed
	 * @return Return object containing data in <String, CommandOutput> format
	 */
	public HashMap<String, CommandOutput> command(String[] commandArray,int timeout ) {
		Process p = null;
		ProcessBuilder pb = null;
		ExecutorService threadPool = Executors.newFixedThreadPool(3);
		ConsoleOutputSocket cssocket = new ConsoleOutputSocket();
		StringBuilder completeCmdOutput = new StringBuilder();
		StringBuilder completeCmdError = new StringBuilder();
		CommandOutput commandOutput = new CommandOutput();
		ReadRunnable outputRead = null;
		ReadRunnable errorRead = null;
		TimeoutRunnable timeoutRunnable = null;

		try {
			pb = new ProcessBuilder(commandArray);
			p = pb.start();
			outputRead = new SystemHelper.ReadRunnable(p.getInputStream(), msgTemplate, cssocket, completeCmdOutput, true);
			errorRead = new SystemHelper.ReadRunnable(p.getErrorStream(), msgTemplate, cssocket, completeCmdError, false);
			timeoutRunnable = new TimeoutRunnable(p, timeout * 1000);
			Future<?> outputFuture = threadPool.submit(outputRead);
			Future<?> errorFuture = threadPool.submit(errorRead);
			threadPool.execute(timeoutRunnable);
			p.waitFor();
			outputFuture.get();
			errorFuture.get();
			commandOutput.setErrorCode(Integer.toString(p.exitValue()));
			commandOutput.setCommandOutput(completeCmdOutput.toString());
			commandOutput.setCommandErrorOutput(completeCmdError.toString());
		} catch (IOException | InterruptedException | ExecutionException e) {
			logger.info("SystemHelper => command() ==> " + e.toString());
			throw new ProcessException(e.getMessage(), e);
		} finally {
			if (p != null) {
				p.destroy();
			}

			if (outputRead != null) {
				outputRead.destroy();
			}

			if (errorRead != null) {
				errorRead.destroy();
			}

			threadPool.shutdownNow();
		}

		HashMap<String, CommandOutput> returnMap = new HashMap<String, CommandOutput>();
		returnMap.put("commandoutput", commandOutput);

		return returnMap;
	}

	/**
	 * Inner Class that destroys the process once the timeout in milliseconds has elapsed
	 */
	private static class TimeoutRunnable implements Runnable {
		private Process process;
		private int timeout = 0;

		public TimeoutRunnable(Process process, int timeout) {
			this.process = process;
			this.timeout = timeout;
		}

		@Override
		public void run() {
			try {
				logger.info("TimeoutRunnable => run() ==> Starting timeout thread " + timeout);
				Thread.sleep(timeout);
				logger.info("TimeoutRunnable => run() ==> Exceeded timeout, destryoing process");
				process.destroy();
				throw new InterruptedException();
			} catch (InterruptedException ie) {
				logger.info("TimeoutRunnable => run() ==> " + ie.toString());
				return;
			}
		}
	}

	/**
	 * Inner class to push messages to web socket outside the scope of the web thread that sent the message
	 */

	private static class ReadRunnable implements Runnable {
		private InputStream inputStream;
		private boolean destroyed = false;
		private SimpMessagingTemplate msgTemplate;
		private ConsoleOutputSocket cssocket;
		private StringBuilder completeComandOutOrErr;
		private boolean processStdout;

		public ReadRunnable(InputStream is, SimpMessagingTemplate msgTemplate, ConsoleOutputSocket cssocket, StringBuilder completeComandOutOrErr, boolean processStdout) {
			inputStream = is;
			this.msgTemplate = msgTemplate;
			this.cssocket = cssocket;
			this.completeComandOutOrErr = completeComandOutOrErr;
			this.processStdout = processStdout;
		}

		@Override
		public void run() {
			try {
				BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream));
				String line = null;
				while (true) {
					if ((line = bReader.readLine()) != null) {
						if (processStdout) {
							cssocket.setOutput(line + System.getProperty("line.separator"));
						} else {
							cssocket.setError(line + System.getProperty("line.separator"));
						}

						// Send mesg to web socket asynchronously
						msgTemplate.convertAndSend("/topic/catalogmanagerprogress", cssocket);
						completeComandOutOrErr.append(line);
						completeComandOutOrErr.append(System.getProperty("line.separator"));
					} else {
						break;
					}
				}

			} catch (Exception e) {
				logger.info("ReadRunnable => run() ==> " + e.toString());
			} finally {
				close();
			}
		}

		public void destroy() {
			destroyed = true;
		}

		private void close() {
			try {
				inputStream.close();
			} catch (IOException e) {
				logger.info("ReadRunnable => close() ==> " + e.toString());
			}
		}
	}


	// Pojo bean to store messages sent by websocket from catalog scripts
	public static class ConsoleOutputSocket {
		private String output;
		private String error;

		public String getOutput() {
			return output;
		}

		public void setOutput(String output) {
			this.output = output;
		}

		public String getError() {
			return error;
		}

		public void setError(String error) {
			this.error = error;
		}
	}

	/**
	 * checkDirectoryExists - Check if the given extracted catalog path Exists
	 * @param directoryPath - Extracted catalog path
	 * @return boolean
	 */
	public boolean checkDirectoryExists(String directoryPath) {
		File file = new File(directoryPath);
		if (file.exists() && file.isDirectory()){
			return true;
		} else {
			return false;
		}
	}

}
