/*
 * Turns a protection group snapshot into a resource with links and an RBAC path. The four-argument
 * toResource builds from a snapshot already in hand. The two-argument form gets the session client
 * for pureId, fetches the snapshot by id and delegates, using the client's site id and name.
 */
package com.seldevel.ecx.api.purestorage.resource.pgroup;

import com.seldevel.ecx.api.purestorage.domain.PureStorageRbac;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupSnapshot;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;

public class ProtectionGroupSnapshotResourceAssembler {
    @Autowired private PureStorageRbac rbac;

    @Autowired private PureStorageSession pureStorageSession;

    /**
     * snapshot must not be null, since its source group id and primary key are read at once.
     */
    public ProtectionGroupSnapshotResource toResource( final String siteId, final String siteName,
            final String pureId, PureProtectionGroupSnapshot snapshot ) {
        ProtectionGroupSnapshotResource resource = new ProtectionGroupSnapshotResource();
        resource.setSnapshot( snapshot );

        ProtectionGroupSnapshotResourceLinks links = new ProtectionGroupSnapshotResourceLinks();
        // The source group id keys the protection group link, and the snapshot's primary key keys
        // the self link.
        links.buildLinks( siteId, siteName, pureId, snapshot.getSourceGroupId(),
                snapshot.getPrimaryKey() );
        resource.setLinks( links );
        // For an RBAC prefix P and primary key snap1, this yields P/pureprotectiongroupsnap:snap1.
        resource.setRbacPath( MessageFormat.format( "{0}/pureprotectiongroupsnap:{1}",
                rbac.getRbacPath( siteId, pureId ),
                snapshot.getPrimaryKey() ) );

        return resource;
    }

    public ProtectionGroupSnapshotResource toResource( final String pureId,
            final String snapId ) {
        PureClient pureClient = pureStorageSession.getClient( pureId );
        String siteId = pureClient.getSiteId();
        String siteName = pureClient.getSiteName();
        // snapId goes to the provider's getPGroupSnap as given.
        PureProtectionGroupSnapshot snap = pureClient.getPureStorageProvider().getPGroupSnap( pureClient,
                snapId );
        return toResource( siteId, siteName, pureId, snap );
    }

    public void deleteResource( final String pureId, final String snapId, Boolean eradicate ) {
        PureClient pureClient = pureStorageSession.getClient( pureId );
        pureClient.getPureStorageProvider().deleteProtectionGroup( pureClient, snapId, eradicate );
    }
}
