/*
 * Gives the snapshots collection its self link, resolved against the base URI of StorageController
 * through CatalogBackupLink with the rel self.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.cb.CatalogBackupLink;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import java.net.URI;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class CatalogBackupSnapshotsResourceLinks extends BaseResourceLinks {

    public void buildLinks() {
        URI storageControllerUri = WebMvcLinkBuilder.linkTo(StorageController.class).toUri();
        Link catalogBackupLink = CatalogBackupLink.relativeToWithRel(storageControllerUri, "self");
        setSelf(catalogBackupLink);
    }
}
