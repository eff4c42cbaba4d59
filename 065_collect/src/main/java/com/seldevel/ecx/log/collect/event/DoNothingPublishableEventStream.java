package com.seldevel.ecx.log.collect.event;

/**
 * PublishableEventStream that can be used in interfaces when log collection events
 * are not necessary.
 * 
 * It does not provide any publishing or subscribing capabilities.
 */
@Deprecated
public class DoNothingPublishableEventStream implements PublishableEventStream {

    /**
     * Ignores the subscription and returns itself, so chained subscribe calls still compile and
     * run but nothing is ever notified.
     */
    @Override
    public EventStream subscribe(EventSubscription subscription) {
        return this;
    }

    @Override
    public void publish(String logCollectionId, StepEvent event) {}

    @Override
    public void publish(String logCollectionId, ExecutionEvent stepEvent) {}
}
