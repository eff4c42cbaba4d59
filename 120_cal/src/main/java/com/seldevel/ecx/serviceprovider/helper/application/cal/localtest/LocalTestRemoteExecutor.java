/*
 * Lets local tests exchange commands through files instead of a real remote host. createSession
 * records the host, and the object-input exec writes the CommandInput as JSON, waits a fixed time,
 * then reads the output file back into the requested type using XmlJsonUtils. Every other method
 * does nothing, returns 0 or null, or throws, as getRemoteDeployerPort does.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.localtest;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput;
import com.seldevel.ecx.serviceprovider.helper.application.type.JobInfo;
import com.syncsort.dp.xsb.commons.XSBException;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * 
 * Remote executor for local testing.
 * The command input is written to <root>/<jobname>/<command>/<host>/input.json and the
 * command output is read from <root>/<jobname>/<command>/<host>/output.json.
 */

public class LocalTestRemoteExecutor implements RemoteExecutor {
	/**
	 * Fixed base directory under which every input and output path is built.
	 */
	private static final String rootFolder="/home/tester/testfiles";
	/**
	 * Null until createSession runs, and it stays null when GUEST_HOST is absent, which puts
	 * "null" into the paths.
	 */
	private String host=null;
	
	@Override
	public void createSession(Map<String, String> params) {
		host  = params.get("GUEST_HOST");
	}
	@Override
	public <T> T exec(Object input, Class<T> opType, RemoteExecutorCallBack callBack) {
		// Passes an empty command string. The four-argument overload ignores that argument and
		// takes the command from the input's getCommand instead.
		return  exec("", input, opType, callBack);
	}
	
	public <T> T exec(String command, Object input, Class<T> opType, RemoteExecutorCallBack callBack) {
		// Rejects null and anything not a CommandInput, which includes DiscoverInputFile.
		if(input==null || !(input instanceof CommandInput)){
			throw new XSBException("Invalid input");
		}
		CommandInput commandInput=(CommandInput)input;
		// Requires job info to be set; a null JobInfo throws NullPointerException on getName.
		JobInfo jobInfo = commandInput.getJobInfo();
		String jobName=jobInfo.getName();
		String remoteCommand=commandInput.getCommand();
		
		
		
		// For example, job "daily", command "scan" and host "h1" give
		// /home/tester/testfiles/daily/scan/h1/output.json.
		String jsonOpFile=rootFolder+"/"+jobName+"/"+remoteCommand+"/"+host+"/output.json";
		String jsonIpFile = rootFolder+"/"+jobName+"/"+remoteCommand+"/"+host+"/input.json";
		// The input file is written before the wait, and the output is read only after the wait.
		createLocalJsonFile(input,jsonIpFile);
		
		//sleep for 5 seconds
		try {
			// A fixed wait with no polling, so output written after 5 seconds is not seen. An
			// interrupt prints the trace and restores the interrupt status, then reading continues.
			Thread.sleep(5000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			Thread.currentThread().interrupt();
		}
		
		Path path = Paths.get(jsonOpFile);
		// A missing output file yields null rather than an exception, so callers must handle null.
		if(!Files.exists(path))return null;
	
		XmlJsonUtils xmlJsonUtils = new XmlJsonUtils();
		
		T output=null;
		try {
			  output =(xmlJsonUtils.unmarshalJson(opType,jsonOpFile));
		} catch (Exception e) {
			// Parse failures are wrapped in XSBException with the host in the message.
			throw new XSBException("Failed to parse command output for " + host + ".e="+e, e);
		}
		return output;
	
	

	}

	/**
	 * 
	 * @param input CommandInput and its inherited classes
	 */
	private void createLocalJsonFile(Object input, String fileName){
		try{
			String jsonInputFile=fileName;
			Path jsonFile = Paths.get(jsonInputFile);
			// Parent directories must already exist, or FileOutputStream fails and the error is
			// wrapped in XSBException.
			Files.deleteIfExists(jsonFile);
			FileOutputStream fpStream = new FileOutputStream(jsonInputFile);
			XmlJsonUtils xmlJsonUtils = new XmlJsonUtils();
			// Serializes using the input's runtime class, so subclass fields are included.
			xmlJsonUtils.marshalJson(input.getClass(),input, fpStream);
			fpStream.flush();
			fpStream.close();
			
		}catch (Exception e) {
			throw new XSBException("Failed to create discover input for " + e, e);
		}
	}
	
	/**
	 * Runs nothing and always reports 0.
	 */
	@Override
	public long exec(String command, String args) {
		return 0;
	}
	
	public long execOutputToJobLog(String command, String args) {
		return 0;
	}
	
	@Override
	public void deliverFile(String sourceUrl, String fileName) {
		
	}

	@Override
	public String retrieveFile(String url) {
		return null;
	}

	@Override
	public void removeSession() {
	
	}

	public long exec(String cmd, Path cmdOutputFile) {
		return 0;
	}

	@Override
	public String getTemporaryWorkingDirectory() {
		return null;
	}

	@Override
	public String getECXAddress() {
		return null;
	}

	@Override
	public String getLocalWorkingDirectory() {
		return null;
	}

	@Override
	public void cancelRemoteCommand() {
		
	}

	public void cancelRemoteCommand(boolean catalogSuccess) {
	
		
	}
	

	public void uninstallService() {

	}

	public void deliverFile(String sourceDirPath, String sourceFileName, String destDirPath, String destFileName) {

		
	}

	public String retrieveFile(String sourceDirPath, String sourceFileName, String destDirPath, String destFileName) {
		return null;
	}

	public void validateSessionNoDeployment(Map<String, String> params) {

		
	}
	/**
	 * Always throws XSBException.
	 */
	public int getRemoteDeployerPort() {
		throw new XSBException("Not implemented");
	}

	@Override
	public void setxOpts(Map<String, String> xOpts) {
		// empty implementation
	}
}
