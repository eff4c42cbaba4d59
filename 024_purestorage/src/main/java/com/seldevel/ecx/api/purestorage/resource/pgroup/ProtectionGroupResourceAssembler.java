/*
 * Assembles protection group resources and forwards create, modify and delete requests to the
 * storage provider. Each public entry point gets the session client for pureId, reads the site id
 * and name from it and calls the provider. The returned group goes to the four-argument
 * toResource. That method picks the member list for the group's member type, decides which array's
 * id the member links use, then builds the links and the RBAC path.
 */
package com.seldevel.ecx.api.purestorage.resource.pgroup;

import com.seldevel.ecx.api.purestorage.domain.PureStorageRbac;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.api.purestorage.domain.PureStorageStore;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroup;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupModifyParam;

import java.text.MessageFormat;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ProtectionGroupResourceAssembler {

    @Autowired private PureStorageRbac rbac;

    @Autowired private PureStorageSession pureStorageSession;

    @Autowired private PureStorageStore pureStorageStore;

    public ProtectionGroupResource toResource( final String siteId, final String siteName,
            final String pureId, PureProtectionGroup pg ) {

        ProtectionGroupResource resource = new ProtectionGroupResource();
        resource.setPg( pg );

        ProtectionGroupResourceLinks links = new ProtectionGroupResourceLinks();
        // mList stays null if memberType matches no case.
        List<String> mList = null;
        PureProtectionGroup.PgType memberType = pg.getMemberType();
        // memberType must not be null, because a switch on a null enum throws
        // NullPointerException.
        switch ( memberType ) {
        case VOLUME:
            mList = pg.getVolumes();
            break;
        case HOST:
            mList = pg.getHosts();
            break;
        case HRGOUP:
            mList = pg.getHgroups();
            break;
        case OFFLOAD:
            mList = pg.getHgroups();
            break;
        }

        String sourcePureId;
        // For a target group, member links use the id that pureStorageStore maps from the group's
        // source array UUID. Otherwise they use pureId itself. ProtectionGroupResourceLinks builds
        // a volume link only when this id is non-null.
        if ( pg.isTarget() )
            sourcePureId = pureStorageStore.getIdByUUID( pg.getSourceArrayId() );
        else
            sourcePureId = pureId;

        // id and the RBAC path both use the group's primary key, not a name.
        links.buildLinks( siteId, siteName, pureId, pg.getPrimaryKey(), sourcePureId, memberType, mList );
        resource.setLinks( links );
        // For an RBAC prefix P and primary key pg1, this yields P/pureprotectiongroup:pg1.
        resource.setRbacPath( MessageFormat.format( "{0}/pureprotectiongroup:{1}",
                rbac.getRbacPath( siteId, pureId ),
                pg.getPrimaryKey() ) );

        return resource;
    }

    /**
     * Fetches the group by pgId through the provider, then assembles it with the client's site id
     * and name.
     */
    public ProtectionGroupResource toResource( final String pureId, final String pgId ) {
        PureClient pureClient = pureStorageSession.getClient( pureId );
        String siteId = pureClient.getSiteId();
        String siteName = pureClient.getSiteName();

        PureProtectionGroup pg = pureClient.getPureStorageProvider().getProtectionGroup( pureClient, pgId );
        return toResource( siteId, siteName, pureId, pg );
    }

    /**
     * The resource reflects the group object the provider returns after creation, not the request
     * param.
     */
    public ProtectionGroupResource createResource( final String pureId,
            PureProtectionGroupCreateParam param ) {
        PureClient pureClient = pureStorageSession.getClient( pureId );
        String siteId = pureClient.getSiteId();
        String siteName = pureClient.getSiteName();

        PureProtectionGroup pg = pureClient.getPureStorageProvider().createProtectionGroup( pureClient,
                param );
        return toResource( siteId, siteName, pureId, pg );
    }

    /**
     * As with create, links and the RBAC path come from the group the provider returns after the
     * change.
     */
    public ProtectionGroupResource modifyResource( final String pureId, final String pgId,
            PureProtectionGroupModifyParam param ) {
        PureClient pureClient = pureStorageSession.getClient( pureId );
        String siteId = pureClient.getSiteId();
        String siteName = pureClient.getSiteName();

        PureProtectionGroup pg = pureClient.getPureStorageProvider()
                .modifyProtectionGroup( pureClient, pgId, param );
        return toResource( siteId, siteName, pureId, pg );
    }

    /**
     * Returns nothing; eradicate is handed to the provider as given, including null.
     */
    public void deleteResource( final String pureId, final String pgId, Boolean eradicate ) {
        PureClient pureClient = pureStorageSession.getClient( pureId );
        pureClient.getPureStorageProvider().deleteProtectionGroup( pureClient, pgId, eradicate );
    }

    /**
     * Fetches the group with getProtectionGroup and assembles it through the same four-argument
     * toResource.
     */
    public ProtectionGroupResource offloadToResource( final String pureId, final String pgId ) {
        PureClient pureClient = pureStorageSession.getClient( pureId );
        String siteId = pureClient.getSiteId();
        String siteName = pureClient.getSiteName();

        PureProtectionGroup pg = pureClient.getPureStorageProvider().getProtectionGroup( pureClient, pgId );
        return toResource( siteId, siteName, pureId, pg );
    }
}
