/*
 * A unit of deferred work that may throw any checked exception.
 */
package com.seldevel.ecx.resource.job.service.impl.storage.throttle.notification;

@FunctionalInterface
public interface Notification {
    void handle() throws Exception;
}
