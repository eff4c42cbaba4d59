package com.seldevel.ecx.api.ibmsvc.resource.volumegroup;

import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;

import org.springframework.beans.factory.annotation.Autowired;

public class VolumeGroupDetailResourceAssembler extends VolumeGroupResourceAssembler {

	@Autowired
	private IBMSVCUtils ibmsvcUtils;

	/**
	 * The lookup result is used without a null check; the self link uses its primary key.
	 */
	public VolumeGroupDetailResource toResource(IBMSVCClient client, String volumeGroupId, String ibmSvcId) {
		return build(new VolumeGroupDetailResource(), ibmsvcUtils.getCliIbmsvcProvider().getVolumeGroup(client, volumeGroupId), ibmSvcId);
	}
}
