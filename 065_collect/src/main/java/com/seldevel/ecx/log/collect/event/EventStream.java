package com.seldevel.ecx.log.collect.event;

/**
 * EventStream that can be subscribed to. A subscription returns an EventStream,
 * so subscriptions can be chained.
 *
 * Note that EventStreams may be implemented as synchronous. That means that calling
 * onEvent on the EventSubscription may block until the call is finished. User implementations
 * of EventSubscription may consider spawning it to a worker thread when reacting nontrivially
 * to certain events.
 */
public interface EventStream {

    /**
     * Returns an EventStream so subscriptions can be chained; DoNothingPublishableEventStream
     * simply returns itself.
     */
    public EventStream subscribe(EventSubscription listener);
    
}
