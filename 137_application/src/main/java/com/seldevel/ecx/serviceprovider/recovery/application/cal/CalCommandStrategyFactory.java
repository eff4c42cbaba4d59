package com.seldevel.ecx.serviceprovider.recovery.application.cal;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.Instance;

public class CalCommandStrategyFactory
{
    /**
     * Creates the required strategy implementation to be used.
     * @param capability    Capability for which the strategy needs to be deduced
     * @param <Input> Generic type of the input
     * @param <Output> Generic type of the output
     * @return      Strategy implementation for the specified capability
     */
    public static <Input, Output> CalCommandStrategy <Input, Output> create (Instance.Capability capability)
    {
        // A null capability yields no strategy, and callers get null.
        if (capability == null) {
            return null;
        }
        Instance.Capability.Location location = capability.getLocation ();
        Instance.Capability.Sequence sequence = capability.getSequence ();
        // A missing location defaults to PREFERRED, which runs on one host only. The sequence is
        // consulted only for ALL.
        location = location == null ? Instance.Capability.Location.PREFERRED : location;
        switch (location)
        {
            case PREFERRED:
                return new CalCommandStrategyImpl.OneHost <> ();
            case ALL:
                if (sequence == null) {
                    break;
                }
                switch (sequence)
                {
                    case PARALLEL:
                        return new CalCommandStrategyImpl.ParallelHosts <> ();
                    case SERIAL:
                        return new CalCommandStrategyImpl.SerialHosts <> ();
                    case PREFERRED_NODE_FIRST:
                        return new CalCommandStrategyImpl.PreferredHostFirst <> ();
                }
                // A sequence not matched above falls through to the null return.
                break;
        }
        return null;
    }
}
