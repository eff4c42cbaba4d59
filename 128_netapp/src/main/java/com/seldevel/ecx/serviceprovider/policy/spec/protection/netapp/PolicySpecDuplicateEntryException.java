/*
 * Signals a repeated entry in a policy spec, such as two storageworkflow entries with the same id;
 * both constructors pass their arguments unchanged to PolicySpecException.
 */
package com.seldevel.ecx.serviceprovider.policy.spec.protection.netapp;

import com.syncsort.dp.xsb.api.endeavour.policy.PolicySpecException;

import org.springframework.context.support.ResourceBundleMessageSource;

public class PolicySpecDuplicateEntryException extends PolicySpecException {

  private static final long serialVersionUID = 6947234037022237889L;

  public PolicySpecDuplicateEntryException(String reason) {
    super(reason);
  }

  public PolicySpecDuplicateEntryException(String reason, ResourceBundleMessageSource messageResource, Throwable cause) {
    super(reason, messageResource, cause);
  }

}
