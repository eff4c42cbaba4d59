/*
 * Caches tags and tag categories per management server key and resolves a source Tag or
 * TagCategory to one on a given server, creating it there when no match exists. loadTags must run
 * for a server before either lookup, because the lookups read that server's cached collections
 * directly. Lookup order is: key match, tried only for the source server; then a case-insensitive
 * name match; then creation. Created items are added to the cache, so a later request for the same
 * name reuses them.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTag;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTagCategory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTagCategoryCreateParams;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTagCreateParams;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TagUtil {
    private final Map<String, Collection<HypervisorTag>> tags;
    private final Map<String, Collection<HypervisorTagCategory>> tagCats;

    public TagUtil() {
        tags = new HashMap<>();
        tagCats = new HashMap<>();
    }

    public void loadTags(HypervisorManagementServer server) {
        // A server is loaded once per instance; later calls keep the cached collections even if
        // the server changes.
        if (tags.containsKey(server.getKey()) && tagCats.containsKey(server.getKey())) {
            return;
        }
        final Collection<HypervisorTag> hypTags = server.getTags();
        final Collection<HypervisorTagCategory> hypTagCats = server.getTagCategories();
        tags.put(server.getKey(), hypTags);
        tagCats.put(server.getKey(), hypTagCats);
    }

    /**
     * For a target server, a tag named "Prod" matches an existing "prod". If nothing matches, its
     * category is resolved or created first, because the new tag needs the category's key.
     */
    public HypervisorTag getOrCreateTag(HypervisorManagementServer server, boolean isSourceServer, Tag tag) {
        if (isSourceServer) {
            for (HypervisorTag hypTag : tags.get(server.getKey())) {
                if (hypTag.getKey().equals(tag.getKey())) {
                    return hypTag;
                }
            }
        }
        for (HypervisorTag hypTag : tags.get(server.getKey())) {
            if (hypTag.getName().equalsIgnoreCase(tag.getName())) {
                return hypTag;
            }
        }
        final HypervisorTagCategory hypTagCat = getOrCreateTagCatagorey(server, isSourceServer, tag.getCategory());
        final HypervisorTagCreateParams createParams = new HypervisorTagCreateParams();
        createParams.setName(tag.getName());
        createParams.setCategoryId(hypTagCat.getKey());
        createParams.setDescription(tag.getDescription());
        final HypervisorTag hypTag = server.createTag(createParams);
        // Adding to the cached collection lets a later call with the same name find this tag
        // instead of creating a second one.
        tags.get(server.getKey()).add(hypTag);
        return hypTag;
    }

    /**
     * Uses the same order as getOrCreateTag: key match on the source server only, then a
     * case-insensitive name match, then creation with the source's cardinality and associable
     * types.
     */
    public HypervisorTagCategory getOrCreateTagCatagorey(HypervisorManagementServer server, boolean isSourceServer, TagCategory tagCat) {
        if (isSourceServer) {
            for (HypervisorTagCategory hypTagCat : tagCats.get(server.getKey())) {
                if (hypTagCat.getKey().equals(tagCat.getKey())) {
                    return hypTagCat;
                }
            }
        }
        for (HypervisorTagCategory hypTagCat : tagCats.get(server.getKey())) {
            if (hypTagCat.getName().equalsIgnoreCase(tagCat.getName())) {
                return hypTagCat;
            }
        }
        final HypervisorTagCategoryCreateParams createParams = new HypervisorTagCategoryCreateParams();
        createParams.setName(tagCat.getName());
        createParams.setDescription(tagCat.getDescription());
        createParams.setCardinality(tagCat.getCardinality());
        createParams.setAssociableTypes(tagCat.getAssociableTypes());
        final HypervisorTagCategory hypTagCat = server.createTagCategory(createParams);
        // Caching the new category means tags created later in the same category reuse it.
        tagCats.get(server.getKey()).add(hypTagCat);
        return hypTagCat;
    }
}
