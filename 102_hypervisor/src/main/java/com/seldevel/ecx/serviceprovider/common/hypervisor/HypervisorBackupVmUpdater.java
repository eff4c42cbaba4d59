package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.List;

/**
 * 
 * This class is responsible for updating the status of VM during the backup operation.
 *
 */
public interface HypervisorBackupVmUpdater {
	/**
	 * Is the backup for this VM cancelled?
	 * 
	 * @return true if canceled
	 */
	boolean isCancelled();

	/**
	 * update the live status information of VM being backed up.
	 * 
	 * @param vm
	 *            holding the live status information of VM being backed up.
	 */
	void updateStatus(HypervisorBackupVmResult vm);

	/**
	 * Request that a path be accessible from an NDMP client.
	 * @param paths collection of paths to be made accessible.
	 */
	void updateAccess(List<String> paths);

   /**
    * By default no token is handed out. Callers must accept null and may pass it back to
    * releaseResourceToken.
    */
   default Object getResourceToken(){
      return null;
   }

	/**
	 * The default does nothing, so releasing the null default token is a no-op.
	 */
	default void releaseResourceToken(Object token){}

  /**
   * The proxy hooks below default to no-ops, so updaters without proxy handling need not override
   * them.
   */
  default void removeVMfromProxy(String jobSessionId, String vmName, String vmUniqueId){
  }

  default void releaseProxy(String requsterId){
  }
  
  default void verifyVMMetadata(String vmName, String uniqueId){
  }
  
  default void setProxy(String name, String ipAddress){
  }
	/**
	 * Request assignment of new VADP proxy.
	 * 
	 * @param vadpId
	 *            id of the VADP proxy.
	 * @return true if new proxy successfully assigned.
	 */
	default boolean assignStorageProxyForVadp(String vadpId) {
		// By default no proxy is ever assigned.
		return false;
	}
}
