package com.seldevel.ecx.mfa.totp.service;

/**
 * Keyed by username, unlike the other operation interfaces, which use the user ID.
 */
public interface TotpLoginOperations {

  /**
   * Checks whether the specified token is valid for this user.
   * If the token is not valid, an exception is thrown.
   * @param username Name of a user.
   * @param tokenValue Value received from a TOTP client.
   */
  void authenticate(String username, String tokenValue);
}
