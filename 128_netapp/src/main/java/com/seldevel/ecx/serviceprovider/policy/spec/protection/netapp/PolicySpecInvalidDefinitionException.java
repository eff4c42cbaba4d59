/*
 * Signals spec parts that are each well formed but conflict, such as one trigger carrying more
 * than one SNAPSHOT subpolicy; both constructors delegate unchanged to PolicySpecException.
 */
package com.seldevel.ecx.serviceprovider.policy.spec.protection.netapp;

import com.syncsort.dp.xsb.api.endeavour.policy.PolicySpecException;

import org.springframework.context.support.ResourceBundleMessageSource;

public class PolicySpecInvalidDefinitionException extends PolicySpecException {

   private static final long serialVersionUID = 6947234037022237889L;

   public PolicySpecInvalidDefinitionException(String reason) {
      super(reason);
   }

   public PolicySpecInvalidDefinitionException(String reason, ResourceBundleMessageSource messageResource,
         Throwable cause) {
      super(reason, messageResource, cause);
   }

}
