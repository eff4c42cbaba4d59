/*
 * Maps the lowercase catalog type ids to enum constants and turns an id into localized text
 * through an EnumMessageSource, returning the id itself when no constant matches.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.messages;

import com.syncsort.dp.xsb.commons.context.EnumMessageSource;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public enum Messages {
	
	HYPERVISOR_CATALOG("hypervisor"),
	HYPERVISORCLUSTER("hypervisorcluster"),
	HYPERVISORMANAGEMENTSERVER("hypervisormanagementserver"),
	HYPERVISORHOST("hypervisorhost"),
	HYPERVISORNETWORK("hypervisornetwork"),
	HYPERVISORVOLUME("hypervisorvolume"),
	HYPERVISORSCSIDISK("hypervisorscsidisk"),
	HYPERVISORVM("hypervisorvm"),
	HYPERVISORVMCONFIGINFO("hypervisorvmconfiginfo"),
	HYPERVISORVMGROUP("hypervisorvmgroup"),
	HYPERVISORVNIC("hypervisorvnic"),
	HYPERVISORVDISK("hypervisorvdisk"),
	HYPERVISORVMSNAPSHOT("hypervisorvmsnapshot");

	private String id;
	private Messages(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}

	/**
	 * Scans every constant and compares ids exactly and case-sensitively; returns null for an
	 * unknown or null value, since no constant has a null id and equals(null) is false.
	 */
	public static Messages getMessageEnum(String value) {

		List<Messages> list = Arrays.asList(Messages.values());
		for (Messages message : list) {
			if (message.getId().equals(value))
				return message;
		}
		return null;
	}
	
	/**
	 * Example: "hypervisorvm" resolves to HYPERVISORVM and is looked up for the locale, while
	 * "foo" matches nothing and comes back unchanged as "foo".
	 */
	public static String getMessage(String value,Locale locale,EnumMessageSource messages) {
		String retVal = value;
		Messages message = Messages.getMessageEnum(value);
		if (null != message)
			retVal = messages.getMessage(locale, message);
		return retVal;
	}
}
