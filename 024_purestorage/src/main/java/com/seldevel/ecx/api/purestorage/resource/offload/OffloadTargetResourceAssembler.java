/*
 * Turns an offload target into an OffloadTargetResource with links and an RBAC path. The
 * four-argument toResource assembles from data the caller already has. The two-argument form gets
 * the session client for pureId, reads the site id and name from it and fetches the target by id
 * before delegating. OffloadTargetsResourceAssembler reuses the four-argument form for each
 * element of a list.
 */
package com.seldevel.ecx.api.purestorage.resource.offload;

import com.seldevel.ecx.api.purestorage.domain.PureStorageRbac;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureOffloadTarget;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;

public class OffloadTargetResourceAssembler {

    @Autowired private PureStorageRbac rbac;

    @Autowired private PureStorageSession pureStorageSession;

    /**
     * offloadTarget must not be null, since its name is read for the self link and for the RBAC
     * path.
     */
    public OffloadTargetResource toResource( final String siteId, final String siteName, final String pureId,
            PureOffloadTarget offloadTarget ) {

        OffloadTargetResource resource = new OffloadTargetResource();
        resource.setOffloadTarget( offloadTarget );
        OffloadTargetResourceLinks links = new OffloadTargetResourceLinks();
        links.buildLinks( siteId, siteName, pureId, offloadTarget.getName() );
        resource.setLinks( links );
        // For an RBAC prefix P from rbac.getRbacPath(siteId, pureId) and a target named t1, this
        // yields P/pureoffloadtarget:t1.
        resource.setRbacPath( MessageFormat.format( "{0}/pureoffloadtarget:{1}",
                rbac.getRbacPath( siteId, pureId ),
                resource.getOffloadTarget().getName() ) );

        return resource;
    }

    public OffloadTargetResource toResource( final String pureId, final String offloadId ) {
        PureClient pureClient = pureStorageSession.getClient( pureId );
        String siteId = pureClient.getSiteId();
        String siteName = pureClient.getSiteName();
        // offloadId goes to the provider as given, and the result is assembled with the client's
        // own site id and name.
        PureOffloadTarget offloadTarget = pureClient.getPureStorageProvider().getOffloadTarget( pureClient, offloadId );
        OffloadTargetResource resource = toResource( siteId, siteName, pureId, offloadTarget );
        return resource;
    }
}
