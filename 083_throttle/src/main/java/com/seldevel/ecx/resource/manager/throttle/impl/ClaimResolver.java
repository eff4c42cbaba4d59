package com.seldevel.ecx.resource.manager.throttle.impl;

import com.seldevel.ecx.resource.job.service.storage.throttle.ClaimedStorage;

import java.util.List;

/**
 * Resolves conflicting claims between two or more job requests.
 * 
 *
 */
public interface ClaimResolver {

    /**
     * Resolves the claimed storages from the specified, non-empty list by some
     * arbitrary algorithm. In the case of non-conflicting storages, the
     * resulting list contains the same items from the original.
     * 
     * @param claims
     *            - a list of claimed storages to be resolved.
     * @return a resolved set of claimed storages based on the specified list.
     */
    public List<ClaimedStorage> resolve(List<ClaimedStorage> claims);

}
