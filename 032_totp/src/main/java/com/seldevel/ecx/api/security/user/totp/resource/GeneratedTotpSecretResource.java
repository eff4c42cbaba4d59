/*
 * Returns a newly generated TOTP secret together with the issuer, label and URL that an
 * authenticator app uses.
 */
package com.seldevel.ecx.api.security.user.totp.resource;

/**
 * A newly generated TOTP secret, Base32-encoded, with its issuer, label and otpauth URL.
 */
public class GeneratedTotpSecretResource {

    private String issuer;
    private String label;
    private String secret;
    /**
     * Nothing here builds this URL from the issuer, label and secret; whoever fills the object
     * sets all four fields.
     */
    private String secretUrl;

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSecretUrl() {
        return secretUrl;
    }

    public void setSecretUrl(String secretUrl) {
        this.secretUrl = secretUrl;
    }
}
