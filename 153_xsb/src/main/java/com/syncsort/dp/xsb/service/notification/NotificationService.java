/*
 * Builds a plain-text mail from a notification request and sends it with JavaMail, making a new
 * mail session from the configured host and port on each call. The request is checked first, so
 * nothing is mailed while the host setting is blank or the request names no recipients. Only
 * messaging errors are caught and logged; a null request is not guarded.
 */
package com.syncsort.dp.xsb.service.notification;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.executor.notify.NotificationRequest;

/**
 * Mails job notifications through the SMTP server of the settings
 * {@code xsb.notification.smtp.*}. A notice that cannot be sent is logged; it never fails the
 * job.
 */
@Component
public class NotificationService {

	private static final Logger logger = LoggerFactory.getLogger(NotificationService.class);

	/**
	 * The empty default leaves the host blank, which turns mailing off until the setting is given.
	 */
	@Value("${xsb.notification.smtp.host:}")
	private String smtpHost;

	/**
	 * Port 25, the standard SMTP port, is used when no port is set.
	 */
	@Value("${xsb.notification.smtp.port:25}")
	private int smtpPort;

	@Value("${xsb.notification.from:backend@localhost}")
	private String from;

	public void sendNotification(NotificationRequest request) {
		// Both checks come before any session is built, so an unset host or an empty recipient
		// list costs only this log line.
		if (smtpHost == null || smtpHost.isEmpty() || request.getRecipients() == null || request.getRecipients().isEmpty()) {
			logger.info("Notification not mailed (no SMTP host or no recipients): {}", request.getSubject());
			return;
		}
		Properties properties = new Properties();
		properties.put("mail.smtp.host", smtpHost);
		properties.put("mail.smtp.port", String.valueOf(smtpPort));
		try {
			// Session.getInstance makes a fresh, unshared session, so the host and port of this
			// call apply.
			MimeMessage message = new MimeMessage(Session.getInstance(properties));
			message.setFrom(new InternetAddress(from));
			// An address that cannot be parsed throws AddressException, which is a
			// MessagingException, so one bad recipient drops the whole mail and it is only logged.
			for (String recipient : request.getRecipients()) {
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
			}
			message.setSubject(request.getSubject());
			message.setText(text(request));
			Transport.send(message);
		} catch (MessagingException e) {
			logger.warn("Cannot mail the notification \"{}\": {}", request.getSubject(), e.getMessage());
		}
	}

	/**
	 * The body is the subject, a blank line, then one "Label: value" line for each set field; e.g.
	 * subject "Backup done" with only status "COMPLETED" gives "Backup done\n\nStatus:
	 * COMPLETED\n".
	 */
	private static String text(NotificationRequest request) {
		StringBuilder sb = new StringBuilder();
		sb.append(request.getSubject() == null ? "" : request.getSubject()).append("\n\n");
		if (request.getPolicyName() != null) {
			sb.append("Policy: ").append(request.getPolicyName()).append('\n');
		}
		if (request.getJobsessionId() != null) {
			sb.append("Job session: ").append(request.getJobsessionId()).append('\n');
		}
		if (request.getStatus() != null) {
			sb.append("Status: ").append(request.getStatus()).append('\n');
		}
		return sb.toString();
	}
}
