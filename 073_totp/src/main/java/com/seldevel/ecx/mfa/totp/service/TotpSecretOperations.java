/*
 * Produces a new TotpSecret for the given account name.
 */
package com.seldevel.ecx.mfa.totp.service;

import com.seldevel.ecx.mfa.totp.domain.secret.TotpSecret;

public interface TotpSecretOperations {

  TotpSecret generate(String accountName);
}
