package com.seldevel.ecx.api.ibmsvc.resource.host;

import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;

import org.springframework.beans.factory.annotation.Autowired;

public class HostDetailResourceAssembler extends HostResourceAssembler {

	@Autowired
	private IBMSVCUtils ibmsvcUtils;

	/**
	 * The lookup result is used without a null check; the self link uses its primary key.
	 */
	public HostDetailResource toResource(IBMSVCClient client, String hostId, String ibmSvcId) {
		return build(new HostDetailResource(), ibmsvcUtils.getCliIbmsvcProvider().getHost(client, hostId), ibmSvcId);
	}
}
