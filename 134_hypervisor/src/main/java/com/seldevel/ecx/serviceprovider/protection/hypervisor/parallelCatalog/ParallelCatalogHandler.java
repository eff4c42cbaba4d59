/*
 * Runs catalog workers on a cached thread pool and gathers what they return. Each call to
 * initParallelCatalogHandler submits one worker and records its future.
 * shutdownCatalogHandlerThread then stops the pool, polls until it terminates, and reads every
 * future. It keeps the last result whose VM-to-host map is set, and getParallelCatalogResults
 * returns it, so results are only available after shutdown has run.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.parallelCatalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorProviderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("parallelCatalogWorker")
@Scope("prototype")
public class ParallelCatalogHandler {

	@Autowired
	private HypervisorProviderUtils utils;

	/**
	 * The same pool is added once per submitted worker. The shutdown loop therefore revisits it,
	 * and after the first pass it is already terminated.
	 */
	List<ExecutorService> execServices = new ArrayList<ExecutorService>();
	List<Future<ParallelCatalogInfo>> fileFutures = new ArrayList<Future<ParallelCatalogInfo>>();
	ExecutorService executorServiceFileCatalog = Executors.newCachedThreadPool();

	private static final Logger logger = LoggerFactory.getLogger(ParallelCatalogHandler.class);
	private final Map<String, HypervisorManagementServer> serverMap = new HashMap<String, HypervisorManagementServer>();
	private final Map<String, HypervisorClient> hypervisorClientMap = new HashMap<String, HypervisorClient>();
	
	
	/**
	 * Stays null until shutdown finds a result with a non-null host map. If several workers
	 * qualify, the last future in submission order wins.
	 */
	private ParallelCatalogInfo resultParalleCataogInfo = null;

	public void initParallelCatalogHandler(ParallelCatalogWorker parallelCatalogWorker) {
		execServices.add(executorServiceFileCatalog);
		// The cached pool gives each worker its own thread, so several workers can run at the same
		// time.
		Future<ParallelCatalogInfo> fileFuture = executorServiceFileCatalog.submit(parallelCatalogWorker);
		fileFutures.add(fileFuture);
	}

	public void shutdownCatalogHandlerThread() {
		for (ExecutorService service : execServices) {
			service.shutdown();
			logger.info(LogUtil.getMessage(null, LogMessages.CLOSING_FLR_THREADS));
			logger.info(LogUtil.getMessage(null, LogMessages.AWAITING_COMPLETION_FLR));
			// Polls every 15 seconds instead of waiting on termination, so shutdown can take up to
			// 15 seconds longer than the workers need.
			while (!(service.isTerminated())) {
				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					// On interrupt, running workers are cancelled, the interrupt flag is restored,
					// and the method returns without reading any future, leaving the result
					// unchanged.
					service.shutdownNow();
					Thread.currentThread().interrupt();
					return;
				}
			}
			logger.info(LogUtil.getMessage(null, LogMessages.AWAITING_COMPLETED_FLR));
		}

		for (Future<ParallelCatalogInfo> result : fileFutures) {
			try {
				// The pool has terminated by now, so get does not wait. A worker that threw
				// arrives here as an exception and is logged at the catch below, then skipped.
				ParallelCatalogInfo paralleCatalogInfo = result.get();
				//set the final object hypervisorVmToHostMap
				if (paralleCatalogInfo.getHypervisorVmToHostMap() != null) {
					resultParalleCataogInfo = paralleCatalogInfo;
					logger.info("setting the vm catalog data results "+paralleCatalogInfo.getVmsBasedOnHost().size());
				}
			} catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.CBT_BACKUP_VM, e.getMessage());
			}
		}

	}
	
	public ParallelCatalogInfo getParallelCatalogResults()
	{
		return resultParalleCataogInfo;
	}
	
}
