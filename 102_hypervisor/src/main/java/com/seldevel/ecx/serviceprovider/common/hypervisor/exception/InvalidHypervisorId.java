/*
 * Invalid-identifier exception built on XSBException; only the message-only form copies its
 * message into the parameter array, while the empty and cause forms leave parameters unset.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class InvalidHypervisorId extends XSBException {
  
  private static final long serialVersionUID = -8435309236086928920L;

  public InvalidHypervisorId() {
    super();
  }
  
  public InvalidHypervisorId(String message, Throwable cause) {
    super(message, cause);
  }
  
  public InvalidHypervisorId(String message) {
    super(message);
    super.setParams(new String[] { message });
  }

}
