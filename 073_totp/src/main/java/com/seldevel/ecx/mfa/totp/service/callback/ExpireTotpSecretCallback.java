package com.seldevel.ecx.mfa.totp.service.callback;

/**
 * Callback triggered by TOTP service when a user's secret key is expired.
 *
 */
public interface ExpireTotpSecretCallback {

  /**
   * Action taken when the TOTP secret is expired for a user. 
   * @param userId The ID of the user being operated on.
   */
  void onExpireSecret(long userId);
}
