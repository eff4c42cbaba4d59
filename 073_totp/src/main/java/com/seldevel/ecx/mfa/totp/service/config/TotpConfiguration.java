package com.seldevel.ecx.mfa.totp.service.config;

import com.seldevel.ecx.mfa.totp.domain.HashAlgorithm;

/**
 * Provides access to the values used to configure the TOTP service according
 * to the RFC 6238 standard.
 *
 */
public interface TotpConfiguration {

  /**
   * Name of the issuer of the TOTP secret key.
   * Uniquely identifies the issuer of the token.
   * 
   * @return The secret's issuer. 
   */
  String getSecretIssuer();

  /**
   * The length of a TOTP secret key in bytes.
   * 
   */
  int getSecretLengthInBytes();

  /**
   * The hash algorithm used to generate TOTP authentication tokens.
   * 
   */
  HashAlgorithm getHashAlgorithm();

  /**
   * TOTP authentication tokens are generated 
   * based on current time; this value configures
   * the time step and matches the value used
   * by the TOTP client to interpret time. This
   * <b>value</b> is measured in seconds.
   * 
   */
  int getTokenTimePeriod();

  /**
   * The number of steps dating before the current time to check
   * when validating an incoming token.
   * 
   */
  int getTokenDiscrepancyBefore();

  /**
   * The number of steps dating after the current time to check
   * when validating an incoming token.
   * 
   */
  int getTokenDiscrepancyAfter();

  /**
   * The number of digits included in the validation token
   * delivered to the user.
   * 
   */
  int getTokenDigits();
}
