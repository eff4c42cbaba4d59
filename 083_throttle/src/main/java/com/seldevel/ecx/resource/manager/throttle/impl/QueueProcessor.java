/*
 * Worker loop that DynamicThrottler submits to its thread pool. Each instance blocks on the shared
 * queue, applies each adjustment it takes, and stops only when its thread is interrupted.
 */
package com.seldevel.ecx.resource.manager.throttle.impl;

import com.seldevel.ecx.resource.manager.throttle.strategy.adjustments.ThrottleAdjustment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class QueueProcessor implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(QueueProcessor.class);

    private final BlockingQueue<ThrottleAdjustment> queuedAdjustments;

    private final AtomicBoolean isActive;

    public QueueProcessor(BlockingQueue<ThrottleAdjustment> queuedAdjustments) {
        this.queuedAdjustments = queuedAdjustments;
        this.isActive = new AtomicBoolean(true);
    }

    @Override
    public void run() {
        while (isActive.get()) {
            try {
                // take blocks while the queue is empty, so an idle worker uses no CPU. Each
                // adjustment goes to exactly one worker.
                ThrottleAdjustment adjustment = queuedAdjustments.take();
                adjustment.adjust();
            } catch (InterruptedException e) {
                logger.error("Processor was interrupted.", e);
                isActive.set(false);
            } catch (Exception e) {
                logger.error("Exception occurred while executing adjustment.", e);
            }
        }
    }

}
