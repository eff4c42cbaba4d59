/*
 * Builds the HATEOAS links for a single offload target. Self is {pureId}/offload/{name} under the
 * PureStorage mapping and up is {pureId}/offload. Site is a related link to /api/site/{siteId},
 * titled with the site name when one is given.
 */
package com.seldevel.ecx.api.purestorage.resource.offload;

import com.seldevel.ecx.api.purestorage.domain.PureStorage;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class OffloadTargetResourceLinks extends BaseResourceLinks {

    private Link pure;
    private Link hosts;
    private Link site;

    public Link getPure() {
        return pure;
    }

    public Link getHosts() {
        return hosts;
    }

    public Link getSite() {
        return site;
    }

    /**
     * Parameter order is siteId, siteName, pureId, name, which differs from
     * OffloadTargetsResourceLinks.buildLinks.
     */
    public void buildLinks( final String siteId, final String siteName, final String pureId,
            final String name ) {

        ControllerLinkBuilder ctrlLinkBuilder = ControllerLinkBuilder.linkTo( PureStorage.class );
        Link self = ctrlLinkBuilder
                .slash( pureId )
                .slash( "offload" )
                .slash( name )
                .withSelfRel();
        Link up = ctrlLinkBuilder
                .slash( pureId )
                .slash( "offload" )
                .withRel( "up" );

        //fetch uri template
        UriComponentsBuilder builder = ctrlLinkBuilder.toUriComponentsBuilder();
        // replacePath discards the controller path but keeps the scheme and authority, so siteId
        // 1000 gives .../api/site/1000 on the same host.
        String siteHref = builder.replacePath( "/api/site/{siteId}" )
                .buildAndExpand( siteId )
                .toString();

        this.site = new Link( siteHref, "related" );
        // With a null siteName the site link carries no title.
        if ( siteName != null )
            this.site = this.site.withTitle( siteName );

        setSelf( self );
        setUp( up );
    }
}
