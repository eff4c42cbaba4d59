package com.seldevel.ecx.resource.manager.throttle.strategy.adjustments;

/**
 * A deferred throttle change for a storage server, carried out only when adjust() runs.
 */
public interface ThrottleAdjustment {

    void adjust();
}
