package com.seldevel.ecx.api.ibmsvc.resource.volume;

import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostVolumeMap;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * Adds nothing to HostVolumeMapResource; its output differs only through the listed mix-ins.
 */
@ECDefaultVisibility
@ECMixIn(classes = { IBMSVCHostVolumeMap.class, DTOProviderBaseTypeIgnoreMixin.class })
public class HostVolumeMapDetailResource extends HostVolumeMapResource {

}
