package com.seldevel.ecx.mfa.totp.service.callback;

/**
 * Callback triggered by TOTP service when a user's TOTP configuration is enabled.
 *
 */
public interface EnableTotpCallback {

  /**
   * Action taken when the TOTP service is enabled for a user. 
   * @param userId The ID of the user being operated on.
   */
  void onEnable(long userId);
}
