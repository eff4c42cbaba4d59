/*
 * Builds single-volume detail resources, either from a live lookup through the CLI provider or
 * from a catalog copy, reusing the parent's build and toCatalogResource so the links match those
 * of list entries.
 */
package com.seldevel.ecx.api.ibmsvc.resource.volume;

import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;

import org.springframework.beans.factory.annotation.Autowired;

public class VolumeDetailResourceAssembler extends VolumeResourceAssembler {

	@Autowired
	private IBMSVCUtils ibmsvcUtils;

	/**
	 * The lookup result is used without a null check; the self link uses its primary key.
	 */
	public VolumeDetailResource toResource(IBMSVCClient client, String volumeId, String ibmSvcId) {
		return build(new VolumeDetailResource(), ibmsvcUtils.getCliIbmsvcProvider().getVolume(client, volumeId), ibmSvcId);
	}

	/**
	 * ibmSvcId comes first here, unlike the parent's method; when it is null, the parent falls
	 * back to the volume's own node id.
	 */
	public VolumeDetailResource toCatalogResource(String ibmSvcId, IBMSVCVolume volume, String requestParams) {
		return toCatalogResource(new VolumeDetailResource(), volume, ibmSvcId, requestParams);
	}
}
