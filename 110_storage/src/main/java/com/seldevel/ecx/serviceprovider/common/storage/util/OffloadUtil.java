package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.Offloadable;
import com.syncsort.dp.xsb.api.commons.util.LinkUtility;

import org.springframework.hateoas.Link;

/**
 * OffloadUtil is a class for handling offload and archive.
 *
 */
public final class OffloadUtil {
    private OffloadUtil(){}

    /**
     * Update the given {@link Link} object with cloudPartnerId and partnerType query string
     * where the selfLink pointing to the corresponding snapshot
     * if the snapshot is offload to cloud/archive
     *
     * @param offloadableObject StorageSnapshot or StorageSnapshotView
     * @param selfLink a given selfLink
     * @return a new Link object with cloudPartnerId and partnerType query string
     */
    public static Link augmentSelfLinkIfOffload(Offloadable offloadableObject, Link selfLink) {
        // The caller's link is returned unchanged when the object is not offloaded.
        // offloadableObject must not be null.
        Link s = selfLink;
        if(offloadableObject.isOffload()){
            s = LinkUtility.appendParameter(s, "cloudPartnerId", offloadableObject.getOffloadPartnerId());
            // Cloud is checked before archive, so at most one partnerType parameter is added. If
            // neither flag is set, only cloudPartnerId is appended.
            if(offloadableObject.isCloudOffload()) {
                s = LinkUtility.appendParameter(s, "partnerType", "cloud");
            }else if(offloadableObject.isArchiveOffload()) {
                s = LinkUtility.appendParameter(s, "partnerType", "archive");
            }
        }
        return s;
    }
}
