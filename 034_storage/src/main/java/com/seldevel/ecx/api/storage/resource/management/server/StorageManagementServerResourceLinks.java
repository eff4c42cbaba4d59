/*
 * Holds and builds the links for a single storage management server: self and up under the server
 * collection, related links to pools, disks and log collection, action links for init and rescan,
 * and an optional site link. buildLinks fills the fields through the setters, so the getters
 * return null until it has run.
 */
package com.seldevel.ecx.api.storage.resource.management.server;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageManagementServerResourceLinks extends CommonResourceLinks
{
    /**
     * The rescan and init fields are exposed through getManagementRescan and getManagementInit and
     * their setters, not through getters named after the fields.
     */
    private Link                   site;
    private Link                   pools;
    private Link                   disks;
    private Link                   rescan;
    private Link                   init;
    private Link                   logcollect;
    private static final String    SERVER           = "server";
    private static final String    POOL             = "pool";
    private static final String    DISK             = "disk";
    private static final String    MANAGEMENT       = "management";
    private static final String    INIT             = "action=init";
    private static final String    RESCAN           = "action=rescan";
    private static final String    LOGCOLLECT       = "logcollect";

    public Link getSite()
    {
        return site;
    }

    public void setSite( Link site )
    {
        this.site = site;
    }

    public Link getPools()
    {
        return pools;
    }

    public void setPools( Link pools )
    {
        this.pools = pools;
    }

    public Link getDisks()
    {
        return disks;
    }

    public void setDisks( Link disks )
    {
        this.disks = disks;
    }

    public Link getManagementRescan()
    {
        return rescan;
    }

    public void setManagementRescan( Link managementRescan )
    {
        this.rescan = managementRescan;
    }

    public Link getManagementInit()
    {
        return init;
    }

    public void setManagementInit( Link managementInit )
    {
        this.init = managementInit;
    }

    /**
     * Being static, this returns the rescan query text without an instance; it does not return the
     * rescan link held in the field.
     */
    public static String getRescan()
    {
        return RESCAN;
    }

    public Link getLogcollect()
    {
        return logcollect;
    }

    public void setLogcollect( Link logcollect )
    {
        this.logcollect = logcollect;
    }

    void buildLinks( String storageId,  String serverId, String siteId, String siteName )
    {

        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo( StorageController.class );
        Link self = null;
        Link up = null;
        Link pools = null;
        Link disks = null;
        Link init = null;
        Link rescan = null;
        Link logcollect = null;

        // With storage s1 and server v1, self is <base>/s1/server/v1, up is <base>/s1/server and
        // pools is <base>/s1/management/pool.
        self = controllerLink.slash( storageId ).slash( SERVER ).slash( serverId ).withSelfRel();
        up = controllerLink.slash( storageId ).slash( SERVER ).withRel( "up" );
        pools = controllerLink.slash( storageId ).slash( MANAGEMENT ).slash( POOL ).withRel( "related" );
        disks = controllerLink.slash( storageId ).slash( MANAGEMENT ).slash( DISK ).withRel( "related" );
        // Init and rescan are joined as plain strings from the builder's text form, so the query
        // follows management: <base>/s1/management?action=init and ?action=rescan, both with rel
        // action.
        init = Link.of( controllerLink.toString() + "/" + storageId + "/" + MANAGEMENT + "?" + INIT, "action" );
        rescan = Link.of( controllerLink.toString() + "/" + storageId + "/" + MANAGEMENT + "?" + RESCAN, "action" );
        logcollect = controllerLink.slash( storageId ).slash( MANAGEMENT ).slash( LOGCOLLECT ).withRel( "related" );

        // Without a site id no site link is set, so site keeps its previous value, which is null
        // on a fresh object.
        if ( siteId != null )
        {
            // The site link is built from the base URL two levels above the server collection link
            String serverHref = up.getHref();
            // Trimming <base>/s1/server at its last slash drops /server, and a second trim drops
            // /s1, leaving <base>, so site id 3 gives <base>/site/3.
            String storageHref = serverHref.substring( 0, serverHref.lastIndexOf( '/' ) );
            String baseUrl = storageHref.substring( 0, storageHref.lastIndexOf( '/' ) );
            Link site = Link.of( baseUrl + "/site" + "/" + siteId, "related" );
            if ( siteName != null )
            {
                // Link.withTitle returns a new Link, so the result must be reassigned to keep the
                // title.
                site = site.withTitle( siteName );
            }
            setSite( site );
        }

        // Each link stays in a local until here; site, when present, was already stored above.
        setSelf( self );
        setUp( up );
        setPools( pools );
        setDisks( disks );
        setManagementRescan( rescan );
        setManagementInit( init );
        setLogcollect( logcollect );
    }
}
