package com.seldevel.ecx.serviceprovider.common.hypervisor;

/**
 * VM migrate task.
 */
public interface HypervisorMigrateTask extends HypervisorTask {

   /**
    * Gets the resulting virtual machine, or null if the task was not successful
    * @return the VM, or null if failure
    */
   HypervisorVirtualMachine getVirtualMachine();

   /**
    * Do a post migrate operation on this object.
    * @return the VM.
    */
   HypervisorVirtualMachine postMigrateOperation();
   
   
   /**
    * Trigger the cancellation of the task.
    */
   void cancel();

   /**
    * Get error message.
    * @return the error message.
    */
   String  getErrorMessage();

}
