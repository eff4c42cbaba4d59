/*
 * Reads vSphere events that match an EventFilter and groups them into an EventMap. getEventMap
 * builds a spec with getEventFilterSpec, opens a history collector on the service instance's event
 * manager, and pages through it until a page comes back empty or the filter's timeout has passed.
 * The collector is destroyed on every exit path. A socket timeout from the server returns what was
 * collected so far, and any other failure returns null.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.event;

import com.vmware.vim25.Event;
import com.vmware.vim25.EventFilterSpec;
import com.vmware.vim25.EventFilterSpecByEntity;
import com.vmware.vim25.EventFilterSpecRecursionOption;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.EventHistoryCollector;
import com.vmware.vim25.mo.EventManager;
import com.vmware.vim25.mo.ServiceInstance;

import java.net.SocketTimeoutException;
import java.rmi.RemoteException;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventLoader
{
    private static final Logger logger = LoggerFactory.getLogger(EventLoader.class);
    private final EventManager em;

    public EventLoader(ServiceInstance si)
    {
        em = si.getEventManager();
    }

    /**
     * Callers must tell null (failure) apart from an empty map (nothing matched).
     */
    public EventMap getEventMap(EventFilter filter)
    {
        EventHistoryCollector ehc = null;
        int i = 0;
        EventMap map = new EventMap(filter.getTypes(), filter.getEventIds());
        try
        {
            EventFilterSpec efs = getEventFilterSpec(filter);
            ehc = em.createCollectorForEvents(efs);
            long start = System.currentTimeMillis();
            long timeoutInMilli = filter.getTimeoutInMilli();
            while (true)
            {
                long time;
                // Elapsed time is checked only between pages, so one slow readNextEvents call can
                // run past the limit; with a 5000 ms timeout and 6000 ms elapsed, the partial map
                // is returned before another page is read.
                if (timeoutInMilli > 0 && (time = (System.currentTimeMillis() - start)) > timeoutInMilli)
                {
                    logger.info("Returning partial results, timeout getting events: " + time);
                    return map;
                }
                i++;
                logger.info("Collect events loop: " + i);
                // Each call moves the collector forward, so a page is never read twice; a null or
                // empty result means it is drained.
                Event[] events = ehc.readNextEvents(1000);
                if (events == null || events.length == 0)
                {
                    /* no more events */
                    break;
                }
                for (Event event : events)
                {
                    if (filter.isLatest())
                    {
                        map.addLatestEvent(event);
                    }
                    else
                    {
                        map.addEvent(event);
                    }
                }
            }
            return map;
        }
        catch (Exception e)
        {
            logger.info("Failed to collect events", e);
            if (e instanceof RemoteException && e.getCause() instanceof SocketTimeoutException)
            {
                logger.info("Returning partial results");
                return map;
            }
            return null;
        }
        finally
        {
            // The collector keeps state on the server, so it is destroyed even after a return or
            // exception; a cleanup error is swallowed so it cannot replace the result.
            if (ehc != null)
            {
                try
                {
                    ehc.destroyCollector();
                }
                catch (Exception e)
                {
                    /* supress */
                }
            }
        }
    }

    public static EventFilterSpec getEventFilterSpec(EventFilter filter)
    {
        EventFilterSpec efs = new EventFilterSpec();
        Collection<String> eventIds = filter.getEventIds();
        // Event ids go to the server as type names, so events are filtered before they are sent;
        // the filter's types play no part here.
        efs.setType(eventIds.toArray(new String[eventIds.size()]));
        EventFilterSpecByEntity eFilter = null;
        ManagedObjectReference mor = filter.getRootMor();
        if (mor != null)
        {
            eFilter = new EventFilterSpecByEntity();
            eFilter.setEntity(mor);
            // self matches events on this entity only, not on objects below it.
            eFilter.setRecursion(EventFilterSpecRecursionOption.self);
        }

        efs.setEntity(eFilter);
        return efs;
    }
}
