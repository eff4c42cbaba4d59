package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

import com.syncsort.dp.xsb.association.Association;
import com.syncsort.dp.xsb.association.PathToID;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatalogDetailsHelper {
	private static final Logger logger = LoggerFactory.getLogger(CatalogDetailsHelper.class);
	private Association association;
	
	/**
	 * Get the parent rbacId for object
	 * @param vCenterUniqueId unique id of the vcenter
	 * @param pk the key of the object
	 * @return rbacId if found else null
	 */
	public Long getRbacIDForVcenterNode(String vCenterUniqueId, String pk){
		return getRbacIDFromPath(vCenterUniqueId, pk,null);
	}

	/**
	 * Get the top most parent who is RBAC controlled from the path to ID relationship.
	 * @param vCenterUniqueId The unique Id of the instance which is needed to build the path
	 * @param pk The key which uniquely identifies the object
	 * @param sourceIdPath The source id path as objectId/parentObjectId/.../vmwareInventoryId
	 * @return rbacId or null
	 */
	public Long getRbacIDFromPath(String vCenterUniqueId, String pk,String sourceIdPath){
		Long rbacId = null;
		String rbacPath = null;
		if(sourceIdPath!=null){
			// Only the part of the path from the first "/vmware:" segment is used; a path without
			// that segment gives null and no lookup is made.
			int index = sourceIdPath.indexOf("/vmware:");
			if(index != -1){
				// The +1 drops the leading slash, so "a/b/vmware:12/c" gives "vmware:12/c".
				rbacPath = sourceIdPath.substring(index+1);
				rbacId = getPathId(vCenterUniqueId,pk, rbacPath);
			}
		}else{
			// The "#" pattern stops grouping separators, so id 1234567 gives "vmware:1234567", not
			// "vmware:1,234,567". A non-numeric id throws NumberFormatException.
			rbacPath = MessageFormat.format("vmware:{0,number,#}", Long.valueOf(vCenterUniqueId));
			rbacId = getPathId(vCenterUniqueId,pk, rbacPath);
		}
		return rbacId;
	}
	
	public Association getAssociation() {
		return association;
	}

	public void setAssociation(Association association) {
		this.association = association;
	}

	/**
	 * 
	 * @return pathId
	 */
	private Long getPathId(String vCenterUniqueId, String pk,String rbacPath){
		Long pkId = null;
		// With no association set, the result is always null.
		if(getAssociation() !=null){
			PathToID u = getAssociation().addRBACPathToId(vCenterUniqueId, pk,rbacPath);
			if(u !=null){
				pkId = u.getPathID();
			}
		}
		return pkId;
	}
	

}
