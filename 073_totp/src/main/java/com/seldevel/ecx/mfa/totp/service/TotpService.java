/*
 * Single access point splitting TOTP work into secret, enrollment, configuration and login groups.
 */
package com.seldevel.ecx.mfa.totp.service;

public interface TotpService {

  TotpSecretOperations secret();

  TotpEnrollmentOperations enrollment();

  TotpConfigurationOperations configuration();

  TotpLoginOperations login();

}
