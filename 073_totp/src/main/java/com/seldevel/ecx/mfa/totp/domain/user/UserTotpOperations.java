package com.seldevel.ecx.mfa.totp.domain.user;

import com.seldevel.ecx.mfa.totp.service.user.mfa.totp.TotpEnrollmentRequest;

/**
 * Interact with a user's TOTP configuration.
 *
 */
public interface UserTotpOperations {

  /**
   * Each check comes paired with its negation so callers can avoid writing '!'.
   */
  boolean isEnabled();

  boolean isDisabled();

  boolean isEnrolled();

  boolean isNotEnrolled();

  /**
   * Associates a newly generated TOTP secret key with the user.
   * The secret key must <b>NOT</b> be logged or exposed to anything 
   * external to the TOTP service and related API boundary. It contains
   * sensitive key material and its compromise will invalidate the 
   * security offered by the MFA capability.
   * 
   */
  void enroll(TotpEnrollmentRequest enrollmentRequest);

  void enable(Requester executor);

  void disable(Requester executor);

  /**
   * Removes a user's secret key.
   */
  void expire(Requester requester);

  /**
   * Removes all related user data.
   */
  void delete();

  /**
   * The can* checks take the same Requester as the matching action, so callers can test permission
   * before acting.
   */
  boolean canEnable(Requester requester);

  boolean canDisable(Requester requester);

  boolean canExpireSecret(Requester requester);

  /**
   * Returns nothing, so a rejected token can only be reported by throwing.
   */
  void authenticate(String tokenValue);
}
