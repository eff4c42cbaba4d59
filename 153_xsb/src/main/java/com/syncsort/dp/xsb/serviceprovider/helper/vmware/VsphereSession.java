package com.syncsort.dp.xsb.serviceprovider.helper.vmware;

import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereSessionReq;
import com.vmware.vim25.mo.ServiceInstance;

/**
 * An open session with a vCenter: the connection and the request it was opened with.
 */
public class VsphereSession {

	/** Names of the session options a VsphereSessionReq may carry. */
	public enum Options {
		/** Connect and read time-out of the calls to the vCenter, in seconds. */
		COMMUNICATION_TIMEOUT
	}

	private final VsphereSessionReq request;
	private final ServiceInstance serviceInstance;

	public VsphereSession(VsphereSessionReq request, ServiceInstance serviceInstance) {
		this.request = request;
		this.serviceInstance = serviceInstance;
	}

	public VsphereSessionReq getRequest() {
		return request;
	}

	public ServiceInstance getServiceInstance() {
		return serviceInstance;
	}
}
