/*
 * Produces a link to the same URI with a view query parameter naming the catalog-backup view
 * added, under the given relation or "related" by default, built the same way as
 * CatalogBackupLink.
 */
package com.seldevel.ecx.api.storage.cb;

import com.seldevel.ecx.api.storage.controller.View;

import java.net.URI;

import org.springframework.hateoas.Link;
import org.springframework.web.util.UriComponentsBuilder;

public class CatalogBackupUtils {

    public static Link generateCatalogBackupRelatedLink(URI self) {
        return generateCatalogBackupLink(self, "related");
    }

    public static Link generateCatalogBackupLink(URI self, String relation) {
        String href = UriComponentsBuilder.fromUri(self)
                .queryParam("view", View.CATALOG_BACKUP.getName())
                .build()
                .toString();
        return Link.of(href, relation);
    }
}
