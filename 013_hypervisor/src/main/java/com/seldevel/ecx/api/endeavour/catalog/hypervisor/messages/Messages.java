/*
 * Maps hypervisor catalog object kinds to lowercase string ids, and turns an id into a localized
 * message through an EnumMessageSource, falling back to the raw id when no constant matches.
 */
package com.seldevel.ecx.api.endeavour.catalog.hypervisor.messages;

import com.syncsort.dp.xsb.commons.context.EnumMessageSource;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public enum Messages 
{
	/*
	 * Strings with IDs
	 */
	
	HYPERVISOR_CATALOG ("hypervisor"),
	CLUSTER ("cluster"),
	MANAGEMENTSERVER ("managementserver"),
	FOLDER ("folder"),
	DATACENTER ("datacenter"),
	HOST ("host"),
	NETWORK ("network"),
	VOLUME ("volume"),
	SCSIDISK ("scsidisk"),
	VM ("vm"),
	VMCONFIGINFO ("vmconfiginfo"),
	VMGROUP ("vmgroup"),
	VNIC ("vnic"),
	VDISK ("vdisk"),
	VMSNAPSHOT ("vmsnapshot"),
	TAG ("tag"),
	TAGCATEGORY ("tagcategory");
	
	private String id = null;
	
	private Messages (String id)
	{
		this.id = id;	
	}
	
	public String getId ()
	{
		return this.id;
	}
	
	/**
	 * Linear scan over every constant. An unknown or null id returns null, since equals is called
	 * on the constant's id.
	 */
	public static Messages getMessageEnum (String id)
	{
		List<Messages> vals = Arrays.asList(Messages.values());
		for (Messages val : vals) {
			if (val.getId().equals(id))
				return val;
		}
		return null;
	}
	
	/**
	 * For example, "vm" resolves to VM and its localized text, while "unknown" comes back
	 * unchanged.
	 */
	public static String getMessage (String otherId, Locale locale, EnumMessageSource myMessage)
	{
		Messages eVal = getMessageEnum (otherId);
		if (null != eVal) {
			return myMessage.getMessage(locale, eVal);
		} else
			return otherId;
	}
}
