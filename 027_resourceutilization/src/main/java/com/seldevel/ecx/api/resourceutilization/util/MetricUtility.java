package com.seldevel.ecx.api.resourceutilization.util;

import com.seldevel.ecx.api.resourceutilization.resource.UtilizationResource;
import com.seldevel.ecx.api.resourceutilization.resource.application.ApplicationsUtilizationResource;
import com.seldevel.ecx.api.resourceutilization.resource.hypervisor.HypervisorsUtilizationResource;
import com.seldevel.ecx.service.metriclogger.MetricEvent;
import com.seldevel.ecx.service.metriclogger.MetricEvent.MetricEventType;
import com.seldevel.ecx.service.metriclogger.MetricLogger;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * This Class is implemented to send Utilisation count to Metric table.
 */
public class MetricUtility {

	/**
	 * Spring fills this field only when the container creates this object; otherwise metricLogger
	 * stays null.
	 */
	@Autowired
	MetricLogger metricLogger;

	/**
	 * This method is implemented to call each MetricEvent's method
	 * to form the event record for Metric Table
	 * 
	 * @param utilizationResource
	 */
	public void createMetricEvents(UtilizationResource utilizationResource) {

		// All four events are built before any is logged, so a failure while building them logs
		// nothing.
		List<MetricEvent> metricEventList = new ArrayList<MetricEvent>();

		createHypervisorMetricEvents(metricEventList, utilizationResource.getHypervisorsUtilizationResource());

		createApplicationMetricEvents(metricEventList, utilizationResource.getApplicationsUtilizationResource());

		// Events are logged in build order: server count, protected VMs, application instances,
		// databases.
		for (MetricEvent metricEvent : metricEventList) {
			metricLogger.logMetricEvent(metricEvent);
		}

	}

	/**
	 * This Method is used to construct the vmHost count event of hypervisor and
	 * the protected vm count event of hypervisor and add them to the list.
	 * 
	 * @param metricEventList
	 * @param hypervisorsUtilizationResource
	 */
	private void createHypervisorMetricEvents(List<MetricEvent> metricEventList,
			HypervisorsUtilizationResource hypervisorsUtilizationResource) {

		MetricEvent vmHostCountMetricEvent = new MetricEvent();
		// The name is the enum constant's name, so the name and event type of each event always
		// match.
		vmHostCountMetricEvent.setName(MetricEventType.HYPERVISOR_SERVER_COUNT.name());
		vmHostCountMetricEvent.setEventType(MetricEventType.HYPERVISOR_SERVER_COUNT);
		// Widened to long because the event stores counts as long.
		vmHostCountMetricEvent.setOccurenceCount((long) hypervisorsUtilizationResource.getCount());
		// Begin and end come from separate clock reads, so they may differ by a millisecond; the
		// event records a single moment.
		vmHostCountMetricEvent.setTimeRangeBegin(System.currentTimeMillis());
		vmHostCountMetricEvent.setTimeRangeEnd(System.currentTimeMillis());

		metricEventList.add(vmHostCountMetricEvent);

		MetricEvent vmCountMetricEvent = new MetricEvent();
		vmCountMetricEvent.setName(MetricEventType.HYPERVISOR_VM_COUNT_PROTECTED.name());
		vmCountMetricEvent.setEventType(MetricEventType.HYPERVISOR_VM_COUNT_PROTECTED);
		// getProtectedVms() must be non-null here, or longValue() throws and no event is logged.
		vmCountMetricEvent.setOccurenceCount(hypervisorsUtilizationResource.getProtectedVms().longValue());
		vmCountMetricEvent.setTimeRangeBegin(System.currentTimeMillis());
		vmCountMetricEvent.setTimeRangeEnd(System.currentTimeMillis());

		metricEventList.add(vmCountMetricEvent);

	}

	/**
	 * This Method is used to construct the ApplicationInstance count event and
	 * the ApplicationDatabase count event of application and add them to the list.
	 * 
	 * @param metricEventList
	 * @param applicationsUtilizationResource
	 */
	private void createApplicationMetricEvents(List<MetricEvent> metricEventList,
			ApplicationsUtilizationResource applicationsUtilizationResource) {

		MetricEvent applicationInstanceCountMetricEvent = new MetricEvent();
		applicationInstanceCountMetricEvent.setName(MetricEventType.APPLICATION_INSTANCE_COUNT.name());
		applicationInstanceCountMetricEvent.setEventType(MetricEventType.APPLICATION_INSTANCE_COUNT);
		applicationInstanceCountMetricEvent
				.setOccurenceCount(applicationsUtilizationResource.getInstances().longValue());
		applicationInstanceCountMetricEvent.setTimeRangeBegin(System.currentTimeMillis());
		applicationInstanceCountMetricEvent.setTimeRangeEnd(System.currentTimeMillis());

		metricEventList.add(applicationInstanceCountMetricEvent);

		MetricEvent applicationDatabaseCountMetricEvent = new MetricEvent();
		applicationDatabaseCountMetricEvent.setName(MetricEventType.APPLICATION_DATABASE_COUNT.name());
		applicationDatabaseCountMetricEvent.setEventType(MetricEventType.APPLICATION_DATABASE_COUNT);
		// getDatabases() must be non-null here, or longValue() throws.
		applicationDatabaseCountMetricEvent.setOccurenceCount(applicationsUtilizationResource.getDatabases().longValue());
		applicationDatabaseCountMetricEvent.setTimeRangeBegin(System.currentTimeMillis());
		applicationDatabaseCountMetricEvent.setTimeRangeEnd(System.currentTimeMillis());

		metricEventList.add(applicationDatabaseCountMetricEvent);
	}

}
