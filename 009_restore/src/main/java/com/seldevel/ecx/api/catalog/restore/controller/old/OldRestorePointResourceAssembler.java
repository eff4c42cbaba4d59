/*
 * Converts a domain RestorePoint and its RestorePointSource into an OldRestorePointResource for
 * the deprecated controller. It copies the id, name and SLA name, turns the date into epoch
 * milliseconds, and attaches self, source, up and restore links built by
 * RestorePointResourceLinkFactory.
 */
package com.seldevel.ecx.api.catalog.restore.controller.old;

import com.seldevel.ecx.api.catalog.restore.resource.RequestParameters;
import com.seldevel.ecx.api.catalog.restore.resource.ResourceLink;
import com.seldevel.ecx.api.catalog.restore.resource.restorepoint.RestorePointResourceLinkFactory;
import com.seldevel.ecx.catalog.restore.domain.RestorePoint;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OldRestorePointResourceAssembler {

    private final RestorePointResourceLinkFactory linkFactory;

    @Autowired
    public OldRestorePointResourceAssembler(RestorePointResourceLinkFactory linkFactory) {
        // A missing factory fails at construction with NullPointerException rather than at the
        // first request.
        this.linkFactory = Objects.requireNonNull(linkFactory);
    }

    public OldRestorePointResource toResource(RestorePointSource source, RestorePoint restorePoint, RequestParameters params) {
        OldRestorePointResource resource = new OldRestorePointResource();
        resource.setId(restorePoint.getId());
        resource.setName(restorePoint.getName());
        // A null date throws NullPointerException here; an instant of 1970-01-01T00:00:01Z becomes
        // 1000.
        resource.setDate(restorePoint.getDate().toInstant().toEpochMilli());
        resource.setSlaName(restorePoint.getSlaName());
        resource.setLinks(createLinks(source, restorePoint, params));
        return resource;
    }

    private LinkHash createLinks(RestorePointSource source, RestorePoint restorePoint, RequestParameters params) {
        LinkHash links = new LinkHash();
        links.add(ResourceLink.SELF.linkName(), linkFactory.self(source, restorePoint));
        links.add(ResourceLink.SOURCE.linkName(), linkFactory.source(source));
        // Only the up link receives the request parameters; the other links depend only on the
        // source and restore point.
        links.add(ResourceLink.UP.linkName(), linkFactory.up(source, params));
        links.add(ResourceLink.RESTORE.linkName(), linkFactory.restore(source, restorePoint));
        return links;
    }

}
