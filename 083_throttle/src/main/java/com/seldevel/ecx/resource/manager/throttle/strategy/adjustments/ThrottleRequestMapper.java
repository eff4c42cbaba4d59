/*
 * Converts persisted throttle schedules into storage request schedule parameters, copying each
 * schedule's start and end.
 */
package com.seldevel.ecx.resource.manager.throttle.strategy.adjustments;

import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottleParam;
import com.syncsort.dp.xsb.persistence.dto.Throttle;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class ThrottleRequestMapper {

    /**
     * Produces one parameter per input schedule in the collection's iteration order; a null
     * collection throws NullPointerException when streamed.
     */
    public List<StorageThrottleParam.Schedule> to(Collection<Throttle.Schedule> schedules) {
        return schedules.stream()
                        .map(this::to)
                        .collect(Collectors.toList());
    }

    public StorageThrottleParam.Schedule to(Throttle.Schedule schedule) {
        // A fresh parameter object is built for each schedule, so the result holds none of the
        // source schedule objects.
        StorageThrottleParam.Schedule scheduleParam = new StorageThrottleParam.Schedule();
        scheduleParam.setStart(schedule.getStart());
        scheduleParam.setEnd(schedule.getEnd());

        return scheduleParam;
    }

}
