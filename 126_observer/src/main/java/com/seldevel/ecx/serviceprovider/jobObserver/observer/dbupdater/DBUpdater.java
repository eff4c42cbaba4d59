/*
 * A per-job Spring prototype bean that connects a catalog and runs a DBUpdaterTask every five
 * seconds on one background thread. initalizeDbUpdaterSchedule starts the schedule;
 * destroyAllSchedule stops it, waits for the executor to finish, then runs the task once more.
 */
package com.seldevel.ecx.serviceprovider.jobObserver.observer.dbupdater;

import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("DBUpdater")
@Scope("prototype")
public class DBUpdater {
	
	@Autowired
	private CatalogFactory catalogFactory;
	
	private final static Logger logger = LoggerFactory.getLogger(DBUpdater.class);
	private ResourceSummaryObserver vmSummaryObserver=null;
	private String jobId = null;
	private ScheduledExecutorService executor = null;
	private DBUpdaterInfo dbUpdaterInfo;
	private DBUpdaterTask dbUpdaterTask;
	/**
	 * Because this field is static, the first successful connection is shared by every DBUpdater
	 * instance.
	 */
	private static DTOCatalogProvider catalogProvider;
	
	
	/**
	 * Reads the job id and observer from the info at once, so the caller must set them before
	 * obtaining the bean. catalogFactory is not injected yet at this point.
	 */
	public DBUpdater(DBUpdaterInfo  dbUpdaterInfo) {
		this.dbUpdaterInfo =dbUpdaterInfo;
		this.jobId = dbUpdaterInfo.getJobId();
		this.vmSummaryObserver = dbUpdaterInfo.getResourceSummaryObserver();
	}
	
	public void initalizeDbUpdaterSchedule() {
		getCatalogProvider();
		
		// The provider reaches the task through the info, and it is null if the connection failed.
		dbUpdaterInfo.setCatalogProvider(catalogProvider);
		 updateMongoEntries();
		 executor = Executors.newSingleThreadScheduledExecutor();
		 dbUpdaterTask = new DBUpdaterTask(dbUpdaterInfo);
		 // The first run starts at once, and the single thread keeps runs from overlapping.
		 executor.scheduleAtFixedRate(dbUpdaterTask, 0, 5, TimeUnit.SECONDS);
		
	}
	
	
	/**
	 * Needs initalizeDbUpdaterSchedule to have run first so that executor is set.
	 */
	public void destroyAllSchedule(boolean mayInterruptIfRunning) {
		 
		try {
			logger.info("Cancelling mongo db updater all tasks" );
			if(!executor.isShutdown()) {
			 executor.shutdown();
			 
		     // wait for the running task to finish, then run one final update
		     while ( ! executor.awaitTermination(1, TimeUnit.MINUTES) ) {
		     }
		     dbUpdaterTask.run();
			}
		     logger.info("mongo db updater Task cancelled ");
			}catch (Exception e) {
				// errors during shutdown are ignored
			}
		}
	
	public void updateMongoEntries() {
		logger.info("scled event : update mongo entries every 10 se ::::::::::::::::"+ hashCode() );
    }
	
	public DTOCatalogProvider getCatalogProvider() {
		
		// A failed connect leaves the field null, so the next call tries again.
		if(catalogProvider!=null) {
			return catalogProvider;
		}
		
		try {
			
			catalogProvider = catalogFactory.getCatalog("performance", null).connect(null);
			} catch (Exception e) {
				logger.info("unable to get catalog provider exception "+ e );
			}
		
		   return catalogProvider;
	}
	
}
