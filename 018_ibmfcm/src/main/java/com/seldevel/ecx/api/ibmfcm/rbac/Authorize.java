/*
 * Checks and grants role-based permissions on FCM nodes. Each method turns a site id, or a site id
 * and node id, into a resource string through Path, and passes it with the permission's string to
 * the injected AuthorizationLib. The by methods return a boolean, the assert methods use
 * assertPermission, and authorizeNode grants the entity permission set to the current principal.
 * The overloads that take an FcmNode only unpack its ids.
 */
package com.seldevel.ecx.api.ibmfcm.rbac;

import com.seldevel.ecx.api.ibmfcm.domain.FcmNode;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Authorize {
	
	@Autowired
	private AuthorizationLib authorizationLib;
		
	public boolean bySiteNode(FcmNode node, Permission permission) {
		return bySiteNode(node.getSiteId(), permission);
	}
	
	public boolean bySiteNode(long siteId, Permission permission) {
		return authorizationLib.hasPermission(Path.getNodesPath(siteId), permission.toString());
	}
	
	public void assertSiteNode(FcmNode node, Permission permission) {
		assertSiteNode(node.getSiteId(), permission);
	}
	
	public void assertSiteNode(long siteId, Permission permission) {
		authorizationLib.assertPermission(Path.getNodesPath(siteId), permission.toString());
	}
	
	/**
	 * Returns a new list holding the nodes that pass the node-level check, in their original
	 * order. The input list is not changed, and an empty input gives an empty result.
	 */
	public List<FcmNode> byNodes(List<FcmNode> list, Permission permission) {
		List<FcmNode> retVal = new ArrayList<FcmNode>();
		for (FcmNode node : list) {
			if (byNode(node, permission)) {
				retVal.add(node);
			}
		}
		return retVal;
	}
	
	public boolean byNode(FcmNode node, Permission permission) {
		return byNode(node.getSiteId(), node.getId(), permission);
	}
	
	public boolean byNode(long siteId, long nodeId, Permission permission) {
		return authorizationLib.hasPermission(Path.getNodePath(siteId, nodeId), permission.toString());
	}
	
	public void assertNode(FcmNode node, Permission permission) {
		assertNode(node.getSiteId(), node.getId(), permission);
	}
	
	public void assertNode(long siteId, long nodeId, Permission permission) {
		authorizationLib.assertPermission(Path.getNodePath(siteId, nodeId), permission.toString());
	}

	/**
	 * Grants view, deregister and edit on the node path. The node must already have its id, since
	 * that id is part of the path.
	 */
	public void authorizeNode(FcmNode node) {
		authorizationLib.givePermissionsToCurrentPrincipal(Path.getNodePath(node.getSiteId(), node.getId()), Permission.entityPermissions());
	}
	
	public AuthorizationLib getAuthorizationLib() {
		return authorizationLib;
	}

	public void setAuthorizationLib(AuthorizationLib authorizationLib) {
		this.authorizationLib = authorizationLib;
	}

}
