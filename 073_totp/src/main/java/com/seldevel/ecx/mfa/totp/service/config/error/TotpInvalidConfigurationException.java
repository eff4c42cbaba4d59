/*
 * Signals a TOTP setting that failed validation; ProductionTotpConfiguration throws it while
 * constructing, using the message-and-cause form to wrap InvalidHashAlgorithmException.
 */
package com.seldevel.ecx.mfa.totp.service.config.error;

import com.seldevel.ecx.mfa.totp.domain.error.TotpException;

public class TotpInvalidConfigurationException extends TotpException {

  private static final long serialVersionUID = 1L;

  public TotpInvalidConfigurationException() {}

  public TotpInvalidConfigurationException(String message, Throwable cause) {
    super(message, cause);
  }

  public TotpInvalidConfigurationException(String message) {
    super(message);
  }
}
