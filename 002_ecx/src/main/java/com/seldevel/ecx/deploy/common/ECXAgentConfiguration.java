/*
 * Holds data objects that DeployerHelper serializes to JSON: the guest settings for an agent
 * configuration, and an agent version record. The version record also decides whether an installed
 * agent accepts upgrade commands, based on an upgrade-aware flag or a minimum four-part version.
 */
package com.seldevel.ecx.deploy.common;

public class ECXAgentConfiguration {

	/**
	 * Starts non-null, so getGuestSettings returns an object unless the setter is given null.
	 */
	GuestSettings guestSettings = new GuestSettings(); 
	
	public static class GuestSettings {
		private String workingDirGuest;
		private String serviceName; 
		private String version; 
		
		public String getWorkingDirGuest() {
			return workingDirGuest;
		}
		public void setWorkingDirGuest(String workingDirGuest) {
			this.workingDirGuest = workingDirGuest;
		}
		public String getServiceName() {
			return serviceName;
		}
		public void setServiceName(String serviceName) {
			this.serviceName = serviceName;
		}
		public String getVersion() {
			return version;
		}
		public void setVersion(String version) {
			this.version = version;
		}
	}
	
	public GuestSettings getGuestSettings() {
		return guestSettings;
	}
	public void setGuestSettings(GuestSettings guestSettings) {
		this.guestSettings = guestSettings;
	}
	
	public static class AgentVersion {
		private String version;
		private boolean latest; 
		private boolean skipUpdate;
		private boolean upgradeAware;
		
		public String getVersion() {
			return version;
		}
		public void setVersion(String version) {
			this.version = version;
		}
		public boolean isLatest() {
			return this.latest;
		}
		
		/**
		 * An agent counts as installed only when its version is non-null and non-empty.
		 */
		public boolean isInstalled(){
			return ((version != null) && !version.isEmpty());
		}
		
		public void setLatest(boolean latest) {
			this.latest = latest;
		}
		
		//Only these versions can support upgrade
		public boolean supportsUpgradeCommands() 
		{
			// An upgrade-aware agent skips the version check entirely.
			if (upgradeAware)
				return true;  //An upgrade-aware agent always supports upgrade.
			
			if (version != null) 
			{
				try {
					// With a limit of 4, extra dots stay in the last part. For example,
					// "10.1.5.3009.1" gives a build of "3009.1", which fails to parse and returns
					// false. Fewer than four parts also returns false.
					String[] splitVersion = version.split("\\.",4);

					if (splitVersion.length != 4)
						return false;

					// Split version string in 4 parts
					short major = Short.parseShort(splitVersion[0]);
					// Each part must be a number that fits a short (up to 32767). For example, a
					// build of 40000 throws and the method returns false.
					short minor = Short.parseShort(splitVersion[1]);
					short patch = Short.parseShort(splitVersion[2]);
					short build = Short.parseShort(splitVersion[3]);

					// Find minimum version to be able to use deployment service - all versions supporting deployment
					// must be higher than that
					return (version != null) && ((major > 10) || ((major == 10) && ((minor > 1) || ((minor == 1) && ((patch > 5) || ((patch == 5) && (build >= 3009)))))));
				} catch (Exception  e)
				{
					// A version with any non-numeric part is treated as not supporting upgrade.
					return false;
				}
			}
			else 
				return false;
		}
		public boolean isSkipUpdate() {
			return skipUpdate;
		}
		public void setSkipUpdate(boolean skipUpdate) {
			this.skipUpdate = skipUpdate;
		}
		public boolean isUpgradeAware() {
			return upgradeAware;
		}
		public void setUpgradeAware(boolean upgradeAware) {
			this.upgradeAware = upgradeAware;
		}
	}
}
