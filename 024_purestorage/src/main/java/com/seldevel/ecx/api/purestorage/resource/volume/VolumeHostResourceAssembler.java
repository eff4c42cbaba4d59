/*
 * Wraps one volume-host mapping as a generic resource and attaches a related link to its host,
 * built from the array id and the mapping's host id.
 */
package com.seldevel.ecx.api.purestorage.resource.volume;

import com.seldevel.ecx.api.purestorage.resource.CommonResource;
import com.seldevel.ecx.purestorageprovider.type.VolumeHost;

public class VolumeHostResourceAssembler {
	  public CommonResource toResource(String pureId, VolumeHost volHost) {
	        CommonResource resource = new CommonResource(volHost, null, null);

	        VolumeHostResourceLinks links = new VolumeHostResourceLinks();

	        links.buildLinks(pureId, volHost.getHostId());
	        resource.setLinks(links);

	        return resource;
	  }
}
