/*
 * Contract for recording one MetricEvent, implemented by MetricLoggerImpl.
 */
package com.seldevel.ecx.service.metriclogger;

public interface MetricLogger {

    void logMetricEvent(MetricEvent metricEvent);

}
