/*
 * Strategy contract: from one site's RateStrategyContext snapshot, produce the list of throttle
 * adjustments to carry out.
 */
package com.seldevel.ecx.resource.manager.throttle.strategy;

import com.seldevel.ecx.resource.manager.throttle.strategy.adjustments.ThrottleAdjustment;

import java.util.List;

public interface RateStrategy {

    List<ThrottleAdjustment> compute(RateStrategyContext context);

}
