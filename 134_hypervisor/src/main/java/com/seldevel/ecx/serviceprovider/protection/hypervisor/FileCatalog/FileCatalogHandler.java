/*
 * Runs file catalog workers on a thread pool and waits for them at shutdown.
 * initFileHandlerHandler creates the pool and records it in execServices. When thread control is
 * enabled the pool is fixed-size, with its size read from configuration; otherwise it is a cached
 * pool. addFileCtalogThread submits workers to the most recently created pool and keeps their
 * futures. shutdownFileHandlerThread shuts down each recorded pool in turn and blocks until it
 * terminates. initFileHandlerHandler must run before addFileCtalogThread, because the pool field
 * starts as null.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog;

import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("FileCatalogHandler")
@Scope("prototype")
public class FileCatalogHandler {
	
	/**
	 * Every pool created by initFileHandlerHandler is appended here, so calling it twice leaves
	 * two pools, and both are waited on at shutdown.
	 */
	List<ExecutorService> execServices = new ArrayList<ExecutorService>();
	/**
	 * Futures of the submitted workers, in submission order.
	 */
	List<Future<FileCatalogInfo>> fileFutures = new ArrayList<Future<FileCatalogInfo>>();
	/**
	 * The pool that addFileCtalogThread submits to; it stays null until initFileHandlerHandler
	 * runs.
	 */
	ExecutorService executorServiceFileCatalog = null;
	
	private static final Logger logger = LoggerFactory.getLogger(FileCatalogHandler.class);
	
	@Autowired
	protected CommonProtectionUtils commonProtectionUtil;

	public void initFileHandlerHandler() {
		
		// Example: with thread control enabled and a count of 4, at most four workers run at once
		// and the rest queue; with it disabled, the cached pool reuses idle threads and starts a
		// new one for each extra waiting worker.
		if(commonProtectionUtil.isFileCatalogThreadControlEnabled()){
			int fileCatalogThreadCount=commonProtectionUtil.getFileCatalogThreadCount();
			executorServiceFileCatalog = Executors.newFixedThreadPool(fileCatalogThreadCount);
		}else{
			executorServiceFileCatalog = Executors.newCachedThreadPool();
		}		

		execServices.add(executorServiceFileCatalog);
	}


	/**
	 * Synchronized so that concurrent callers do not corrupt the unsynchronized fileFutures list.
	 */
	public synchronized void addFileCtalogThread(FileCatalogWorker fileCatalogWorker ) {
		Future<FileCatalogInfo> fileFuture = executorServiceFileCatalog.submit(fileCatalogWorker);
		fileFutures.add(fileFuture);
	}

		
	public void shutdownFileHandlerThread() {

		// Pools are handled one at a time; shutdown refuses new submissions but lets queued and
		// running workers finish.
		for (ExecutorService service : execServices) {
			service.shutdown();
			logger.info(LogUtil.getMessage(null,LogMessages.CLOSING_FLR_THREADS));
			logger.info(LogUtil.getMessage(null,LogMessages.AWAITING_COMPLETION_FLR));
			// Polls every 15 seconds; an interrupt stops the pool's workers and ends the wait.
			while (service.isTerminated() != true) {
				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					service.shutdownNow();
					Thread.currentThread().interrupt();
					// Returning here skips any pools later in the list, so they are neither shut
					// down nor waited on.
					return;
				}
			}
			logger.info(LogUtil.getMessage(null,LogMessages.AWAITING_COMPLETED_FLR));
		}

	}
	
}
