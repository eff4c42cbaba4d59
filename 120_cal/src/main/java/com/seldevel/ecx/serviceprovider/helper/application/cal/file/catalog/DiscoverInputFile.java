/*
 * Carries the inputs for a file discovery run: job info, paths to exclude, applications to limit
 * to, address, user, password, session id, result directory and a temp location. It does not
 * extend CommandInput, so LocalTestRemoteExecutor.exec rejects it with "Invalid input". All
 * accessors store or return references unchanged.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.file.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.type.JobInfo;

import java.util.List;

public class DiscoverInputFile {
	/**
	 * Final with no setter, so getCommand always returns "filediscovery".
	 */
	private final String command="filediscovery";
	private JobInfo jobInfo;
	private List<String> excludePaths;
	private List<String> limitApps;
	private String ecxAddr;
	private String ecxUser;
	private String ecxPassword;
	private String sessionId;
	private String ecxResultDir;
	private String tempLocation;
	
	public String getTempLocation() {
		return tempLocation;
	}
	public void setTempLocation(String tempLocation) {
		this.tempLocation = tempLocation;
	}
	public JobInfo getJobInfo() {
		return jobInfo;
	}
	public String getCommand() {
		return command;
	}
	
	/**
	 * The accessors are named getLimitapps and setLimitapps although the field is limitApps, so a
	 * bean-based serializer derives the property name limitapps from them.
	 */
	public List<String> getLimitapps() {
		return limitApps;
	}
	public void setJobInfo(JobInfo jobInfo) {
		this.jobInfo = jobInfo;
	}
	
	public void setLimitapps(List<String> limitapps) {
		this.limitApps = limitapps;
	}
	
	public String getEcxAddr() {
		return ecxAddr;
	}
	public String getEcxUser() {
		return ecxUser;
	}
	public String getEcxPassword() {
		return ecxPassword;
	}
	
	public String getEcxResultDir() {
		return ecxResultDir;
	}
	
	public List<String> getExcludePaths() {
		return excludePaths;
	}
	public void setExcludePaths(List<String> excludePaths) {
		this.excludePaths = excludePaths;
	}
	
	public void setEcxAddr(String ecxAddr) {
		this.ecxAddr = ecxAddr;
	}
	public void setEcxUser(String ecxUser) {
		this.ecxUser = ecxUser;
	}
	public void setEcxPassword(String ecxPassword) {
		this.ecxPassword = ecxPassword;
	}
	
	
	public void setEcxResultDir(String ecxResultDir) {
		this.ecxResultDir = ecxResultDir;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	
	

	
	
}
