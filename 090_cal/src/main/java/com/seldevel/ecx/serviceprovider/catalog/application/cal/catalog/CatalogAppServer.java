/*
 * Catalogs one application server for a task. It reads the server href and optional registration
 * info from the task parameters, runs discovery through ApplicationCatalogHelper, and records the
 * discovery status on the task context. It then fills in VM info, catalogs and condenses the
 * results, and finally updates storage profile and options associations for the discovered
 * instances, database groups and databases. The order matters because each later step works on the
 * AppServerObjects that discovery produces. Instances are prototype-scoped and keep the task
 * context and the association bean between calls.
 */
package com.seldevel.ecx.serviceprovider.catalog.application.cal.catalog;

import com.seldevel.ecx.resource.association.Associable;
import com.seldevel.ecx.resource.association.AssociableDto;
import com.seldevel.ecx.serviceprovider.catalog.application.cal.CatalogServiceProviderConstants;
import com.seldevel.ecx.serviceprovider.catalog.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationResourceAssociation;
import com.seldevel.ecx.serviceprovider.helper.application.cal.AppServerObjects;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCatalogHelper;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DiscoverInputCAL;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Scope(value = "prototype")
@Component
public class CatalogAppServer implements ApplicationContextAware {

	private static final Logger logger = LoggerFactory.getLogger(CatalogAppServer.class);

	private TaskContext taskContext;

	private ApplicationContext applicationContext;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private ApplicationCatalogHelper applicationCatalogHelper;

	/**
	 * Fetched from the application context on first use, then reused for later association batches
	 * on this instance.
	 */
	private ApplicationResourceAssociation appAssociation;

	public void catalogApplicationServer(TaskContext taskContext) throws InterruptedException {

		this.taskContext = taskContext;

		String appServerHRef = (String) taskContext.getParameters().getParameter(CatalogServiceProviderConstants.TASK_PARAMETER_APP_SERVER);
		// Without an href there is nothing to discover, so the method logs a localized message and
		// throws XSBException instead of going on.
		if (appServerHRef == null) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAILED_GET_HREF_APPLICATION_SERVER_CATALOG);
			logger.error(message);
			throw new XSBException(message);
		}
		DiscoverInputCAL.ResourceRegistrationInfo resource=null;
		try{
			ObjectMapper mapper = new ObjectMapper();			
			// Jackson converts the raw parameter value, such as a map, into the registration info
			// type; any conversion error leaves resource null.
			resource=mapper.convertValue(taskContext.getParameters().getParameter(CatalogServiceProviderConstants.TASK_PARAMETER_RESOURCE_REGISTRATION_INFO),DiscoverInputCAL.ResourceRegistrationInfo.class);
		}
		// registration info is optional; discovery goes on without it
		catch(Exception e){}
		AppServerObjects appServerObjects = applicationCatalogHelper.discover(taskContext, appServerHRef, null,resource);

		// The status is recorded straight after discovery, so it is on the context even if a later
		// step throws.
		setTaskStatus(appServerObjects);

		applicationCatalogHelper.populateAppServerVmInfos(taskContext, appServerObjects);

		applicationCatalogHelper.catalogAndCondense(taskContext, appServerObjects);

		processAssociationsWithAppServerObjects(appServerObjects);
	}

	private void setTaskStatus(AppServerObjects appServerObjects) {
		XSBStatus status = appServerObjects.getDiscoveryStatus();
		taskContext.setProperty("TASK_COMPLETION_STATUS", status);
	}

	/**
	 * Process SP related association for each App server object
	 *
	 * @param appServerObjects
	 */
	private void processAssociationsWithAppServerObjects(AppServerObjects appServerObjects) {
		// Each list is handled only when it is non-null and non-empty, so empty discovery results
		// make no association calls.
		if (appServerObjects.getInstances() != null && !appServerObjects.getInstances().isEmpty()) {
			List<Associable> instances = AssociableDto.listOf(appServerObjects.getInstances());
			processAssociations(instances);
		}
		if (appServerObjects.getDatabaseGroups() != null && !appServerObjects.getDatabaseGroups().isEmpty()) {
			List<Associable> dbGroups = AssociableDto.listOf(appServerObjects.getDatabaseGroups());
			processAssociations(dbGroups);
		}
		if (appServerObjects.getDatabases() != null && !appServerObjects.getDatabases().isEmpty()) {
			List<Associable> dbs = AssociableDto.listOf(appServerObjects.getDatabases());
			processAssociations(dbs);
		}
	}

	/**
	 * Inner method for process association for each of the app server object
	 *
	 * @param targets
	 */
	private void processAssociations(List<Associable> targets) {
		// This lazy lookup needs setApplicationContext to have run first.
		if (appAssociation == null) {
			appAssociation = applicationContext.getBean(ApplicationResourceAssociation.class);
		}
		// Storage profile associations are updated before options associations for the same
		// targets.
		appAssociation.updateStorageProfileAssociations(targets);
		appAssociation.updateOptionsAssociations(targets);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

}
