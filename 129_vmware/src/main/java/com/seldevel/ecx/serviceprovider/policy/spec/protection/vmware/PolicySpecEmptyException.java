/*
 * Reports an empty policy spec as a PolicySpecException; both constructors only forward their
 * arguments to the superclass.
 */
package com.seldevel.ecx.serviceprovider.policy.spec.protection.vmware;

import com.syncsort.dp.xsb.api.endeavour.policy.PolicySpecException;

import org.springframework.context.support.ResourceBundleMessageSource;

public class PolicySpecEmptyException extends PolicySpecException {

	/**
	 * Same number as the sibling exception classes; serialization checks it per class, so the
	 * reuse is harmless.
	 */
	private static final long serialVersionUID = 6947234037022237889L;

	public PolicySpecEmptyException(String reason) {
		super(reason);
	}

	public PolicySpecEmptyException(String reason, ResourceBundleMessageSource messageResource, Throwable cause) {
		super(reason, messageResource, cause);
	}

}
