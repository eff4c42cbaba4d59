/*
 * Turns a site's storages into throttle adjustments and applies them asynchronously.
 * updateThrottles is the producer: it reads the site, lists all storages in the site through a
 * storage session, builds a RateStrategyContext that also holds the claimed subset, asks the
 * RateStrategy for adjustments and enqueues them. Ten QueueProcessor workers, started in the
 * constructor, share the queue and run each adjustment. Callers therefore return before any
 * adjustment is applied, and shutdown stops the workers.
 */
package com.seldevel.ecx.resource.manager.throttle.impl;

import com.seldevel.ecx.resource.manager.throttle.error.SiteNotFoundException;
import com.seldevel.ecx.resource.manager.throttle.error.ThrottleUpdateException;
import com.seldevel.ecx.resource.manager.throttle.strategy.RateStrategy;
import com.seldevel.ecx.resource.manager.throttle.strategy.RateStrategyContext;
import com.seldevel.ecx.resource.manager.throttle.strategy.adjustments.ThrottleAdjustment;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DynamicThrottler {

    /**
     * Each QueueProcessor loops for as long as its thread lives, so this value fixes how many
     * adjustments can run at once. It must match the number of processors submitted, because any
     * extra processor would wait for a thread that never frees up.
     */
    private static final int THREAD_POOL_SIZE = 10;

    private final StorageSessionFactory factory;

    private final SiteDAO siteDao;

    private final RateStrategy strategy;

    private final ExecutorService executor;

    private final BlockingQueue<ThrottleAdjustment> queuedAdjustments;

    @Autowired
    public DynamicThrottler(StorageSessionFactory factory, SiteDAO siteDao, RateStrategy strategy) {
        this.factory = Objects.requireNonNull(factory);
        this.siteDao = Objects.requireNonNull(siteDao);
        this.strategy = Objects.requireNonNull(strategy);
        this.executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        this.queuedAdjustments = new LinkedBlockingQueue<>();

        // Workers start while the bean is being built, so the queue is drained from the moment the
        // first adjustments arrive.
        populateThreadPool();
    }

    private void populateThreadPool() {
        for (int i = 0; i < THREAD_POOL_SIZE; i++) {
            executor.submit(new QueueProcessor(queuedAdjustments));
        }
    }

    public void updateThrottles(String siteId, List<Storage> claimedStoragesInSite) {
        try {
            SiteDTO site = findSite(siteId);
            StorageSession session = factory.getStorageSession();
            List<Storage> storagesInSite = session.findStoragesBySiteId(siteId);

            RateStrategyContext context = new RateStrategyContext(site, storagesInSite, claimedStoragesInSite);

            List<ThrottleAdjustment> adjustments = strategy.compute(context);
            // The queue is unbounded, so addAll does not block. The list order is kept in the
            // queue, but up to ten workers may run those adjustments concurrently and finish them
            // in any order.
            queuedAdjustments.addAll(adjustments);
        } catch (SiteNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new ThrottleUpdateException(
                    "Error occurred while updating throttle for storages in site " + siteId + ".", e);
        }
    }

    private SiteDTO findSite(String siteId) {
        try {
            // A site ID that is not a number, such as "abc", makes Long.valueOf throw
            // NumberFormatException. That exception is not caught here, so updateThrottles reports
            // it as a ThrottleUpdateException.
            SiteDTO site = siteDao.read(Long.valueOf(siteId));
            // A null result and XSBRecordDoesNotExistException both become SiteNotFoundException,
            // so callers see one exception type for a missing site.
            if (site == null) {
                throw new SiteNotFoundException("Site with ID " + siteId + " not found.");
            }
            return site;
        } catch (XSBRecordDoesNotExistException e) {
            throw new SiteNotFoundException("Site with ID " + siteId + " not found.", e);
        }
    }

    public void shutdown() {
        // shutdownNow interrupts the workers blocked in take, which ends their loops. Adjustments
        // still in the queue are left unapplied.
        executor.shutdownNow();
    }

}
