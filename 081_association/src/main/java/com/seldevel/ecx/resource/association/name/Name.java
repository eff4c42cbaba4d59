package com.seldevel.ecx.resource.association.name;

import java.util.Objects;

/**
 * Display name of an associated resource, used as cache key and looked up by metadata path.
 */
public final class Name {
  private final String value;

  public Name(String value) {
    this.value = value;
  }

  public String get() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Name && Objects.equals(value, ((Name) o).value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(value);
  }

  @Override
  public String toString() {
    return value;
  }
}
