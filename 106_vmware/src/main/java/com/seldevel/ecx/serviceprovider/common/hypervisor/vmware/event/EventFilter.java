/*
 * Immutable settings for one event query: EventLoader turns the event ids and optional root entity
 * into a server-side filter spec, the types choose the groupings EventMap builds, and the timeout
 * bounds the read loop.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.event;

import com.vmware.vim25.ManagedObjectReference;

import java.util.Collection;

public class EventFilter
{
    private final Collection<String> types;
    private final Collection<String> eventIds;
    /**
     * Null when the three-argument constructor is used, which leaves the query unrestricted by
     * entity.
     */
    private final ManagedObjectReference rootMor;
    /**
     * Fixed at true, so every load keeps only the newest matching event per list.
     */
    private final boolean isLatest = true;
    private final long timeoutInMilli;

    public EventFilter(Collection<String> types, Collection<String> eventIds, long timeoutInMilli)
    {
        this(null, types, eventIds, timeoutInMilli);
    }

    public EventFilter(ManagedObjectReference rootMor, Collection<String> types, Collection<String> eventIds, long timeoutInMilli)
    {
        this.types = types;
        this.eventIds = eventIds;
        this.rootMor = rootMor;
        this.timeoutInMilli = timeoutInMilli;
    }

    public Collection<String> getTypes()
    {
        return types;
    }

    public Collection<String> getEventIds()
    {
        return eventIds;
    }

    public ManagedObjectReference getRootMor()
    {
        return rootMor;
    }

    public boolean isLatest()
    {
        return isLatest;
    }

    /**
     * timeout in millisecond, set to <=0 to disable
     */
    public long getTimeoutInMilli()
    {
        return timeoutInMilli;
    }
}
