/*
 * Returns the Spring-injected NotificationService bean itself, so every caller of getService
 * shares one instance and its SMTP settings.
 */
package com.syncsort.dp.xsb.service.notification;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Hands out the notification service.
 */
@Component
public class NotificationServiceFactory {

	@Autowired
	private NotificationService notificationService;

	public NotificationService getService() {
		return notificationService;
	}
}
