/*
 * Holds the shared inputs for a command sent to an application server agent: job info, system and
 * application credentials, an optional list of application components to limit execution to,
 * notification options and registration details. Every accessor only stores or returns a
 * reference, with no validation and no copying. Subclasses supply the command name through the
 * protected field. LocalTestRemoteExecutor reads getJobInfo and getCommand to build its file
 * paths, so both must be set before an input is passed there.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.agent;

import com.seldevel.ecx.serviceprovider.helper.application.cal.AzureRegistrationInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationCredentials;
import com.seldevel.ecx.serviceprovider.helper.application.type.JobInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.SystemCredentials;

import java.util.List;

public abstract class CommandInput {
	private JobInfo jobInfo;
	private SystemCredentials systemCredential;
	
	private List<ApplicationCredentials> appcredentials;
	// Application components on the app server to limit the execution to
	private List<String> limitapps;
	
	private NotificationOptions notificationOptions;
	
	/**
	 * Stays null unless a subclass assigns it, and string concatenation then writes "null" into
	 * any path built from getCommand.
	 */
	protected String command=null;
	
	/**
	 * Azure registration details
	 */
	private AzureRegistrationInfo azureRegistrationInfo;
	
	
	public String getCommand(){
		return command;
	}

	/**
	 * Immutable once built, because its fields are set only in the constructor and there are no
	 * setters.
	 */
	public static class NotificationOptions {

		private String hostAddress;
		private String username;
		private String password;
		
	    public NotificationOptions(String hostAddress, String username, String password) {
	        this.hostAddress = hostAddress;
	        this.username = username;
	        this.password = password;
	        
	        
	    }

	    public String getHostAddress() {
	        return hostAddress;
	    }

	    public String getUsername() {
	        return username;
	    }

	    public String getPassword() {
	        return password;
	    }

	}
	
	/**
	 * Each call replaces the previous options object, and getNotificationOptions returns null
	 * until this has been called once.
	 */
	public void setNotificationOptions(String hostAddress, String username, String password) {
		notificationOptions = new NotificationOptions(hostAddress, username, password);
	}
	
	public CommandInput.NotificationOptions getNotificationOptions() {
		return notificationOptions;
	}
	
	public void setJobInfo(JobInfo jobinfo)
	{
		this.jobInfo=jobinfo;
	}
	public JobInfo getJobInfo()
	{
		return this.jobInfo;
	}
	public List<String> getLimitapps() {
		return limitapps;
	}
	/**
	 * Keeps the caller's list itself, so later changes to that list show through getLimitapps.
	 */
	public void setLimitapps(List<String> apps) {
		this.limitapps = apps;
	}
	
	public List<ApplicationCredentials> getAppcredentials() {
		return appcredentials;
	}
	public void setAppcredentials(List<ApplicationCredentials> credentials) {
		this.appcredentials =credentials;
	}
	
	public SystemCredentials getSystemCredential() {
		return systemCredential;
	}
	public void setSystemCredential(SystemCredentials creds) {
		this.systemCredential =creds;
	}

	/**
	 * Returns the Azure registration details.
	 * @return AzureRegistrationInfo
	 */
	public AzureRegistrationInfo getAzureRegistrationInfo() {
		return azureRegistrationInfo;
	}
	/**
	 * Sets the Azure registration details.
	 * @param azureRegistrationInfo
	 */
	public void setAzureRegistrationInfo(AzureRegistrationInfo azureRegistrationInfo) {
		this.azureRegistrationInfo = azureRegistrationInfo;
	}
}
