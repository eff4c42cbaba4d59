/*
 * Declares lookups over stored recovery points and their snapshots: one point by id, all points,
 * all snapshots or only mounted or unmounted ones, and snapshot groups keyed by string.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import java.util.Collection;
import java.util.Map;

public interface RecoveryPointRepository {

   Collection<RecoveryPoint> getRecoveryPoints();

   RecoveryPoint getRecoveryPoint(String id);

   void addRecoveryPoint(RecoveryPoint rp);

   Collection<RecoveryPoint.Snapshot> getUnmountedSnapshots();

   Collection<RecoveryPoint.Snapshot> getMountedSnapshots();

   Collection<RecoveryPoint.Snapshot> getSnapshots();

   Map<String, Collection<RecoveryPoint.Snapshot>> getStorageServerSnapshots();

}
