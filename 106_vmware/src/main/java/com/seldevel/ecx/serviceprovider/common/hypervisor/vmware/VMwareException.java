/*
 * Converts any throwable into a HypervisorException for a VMware object and logs it at info level.
 * An exception that is already a hypervisor exception passes through unchanged.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;

import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VMwareException {
  
  private static final Logger logger = LoggerFactory.getLogger(VMwareException.class);

  public static HypervisorException getHypervisorException(VMwareObject obj, Throwable e, Class<? extends HypervisorException> clazz) {
    // The cause's own message becomes the message, so it may be null.
    return getHypervisorException(obj, e.getMessage(), e, clazz);
  }

  public static HypervisorException getHypervisorException(VMwareObject obj, String message, Throwable e, Class<? extends HypervisorException> clazz) {
    HypervisorException hypervisorEx = null;
    if (e instanceof HypervisorException) {
      hypervisorEx = (HypervisorException) e;
    } else if (clazz != null) {
      try {
        // Requires clazz to declare a (HypervisorManagementServer, String, Throwable) constructor.
        // Any reflection failure leaves hypervisorEx null, so the generic exception below is used
        // instead.
        hypervisorEx = clazz.getDeclaredConstructor(HypervisorManagementServer.class, String.class, Throwable.class).newInstance(obj.getManagementServer(),
            message, e);
      } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException
          | SecurityException e1) {
        // falls back to a plain HypervisorException below
      }
    }
    if (hypervisorEx == null) {
      hypervisorEx = new HypervisorException(obj.getManagementServer(), message, e);
    }
    logger.info("VMware exception: ", hypervisorEx);
    return hypervisorEx;
  }
}
