/*
 * Reads node records of the catalog type ibmnode and reduces them to one record per provider node
 * id. Both public methods query through the private wrapper helpers, which always require a
 * session id greater than 0. When several records share a provider node id, the one with the
 * highest session id wins. Records with a null or empty provider node id are ignored.
 */
package com.seldevel.ecx.ibmsvcprovider.catalog;

import com.seldevel.ecx.ibmsvcprovider.catalog.type.IBMSVCCatalogAttribute;
import com.seldevel.ecx.ibmsvcprovider.catalog.type.IBMSVCCatalogNodesWrapper;
import com.seldevel.ecx.ibmsvcprovider.catalog.type.IBMSVCCatalogObjectWrapper;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCNodeNotFoundException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class IBMSVCCatalogNodeImpl {
	@Autowired
	private IBMSVCCatalogRestClient catalogRestClient;

	/**
	 * Catalog type name that limits every query in this class to node objects.
	 */
	private static final IBMSVCCatalogAttribute attribute = new IBMSVCCatalogAttribute("ibmnode");

	private IBMSVCCatalogNodesWrapper getIbmsvcNodesWrapper(String sessionId) {
		FilterWithOp[] filterWithOps = new FilterWithOp[1];		
		// Only records with a session id above 0 are fetched.
		filterWithOps[0] = new FilterWithOp("sessionId",">",  "0");
		return catalogRestClient.getObjectsWithFilter(sessionId, attribute, filterWithOps, IBMSVCCatalogNodesWrapper.class);
	}
	
	private IBMSVCCatalogNodesWrapper getIbmsvcNodesWrapper(String sessionId, String nodeId) {
		FilterWithOp[] filterWithOps = new FilterWithOp[2];		
		filterWithOps[0] = new FilterWithOp("sessionId",">",  "0");
		filterWithOps[1] = new FilterWithOp("providerNodeId",  "=",  nodeId);
		return catalogRestClient.getObjectsWithFilter(sessionId, attribute, filterWithOps, IBMSVCCatalogNodesWrapper.class);
	}
	
	/**
	 * A null providerNodeIds list means no restriction; otherwise only the ids it contains are
	 * kept. The result order follows the HashMap and is not sorted.
	 */
	public IBMSVCSystemInfo[] getIbmsvcNodes(String sessionId, List<String> providerNodeIds) {
		IBMSVCCatalogNodesWrapper ibmsvcNodesWrapper = this.getIbmsvcNodesWrapper(sessionId);
		//iterate all nodes and return unique nodes
		Map<String, IBMSVCSystemInfo> nodeMap = new HashMap<String, IBMSVCSystemInfo>();
		
		if(ibmsvcNodesWrapper != null && ibmsvcNodesWrapper.getChildren() != null) {
			for (IBMSVCCatalogObjectWrapper<IBMSVCSystemInfo> nodeWrapper : ibmsvcNodesWrapper.getChildren()) {
				IBMSVCSystemInfo nodeInfo = nodeWrapper.getProperties().getItem();
				String providerNodeId = nodeInfo.getProviderNodeId();
				
				if(providerNodeId != null && !providerNodeId.isEmpty()) {
					// indexOf is a linear scan, so each record costs one pass over
					// providerNodeIds.
					if(providerNodeIds == null || providerNodeIds.indexOf(providerNodeId) != -1) {
						if(!nodeMap.containsKey(providerNodeId)) {
							nodeMap.put(providerNodeId, nodeInfo);
						}else  if((nodeMap.get(providerNodeId)).getSessionId() < nodeInfo.getSessionId()) {
							nodeMap.put(providerNodeId, nodeInfo);
						}
					}
				}
			}
		}

		Collection<IBMSVCSystemInfo> ibmsvcNodeInfoColl = nodeMap.values();	
		return ibmsvcNodeInfoColl.toArray(new IBMSVCSystemInfo[0]);
	}

	/**
	 * Same newest-session reduction as getIbmsvcNodes, but the query is already filtered to
	 * nodeId.
	 */
	public IBMSVCSystemInfo getIbmsvcNode(String sessionId, String nodeId) {	
		IBMSVCCatalogNodesWrapper nodesWrapper = this.getIbmsvcNodesWrapper(sessionId, nodeId);		
		Map<String, IBMSVCSystemInfo> nodeMap = new HashMap<String, IBMSVCSystemInfo>();
		
		if(nodesWrapper != null && nodesWrapper.getChildren() != null) {
			for(IBMSVCCatalogObjectWrapper<IBMSVCSystemInfo> nodeWrapper : nodesWrapper.getChildren()) {
				IBMSVCSystemInfo nodeInfo = nodeWrapper.getProperties().getItem();
				String providerNodeId = nodeInfo.getProviderNodeId();
				
				if(providerNodeId != null && !providerNodeId.isEmpty()) {
						if(!nodeMap.containsKey(providerNodeId))
							nodeMap.put(providerNodeId, nodeInfo);
						else if((nodeMap.get(providerNodeId)).getSessionId() < nodeInfo.getSessionId())
							nodeMap.put(providerNodeId, nodeInfo);				
				}//end if for nodeId null
			}//end for iteration
		}//end if to check null
		
		// Throws IBMSVCNodeNotFoundException when no usable record came back, so callers never
		// receive null.
		if(nodeMap.isEmpty())
			throw new IBMSVCNodeNotFoundException();		
				
		// Returns the first map value, which is the only one when every record carries the
		// requested provider node id.
		IBMSVCSystemInfo[] ibmsvcNodeInfo = nodeMap.values().toArray(new IBMSVCSystemInfo[0]);
		return ibmsvcNodeInfo[0];
	}


}
