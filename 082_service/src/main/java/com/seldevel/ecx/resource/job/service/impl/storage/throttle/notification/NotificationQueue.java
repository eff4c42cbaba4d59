package com.seldevel.ecx.resource.job.service.impl.storage.throttle.notification;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationQueue {
    private static final Logger logger = LoggerFactory.getLogger(NotificationQueue.class);

    /**
     * A single thread means notifications are handled one at a time, in enqueue order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Unbounded, so enqueue does not block the caller. A null notification is rejected with
     * NullPointerException.
     */
    private final BlockingQueue<Notification> notifications = new LinkedBlockingQueue<>();
    private final AtomicBoolean run = new AtomicBoolean(true);

    public void startProcessing() {
        executor.submit(new QueueProcessor());
    }

    public void enqueue(Notification notification) {
        notifications.add(notification);
    }

    public void shutdownProcessing() {
        // TODO: Maybe give some time for pending claims, and then forcefully shutdown ?
        run.set(false);
        // shutdownNow() interrupts the worker so that it also stops while waiting for an item.
        // The flag is only read between items.
        executor.shutdownNow();
    }

    // NOTE: Can be improved by making notification handlers async with the help of ExecutorService as it iterates through the queue
    private class QueueProcessor implements Runnable {
        public void run() {
            try {
                while (run.get()) {
                    // Blocks until an item arrives. The run flag is not rechecked while waiting
                    // here.
                    final Notification notification = notifications.take();
                    handle(notification);
                }
            } catch (final InterruptedException ex) {
                // Interruption is the only way out of the loop besides the run flag.
                logger.warn("Processor interrupted. Stopping processing...", ex);
            }
        }

        /**
         * Only interruption propagates to end processing. Any other failure is logged and that
         * notification is dropped.
         */
        private void handle(Notification notification) throws InterruptedException {
            try {
                notification.handle();
            } catch (final InterruptedException ex) {
                throw ex;
            } catch (final Exception ex) {
                // TODO: Maybe use some backoff mechanism and retry ???
                logger.error("Error occurred while trying to process notification. Skipping notification (other notifications will continue to be processed)....", ex);
            }
        }
    }
}
