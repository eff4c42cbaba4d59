/*
 * Reads storage-system records of the "emcvnxsystem" catalog type and reduces them to one record
 * per provider node id, keeping the record with the highest session id. Both query helpers
 * restrict results to sessionId > "0", and the two-argument form also filters on providerNodeId.
 * getEmcvnxNodes can limit the result to a list of provider ids and returns the survivors in
 * HashMap iteration order. getEmcvnxNode throws EMCVNXNodeNotFoundException when no record with a
 * non-empty provider node id comes back.
 */
package com.seldevel.ecx.emcvnxprovider.catalog;

import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogAttribute;
import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogNodesWrapper;
import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogObjectWrapper;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXNodeNotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSystemInfo;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class EMCVNXCatalogNodeImpl {

	@Autowired
	private EMCVNXCatalogRestClient catalogRestClient;

	private static final EMCVNXCatalogAttribute attribute = new EMCVNXCatalogAttribute("emcvnxsystem");

	public EMCVNXCatalogNodeImpl() {
		
	}

    private EMCVNXCatalogNodesWrapper getEmcvnxNodesWrapper(String sessionId) {

    	FilterWithOp[] filterWithOps = new FilterWithOp[1];
    	filterWithOps[0] = new FilterWithOp("sessionId", ">", "0");
    	return this.catalogRestClient.getObjectsWithFilter(sessionId, attribute, filterWithOps, EMCVNXCatalogNodesWrapper.class);	
    	
    }
    
    private EMCVNXCatalogNodesWrapper getEmcvnxNodesWrapper(String sessionId, String nodeId) {

    	FilterWithOp[] filterWithOps = new FilterWithOp[2];
    	filterWithOps[0] = new FilterWithOp("sessionId", ">", "0");
    	filterWithOps[1] = new FilterWithOp("providerNodeId", "=", nodeId);
    	return this.catalogRestClient.getObjectsWithFilter(sessionId, attribute, filterWithOps, EMCVNXCatalogNodesWrapper.class);	
    	
    }

    /**
     * A null providerIds applies no limit, while an empty list excludes every node. Records with a
     * null or empty provider node id are always skipped because they cannot be keyed.
     */
    public EMCVNXSystemInfo[] getEmcvnxNodes(String sessionId, List<String> providerIds)  {

    	EMCVNXCatalogNodesWrapper emcvnxNodesWrapper = this.getEmcvnxNodesWrapper(sessionId);
    	Map<String, EMCVNXSystemInfo> nodeMap = new HashMap<String, EMCVNXSystemInfo>();
    	
    	if (emcvnxNodesWrapper != null && emcvnxNodesWrapper.getChildren() != null) {
    		for (EMCVNXCatalogObjectWrapper<EMCVNXSystemInfo> nodeWrapper : emcvnxNodesWrapper.getChildren()) {
    			EMCVNXSystemInfo nodeInfo = nodeWrapper.getProperties().getItem();
    			String providerNodeId = nodeInfo.getProviderNodeId();
    			if (providerNodeId == null || providerNodeId.isEmpty()) {
    				continue;
    			}
    			//
    			// If providerIds is specified, then only consider node whose id in providerIds.
    			//
    			if (providerIds != null && providerIds.indexOf(providerNodeId) == -1) {
    				continue;
    			}
    			//
    			// The emcvnx system info with the highest session id is the latest.
    			//
    			if (!nodeMap.containsKey(providerNodeId)) {
    				nodeMap.put(providerNodeId, nodeInfo);
    			} else if (nodeMap.get(providerNodeId).getSessionId() < nodeInfo.getSessionId()) {
					nodeMap.put(providerNodeId, nodeInfo);
    			}
    		}
    	}
    	
		Collection<EMCVNXSystemInfo> emcvnxNodeInfoColl = nodeMap.values();
    	
    	return emcvnxNodeInfoColl.toArray(new EMCVNXSystemInfo[0]);
    }
    
    /**
     * The query already filters on nodeId, so the map is expected to hold one entry after
     * reduction. That entry's record is returned, or not-found is thrown if the map is empty.
     */
    public EMCVNXSystemInfo getEmcvnxNode(String sessionId, String nodeId) {
    	EMCVNXCatalogNodesWrapper nodesWrapper = this.getEmcvnxNodesWrapper(sessionId, nodeId);

    	Map<String, EMCVNXSystemInfo> nodeMap = new HashMap<String, EMCVNXSystemInfo>();
    	
    	if (nodesWrapper != null && nodesWrapper.getChildren() != null) {
    		for (EMCVNXCatalogObjectWrapper<EMCVNXSystemInfo> nodeWrapper : nodesWrapper.getChildren()) {
    			EMCVNXSystemInfo nodeInfo = nodeWrapper.getProperties().getItem();
    			String providerNodeId = nodeInfo.getProviderNodeId();
    			if (providerNodeId == null || providerNodeId.isEmpty()) {
    				continue;
    			}
    			//
    			// The emcvnx system info with the highest session id is the latest.
    			//
    			if (!nodeMap.containsKey(providerNodeId)) {
    				nodeMap.put(providerNodeId, nodeInfo);
    			} else if (nodeMap.get(providerNodeId).getSessionId() < nodeInfo.getSessionId()) {
					nodeMap.put(providerNodeId, nodeInfo);
    			}
    		}
    	}
    	
    	if (nodeMap.isEmpty()) {
    		throw new EMCVNXNodeNotFoundException();
    	} else {
    		// Returns the first value in the map's iteration order.
    		return nodeMap.values().toArray(new EMCVNXSystemInfo[0])[0];
    	}
    }
    
}
