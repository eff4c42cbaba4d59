/*
 * Receives TOTP settings from Spring property placeholders, validates each in the constructor and
 * stores the results in final fields that the getters return unchanged. Each setting has a static
 * check that either returns the value or throws TotpInvalidConfigurationException naming the
 * limit, so a bad property stops the bean from being created.
 */
package com.seldevel.ecx.mfa.totp.service.config.production;

import com.seldevel.ecx.mfa.totp.domain.HashAlgorithm;
import com.seldevel.ecx.mfa.totp.domain.StandardHashAlgorithm;
import com.seldevel.ecx.mfa.totp.domain.error.InvalidHashAlgorithmException;
import com.seldevel.ecx.mfa.totp.service.config.TotpConfiguration;
import com.seldevel.ecx.mfa.totp.service.config.error.TotpInvalidConfigurationException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Spring configuration component providing access to 
 * TOTP properties set by administrators for production use. 
 * The class also validates the properties.
 *
 */
@Component
public class ProductionTotpConfiguration implements TotpConfiguration {

  /**
   * Inclusive limits used by the checks below: secret length, time period and digit count must be
   * at least 1, digits at most 8, and either discrepancy may be 0, meaning no extra time steps on
   * that side are checked.
   */
  private static final int SECRET_LENGTH_MIN = 1;
  private static final int TIME_PERIOD_MIN = 1;
  private static final int DISCREPENCY_MIN = 0;
  private static final int DIGITS_MIN = 1;
  private static final int DIGITS_MAX = 8;

  /**
   * Assigned only after validation, so every getter returns a checked value.
   */
  private final String secretIssuer;
  private final int secretLengthInBytes;
  private final HashAlgorithm hashAlgorithm;
  private final int tokenTimePeriod;
  private final int tokenDiscrepancyBefore;
  private final int tokenDiscrepancyAfter;
  private final int tokenDigits;

  /**
   * Secret properties use the com.seldevel.ecx.mfa prefix and token properties use
   * com.seldevel.ecx.mfd; property files must use these keys exactly as written.
   */
  @Autowired
  public ProductionTotpConfiguration(
      @Value("${com.seldevel.ecx.mfa.totp.secret.issuer}") String secretIssuer,
      @Value("${com.seldevel.ecx.mfa.totp.secret.length.bytes}") int secretLengthInBytes,
      @Value("${com.seldevel.ecx.mfd.totp.token.hash.algorithm}") String hashAlgorithm,
      @Value("${com.seldevel.ecx.mfd.totp.token.time.period}") int tokenTimePeriod,
      @Value("${com.seldevel.ecx.mfd.totp.token.validation.discrepancy.before}") int tokenDiscrepancyBefore,
      @Value("${com.seldevel.ecx.mfd.totp.token.validation.discrepancy.after}") int tokenDiscrepancyAfter,
      @Value("${com.seldevel.ecx.mfd.totp.token.digits}") int tokenDigits) {

    // Checks run in this order, so when several properties are bad only the first failing one in
    // this sequence is reported.
    this.secretIssuer = requireValidIssuer(secretIssuer);
    this.secretLengthInBytes = requireValidSecretLength(secretLengthInBytes);
    this.hashAlgorithm = requireValidAlgorithm(hashAlgorithm);
    this.tokenTimePeriod = requireValidTimePeriod(tokenTimePeriod);
    // The qualifier only labels the message, letting one check serve both sides of the window;
    // e.g. -1 for after yields "The discrepancy (after) must be a whole number greater than or
    // equal to 0."
    this.tokenDiscrepancyBefore = requireValidDiscrepancy(tokenDiscrepancyBefore, "before");
    this.tokenDiscrepancyAfter = requireValidDiscrepancy(tokenDiscrepancyAfter, "after");
    this.tokenDigits = requireValidDigits(tokenDigits);
  }

  private static String requireValidIssuer(String secretIssuer) {

    // Null is checked apart from blank so the message says the value is missing rather than empty.
    if (secretIssuer == null)
      throw new TotpInvalidConfigurationException("The secret issuer cannot be missing.");

    if (secretIssuer.trim().isEmpty())
      throw new TotpInvalidConfigurationException(
          "The secret issuer cannot be an empty string or contain only whitespace (secret issuer must be populated)..");

    // Returns the value untrimmed, so surrounding whitespace on a non-blank issuer is kept.
    return secretIssuer;
  }

  private static int requireValidSecretLength(int length) {
    if (length < SECRET_LENGTH_MIN)
      throw new TotpInvalidConfigurationException(
          "The secret key length must be a whole number greater than or equal to " + SECRET_LENGTH_MIN + ".");

    return length;
  }

  /**
   * Public, unlike the other checks, so code outside the class can convert and check an algorithm
   * name the same way.
   */
  public static HashAlgorithm requireValidAlgorithm(String algorithm) {

    // Built before any check from StandardHashAlgorithm's accepted names, so null, blank and
    // unrecognised names all get the same text.
    String errorMessage = "The hash algorithm must be one of the following values: "
        + StandardHashAlgorithm.getValueNames() + ".";

    try {
      // Null and blank names are rejected before convert is reached.
      if (algorithm == null || algorithm.trim().isEmpty())
        throw new TotpInvalidConfigurationException(errorMessage);

      return StandardHashAlgorithm.convert(algorithm);
    } catch (InvalidHashAlgorithmException e) {
      // Wraps the conversion failure with the same message, keeping it as the cause.
      throw new TotpInvalidConfigurationException(errorMessage, e);
    }
  }

  private static int requireValidTimePeriod(int period) {

    // The period is in seconds; e.g. 30 passes, 0 throws.
    if (period < TIME_PERIOD_MIN)
      throw new TotpInvalidConfigurationException(
          "The time period must be a whole number greater than or equal to " + TIME_PERIOD_MIN + ".");

    return period;
  }

  private static int requireValidDiscrepancy(int discrepancy, String qualifier) {
    if (discrepancy < DISCREPENCY_MIN)
      throw new TotpInvalidConfigurationException("The discrepancy (" + qualifier
          + ") must be a whole number greater than or equal to " + DISCREPENCY_MIN + ".");

    return discrepancy;
  }

  private static int requireValidDigits(int digits) {
    // Example: 6 and 8 pass, 0 and 9 throw, since both ends of the range are inclusive.
    if (digits < DIGITS_MIN || digits > DIGITS_MAX)
      throw new TotpInvalidConfigurationException("The token digits must be a whole number within the (inclusive) "
          + "range [" + DIGITS_MIN + ", " + DIGITS_MAX + "].");

    return digits;
  }

  @Override
  public String getSecretIssuer() {
    return secretIssuer;
  }

  @Override
  public int getSecretLengthInBytes() {
    return secretLengthInBytes;
  }

  @Override
  public HashAlgorithm getHashAlgorithm() {
    return hashAlgorithm;
  }

  @Override
  public int getTokenTimePeriod() {
    return tokenTimePeriod;
  }

  @Override
  public int getTokenDiscrepancyBefore() {
    return tokenDiscrepancyBefore;
  }

  @Override
  public int getTokenDiscrepancyAfter() {
    return tokenDiscrepancyAfter;
  }

  /**
   * Lies in [1, 8], checked once in the constructor.
   */
  @Override
  public int getTokenDigits() {
    return tokenDigits;
  }
}
