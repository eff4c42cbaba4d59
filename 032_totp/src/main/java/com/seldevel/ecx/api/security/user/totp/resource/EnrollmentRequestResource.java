package com.seldevel.ecx.api.security.user.totp.resource;

/**
 * Request body of a TOTP enrollment: the Base32-encoded secret the user's authenticator got.
 */
public class EnrollmentRequestResource {

    private String secret;

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
