/*
 * Signals a missing spec or section, or a missing subpolicy attribute; subpolicy validation also
 * throws it for an unsupported type or subtype. Both constructors delegate to PolicySpecException.
 */
package com.seldevel.ecx.serviceprovider.policy.spec.protection.netapp;

import com.syncsort.dp.xsb.api.endeavour.policy.PolicySpecException;

import org.springframework.context.support.ResourceBundleMessageSource;

public class PolicySpecMissingException extends PolicySpecException {

  private static final long serialVersionUID = 6947234037022237889L;

  public PolicySpecMissingException(String reason) {
    super(reason);
  }

  public PolicySpecMissingException(String reason, ResourceBundleMessageSource messageResource, Throwable cause) {
    super(reason, messageResource, cause);
  }

}
