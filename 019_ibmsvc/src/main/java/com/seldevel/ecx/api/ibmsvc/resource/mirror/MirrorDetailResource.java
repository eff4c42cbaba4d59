/*
 * Detailed form of a mirror resource, with the same wrapped mirror and links as MirrorResource.
 * The ECMixIn annotation declares IBMSVCMirror and DTOProviderBaseTypeIgnoreMixin as mix-in
 * classes.
 */
package com.seldevel.ecx.api.ibmsvc.resource.mirror;

import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { IBMSVCMirror.class, DTOProviderBaseTypeIgnoreMixin.class })
public class MirrorDetailResource extends MirrorResource {

}
