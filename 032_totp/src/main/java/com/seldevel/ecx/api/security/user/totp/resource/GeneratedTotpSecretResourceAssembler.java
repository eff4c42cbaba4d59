/*
 * Copies the issuer, label, Base32-encoded secret and secret URL from a domain TotpSecret into the
 * resource that the secret-generation endpoint returns.
 */
package com.seldevel.ecx.api.security.user.totp.resource;

import com.seldevel.ecx.mfa.totp.domain.secret.TotpSecret;

import org.springframework.stereotype.Component;

@Component
public class GeneratedTotpSecretResourceAssembler {
    public GeneratedTotpSecretResource toResource(TotpSecret secret) {
        final GeneratedTotpSecretResource result = new GeneratedTotpSecretResource();

        result.setIssuer(secret.getIssuer());
        result.setLabel(secret.getLabel());
        // The resource's secret field carries the Base32 form.
        result.setSecret(secret.getBase32EncodedSecret());
        result.setSecretUrl(secret.getSecretUrl());

        return result;
    }
}
