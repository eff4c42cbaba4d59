package com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility to get the actual hypervisor specific log message name based on the hypervisor type.
 */
public class HypervisorMessage {
	
	/**
	 * Only these exact, case-sensitive type strings get a suffix; any other type, in any other
	 * casing, falls back to the plain code name.
	 */
	private static final Set<String> definedTypes = new HashSet<String>();
	static {
		definedTypes.add("vmware");
		definedTypes.add("hyperv");
		definedTypes.add("awsec2");
	}

	/**
	 * Example, if the code is 'LogMessages.INFO_4242' and the hypervisor object is of type vmware, the api will return INFO_4242_vmware.
	 * If the hypervisor is null or its type is not one of the defined types, this api will return the plain code name.
	 *
	 * @param hv the hypervisor instance to get the type from; may be null.
	 */
	public static String get(LogMessages code, HypervisorObject hv){
		return get(code, hv != null ? hv.getHypervisorType() : null);
	}

	/**
	 * For example, INFO_4242 with "hyperv" gives INFO_4242_hyperv, and with an unlisted type it
	 * gives INFO_4242.
	 */
	public static String get(LogMessages code, String hypervisorType){
		if(hypervisorType != null && definedTypes.contains(hypervisorType)) {
			return code.toString() + "_" + hypervisorType;
		}
		return code.toString();
	}
}
