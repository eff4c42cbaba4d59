package com.seldevel.ecx.api.emcvnx.resource.iscsi;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXIscsiPortal;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/* popuate details of a specific iscsi portal */
@ECDefaultVisibility
@ECMixIn(classes = { EMCVNXIscsiPortal.class, DTOProviderBaseIgnoreMixin.class })
public class IscsiPortalDetailResource extends IscsiPortalResource {

}
