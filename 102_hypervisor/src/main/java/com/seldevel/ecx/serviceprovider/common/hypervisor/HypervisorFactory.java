package com.seldevel.ecx.serviceprovider.common.hypervisor;

/**
 * Interface for getting a HypervisorFactoryType for a hypervisor type.
 */
public interface HypervisorFactory {

  /**
   * Get {@code HypervisorFactoryType} for a hypervisor type.
   * @param type the type of hypervisor
   * @return a {@code HypervisorFactoryType}
   */
  HypervisorFactoryType getFactoryType(String type);

}
