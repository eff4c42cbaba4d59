/*
 * Entry point to a user's MFA actions; chain mfa().totp() for TOTP.
 */
package com.seldevel.ecx.mfa.totp.domain.user;

public interface User {

  UserMfaOperations mfa();
}
