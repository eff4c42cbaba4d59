package com.ibm.cdm.ibmsvc2provider.type;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;

/**
 * A connection to a second-generation IBM Spectrum Virtualize array: the array speaks the same CLI over SSH as the
 * first generation, so the connection is an IBM SVC CLI client.
 */
public class IBMSVC2Client {
	private final IBMSVCClient svcClient;

	public IBMSVC2Client(IBMSVCClient svcClient) {
		this.svcClient = svcClient;
	}

	public IBMSVCClient getSvcClient() {
		return svcClient;
	}
}
