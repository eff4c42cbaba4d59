/*
 * Ends a user's active sessions when TOTP is enabled or their TOTP secret expires, so they must
 * sign in again under the new TOTP state. Both events share one private path: fetch the user's
 * active session IDs, delete each, then notify the super-user TOTP enrollment watcher. Disabling
 * TOTP leaves sessions untouched.
 */
package com.seldevel.ecx.mfa.totp.service.user.nativeuser.callback;

import com.seldevel.ecx.mfa.totp.service.callback.DisableTotpCallback;
import com.seldevel.ecx.mfa.totp.service.callback.EnableTotpCallback;
import com.seldevel.ecx.mfa.totp.service.callback.ExpireTotpSecretCallback;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExpireExistingSessionsCallback
    implements EnableTotpCallback, DisableTotpCallback, ExpireTotpSecretCallback {

  private static final Logger logger =
      LoggerFactory.getLogger(ExpireExistingSessionsCallback.class);

  private final SecurityHelper securityHelper;
  private final AuthService authService;

  @Autowired
  public ExpireExistingSessionsCallback(SecurityHelper securityHelper, AuthService authService) {
    // Null collaborators fail at construction rather than at the first callback.
    this.securityHelper = Objects.requireNonNull(securityHelper);
    this.authService = Objects.requireNonNull(authService);
  }

  @Override
  public void onEnable(long userId) {
    expireSessionsForUserById(userId);
  }

  /**
   * Deletes active sessions for the user with the given ID and notifies the super user TOTP
   * enrollment watcher.
   *
   * @param userId The ID of the user.
   */
  private void expireSessionsForUserById(long userId) {
    logger.info("Deleting all active sessions for user with ID: " + userId + "...");
    // Session IDs come from SecurityHelper but each deletion goes through AuthService, one call
    // per ID; an empty result deletes nothing yet still reaches the notification.
    securityHelper.getActiveSessionIdsByUserId(userId).forEach(authService::deleteSession);
    // Runs only after the loop completes, so an exception from a deletion skips it.
    authService.getSuperUserInTotpEnrollmentWatcher().notifyInEnrollment();
    logger.info("Deleted all active sessions for user with ID: " + userId + "...");
  }

  /**
   * Sessions stay valid when TOTP is turned off.
   */
  @Override
  public void onDisable(long userId) {
    // DO NOTHING
  }

  @Override
  public void onExpireSecret(long userId) {
    expireSessionsForUserById(userId);
  }
}
