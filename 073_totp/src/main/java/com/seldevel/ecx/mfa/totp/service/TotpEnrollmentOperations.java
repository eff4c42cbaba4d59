/*
 * Enrolls a user from an EnrollmentRequest and manages the secret by user ID; expire and
 * canExpireSecret take the acting Requester.
 */
package com.seldevel.ecx.mfa.totp.service;

import com.seldevel.ecx.mfa.totp.domain.enrollment.EnrollmentRequest;
import com.seldevel.ecx.mfa.totp.domain.user.Requester;

public interface TotpEnrollmentOperations {

  void enroll(EnrollmentRequest enrollmentRequest);

  boolean isEnrolled(long userId);

  void expire(long userId, Requester requester);

  boolean canExpireSecret(long userId, Requester requester);
}
