/*
 * Pulls the version out of an RPM-style package name with a regex; null, blank or non-matching
 * input gives null.
 */
package com.seldevel.ecx.vadp.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Rpms {
  /**
   * For "foo-bar-1.2.3-4.x86_64" the groups are "foo-bar", "1.2.3-4" and "x86_64", because the
   * greedy version backtracks to the last dot.
   */
  protected static final Pattern RPM_PACKAGE_PATTERN =
      Pattern.compile("([a-zA-Z_-]+)-(\\d.+)\\.([a-zA-Z\\d_]+)");
  protected static final int PACKAGE_NAME_MATCH_INDEX = 1;
  protected static final int VERSION_MATCH_INDEX = 2;
  protected static final int ARCH_MATCH_INDEX = 3;

  private Rpms() {}

  public static String versionFromPackageName(String packageName) {
    if (packageName != null && !packageName.trim().isEmpty()) {
      return extractVersion(packageName);
    }

    return null;
  }

  private static String extractVersion(String packageName) {
    Matcher packageNameMatcher = RPM_PACKAGE_PATTERN.matcher(packageName);
    if (packageNameMatcher.find()) {
      return packageNameMatcher.group(VERSION_MATCH_INDEX);
    }

    return null;
  }
}
