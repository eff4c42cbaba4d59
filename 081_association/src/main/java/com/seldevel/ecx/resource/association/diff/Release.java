package com.seldevel.ecx.resource.association.diff;

/**
 * Version and build of the running release, recorded in the audit information of every diff.
 */
public class Release {
  private final String version;
  private final String build;

  public Release(String version, String build) {
    this.version = version;
    this.build = build;
  }

  public String getVersion() {
    return version;
  }

  public String getBuild() {
    return build;
  }
}
