package com.seldevel.ecx.serviceprovider.common.hypervisor;

/**
 * Hypervisor initiator (fc or iscsi).
 * Shared among all hypervisor types.
 */
public class HypervisorInitiator {

  private final String initiator;
  /**
   * Type may be null; in that case both isIscsi and isFc return false.
   */
  private final HypervisorInitiator.Type type;

  public enum Type {
    ISCSI, FC
  }

  /**
   * Constructor.
   * @param initiator name 
   * @param type HypervisorInitiator.Type
   */
  public HypervisorInitiator(String initiator, HypervisorInitiator.Type type) {
    this.initiator = initiator;
    this.type = type;
  }

  /**
   * Get initiator name.
   * @return the name of the initiator
   */
  public String getInitiator() {
    return this.initiator;
  }

  /**
   * Is this an iSCSI initiator?
   * @return true if iSCSI, otherwise false
   */
  public boolean isIscsi() {
    // Enum constants are singletons, so identity comparison is enough, and a null type gives false
    // instead of throwing.
    return Type.ISCSI == type;
  }

  /**
   * Is this an FC initiator?
   * @return true if FC, otherwise false
   */
  public boolean isFc() {
    return Type.FC == type;
  }
}
