/*
 * Looks up offload targets on a storage array through the client's connection. It either returns
 * the whole list or scans it for the one whose name matches the given id. Each call fetches the
 * list again, and nothing is cached between calls.
 */
package com.seldevel.ecx.purestorageprovider.impl;

import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureOffloadTarget;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PureStorageProviderOffloadTarget {
    private static final Logger logger = LoggerFactory.getLogger(PureStorageProviderOffloadTarget.class);
    
    /**
     * Matching is by exact, case-sensitive name. If no target has that name, the method returns
     * null rather than throwing.
     */
    public PureOffloadTarget getOffloadTarget(PureClient client, String offloadId) {
        PureStorageConnection conn = (PureStorageConnection)client.getConnection();
        
        List<PureOffloadTarget> offloadTargets = conn.getObjectList("offload", null, PureOffloadTarget.class);
        for(PureOffloadTarget ot : offloadTargets) {
            if(ot.getName().equals(offloadId)) {
                return ot;
            }
        }
        
        return null;
    }
    
    public List<PureOffloadTarget> getOffloadTargets(PureClient client) {
        PureStorageConnection conn = (PureStorageConnection)client.getConnection();
        
        List<PureOffloadTarget> offloadTargets = conn.getObjectList("offload", null, PureOffloadTarget.class);
        return offloadTargets;
    }
}
