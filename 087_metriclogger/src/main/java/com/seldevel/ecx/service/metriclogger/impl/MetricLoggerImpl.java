/*
 * Spring component that writes MetricEvents through the license metric logger library. After
 * property injection, init sets the library's output directory and file limits, then obtains a
 * logger for this product identity. logMetricEvent uses that logger, turning each event into a
 * Metric whose type is the enum name and whose range bounds become Dates. Errors in either method
 * are caught and logged, so callers never receive an exception.
 */
package com.seldevel.ecx.service.metriclogger.impl;

import com.seldevel.ecx.service.metriclogger.MetricEvent;
import com.seldevel.ecx.service.metriclogger.MetricLogger;
import com.ibm.license.metric.InstanceDetails;
import com.ibm.license.metric.LicenseMetricLogger;
import com.ibm.license.metric.LoggerConfiguration;
import com.ibm.license.metric.Metric;
import com.ibm.license.metric.SoftwareIdentity;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.Date;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class MetricLoggerImpl implements MetricLogger {

    private static final Logger logger = LoggerFactory.getLogger(MetricLoggerImpl.class);

    @Autowired
    @Value("${spp.productId}")
    public String productId;

    @Autowired
    @Value("${spp.productName}")
    public String productName;

    @Autowired
    @Value("${spp.productInstance}")
    public String productInstance;

    @Autowired
    @Value("${metric.outputdir}")
    public String outputDir;

    @Autowired
    @Value("${metric.maxFileSize}")
    public int maxFileSize;

    @Autowired
    @Value("${metric.maxFileNumber}")
    public int maxFileNumber;

    /**
     * Assigned only by init; if init fails it stays null and every later log attempt fails and is
     * only logged.
     */
    private LicenseMetricLogger slmLogger;

    @Override
    public void logMetricEvent(MetricEvent metricEvent) {
        Metric userMetric;
        try {
            // A null event type fails here and falls into the catch below.
            final String userType = translatorFromMetricType(metricEvent.getEventType());
            userMetric =
                    new Metric(userType, metricEvent.getName(), metricEvent.getOccurenceCount(),
                            new Date(metricEvent.getTimeRangeBegin()), new Date(
                                    metricEvent.getTimeRangeEnd()));
            slmLogger.log(userMetric);
        } catch (Exception e) {
            logger.error("", e);
            // Callers get no signal of failure; the error reaches them only through the log above.
            new XSBException(e.getMessage());
        }
    }

    @PostConstruct
    public void init() {
        try {
            SoftwareIdentity softwareIdentity =
                    new SoftwareIdentity(productId, productName, new InstanceDetails(productInstance));
            LoggerConfiguration config = new LoggerConfiguration(outputDir, maxFileSize, maxFileNumber);
            // The configuration is set on the library first, before getLogger obtains the logger
            // for this identity.
            LicenseMetricLogger.setLoggerConfiguration(config);
            slmLogger = LicenseMetricLogger.getLogger(softwareIdentity);
        } catch (Exception e) {
            logger.error("Initialization failed ", e);
        }
    }

    /**
     * Maps an event type to the metric type name used by the license logger.
     */
    private String translatorFromMetricType(final MetricEvent.MetricEventType metricEventType) {
        // The enum does not override toString, so this yields the constant name, e.g.
        // HYPERVISOR_VM_COUNT gives "HYPERVISOR_VM_COUNT".
        return metricEventType.toString();
    }
}
