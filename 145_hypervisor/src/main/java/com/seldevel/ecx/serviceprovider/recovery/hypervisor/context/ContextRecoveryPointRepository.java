/*
 * Holds RecoveryPoint objects in memory in a HashMap keyed by URI and serves them through the
 * RecoveryPointRepository interface. The map constructor rebuilds domain objects from serialized
 * ContextRecoveryPoint records, and getContextMap converts the current contents back for saving.
 * Lookup tries the exact URI first, then falls back to matching the id taken from the URI against
 * stored uuids.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextMapRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPointRepository;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ContextRecoveryPointRepository implements ContextMapRepository<ContextRecoveryPoint,RecoveryPoint>, RecoveryPointRepository {

    /**
     * Keys are the URIs passed to addRecoveryPoint, so adding a second point with the same URI
     * replaces the first.
     */
    private Map<String, RecoveryPoint> recoveryPoints = new HashMap<>();
    
    public ContextRecoveryPointRepository() {
    }
    
    public ContextRecoveryPointRepository(Map<String, ContextRecoveryPoint> map) {
        recoveryPoints = getObjectMap(map);
    }
    
    public Map<String, RecoveryPoint> getObjectMap(Map<String, ContextRecoveryPoint> contextMap) {
        return ContextUtil.getObjectMap(contextMap);
    }

    public Map<String, ContextRecoveryPoint> getContextMap() {
        // A new context map is built on each call, so the caller serializes a snapshot of the
        // repository at that moment.
        return ContextUtil.getContextMap(recoveryPoints, ContextRecoveryPoint.class);
    }

    // Implement RecoveryPointRepository
    @Override
    public void addRecoveryPoint(RecoveryPoint recoveryPoint) {
        recoveryPoints.put(recoveryPoint.getUri(), recoveryPoint);
    }

    @Override
    public RecoveryPoint getRecoveryPoint(String uri) {
        
        RecoveryPoint rp = recoveryPoints.get(uri);
        // A URI that is not a key can still find a point whose uuid equals its extracted id,
        // ignoring case; the scan is linear, and the first match in HashMap iteration order is
        // returned. If nothing matches, the result is null.
        if (rp == null) {
            String rpId = RecoveryPoint.getRecoveryPointIdFromUri(uri);
            for (RecoveryPoint irp : recoveryPoints.values()) {
                if (rpId.equalsIgnoreCase(irp.getUuid())) {
                    rp = irp;
                    break;
                }
            }
        }
        return rp;
    }

    @Override
    public Collection<RecoveryPoint> getRecoveryPoints() {
        // HashMap.values() is a live view, so points added later show up in a collection that was
        // returned earlier.
        return recoveryPoints.values();
    }

}
