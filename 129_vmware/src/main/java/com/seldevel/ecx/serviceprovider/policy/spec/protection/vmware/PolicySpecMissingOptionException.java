/*
 * Reports a missing option in a policy spec as a PolicySpecException; both constructors only
 * forward their arguments to the superclass.
 */
package com.seldevel.ecx.serviceprovider.policy.spec.protection.vmware;

import com.syncsort.dp.xsb.api.endeavour.policy.PolicySpecException;

import org.springframework.context.support.ResourceBundleMessageSource;

public class PolicySpecMissingOptionException extends PolicySpecException {

	/**
	 * Shares its value with the sibling exceptions; serialization checks it per class, so no clash
	 * arises.
	 */
	private static final long serialVersionUID = 6947234037022237889L;

	public PolicySpecMissingOptionException(String reason) {
		super(reason);
	}

	public PolicySpecMissingOptionException(String reason, ResourceBundleMessageSource messageResource, Throwable cause) {
		super(reason, messageResource, cause);
	}

}
