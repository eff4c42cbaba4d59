package com.seldevel.ecx.emcvnxprovider.impl;

import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXObjectNotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXPool;
import com.seldevel.ecx.emcvnxprovider.type.ObjectReferenceWithId;

import java.util.List;

/**
 * EMC VNX Storage Provider
 * Pool related APIs
 *
 */
public class EMCVNXProviderPool {

	/**
	 * Get a list of pools from emcvnx Unisphere server
	 * @param client EMC VNX UI client
	 * @return a list of pools
	 */
	public EMCVNXPool[] getPools(EMCVNXClient client){
		
		EMCVNXConnection conn =
			    (EMCVNXConnection)client.getConnection();
		EMCVNXPool[] pools = conn.getObjectList("pool", EMCVNXPool.class, null).toArray(new EMCVNXPool[0]);
		for (EMCVNXPool pool : pools){
			setPoolDisks(conn, pool);
		}
		return pools;
	}
	
	/**
	 * Get a pool using uniqueId
	 * @param client EMC VNX UI client
	 * @param uniqueId uniqueId of a pool
	 * @return a pool
	 */
	public EMCVNXPool getPool(EMCVNXClient client, String uniqueId){
		EMCVNXConnection conn =
			    (EMCVNXConnection)client.getConnection();
		EMCVNXPool pool = conn.getObject("pool", uniqueId, EMCVNXPool.class);
		setPoolDisks(conn, pool);
		return pool;
	}
	
	/**
	 * pool and conn.getSystemInfo() must not be null.
	 */
	private void setPoolDisks(EMCVNXConnection conn, EMCVNXPool pool){
		// Below major version 4, disks is the sum of disks over all tiers. For example, tiers
		// holding 3, null and 5 disks give 8. With no tiers, disks is not set.
		if (conn.getSystemInfo().getMajorVersion() < 4){
			if (pool.getTiers() != null){
				int disks = 0;
				for (EMCVNXPool.PoolTier tier : pool.getTiers()){
					disks += (tier.getDisks() == null? 0 : tier.getDisks().size());
				}
				pool.setDisks(disks);
			}
		}else{
			try{
				// From version 4 on, disks is the number of virtualDisk objects filtered by this
				// pool's id. If none are found, disks is 0 and virtualDisks is left unset.
				List<ObjectReferenceWithId> virtualDisks =
						conn.getObjectList("virtualDisk", ObjectReferenceWithId.class, "pool.id eq \"" +
								pool.getPoolId() + "\"");
				pool.setVirtualDisks(virtualDisks);
				pool.setDisks(pool.getVirtualDisks().size());
			}catch(EMCVNXObjectNotFoundException e){
				pool.setDisks(0);
			}
		}
	}
	
	
	/**
	 * Delete a pool using uniqueId
	 * @param client EMC VNX UI client
	 * @param uniqueId uniqueId of a pool
	 */
	public void deletePool(EMCVNXClient client, String uniqueId){
		EMCVNXConnection conn =
			    (EMCVNXConnection)client.getConnection();
		conn.deleteObject("pool", uniqueId);
	}
}
