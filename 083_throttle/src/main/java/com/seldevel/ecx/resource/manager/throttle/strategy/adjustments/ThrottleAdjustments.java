/*
 * Factory helpers that wrap each server in its own adjustment, one list entry per server in input
 * order; an empty server list yields an empty result.
 */
package com.seldevel.ecx.resource.manager.throttle.strategy.adjustments;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.syncsort.dp.xsb.persistence.dto.Throttle;

import java.util.List;
import java.util.stream.Collectors;

public class ThrottleAdjustments {

    /**
     * Every resulting update shares the same rate and the same schedules list reference.
     */
    public static List<ThrottleAdjustment> updateAll(List<StorageServer> servers, long rate, List<Throttle.Schedule> schedules) {
        return servers.stream()
                      .map(server -> new ThrottleUpdate(server, rate, schedules))
                      .collect(Collectors.toList());
    }

    public static List<ThrottleAdjustment> clearAll(List<StorageServer> servers) {
        return servers.stream()
                      .map(ThrottleClear::new)
                      .collect(Collectors.toList());
    }

}
