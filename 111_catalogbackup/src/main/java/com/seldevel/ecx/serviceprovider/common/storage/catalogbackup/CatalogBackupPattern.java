package com.seldevel.ecx.serviceprovider.common.storage.catalogbackup;

import java.util.regex.Pattern;

/**
 * Names of the volumes that the catalog backup job creates: "spp_<workflow>_<number>_catalog_backup".
 */
public enum CatalogBackupPattern {
    /** The name as the catalog backup job gives it. */
    VOLUME("spp_[^_]+_[0-9]+_catalog_backup$"),
    /** The same name with a suffix that a storage adds to keep it unique (a copy of the volume). */
    VOLUME_UNIQUE("spp_[^_]+_[0-9]+_catalog_backup_[A-Za-z0-9]+$");

    private final Pattern pattern;

    CatalogBackupPattern(String regex) {
        this.pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
    }

    public Pattern getPattern() {
        return pattern;
    }
}
