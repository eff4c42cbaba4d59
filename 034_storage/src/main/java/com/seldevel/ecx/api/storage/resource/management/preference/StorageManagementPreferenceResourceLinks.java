/*
 * Builds the hypermedia links for one storage management preference. buildLinks derives every link
 * from the storage catalog controller's base path, the storage id and the preference name key.
 * Self, up and edit go through the inherited setters, while the reset action link is held in this
 * class's own field.
 */
package com.seldevel.ecx.api.storage.resource.management.preference;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageManagementPreferenceResourceLinks extends BaseResourceLinks
{
    private static final String    PREFERENCE      = "preference";
    private static final String    MANAGEMENT      = "management";
    private static final String    RESET           = "action=reset";
    private Link                   reset;

    void buildLinks( String storageId, String serverId, String preferenceNameKey )
    {
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo( StorageCatalogController.class );
        Link self = null;
        Link up = null;
        Link edit = null;
        // With storage id s1 and name key k, self and edit both resolve to
        // <base>/s1/management/preference/k, while up stops at <base>/s1/management.
        self = controllerLink.slash( storageId ).slash( MANAGEMENT ).slash( PREFERENCE ).slash( preferenceNameKey ).withSelfRel();
        up = controllerLink.slash( storageId ).slash( MANAGEMENT ).withRel( "up" );
        edit = controllerLink.slash( storageId ).slash( MANAGEMENT ).slash( PREFERENCE ).slash( preferenceNameKey ).withRel( "edit" );
        // The query text is glued onto the last path segment, giving
        // <base>/s1/management/preference/k?action=reset with rel action; this assigns the field,
        // not a local.
        reset = controllerLink.slash( storageId ).slash( MANAGEMENT ).slash( PREFERENCE ).slash( preferenceNameKey + "?" + RESET ).withRel( "action" );

        setEdit( edit );
        setSelf( self );
        setUp( up );

    }

    public Link getReset()
    {
        return reset;
    }

    public void setReset( Link reset )
    {
        this.reset = reset;
    }
}
