/*
 * Read-only view of a TOTP secret with its label, issuer, Base32 form and URL.
 */
package com.seldevel.ecx.mfa.totp.domain.secret;

public interface TotpSecret {

	String getLabel();
	
	String getIssuer();
	
	Base32EncodedSecret getSecret();
	
	String getBase32EncodedSecret();
	
	String getSecretUrl();
}
