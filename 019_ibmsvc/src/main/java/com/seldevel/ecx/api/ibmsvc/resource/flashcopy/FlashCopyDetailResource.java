/*
 * Detail form of a flash copy resource; it adds no fields to FlashCopyResource and differs only in
 * its type and in the mix-in classes named on its annotation.
 */
package com.seldevel.ecx.api.ibmsvc.resource.flashcopy;

import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {IBMSVCFlashCopy.class, DTOProviderBaseTypeIgnoreMixin.class})
public class FlashCopyDetailResource extends FlashCopyResource {

}
