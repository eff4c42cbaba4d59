/*
 * Accepts a storage volume when its name contains a match for either of the two catalog backup
 * volume patterns.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.volume;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.CatalogBackupPattern;

import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Matcher;

public class CatalogBackupVolumeFilter implements Predicate<StorageVolume> {

    public boolean test(StorageVolume volume) {
        // A null volume throws NullPointerException, and a null or empty name is rejected before
        // any pattern is tried.
        Objects.requireNonNull(volume);
        if (volume.getName() == null || volume.getName().isEmpty()) {
            return false;
        }
        Matcher matcher;
        matcher = CatalogBackupPattern.VOLUME.getPattern().matcher(volume.getName());
        // find() looks for a match anywhere in the name, not across the whole name. VOLUME_UNIQUE
        // is only tried when VOLUME finds nothing.
        if (matcher.find()) {
            return true;
        }

        matcher = CatalogBackupPattern.VOLUME_UNIQUE.getPattern().matcher(volume.getName());
        return matcher.find();
    }
}
