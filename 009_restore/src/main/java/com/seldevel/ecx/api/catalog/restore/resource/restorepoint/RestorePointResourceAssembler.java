/*
 * Builds the API representation of a single restore point. It copies the restore point's identity,
 * name, creation time and SLA policy name into a RestorePointResource, then attaches four
 * navigation links. The links come from RestorePointResourceLinkFactory. The point's source
 * supplies the parent path, and the request parameters are used only for the link back to the
 * listing.
 */
package com.seldevel.ecx.api.catalog.restore.resource.restorepoint;

import com.seldevel.ecx.api.catalog.restore.resource.RequestParameters;
import com.seldevel.ecx.api.catalog.restore.resource.ResourceLink;
import com.seldevel.ecx.catalog.restore.domain.RestorePoint;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RestorePointResourceAssembler {

    private final RestorePointResourceLinkFactory linkFactory;

    @Autowired
    public RestorePointResourceAssembler(RestorePointResourceLinkFactory linkFactory) {
        this.linkFactory = Objects.requireNonNull(linkFactory);
    }

    /**
     * Both source and restorePoint must be non-null, since their getters are called directly;
     * params is passed through only to the up link.
     */
    public RestorePointResource toResource(RestorePointSource source, RestorePoint restorePoint, RequestParameters params) {

        RestorePointResource resource = new RestorePointResource();
        resource.setId(restorePoint.getId());
        resource.setName(restorePoint.getName());
        // Converts the restore point date to epoch milliseconds, so the date must be non-null.
        resource.setCreationTime(restorePoint.getDate().toInstant().toEpochMilli());
        resource.setSlaPolicyName(restorePoint.getSlaName());
        resource.setLinks(createLinks(source, restorePoint, params));
        return resource;

    }

    /**
     * Each link is stored under its ResourceLink name: self, source, up (the paged list it came
     * from) and restore (the action endpoint).
     */
    private LinkHash createLinks(RestorePointSource source, RestorePoint restorePoint, RequestParameters params) {

        LinkHash links = new LinkHash();
        links.add(ResourceLink.SELF.linkName(), linkFactory.self(source, restorePoint));
        links.add(ResourceLink.SOURCE.linkName(), linkFactory.source(source));
        links.add(ResourceLink.UP.linkName(), linkFactory.up(source, params));
        links.add(ResourceLink.RESTORE.linkName(), linkFactory.restore(source, restorePoint));

        return links;

    }

}
