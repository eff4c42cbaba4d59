package com.seldevel.ecx.mfa.totp.service.callback;

/**
 * Callback triggered by TOTP service when a user's TOTP configuration is disabled.
 *
 */
public interface DisableTotpCallback {

  /**
   * Action taken when the TOTP service is disabled for a user. 
   * @param userId The ID of the user being operated on.
   */
  void onDisable(long userId);
}
