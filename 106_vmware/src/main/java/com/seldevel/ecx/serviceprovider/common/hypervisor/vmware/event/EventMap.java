/*
 * Indexes events by type, then by a key that depends on the type, then by matching event id. The
 * constructor fixes which types are tracked. addEvent passes each event through every tracked
 * type, using EventType to get the key and getEventId to pick an id, and in latest mode keeps a
 * single newest event per list. getLastTimeEvent then finds the newest creation time for one key
 * across a chosen set of ids.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.event;

import com.vmware.vim25.Event;
import com.vmware.vim25.EventEx;
import com.vmware.vim25.ExtendedEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventMap
{
    /**
     * The levels are type, key and event id; the type level is filled once in the constructor and
     * never grows.
     */
    private final Map<String, Map<String, Map<String, List<Event>>>> typeKeyEventIdEvents;
    private final Collection<String> eventIds;

    public EventMap(Collection<String> types, Collection<String> eventIds)
    {
        typeKeyEventIdEvents = new HashMap<>();
        for (String type : types)
        {
            typeKeyEventIdEvents.put(type, new HashMap<>());
        }
        this.eventIds = eventIds;
    }

    public void addEvent(Event event)
    {
        addEvent(event, false);
    }

    public void addLatestEvent(Event event)
    {
        addEvent(event, true);
    }

    /**
     * One event can land in several lists, one for each tracked type that yields a key for it; for
     * a type EventType does not know, getEventList returns null and nothing is stored.
     */
    public void addEvent(Event event, boolean isLatest)
    {
        for (Map.Entry<String, Map<String, Map<String, List<Event>>>> entry : typeKeyEventIdEvents.entrySet())
        {
            String type = entry.getKey();
            Map<String, Map<String, List<Event>>> keyEventTypeEvents = entry.getValue();
            List<Event> events = getEventList(type, keyEventTypeEvents, event);
            if (events == null)
            {
                continue;
            }
            if (isLatest && !events.isEmpty())
            {
                Event latest = events.get(0);
                // A tie counts as not newer, so of two events created in the same millisecond the
                // one added first stays.
                if (compareEventTime(event, latest) <= 0)
                {
                    /* already got an event in the list and it is newer, ignore */
                    continue;
                }
                // Clearing before the add keeps the list at exactly one element in latest mode.
                events.clear();
            }
            events.add(event);
        }
    }

    public static int compareEventTime(Event event1, Event event2)
    {
        long time1 = event1.getCreatedTime().getTimeInMillis();
        long time2 = event2.getCreatedTime().getTimeInMillis();
        return Long.compare(time1, time2);
    }

    public List<Event> getEventList(String type, Map<String, Map<String, List<Event>>> keyEventIdEvents, Event event)
    {
        EventType eventType = EventType.get(type);
        if (eventType == null)
        {
            return null;
        }
        String key = eventType.getKey(event);
        if (key == null)
        {
            return null;
        }
        Map<String, List<Event>> eventIdEvents = keyEventIdEvents.get(key);
        if (eventIdEvents == null)
        {
            eventIdEvents = new HashMap<>();
            keyEventIdEvents.put(key, eventIdEvents);
        }
        String eventId = getEventId(eventIds, event);
        if (eventId == null)
        {
            return null;
        }
        List<Event> events = eventIdEvents.get(eventId);
        if (events == null)
        {
            events = new ArrayList<>();
            eventIdEvents.put(eventId, events);
        }
        return events;
    }

    /**
     * Tries the configured ids in order, comparing without case against the event's class simple
     * name and, for EventEx or ExtendedEvent, its eventTypeId. The configured spelling is
     * returned, so an id "vmpoweredonevent" matches a VmPoweredOnEvent and that lowercase string
     * becomes the map key.
     */
    public static String getEventId(Collection<String> eventIds, Event event)
    {
        /* TODO event and eventex both can be here, do we need to handle for that? */
        for (String eventId : eventIds)
        {
            if (event.getClass().getSimpleName().equalsIgnoreCase(eventId))
            {
                return eventId;
            }
            if (event instanceof EventEx && ((EventEx) event).getEventTypeId().equalsIgnoreCase(eventId))
            {
                return eventId;
            }
            if (event instanceof ExtendedEvent && ((ExtendedEvent) event).getEventTypeId().equalsIgnoreCase(eventId))
            {
                return eventId;
            }
        }
        return null;
    }

    /**
     * Returns null if the type or key is absent or if none of the ids has an event. It reads index
     * 0 of each list, which in latest mode is the only event; when times are equal, the id met
     * first wins.
     */
    public Long getLastTimeEvent(String type, String key, Collection<String> eventIds)
    {
        Map<String, Map<String, List<Event>>> keyEventIdEvents = typeKeyEventIdEvents.get(type);
        if (keyEventIdEvents == null)
        {
            return null;
        }
        Map<String, List<Event>> eventIdEvents = keyEventIdEvents.get(key);
        if (eventIdEvents == null)
        {
            return null;
        }
        Event latestEvent = null;
        for (String eventId : eventIds)
        {
            List<Event> events = eventIdEvents.get(eventId);
            if (events != null && !events.isEmpty())
            {
                Event event = events.get(0);
                if (latestEvent != null && compareEventTime(event, latestEvent) <= 0)
                {
                    /* Current latest is newer than this event */
                    continue;
                }
                latestEvent = event;
            }
        }
        if (latestEvent == null)
        {
            return null;
        }
        Long latestTime = latestEvent.getCreatedTime().getTimeInMillis();
        return latestTime;
    }
}
