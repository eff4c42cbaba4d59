/*
 * Checks a TOTP secret key string in a fixed order: not null, not blank, only Base32 alphabet
 * characters, and finally a decoded byte count equal to the configured length. Each failed check
 * throws its own exception, and a valid secret returns silently.
 */
package com.seldevel.ecx.mfa.totp.domain.secret.validation.rfc6238;

import com.seldevel.ecx.mfa.totp.domain.secret.validation.SecretValidator;
import com.seldevel.ecx.mfa.totp.domain.secret.validation.error.EmptyOrBlankSecretKeyException;
import com.seldevel.ecx.mfa.totp.domain.secret.validation.error.IncorrectSecretKeyLengthException;
import com.seldevel.ecx.mfa.totp.domain.secret.validation.error.NotBase32EncodedSecretKeyException;
import com.syncsort.dp.xsb.commons.utility.InputUtils;

import java.util.Objects;

import org.apache.commons.codec.binary.Base32;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * TOTP secret key validator for RFC 6238. The secret key must be 
 * Base32 encoded and consist of the correct number of bytes.
 *
 */
@Component
public class Rfc6238SecretValidator implements SecretValidator {

  private static final Base32 DECODER = new Base32();

  private final int byteLength;

  /**
   * Reads the same property key as ProductionTotpConfiguration's secret length, so both classes
   * see one configured byte count.
   */
  public Rfc6238SecretValidator(@Value("${com.seldevel.ecx.mfa.totp.secret.length.bytes}") int byteLength) {
    this.byteLength = InputUtils.requirePositive(byteLength);
  }

  @Override
  public void validate(String secret) {

    Objects.requireNonNull(secret);

    if (secret.trim().isEmpty())
      throw new EmptyOrBlankSecretKeyException();

    // The alphabet check runs before decoding; the true flag lets whitespace and '=' padding
    // through.
    if (isNotBase32Encoded(secret))
      throw new NotBase32EncodedSecretKeyException();

    byte[] decoded = DECODER.decode(secret.getBytes());

    // Example: with byteLength 20, a 32-character Base32 string decodes to 20 bytes and passes,
    // while 31 characters decode to fewer bytes and fail.
    if (decoded.length != byteLength)
      throw IncorrectSecretKeyLengthException.withExpectedLengthInBytes(byteLength);
  }

  private static boolean isNotBase32Encoded(String value) {
    return !DECODER.isInAlphabet(value.getBytes(), true);
  }
}
