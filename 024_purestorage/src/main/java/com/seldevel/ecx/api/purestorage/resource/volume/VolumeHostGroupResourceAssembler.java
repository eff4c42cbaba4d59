/*
 * Wraps a volume–host-group mapping in a generic CommonResource. It attaches links built from the
 * array id and the mapping's host id and host-group id.
 */
package com.seldevel.ecx.api.purestorage.resource.volume;

import com.seldevel.ecx.api.purestorage.resource.CommonResource;
import com.seldevel.ecx.purestorageprovider.type.VolumeHostGroup;

public class VolumeHostGroupResourceAssembler {
	
	public CommonResource toResource(String pureId, VolumeHostGroup volHostGroup) {
		CommonResource res = new CommonResource(volHostGroup, null, null);
		VolumeHostGroupResourceLinks links = new VolumeHostGroupResourceLinks();
		links.buildLinks(pureId, volHostGroup.getHostId(), volHostGroup.getHgroupId());
		res.setLinks(links);
		return res;
	}
}
