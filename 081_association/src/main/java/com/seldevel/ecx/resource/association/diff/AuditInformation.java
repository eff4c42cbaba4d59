/*
 * Holds the version, build and stack trace lines for a diff's audit section in final fields; the
 * getters return them as given, and the list is not copied.
 */
package com.seldevel.ecx.resource.association.diff;

import java.util.List;

public class AuditInformation {
  private final String version;
  private final String build;
  private final List<String> stackTrace;
  
  public AuditInformation(String version, String build, List<String> stackTrace) {
    this.version = version;
    this.build = build;
    this.stackTrace = stackTrace;
  }

  public String getVersion() {
    return version;
  }

  public String getBuild() {
    return build;
  }

  public List<String> getStackTrace() {
    return stackTrace;
  }
}
