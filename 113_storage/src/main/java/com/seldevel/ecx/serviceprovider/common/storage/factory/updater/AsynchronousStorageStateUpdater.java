/*
 * Periodically refreshes statistics for each storage the repository returns, running every refresh
 * on a fixed thread pool and waiting for all of them before the cycle ends. AsynchronousUpdater
 * drives the loop by calling update and then sleeping for performNextUpdateInSeconds. That period
 * is chosen from the shared couldNotRetrieveStoragesLastTime flag, so a failed retrieval of the
 * storage list switches to the shorter retry period. Per-storage failures are logged inside the
 * worker task and turned into a false result, and a connection failure also marks the storage
 * offline in the repository.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.updater;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObject;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.factory.repository.StorageRepository;
import com.seldevel.ecx.serviceprovider.common.storage.updater.StorageStateUpdater;
import com.syncsort.dp.xsb.commons.utility.ExecutorServiceUtil;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class AsynchronousStorageStateUpdater extends AsynchronousUpdater implements StorageStateUpdater {

	private static final Logger logger = LoggerFactory.getLogger(AsynchronousStorageStateUpdater.class);

	private final StorageRepository repository;

	private final UpdaterConfiguration config;

	/**
	 * Written by update on every outcome and read by performNextUpdateInSeconds; true only after
	 * the storage list itself could not be retrieved.
	 */
	private final AtomicBoolean couldNotRetrieveStoragesLastTime;

	/**
	 * Runs the per-storage refresh tasks; sized once at construction from
	 * config.getThreadPoolSize().
	 */
	private final ScheduledExecutorService updateRequestExecutor;

	@Autowired
	public AsynchronousStorageStateUpdater(StorageRepository repository, UpdaterConfiguration config) {
		this.repository = repository;
		this.config = config;
		this.couldNotRetrieveStoragesLastTime = new AtomicBoolean(false);
		this.updateRequestExecutor = Executors.newScheduledThreadPool(config.getThreadPoolSize());
	}

	@Override
	public void update() {
		try {
			List<Storage> storages = repository.retrieveAllForStatisticsUpdate();
			logger.info("Starting storage statistics update [storage count: " + storages.size() + ", found storage IDs: " + toIds(storages) + "]...");
			List<CompletableFuture<Boolean>> futures = storages.stream()
					.map(this::updateStatisticsForStorageAsynchronously)
					.collect(Collectors.toList());
			// Blocks until every refresh finishes; a future that completes exceptionally makes
			// join throw, which lands in the generic catch below, so the cycle is logged as failed
			// and the normal period is kept.
			logCompletedUpdate(storages, futures);
			couldNotRetrieveStoragesLastTime.set(false);
		} catch (RetrievalFailedException e) {
			// The flag is set before logging so that logFailedUpdate reports the shorter retry
			// period, e.g. 60 s instead of 600 s.
			couldNotRetrieveStoragesLastTime.set(true);
			logFailedUpdate(e);
		} catch (Exception e) {
			couldNotRetrieveStoragesLastTime.set(false);
			logFailedUpdate(e);
		}
	}

	private static List<String> toIds(List<Storage> storages) {
		return storages.stream().map(StorageObject::getId).collect(Collectors.toList());
	}

	/**
	 * Submits one refresh to updateRequestExecutor and passes the future and
	 * config.getUpdateAttempTimeoutInSeconds() to ExecutorServiceUtil.orTimeout before returning
	 * it to update, which joins it.
	 */
	private CompletableFuture<Boolean> updateStatisticsForStorageAsynchronously(Storage storage) {
		CompletableFuture<Boolean> future = CompletableFuture.supplyAsync(() -> updateStatisticsForStorage(storage), updateRequestExecutor);
		ExecutorServiceUtil.orTimeout(future, config.getUpdateAttempTimeoutInSeconds(), TimeUnit.SECONDS);
		return future;
	}

	/**
	 * Returns true only when repository.refresh returns normally; every caught failure falls
	 * through to false, so the task completes with a value instead of an exception for any
	 * Exception thrown here.
	 */
	private boolean updateStatisticsForStorage(Storage storage) {
		try {
			String storageId = storage.getStorageId();
			repository.refresh(storageId);
			return true;
		} catch (UnsupportedOperationException e) {
			logger.info("Skipping statistics update for storage " + storage.getId());
		} catch (CompletionException e) {
			handleCompletionFailure(storage, e);
		} catch (StorageConnectionException e) {
			handleConnectionException(storage);
		} catch (Exception e) {
			logger.error("Failed to update statistics for storage with ID " + storage.getId(), e);
		}
		return false;
	}

	/**
	 * Unwraps a CompletionException thrown by refresh so that a wrapped StorageConnectionException
	 * still marks the storage offline; a null cause makes throw raise NullPointerException, which
	 * the Throwable branch logs.
	 */
	private void handleCompletionFailure(Storage storage, CompletionException e) {
		// Rethrow the wrapped cause so it can be handled by its type
		try {
			throw e.getCause();
		} catch (StorageConnectionException sce) {
			handleConnectionException(storage);
		} catch (Throwable t) {
			logger.error("Failed to update statistics for storage with ID " + storage.getId(), t);
		}
	}

	private void handleConnectionException(Storage storage) {
		try {
			logger.warn("Connection cannot be established to storage with ID " + storage.getId());
			// Writes the OFFLINE status only when the storage is not already offline, so repeated
			// failures don't rewrite it every cycle.
			if (!storage.isOffline()) {
				repository.updateStatusById(storage.getId(), Storage.Status.OFFLINE);
				logger.warn("Storage with ID " + storage.getId() + " has been updated to offline");
			}
		} catch (StorageNotFoundException snfe) {
			logger.error("Failed to update statistics for storage with ID " + storage.getId(), snfe);
		}
	}

	private void logCompletedUpdate(List<Storage> storages, List<CompletableFuture<Boolean>> futures) {
		CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
		logger.info("Completed storage statistics update of " + storages.size() + " storages");
	}

	private void logFailedUpdate(Exception e) {
		logger.warn("Failed to update storage statistics...will retry in " + performNextUpdateInSeconds() + " second(s): " + e.getMessage());
	}

	@Override
	protected long performNextUpdateInSeconds() {
		if (couldNotRetrieveStoragesLastTime.get()) {
			return config.getUpdatePeriodIfFailedToRetrieveStoragesInSeconds();
		}
		return config.getUpdatePeriodInSeconds();
	}

	@Override
	public String toString() {
		return "AsynchronousStorageStateUpdater [thread pool size: " + config.getThreadPoolSize()
				+ ", update attempt timeout: " + config.getUpdateAttempTimeoutInSeconds()
				+ " s, update performed every: " + config.getUpdatePeriodInSeconds() + " s]";
	}

}
