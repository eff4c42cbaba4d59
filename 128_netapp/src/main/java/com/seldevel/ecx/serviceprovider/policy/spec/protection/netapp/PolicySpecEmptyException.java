/*
 * Signals a spec field that is present but empty, thrown when a subpolicy's name, type or subtype
 * has length zero; both constructors delegate unchanged to PolicySpecException.
 */
package com.seldevel.ecx.serviceprovider.policy.spec.protection.netapp;

import com.syncsort.dp.xsb.api.endeavour.policy.PolicySpecException;

import org.springframework.context.support.ResourceBundleMessageSource;

public class PolicySpecEmptyException extends PolicySpecException {

  private static final long serialVersionUID = 6947234037022237889L;

  public PolicySpecEmptyException(String reason) {
    super(reason);
  }

  public PolicySpecEmptyException(String reason, ResourceBundleMessageSource messageResource, Throwable cause) {
    super(reason, messageResource, cause);
  }

}
