package com.seldevel.ecx.api.ibmsvc.resource.host;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHost;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;
import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;

/**
 * Adds nothing to HostResource; its output differs only through the listed mix-ins.
 */
@ECDefaultVisibility
@ECMixIn(classes = { IBMSVCHost.class, DTOProviderBaseTypeIgnoreMixin.class })
public class HostDetailResource extends HostResource {

}
