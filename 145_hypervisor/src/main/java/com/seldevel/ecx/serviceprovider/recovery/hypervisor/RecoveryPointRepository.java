package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import java.util.Collection;

/**
 * This interface outlines registration of recovery point.  
 * 
 */
public interface RecoveryPointRepository {

  /**
   * Registered a recovery point
   * 
   * @param recoveryPoint the recovery point to be registered
   */
  public void addRecoveryPoint(RecoveryPoint recoveryPoint);

  /** 
   * Returns the recovery point with the specified uri
   * 
   * @param uri to uri of the recovery point to be retrieved
   * @return the recovery point if found otherwise null is returned
   */
  public RecoveryPoint getRecoveryPoint(String uri);
  
  /**
   * Retrieves a collection of recovery points
   * 
   * @return collection of recovery points
   */    
  public Collection<RecoveryPoint> getRecoveryPoints();
} // end RecoveryPointRepository
