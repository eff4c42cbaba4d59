/*
 * Keys for the system details that EMCVNXRegistar stores in the additional_info property.
 */
package com.seldevel.ecx.api.emcvnx.domain;

public class EMCVNXDomainConstants {
	static final String VERSION = "Version";
	static final String MODEL = "model";
	static final String PLATFORM = "platform";
	static final String MAC_ADDRESS = "Mac_Address";
	static final String NAME = "name";
}
