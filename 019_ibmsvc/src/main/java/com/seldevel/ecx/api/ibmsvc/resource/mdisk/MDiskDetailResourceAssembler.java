package com.seldevel.ecx.api.ibmsvc.resource.mdisk;

import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;

import org.springframework.beans.factory.annotation.Autowired;

public class MDiskDetailResourceAssembler extends MDiskResourceAssembler {

	@Autowired
	private IBMSVCUtils ibmsvcUtils;

	/**
	 * The lookup result is used without a null check; the self link uses its primary key.
	 */
	public MDiskDetailResource toResource(IBMSVCClient client, String mdiskId, String ibmSvcId) {
		return build(new MDiskDetailResource(), ibmsvcUtils.getCliIbmsvcProvider().getMDisk(client, mdiskId), ibmSvcId);
	}
}
