package com.seldevel.ecx.api.ibmsvc.resource;

import com.seldevel.ecx.api.ibmsvc.resource.volume.VolumeResource;
import com.seldevel.ecx.api.ibmsvc.resource.volume.VolumeResourceAssembler;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProviderCatalog;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCInvalidInputException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCVersionNotFoundException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Builds the version detail resource for a volume named by a version id.
 */
public class NodeObjectVersionDetailResourceAssembler {

	@Autowired
	private IBMSVCProviderCatalog ibmsvcProviderCatalog;

	@Autowired
	private VolumeResourceAssembler volumeResourceAssembler;

	/**
	 * A versionId of "volume.12.34" gives kind "volume", object "12" and job session "34"; the
	 * object id may itself hold dots. Only volumes have versions here.
	 */
	public Object buildResource(IBMSVCClient client, String ibmSvcId, String versionId) {
		int firstDot = versionId == null ? -1 : versionId.indexOf('.');
		int lastDot = versionId == null ? -1 : versionId.lastIndexOf('.');
		if (firstDot <= 0 || lastDot <= firstDot + 1 || lastDot == versionId.length() - 1
				|| !versionId.substring(0, firstDot).equalsIgnoreCase("volume")) {
			throw new IBMSVCInvalidInputException();
		}
		IBMSVCVolume volume = ibmsvcProviderCatalog.getVolumeVersion(client, versionId.substring(firstDot + 1, lastDot),
				versionId.substring(lastDot + 1));
		if (volume == null) {
			throw new IBMSVCVersionNotFoundException();
		}
		return volumeResourceAssembler.toCatalogResource(new VolumeResource(), volume, ibmSvcId, "?time=0");
	}
}
