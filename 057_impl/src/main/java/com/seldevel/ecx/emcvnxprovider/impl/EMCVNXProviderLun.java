package com.seldevel.ecx.emcvnxprovider.impl;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;

import java.util.ArrayList;
import java.util.List;

/**
 * EMC VNX Storage Provider
 * LUN related APIs
 *
 */
public class EMCVNXProviderLun {
	
	/**
	 * Rewrites the lun's ids in place, using the keys returned by conn.getPK. A null lun is
	 * ignored.
	 */
	public void setLunAdditionalInformation(EMCVNXConnection conn, EMCVNXLun lun){
		if(lun != null && lun.getPool() != null){
			lun.getPool().setId(conn.getPK("pool", lun.getPool().getId()));
		}
		if(lun != null && lun.getStorageResource() != null){
			// Must run before the next line, which overwrites the storage resource id. This keeps
			// the id as received in storageResourceID.
			lun.setStorageResourceID(lun.getStorageResource().getId());
			lun.getStorageResource().setId(conn.getPK("storageResource", lun.getStorageResource().getId()));
		}
	}
			
	/**
	 * Get a list of luns from emcvnx Unisphere server
	 * @param client EMC VNX UI client
	 * @return a list of luns
	 */
	public EMCVNXLun[] getLuns(EMCVNXClient client){
		
		EMCVNXConnection conn =
			    (EMCVNXConnection)client.getConnection();
		EMCVNXLun[] luns = conn.getObjectList("lun", EMCVNXLun.class, null).toArray(new EMCVNXLun[0]);
		for (EMCVNXLun lun : luns){
			setLunAdditionalInformation(conn, lun);			
		}
		
		return luns;
	}
	
	
	/**
	 * Get a list of luns from an EMC VNX Unisphere GUI server
	 * (filtered by VNX Pool Unique Id)
	 * @param client EMC VNX Storage Provider client
	 * @param uniqueId VNX Pool Unique ID, or null for all luns
	 * @return a list of luns
	 */
	public EMCVNXLun[] getLuns(EMCVNXClient client,
			String uniqueId){
		EMCVNXConnection conn =
			    (EMCVNXConnection)client.getConnection();
		EMCVNXLun[] luns = getLuns(client);
		if (luns == null){
			return null;
		}
		if (uniqueId != null){
			List<EMCVNXLun> ret = new ArrayList<EMCVNXLun>();
			for (EMCVNXLun lun : luns){
				// Both ids pass through conn.getVnxId and are compared ignoring case, so different
				// spellings of the same pool match. Luns without a pool are never returned by this
				// filter.
				if (lun.getPool() != null
					&& conn.getVnxId(uniqueId)
					.equalsIgnoreCase(conn.getVnxId(lun.getPool().getId()))){
					ret.add(lun);
				}
			}
			return ret.toArray(new EMCVNXLun[ret.size()]);					           
		}
		
		
		
		return luns;
		
	}
	
	
	/**
	 * Get a lun using uniqueId
	 * @param client EMC VNX UI client
	 * @param uniqueId uniqueId of a lun
	 * @return a lun
	 */
	public EMCVNXLun getLun(EMCVNXClient client, String uniqueId){
		EMCVNXConnection conn =
			    (EMCVNXConnection)client.getConnection();
		EMCVNXLun lun = conn.getObject("lun", uniqueId, EMCVNXLun.class);
		setLunAdditionalInformation(conn, lun);
		return lun;
	}

}
