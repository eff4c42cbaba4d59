package com.seldevel.ecx.serviceprovider.jobObserver.observer.dbupdater;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Looks up DBUpdater beans by name, so that each updater is built with its own job data.
 */
@Component
public class DBUPdaterFactory  implements ApplicationContextAware{
	private ApplicationContext appContext;
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		appContext = applicationContext;
	}
	
	// DBUpdater is a prototype bean, so each call creates a new instance for the given info
	public DBUpdater getDBUpdater( DBUpdaterInfo dbUpdaterInfo ) {
		// The name must match @Component("DBUpdater"). The argument is passed to the DBUpdater
		// constructor.
		return (DBUpdater)appContext.getBean("DBUpdater",dbUpdaterInfo);
	}

}
