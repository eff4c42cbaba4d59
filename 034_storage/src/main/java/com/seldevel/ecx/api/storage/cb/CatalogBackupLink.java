/*
 * Builds a HATEOAS link to the catalog-backup view of a resource by appending a view query
 * parameter to the given URI; relativeTo fixes the rel to "related".
 */
package com.seldevel.ecx.api.storage.cb;

import com.seldevel.ecx.api.storage.controller.View;

import java.net.URI;

import org.springframework.hateoas.Link;
import org.springframework.web.util.UriComponentsBuilder;

public class CatalogBackupLink {

    public static Link relativeTo(URI src) {
        return relativeToWithRel(src, "related");
    }

    public static Link relativeToWithRel(URI src, String rel) {
        String href = UriComponentsBuilder.fromUri(src)
                .queryParam("view", View.CATALOG_BACKUP.getName())
                .build()
                .toString();
        return Link.of(href, rel);
    }
}
