/*
 * Holds the copy-services settings of one device class. Task creates it for a #SECTION line
 * starting with DEVICE_CLASS and calls setName with the rest of that line. It then passes each
 * following #PARAM to setParam until another block opens, and all values are kept as raw strings.
 */
package com.syncsort.dp.xsb.commons.parser.processor;

/** A DEVICE_CLASS section ("#SECTION DEVICE_CLASS:name"): the storage a device class copies with. */
public class SectionDeviceClass extends Section {

	private String deviceClassName;
	private String copyServicesHardwareType;
	private String copyServicesPrimaryServerName;
	private String copyServicesServerName;
	private String copyServicesRemote;
	private String copyServicesUsername;
	private String targetNaming;
	private String targetSets;

	public String getDeviceClassName() {
		return deviceClassName;
	}

	public String getCopyServicesHardwareType() {
		return copyServicesHardwareType;
	}

	public String getCopyServicesPrimaryServerName() {
		return copyServicesPrimaryServerName;
	}

	public String getCopyServicesServerName() {
		return copyServicesServerName;
	}

	public String getCopyServicesRemote() {
		return copyServicesRemote;
	}

	public String getCopyServicesUsername() {
		return copyServicesUsername;
	}

	public String getTargetNaming() {
		return targetNaming;
	}

	public String getTargetSets() {
		return targetSets;
	}

	@Override
	void setName(String name) {
		super.setName(name);
		// Example: "DEVICE_CLASS: STANDARD" gives "STANDARD", the trimmed text after the first
		// colon; a name without a colon is used whole.
		int colon = name.indexOf(':');
		deviceClassName = colon < 0 ? name : name.substring(colon + 1).trim();
	}

	@Override
	void setParam(String key, String value) {
		// Unmatched keys are ignored, and a repeated key keeps its last value.
		switch (key) {
		case "COPYSERVICES_HARDWARE_TYPE":
			copyServicesHardwareType = value;
			break;
		case "COPYSERVICES_PRIMARY_SERVERNAME":
			copyServicesPrimaryServerName = value;
			break;
		case "COPYSERVICES_SERVERNAME":
			copyServicesServerName = value;
			break;
		case "COPYSERVICES_REMOTE":
			copyServicesRemote = value;
			break;
		case "COPYSERVICES_USERNAME":
			copyServicesUsername = value;
			break;
		case "TARGET_NAMING":
			targetNaming = value;
			break;
		case "TARGET_SETS":
			targetSets = value;
			break;
		default:
			break;
		}
	}
}
