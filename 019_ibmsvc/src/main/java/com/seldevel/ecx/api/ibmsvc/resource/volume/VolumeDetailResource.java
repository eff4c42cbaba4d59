package com.seldevel.ecx.api.ibmsvc.resource.volume;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;
import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;

/**
 * Adds nothing to VolumeResource; its output differs only through the listed mix-ins.
 */
@ECDefaultVisibility
@ECMixIn(classes = { IBMSVCVolume.class, DTOProviderBaseTypeIgnoreMixin.class })
public class VolumeDetailResource extends VolumeResource {

}
