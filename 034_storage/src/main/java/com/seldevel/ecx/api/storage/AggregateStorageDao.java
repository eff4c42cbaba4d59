/*
 * Looks up a storage record through the provider service by type and numeric id. From that record
 * it derives either a numeric site id or a list holding the href of the owning user. Both lookups
 * catch any exception, log a warning and return a fallback (-1 or an empty list), so callers get a
 * value instead of an exception.
 */
package com.seldevel.ecx.api.storage;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.provider.service.StorageProviderService;
import com.syncsort.dp.xsb.api.commons.util.UserUtility;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class AggregateStorageDao
{
    private static final Logger logger = LoggerFactory.getLogger(AggregateStorageDao.class);

    private final StorageProviderService storageProviderService;

    @Autowired
    public AggregateStorageDao(final StorageProviderService storageProviderService) {
        this.storageProviderService = storageProviderService;
    }

    /**
     * Returns -1 both when no storage matches and when the lookup or parse throws, so callers
     * cannot tell the two cases apart.
     */
    public long findSiteId(final String type, final long id) {
        try {
            final Optional<? extends Storage> storage =
                    storageProviderService.findStorageByTypeAndId(type, id);
            if (!storage.isPresent()) {
                //TODO log warning
                return -1;
            }
            // The site id is stored as a string: "12" yields 12, while null or non-numeric text
            // throws NumberFormatException, which the catch below turns into -1.
            return Long.parseLong(storage.get().getSiteId());
        } catch (final Exception e) {
            logger.warn("Could not look up site id of storage " + type + "/" + id, e);
        }

        return -1;
    }

    /**
     * Holds at most one href; the list is empty when the storage is absent, the user object or its
     * href is null, or any step throws.
     */
    public List<String> findIdentityHrefs(final String type, final long id) {
        try {
            final Optional<? extends Storage> storage =
                    storageProviderService.findStorageByTypeAndId(type, id);
            if (!storage.isPresent()) {
                //TODO log warning
                return Collections.emptyList();
            }

            final ObjWithHref user = UserUtility.generateUserHrefObject(StorageController.class, storage.get().getUserId());
            // Both outcomes are fixed-size or immutable lists, so callers cannot add to them.
            return user != null && user.getHref() != null
                    ? Arrays.asList(user.getHref())
                    : Collections.emptyList();
        } catch (final Exception e) {
            logger.warn("Could not look up user of storage " + type + "/" + id, e);
        }

        return Collections.emptyList();
    }
}
