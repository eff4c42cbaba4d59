package com.seldevel.ecx.resource.job.service.impl.storage.throttle;

import com.seldevel.ecx.resource.job.service.impl.storage.throttle.common.ReleaseCallback;
import com.seldevel.ecx.resource.job.service.storage.throttle.ClaimedStorage;
import com.seldevel.ecx.resource.job.service.storage.throttle.StorageClaim;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.syncsort.dp.xsb.commons.utility.InputUtils;

import java.util.Objects;

/**
 * Default implementation of the storage claim.
 */
public class DefaultStorageClaim implements StorageClaim, ClaimedStorage {

    private final String id;
    private final ReleaseCallback callback;
    private final long jobSessionId;
    private final Storage storage;

    /**
     * Create a new default storage claim.
     *
     * @param id the ID
     * @param callback the callback for release
     * @param jobSessionId the job session ID
     * @param storage the storage
     * @throws NullPointerException if the supplied ID, callback or storage is null
     * @throws IllegalArgumentException if the supplied job session ID is not positive
     */
    public DefaultStorageClaim(String id, ReleaseCallback callback, long jobSessionId, Storage storage) {
        this.id = Objects.requireNonNull(id);
        this.callback = Objects.requireNonNull(callback);
        // Only a positive session ID is accepted, so a request with ID zero, which passes
        // RequestValidator, is rejected here instead.
        this.jobSessionId = InputUtils.requirePositive(jobSessionId);
        this.storage = Objects.requireNonNull(storage);
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Claims are matched by identity, because equals is not overridden. A second release, or close
     * after release, changes nothing and notifies no listener again.
     */
    @Override
    public void release() {
        callback.release(this);
    }

    @Override
    public void close() {
        release();
    }

    @Override
    public long getJobSessionId() {
        return jobSessionId;
    }

    @Override
    public Storage getStorage() {
        return storage;
    }

    @Override
    public String getSiteId() {
        return storage.getSiteId();
    }

    /**
     * A storage without a site ID never matches, not even when the desired site ID is null.
     */
    public boolean hasSiteId(String desiredSiteId) {
        String siteId = getSiteId();
        if (siteId == null) {
            return false;
        }
        return siteId.equals(desiredSiteId);
    }

}
