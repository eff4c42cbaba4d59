/*
 * Builds a system collector bound to the event stream the caller supplies.
 */
package com.seldevel.ecx.log.collect.system;

import com.seldevel.ecx.log.collect.event.PublishableEventStream;

public interface SystemLogCollectorFactory {

    SystemLogCollector create(PublishableEventStream eventStream);
}
