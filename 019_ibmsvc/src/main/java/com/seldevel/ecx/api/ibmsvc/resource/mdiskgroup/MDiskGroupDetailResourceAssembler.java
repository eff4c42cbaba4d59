package com.seldevel.ecx.api.ibmsvc.resource.mdiskgroup;

import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;

import org.springframework.beans.factory.annotation.Autowired;

public class MDiskGroupDetailResourceAssembler extends MDiskGroupResourceAssembler {

	@Autowired
	private IBMSVCUtils ibmsvcUtils;

	/**
	 * The lookup result is used without a null check; the self link uses its primary key.
	 */
	public MDiskGroupDetailResource toResource(IBMSVCClient client, String mdiskGroupId, String ibmSvcId) {
		return build(new MDiskGroupDetailResource(), ibmsvcUtils.getCliIbmsvcProvider().getMDiskGroup(client, mdiskGroupId), ibmSvcId);
	}
}
