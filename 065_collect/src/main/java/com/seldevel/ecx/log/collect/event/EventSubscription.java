package com.seldevel.ecx.log.collect.event;

/**
 * Interface called by the EventStream when events occur. User classes must implement
 * this when subscribing to an EventStream.
 */
public interface EventSubscription {

    /**
     * Which overload runs is chosen at compile time from the argument's declared type.
     */
    public void onEvent(String logCollectionId, StepEvent event);

    public void onEvent(String logCollectionId, ExecutionEvent event);
}
