/*
 * Builds the links for one protection group. Self is {pureId}/pgroup/{id}, and snapshots is self
 * plus /snapshot. One member link is chosen by member type and points to the matching collection,
 * filtered on the member primary keys. Only the field for that type is set, and the other member
 * fields stay null.
 */
package com.seldevel.ecx.api.purestorage.resource.pgroup;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.seldevel.ecx.api.purestorage.util.PureStorageProviderHelper;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroup;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.List;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class ProtectionGroupResourceLinks extends BaseResourceLinks {
    private Link hostgroups;
    private Link hosts;
    private Link volumes;
    private Link snapshots;
    private Link offloads;

    public Link getHostgroups() {
        return hostgroups;
    }

    public Link getHosts() {
        return hosts;
    }

    public Link getVolumes() {
        return volumes;
    }

    public Link getSnapshots() {
        return snapshots;
    }

    public Link getOffloads() {
        return offloads;
    }

    /**
     * memberIds feeds the primary key filter; sourcePureId is used only for volume members.
     */
    public void buildLinks( final String siteId, final String siteName, final String pureId,
            final String id, final String sourcePureId, PureProtectionGroup.PgType type, List<String> memberIds ) {
        ControllerLinkBuilder ctrlLinkBuilder = ControllerLinkBuilder.linkTo( PureStorageController.class );

        //fetch uri template
        UriComponentsBuilder builder = ctrlLinkBuilder.toUriComponentsBuilder();
        // path appends to the controller mapping, so pureId 2001 and id pg1 give <controller
        // path>/2001/pgroup/pg1.
        String selfHref = builder.path( "/{pureId}/{type}/{id}" )
                .buildAndExpand( pureId, "pgroup", id ).toString();
        Link self = new Link( selfHref, "self" );

        setSelf( self );
        // Set connected snapshot link
        this.snapshots = new Link( selfHref + '/' + "snapshot",
                "related" );

        // Each member link is built by appending the member collection segment and a ?filter=
        // segment. That segment holds FilterWithOp's text form of the primary key list filter that
        // PureStorageProviderHelper makes from memberIds.
        switch ( type ) {
        case VOLUME:
            // The volume link goes to the array that holds the volumes. It is skipped when that id
            // is null, and volumes then stays null.
            if ( sourcePureId != null ) {
                this.volumes = ctrlLinkBuilder.slash( sourcePureId )
                        .slash( "volume" )
                        .slash( "?filter="
                                + FilterWithOp
                                        .toString( PureStorageProviderHelper.getPkListFilter( memberIds ) ) )
                        .withRel( "related" );
            }
            break;
        case HOST:
            // Host and host group links stay on pureId, the array whose group is shown.
            this.hosts = ctrlLinkBuilder.slash( pureId )
                    .slash( "host" )
                    .slash( "?filter="
                            + FilterWithOp
                                    .toString( PureStorageProviderHelper.getPkListFilter( memberIds ) ) )
                    .withRel( "related" );
            break;
        case HRGOUP:
            // Filters the hgroup collection of pureId by the member primary keys.
            this.hostgroups = ctrlLinkBuilder.slash( pureId )
                    .slash( "hgroup" )
                    .slash( "?filter="
                            + FilterWithOp
                                    .toString( PureStorageProviderHelper.getPkListFilter( memberIds ) ) )
                    .withRel( "related" );
            break;
        case OFFLOAD:
            this.offloads = ctrlLinkBuilder.slash( pureId )
                    .slash( "offload" )
                    .slash( "?filter="
                            + FilterWithOp
                                    .toString( PureStorageProviderHelper.getPkListFilter( memberIds ) ) )
                    .withRel( "related" );
        }
    }
}
