/*
 * Plain mutable holder for one metric event: a name, a type from a fixed set of inventory
 * counters, an occurrence count, a time range and free-form properties. MetricLoggerImpl turns it
 * into a license metric record.
 */
package com.seldevel.ecx.service.metriclogger;

import java.util.Map;

public class MetricEvent {

    /**
     * The logger passes each constant's name unchanged as the metric type, so renaming a constant
     * changes the type written out.
     */
    public enum MetricEventType {

        HYPERVISOR_SERVER_COUNT,
        HYPERVISOR_VM_COUNT,
        HYPERVISOR_VM_COUNT_PROTECTED,
        HYPERVISOR_VM_COUNT_UNPROTECTED,
        STORAGESERVER_COUNT,
        APPLICATION_SERVER_COUNT,
        APPLICATION_INSTANCE_COUNT,
        APPLICATION_DATABASE_COUNT

    }

    private String name;
    private MetricEventType eventType;
    private Long occurenceCount;
    /**
     * Both range bounds are unboxed into java.util.Date as milliseconds since the epoch; a null
     * bound makes logMetricEvent fail, and that failure is only logged.
     */
    private Long timeRangeBegin;
    private Long timeRangeEnd;
    private Map<String, Object> properties;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MetricEventType getEventType() {
        return eventType;
    }

    public void setEventType(MetricEventType eventType) {
        this.eventType = eventType;
    }

    public Long getOccurenceCount() {
        return occurenceCount;
    }

    public void setOccurenceCount(Long occurenceCount) {
        this.occurenceCount = occurenceCount;
    }

    public Long getTimeRangeBegin() {
        return timeRangeBegin;
    }

    public void setTimeRangeBegin(Long timeRangeBegin) {
        this.timeRangeBegin = timeRangeBegin;
    }

    public Long getTimeRangeEnd() {
        return timeRangeEnd;
    }

    public void setTimeRangeEnd(Long timeRangeEnd) {
        this.timeRangeEnd = timeRangeEnd;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }
}
