/*
 * Names the links that catalog restore resources expose. Each constant pairs the JSON link name
 * with a translation key.
 */
package com.seldevel.ecx.api.catalog.restore.resource;

import com.syncsort.dp.xsb.commons.translation.Translatable;

public enum ResourceLink implements Translatable {
    SELF("self", "API_RESOURCES_ACTION_SELF"),
    UP("up", "API_RESOURCES_ACTION_UP"),
    RESTORE_POINTS("restorePoints", "API_RESOURCES_RELATED_RESTORE_POINTS"),
    SITE("site", "API_RESOURCES_RELATED_SITE"),
    SOURCE("source", "API_RESOURCES_RELATED_SOURCE"),
    RESTORE("restore", "API_RESOURCES_ACTION_RESTORE");

    private final String linkName;
    private final String key;

    ResourceLink(final String linkName, final String key) {
        this.linkName = linkName;
        this.key = key;
    }

    public String linkName() {
        return linkName;
    }

    /**
     * Returns the same string as linkName, so a link's rel and its name in a LinkHash always
     * match.
     */
    public String rel() {
        return linkName;
    }

    @Override
    public String getTranslationKey() {
       return key;
    }

}
