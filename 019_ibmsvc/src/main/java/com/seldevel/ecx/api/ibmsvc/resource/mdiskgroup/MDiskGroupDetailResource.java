package com.seldevel.ecx.api.ibmsvc.resource.mdiskgroup;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroup;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;
import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;

/**
 * Adds nothing to MDiskGroupResource; its output differs only through the listed mix-ins.
 */
@ECDefaultVisibility
@ECMixIn(classes = { IBMSVCMDiskGroup.class, DTOProviderBaseTypeIgnoreMixin.class })
public class MDiskGroupDetailResource extends MDiskGroupResource {

}
