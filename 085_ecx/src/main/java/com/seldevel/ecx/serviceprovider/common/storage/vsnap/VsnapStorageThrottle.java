package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottle;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottleParam;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageThrottleException;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapThrottle;

/**
 * Implementation of StorageThrottle for vsnap server.
 *
 */
public class VsnapStorageThrottle extends BaseStoragePathObject implements StorageThrottle {	

	/** The vsnap server instance. */
	private VsnapStorageServer storageServer = null; 
	
	private VsnapThrottle vsnapThrottle = null;
	
	/**
	 * Constructor for VsnapStorageThrottle 
	 * @param storageServer the vsnap storage server info
	 * @param vsnapThrottle the vsnap throttle info
	 */
	public VsnapStorageThrottle (VsnapStorageServer storageServer, VsnapThrottle vsnapThrottle) {				
		// Path id is server id + ".throttle." + throttle id, so server "s1" with throttle "t2"
		// gives "s1.throttle.t2". The throttle id also serves as the object's id and name. A null
		// server or throttle fails here.
		super(
				StorageObjectType.THROTTLE,
				storageServer.getId()+"."+"throttle"+"."+vsnapThrottle.getThrottle_id(),
				vsnapThrottle.getThrottle_id(),
				vsnapThrottle.getThrottle_id(),
				"vsnap"
				);
		this.storageServer = storageServer;
		this.vsnapThrottle = vsnapThrottle;	
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public StoragePathObject getPathParent() {
		// The parent is the server, so path navigation goes from throttle to server.
		return this.storageServer;
	}

	/**
	 * Returns the id of the vsnap throttle.
	 */
	@Override
	public String getThrottleId() {		
		return this.vsnapThrottle.getThrottle_id();
	}

	/**
	 * Returns the rate of the vsnap throttle.
	 */
	@Override
	public String getThrottleRate() {
		return this.vsnapThrottle.getRate();
	}

	/**
	 * {@inheritDoc}
	 * @throws StorageThrottleException 
	 */
	@Override
	public void updateStorageThrottle(String throttleId, StorageThrottleParam throttleParam) throws StorageThrottleException {
		// The given throttleId is passed on as is; it is not checked against this object's own
		// throttle id.
		storageServer.updateStorageThrottle(throttleId, throttleParam);
	}
}
