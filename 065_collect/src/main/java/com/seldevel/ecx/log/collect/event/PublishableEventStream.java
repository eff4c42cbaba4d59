package com.seldevel.ecx.log.collect.event;

/**
 * EventStream that can also be published to.
 */
public interface PublishableEventStream extends EventStream {

    /**
     * As with onEvent, the overload is picked from the event argument's declared type.
     */
    public void publish(String logCollectionId, StepEvent event);
    
    public void publish(String logCollectionId, ExecutionEvent stepEvent);
}
