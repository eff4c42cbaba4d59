/*
 * Reduces a claim list to one claim per storage ID, keeping the first claim seen for each storage.
 * Result order follows HashMap iteration, not input order.
 */
package com.seldevel.ecx.resource.manager.throttle.impl;

import com.seldevel.ecx.resource.job.service.storage.throttle.ClaimedStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorageInUseClaimResolver implements ClaimResolver {

    @Override
    public List<ClaimedStorage> resolve(List<ClaimedStorage> claims) {
        // Null or empty input yields a new empty list rather than null.
        if (claims == null || claims.isEmpty()) {
            return new ArrayList<>();
        }
        return resolvePopulated(claims);
    }

    private List<ClaimedStorage> resolvePopulated(List<ClaimedStorage> claims) {
        Map<String, ClaimedStorage> claimedStorages = new HashMap<>();

        for (ClaimedStorage claim : claims) {
            String storageId = claim.getStorage().getId();
            // The first claim wins: for claims A(s1), B(s1), C(s2), the result holds A and C.
            if (!claimedStorages.containsKey(storageId)) {
                claimedStorages.put(storageId, claim);
            }
        }

        return new ArrayList<>(claimedStorages.values());
    }

}
