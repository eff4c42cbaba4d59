/*
 * Input for the "appdiscovery" command. The constructor writes that name into the inherited
 * command field, and getCommand returns it. It carries a discovery level string, a skipIADatabases
 * flag, optional registration details and the ApplicationOptions type that BackupInput uses, so
 * changes to that nested class affect both commands.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput;

public class DiscoverInputCAL extends CommandInput {
	
	/**
	 * Registration details nest two levels: a name plus a ResourceRegistrationInfo, which itself
	 * holds a name and a path. Either level may be null.
	 */
	public static class RegistrationInfo {
		private String name;
		private ResourceRegistrationInfo resource;
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public ResourceRegistrationInfo getResource() {
			return resource;
		}
		public void setResource(ResourceRegistrationInfo resource) {
			this.resource = resource;
		}
		
		
	}
	
	public static class ResourceRegistrationInfo {
		private String name;
		private String path;
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
	}
    private String level;
    
    /**
     * Primitive flag, so it reads false until setSkipIADatabases is called.
     */
    private boolean skipIADatabases;
    
    private RegistrationInfo registrationInfo;

	
	private BackupInput.ApplicationOptions applicationOptions;
    
	
	public boolean isSkipIADatabases() {
		return skipIADatabases;
	}

	public void setSkipIADatabases(boolean skipIADatabases) {
		this.skipIADatabases = skipIADatabases;
	}
	
	public DiscoverInputCAL () {
		this.command = "appdiscovery";
	}

	@Override
	public String getCommand() {
		return command;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public RegistrationInfo getRegistrationInfo() {
		return registrationInfo;
	}

	public void setRegistrationInfo(RegistrationInfo registrationInfo) {
		this.registrationInfo = registrationInfo;
	}

	public BackupInput.ApplicationOptions getApplicationOptions() {
		return applicationOptions;
	}

	public void setApplicationOptions(BackupInput.ApplicationOptions applicationOptions) {
		this.applicationOptions = applicationOptions;
	}

	
	
}
