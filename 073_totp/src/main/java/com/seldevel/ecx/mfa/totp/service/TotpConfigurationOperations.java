/*
 * Turns TOTP on or off for a user ID; enable and disable take the acting Requester, and each has a
 * can* query taking the same arguments.
 */
package com.seldevel.ecx.mfa.totp.service;

import com.seldevel.ecx.mfa.totp.domain.user.Requester;

public interface TotpConfigurationOperations {

  void enable(long userId, Requester executor);

  boolean isEnabled(long userId);

  boolean canEnable(long userId, Requester executor);

  void disable(long userId, Requester executor);

  boolean isDisabled(long userId);

  boolean canDisable(long userId, Requester executor);

  void delete(long userId);

}
