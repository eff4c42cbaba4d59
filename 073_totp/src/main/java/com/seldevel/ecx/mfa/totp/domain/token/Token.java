/*
 * Wraps a required non-null value and compares candidates by exact string equality, so a null
 * candidate never matches.
 */
package com.seldevel.ecx.mfa.totp.domain.token;

import java.util.Objects;

public class Token {

  private final String value;

  public Token(String value) {
    this.value = Objects.requireNonNull(value);
  }

  public boolean matches(String other) {
    return Objects.equals(value, other);
  }
}
