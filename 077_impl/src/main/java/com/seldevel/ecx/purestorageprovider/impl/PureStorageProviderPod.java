/*
 * Fetches pods from the array and fills in their derived keys before returning them. Each pod gets
 * its own primary key and, when it has a source pod, that source's key as well. The single-pod and
 * list lookups both go through the same parsePod step.
 */
package com.seldevel.ecx.purestorageprovider.impl;

import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PurePod;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class PureStorageProviderPod {
    
    private void parsePod(PureStorageConnection conn, PurePod pod) {
        String podName = pod.getName();
        String podPk = conn.getPodObjectPk(podName, pod.getArrays(), "pod", podName);
        pod.setPrimaryKey(podPk);
        
        // With no source, the pod's source id is left untouched.
        String src = pod.getSource();
        if(src != null) {
            // The source is resolved without an array list, unlike the pod itself, which passes
            // its own arrays.
            String srcPk = conn.getPodObjectPk(src, null, "pod", src);
            pod.setSourcePodId(srcPk);
        }
    }
    
    public List<PurePod> getPods(PureClient client) {
        PureStorageConnection conn = (PureStorageConnection)client.getConnection();
        List<PurePod> pods = conn.getObjectList("pod", null, PurePod.class);
        for(PurePod pod : pods) {
            parsePod(conn, pod);
        }
        return pods;
    }
    
    public PurePod getPod(PureClient client, String podId) {
        PureStorageConnection conn = (PureStorageConnection)client.getConnection();
        PurePod pod = conn.getObject("pod", podId, null, PurePod.class);
        
        parsePod(conn, pod);
        return pod;
    }
}
