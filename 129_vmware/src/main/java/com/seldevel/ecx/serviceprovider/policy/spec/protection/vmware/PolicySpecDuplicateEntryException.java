/*
 * Reports a duplicate entry in a policy spec as a PolicySpecException, passing each constructor's
 * arguments straight to the superclass.
 */
package com.seldevel.ecx.serviceprovider.policy.spec.protection.vmware;

import com.syncsort.dp.xsb.api.endeavour.policy.PolicySpecException;

import org.springframework.context.support.ResourceBundleMessageSource;

public class PolicySpecDuplicateEntryException extends PolicySpecException {

	/**
	 * Shares its value with the sibling exceptions; this causes no clash, since serialization also
	 * records the class name.
	 */
	private static final long serialVersionUID = 6947234037022237889L;

	public PolicySpecDuplicateEntryException(String reason) {
		super(reason);
	}

	public PolicySpecDuplicateEntryException(String reason, ResourceBundleMessageSource messageResource, Throwable cause) {
		super(reason, messageResource, cause);
	}

}
