/*
 * Groups a user's MFA actions; totp() returns the per-user TOTP operations.
 */
package com.seldevel.ecx.mfa.totp.domain.user;

public interface UserMfaOperations {

  UserTotpOperations totp();
}
