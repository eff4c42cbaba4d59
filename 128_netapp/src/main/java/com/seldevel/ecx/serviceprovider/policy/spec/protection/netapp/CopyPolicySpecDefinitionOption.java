/*
 * Holds the spec's option section as read by Jackson; only maxtasks is mapped, and other option
 * fields are ignored on conversion.
 */
package com.seldevel.ecx.serviceprovider.policy.spec.protection.netapp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Contains "option" section data
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CopyPolicySpecDefinitionOption {
  private int maxtasks;

  public int getMaxtasks() {
    return maxtasks;
  }

  public void setMaxtasks(int maxtasks) {
    this.maxtasks = maxtasks;
  }
}
