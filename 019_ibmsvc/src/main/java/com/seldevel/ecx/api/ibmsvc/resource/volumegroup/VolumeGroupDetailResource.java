package com.seldevel.ecx.api.ibmsvc.resource.volumegroup;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeGroup;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;
import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;

/**
 * Adds nothing to VolumeGroupResource; its output differs only through the listed mix-ins.
 */
@ECDefaultVisibility
@ECMixIn(classes = { IBMSVCVolumeGroup.class, DTOProviderBaseTypeIgnoreMixin.class })
public class VolumeGroupDetailResource extends VolumeGroupResource {

}
