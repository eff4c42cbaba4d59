/*
 * Converts a RestorePointSource into the OldRestorePointSourceResource shape of the deprecated
 * /cloud API. Fields the domain lacks are filled with empty strings, and links come from
 * RestorePointSourceResourceLinkFactory.
 */
package com.seldevel.ecx.api.catalog.restore.controller.old;

import com.seldevel.ecx.api.catalog.restore.resource.RequestParameters;
import com.seldevel.ecx.api.catalog.restore.resource.ResourceLink;
import com.seldevel.ecx.api.catalog.restore.resource.source.RestorePointSourceResourceLinkFactory;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OldRestorePointSourceResourceAssembler {

    private final RestorePointSourceResourceLinkFactory linkFactory;

    @Autowired
    public OldRestorePointSourceResourceAssembler(RestorePointSourceResourceLinkFactory linkFactory) {
        this.linkFactory = Objects.requireNonNull(linkFactory);
    }

    public OldRestorePointSourceResource toResource(RestorePointSource source, RequestParameters params) {
        OldRestorePointSourceResource resource = new OldRestorePointSourceResource();
        // The old API identifies sources by numeric provider id, not by source id, so provider id
        // 42 is exposed as "42", matching the /cloud/{sourceProviderId} path.
        resource.setId(String.valueOf(source.getProviderId()));
        resource.setName(source.getName());
        // The source type fills the old location field.
        resource.setLocation(source.getType());
        // hostAddress, site and storageId have no domain counterpart and are always empty strings.
        resource.setHostAddress("");
        resource.setSite("");
        resource.setStorageId("");
        resource.setLinks(createLinks(source, params));
        return resource;
    }

    private LinkHash createLinks(RestorePointSource source, RequestParameters params) {
        LinkHash links = new LinkHash();
        links.add(ResourceLink.SELF.linkName(), linkFactory.self(source));
        links.add(ResourceLink.UP.linkName(), linkFactory.up(params));
        links.add(ResourceLink.RESTORE_POINTS.linkName(), linkFactory.restorePoints(source, params));
        // catalogBackup gets the same restore point list link as the restore points entry, so
        // clients reading either name reach the same list.
        links.add("catalogBackup", linkFactory.restorePoints(source, params));
        return links;
    }
}
