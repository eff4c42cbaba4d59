/*
 * Unchecked exception with no message or cause, so callers need no throws clause.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

public class InvalidVirtualDiskBackingException extends RuntimeException {
   private static final long serialVersionUID = -4722384858059535781L;

   public InvalidVirtualDiskBackingException() {}
}
