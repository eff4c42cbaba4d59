package com.syncsort.dp.xsb.commons.policy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.syncsort.dp.xsb.executor.notify.NotificationRequest;

/**
 * Job notification settings of a policy: the spec's "notification" list names the recipients
 * (an address, or an object with an "email"). A policy notifies only when it names one.
 */
public final class PolicyUtil {

	private PolicyUtil() {
	}

	@SuppressWarnings("unchecked")
	public static boolean isNotificationConfigured(Map<String, Object> spec, NotificationRequest mail) {
		Object notification = spec == null ? null : spec.get("notification");
		return notification instanceof List && isNotificationConfigured((List<Object>) notification, mail);
	}

	public static boolean isNotificationConfigured(List<Object> notification, NotificationRequest mail) {
		return isNotificationConfigured(notification, mail, false);
	}

	public static boolean isNotificationConfigured(List<Object> notification, NotificationRequest mail,
			boolean reportOnlyRansomware) {
		List<String> recipients = new ArrayList<>();
		if (notification != null) {
			for (Object entry : notification) {
				Object address = entry instanceof Map ? ((Map<?, ?>) entry).get("email") : entry;
				if (address != null && !address.toString().trim().isEmpty()) {
					recipients.add(address.toString().trim());
				}
			}
		}
		mail.setRecipients(recipients);
		return !recipients.isEmpty();
	}
}
