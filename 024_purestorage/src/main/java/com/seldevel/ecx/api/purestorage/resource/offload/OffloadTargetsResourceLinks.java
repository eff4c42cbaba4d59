/*
 * Builds the links for the offload target collection of one array. Self is {pureId}/offload and up
 * is {pureId}, both under the PureStorageController mapping. A related site link points to
 * /api/site/{siteId}.
 */
package com.seldevel.ecx.api.purestorage.resource.offload;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class OffloadTargetsResourceLinks extends BaseResourceLinks {

    Link site;

    public Link getSite() {
        return site;
    }

    /**
     * Takes pureId, siteId, siteName, the reverse of OffloadTargetResourceLinks.buildLinks;
     * callers must match this order.
     */
    public void buildLinks( final String pureId, final String siteId, final String siteName ) {

        ControllerLinkBuilder ctrlLinkBuilder = ControllerLinkBuilder.linkTo( PureStorageController.class );
        Link self = ctrlLinkBuilder
                .slash( pureId )
                .slash( "offload" )
                .withSelfRel();

        Link up = ctrlLinkBuilder
                .slash( pureId )
                .withRel( "up" );

        setSelf( self );
        setUp( up );

        UriComponentsBuilder builder = ctrlLinkBuilder.toUriComponentsBuilder();
        // replacePath keeps only the scheme and authority of the controller URI, so siteId 1000
        // gives .../api/site/1000.
        String siteHref = builder.replacePath( "/api/site/{siteId}" )
                .buildAndExpand( siteId )
                .toString();
        this.site = new Link( siteHref, "related" );
        // The site title is set only when siteName is non-null.
        if ( siteName != null )
            this.site = this.site.withTitle( siteName );
    }
}
