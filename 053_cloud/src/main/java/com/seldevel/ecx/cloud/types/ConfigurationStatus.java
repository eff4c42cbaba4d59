package com.seldevel.ecx.cloud.types;

/**
 * The Enum ConfigurationStatus.
 */
public enum ConfigurationStatus {
	
	/** The disabled. */
	DISABLED, 
	
	/** The compliance. */
	COMPLIANCE, 
	
	/** The retention. */
	RETENTION;
	
	/**
	 * For name ignore case.
	 *
	 * @param value the value
	 * @return the configuration status
	 */
	public static ConfigurationStatus forNameIgnoreCase(String value) {
		for(ConfigurationStatus t : ConfigurationStatus.values()) {
			if(t.name().equalsIgnoreCase(value)) {
				return t;
			}
		}
		// Null or unknown names fall back to DISABLED rather than throwing. For example,
		// "retention" gives RETENTION and "foo" gives DISABLED.
		return DISABLED;
	}
}
