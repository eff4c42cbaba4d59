/*
 * Maps a type name to a strategy that takes a grouping key from an event; only "VirtualMachine" is
 * recognised, keyed by the value of the event's VM managed object reference, and any other name
 * gives null.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.event;

import com.vmware.vim25.Event;

public interface EventType
{
    public static EventType get(String type)
    {
        if ("VirtualMachine".equals(type))
        {
            return new VmEventType();
        }
        return null;
    }

    String getKey(Event event);

    static class VmEventType implements EventType
    {
        @Override
        public String getKey(Event event)
        {
            if (event != null && event.getVm() != null && event.getVm().getVm() != null)
            {
                return event.getVm().getVm().getVal();
            }
            return null;
        }
    }
}
