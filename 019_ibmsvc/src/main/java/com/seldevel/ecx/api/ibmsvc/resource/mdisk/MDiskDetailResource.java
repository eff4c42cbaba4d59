package com.seldevel.ecx.api.ibmsvc.resource.mdisk;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDisk;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;
import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;

/**
 * Adds nothing to MDiskResource; its output differs only through the listed mix-ins.
 */
@ECDefaultVisibility
@ECMixIn(classes = { IBMSVCMDisk.class, DTOProviderBaseTypeIgnoreMixin.class })
public class MDiskDetailResource extends MDiskResource {

}
