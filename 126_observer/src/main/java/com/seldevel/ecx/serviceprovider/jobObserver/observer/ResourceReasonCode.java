/*
 * Reasons attached to a resource status, each carrying display text that toString returns.
 */
package com.seldevel.ecx.serviceprovider.jobObserver.observer;

public enum ResourceReasonCode {

  VM_NOT_ON_HYPERVISOR("Vm is not on hypervisor");

  private String value;

  ResourceReasonCode(String value) {
    this.value = value;
  }

  public String toString() {
    return value;
  }

  /**
   * Matches that text ignoring case, not the constant name; no match throws.
   */
  public static ResourceReasonCode getEnum(String s) {
    for (ResourceReasonCode item : values()) {
      if (item.value.equalsIgnoreCase(s)) {
        return item;
      }
    }
    throw new IllegalArgumentException("Unknow enum value: " + s);
  }

}
