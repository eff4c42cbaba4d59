package com.seldevel.ecx.serviceprovider.testvalidate.service.impl;

import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestAndConfigureResults;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestGroupResults;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestResult;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestResultStatus;
import com.seldevel.ecx.serviceprovider.testvalidate.exception.InputParameterNullException;
import com.seldevel.ecx.serviceprovider.testvalidate.service.TestAndConfigure;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureParams;
import com.sun.mail.handlers.multipart_mixed;
import com.syncsort.dp.xsb.commons.SMTPBase;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.commons.utility.SmtpUtils;
import com.syncsort.dp.xsb.executor.notify.email.SmtpTofu;
import com.syncsort.dp.xsb.executor.notify.email.SppRestClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.mail.MailSendException;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Component;

@Component("smtpTestAndConfigure")
@Scope("prototype")
public class SmtpTestAndConfigure implements TestAndConfigure {
	
	@Autowired
    private Translator translator;
    
	TestAndConfigureResults results = new TestAndConfigureResults();

	SMTPBase smtp;
	List<String> recipent;

	private JavaMailSenderImpl mailSender;
	private MimeMessage mimeMessage;
	private static final String DEFAULT_FROM_ADDRESS = "NoReply@SPP";
	private static final String INVALID_EMAIL_ADDRESS = "Invalid email address: ";
	private static final String TEST_MAIL_SUBJECT = "Test mail";
	private static final String TEST_MAIL_MESSAGE = "This is test from SMTP check";
	
	private static final String ERROR_SEND_EMAIL = "Exception happened during sending email: ";
	private static final String NO_VALID_EMAIL_ADDRESS = "There are no valid email address specified.";

	private static final String EMAIL_SEND_SUCCESS = "Successfully sent the test email.";

	private static final String SEND_EMAIL_NOTIFICATION = "Sending test email.";
	private static final Logger logger = LoggerFactory.getLogger(SmtpTestAndConfigure.class);

	@Autowired
	private SppRestClient sppRestClient;
	@Autowired
	private SmtpTofu smtpTofu;
	
	static {
		// register the mail content handlers in the default command map
		MailcapCommandMap mc = (MailcapCommandMap)CommandMap.getDefaultCommandMap();
		mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
		mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
		mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
		mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
		mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
		CommandMap.setDefaultCommandMap(mc);
	}
 	@Override
	public void testAndConfigure(TestAndConfigureParams params) {

		results.setTestsComplete(false);
		
		if (params.getSmtp() == null)
			throw InputParameterNullException.withParameters("smtp");

		if (params.getRecipients() == null || params.getRecipients().isEmpty())
			throw InputParameterNullException.withParameters("receiver");

		smtp = params.getSmtp();
		recipent = params.getRecipients();

		List<TestGroupResults> groupResultsList = new ArrayList<>();

		TestGroupResults smtpGroupResults = new TestGroupResults();

		smtpGroupResults.setGroupTestsComplete(false);

		smtpGroupResults.setName(translator.translateByLocale(
				TranslationKey.SMTP_SMTP_GROUP_RESULTS_NAME,
				params.getTranslationLocale()));

		smtpGroupResults.setDescription(translator.translateByLocale(
				TranslationKey.SMTP_SMTP_GROUP_RESULTS_DESCRIPTION,
				params.getTranslationLocale()));

		results.setConfigGroups(groupResultsList);
		List<TestResult> grpTests = new ArrayList<>();
		smtpGroupResults.setTests(grpTests);
		groupResultsList.add(smtpGroupResults);

		TestResult sendMailTest = new TestResult();
		grpTests.add(sendMailTest);

		sendMailTest.setName(translator.translateByLocale(
				TranslationKey.SMTP_SEND_MAIL_TEST_NAME,
				params.getTranslationLocale()));

		String sendDescription = translator.translateByLocale(TranslationKey.SMTP_SEND_MAIL_TEST_DESCRIPTION,
				params.getTranslationLocale(), new Object[] {
						String.join(", ", recipent),
						smtp.getHostAddress(),
						smtp.getPortNumber() });

		sendMailTest.setDescription(sendDescription);
		if(smtp.getCertificate() == null && smtp.getRecordVersion() == 0){
			try {
				ObjWithHref newCert = smtpTofu.performTofu(smtp.getId(),smtp.getUser());
				smtp.setCertificate(newCert);
		
			} catch (Exception e) {
				logger.info("Smtp Tofu failed. Error: " + e.getMessage());
			}
		}
		try {
			logger.info(SEND_EMAIL_NOTIFICATION);
			logger.info(sendDescription);
			if (smtp.getCertificate() != null) {
				try {
					createMailSender(true);
					createMimeMessage(recipent, TEST_MAIL_SUBJECT,
							TEST_MAIL_MESSAGE);
					sendMessage();
				} catch (MailSendException e) {
					logger.info("testAndConfigure(): create implicit TLS connection failed. Exception: " + e.getMessage());
					
					boolean checkPlainText = SmtpUtils.checkForPlainTextSmtp(smtp.getHostAddress(), smtp.getPortNumber());
					if(checkPlainText == false){
						// no plain text SMTP on this port, so STARTTLS is not an option
						throw e;
					}
					
					logger.info("testAndConfigure(): Try startTLS.");
					createMailSender(false);
					createMimeMessage(recipent, TEST_MAIL_SUBJECT,
							TEST_MAIL_MESSAGE);
					sendMessage();
				}
			} else {
				createMailSender(false);
				createMimeMessage(recipent, TEST_MAIL_SUBJECT,
						TEST_MAIL_MESSAGE);
				sendMessage();
			}

			logger.info(EMAIL_SEND_SUCCESS);
		} catch (Exception me) {
			Throwable detailEx = me;
			if (me instanceof MailSendException && ((MailSendException)me).getRootCause() != null) {
				detailEx = ((MailSendException)me).getRootCause();
			}
			logger.info("testAndConfigure(): detail error: " + detailEx.getMessage());
			sendMailTest.setStatus(TestResultStatus.FAILURE);
			sendMailTest.setStatusDetail(ERROR_SEND_EMAIL + detailEx.getMessage());
			smtpGroupResults.setGroupTestsComplete(true);
			results.setTestsComplete(true);
			return;
		}

		sendMailTest.setStatus(TestResultStatus.SUCCESS);
		smtpGroupResults.setGroupTestsComplete(true);
		results.setTestsComplete(true);

	}

	@Override
	public TestAndConfigureResults getStatus() {
		return results;
	}

	private void createMailSender(boolean implicitTLS) {
		Properties otherProps = new Properties();

		if (smtp.getTimeout() != 0) {
			otherProps.put("mail.smtp.connectiontimeout",
					smtp.getTimeout());
		}

		/*
		 * Use this class's ClassLoader as context ClassLoader so the mail
		 * handlers (e.g. "com.sun.mail.handlers.multipart_mixed") can be loaded.
		 */
		Thread.currentThread().setContextClassLoader(
				this.getClass().getClassLoader());

		new multipart_mixed();
		
		mailSender = new JavaMailSenderImpl();
		mailSender.setHost(smtp.getHostAddress());
		
		if(smtp.getHostAddress() != null && smtp.getHostAddress().length() > 0){
			otherProps.put("mail.smtp.host", smtp.getHostAddress());
		}

		otherProps.put("mail.smtp.port", smtp.getPortNumber());
		
		if(smtp.getUsername() != null && smtp.getUsername().length() > 0){
			otherProps.put("mail.smtp.auth", true);
			mailSender.setUsername(smtp.getUsername());
			if(smtp.getPassword() != null && smtp.getPassword().length() > 0)
				mailSender.setPassword(smtp.getPassword());
		}
		mailSender.setPort(smtp.getPortNumber());

		if (smtp.getCertificate() != null) {
			// if implicit TLS
			// the session attempts to connect to the SMTP server via an SSL wrapped.
			// property specified in the JavaMail doc.
			if (implicitTLS) {
				//If set to true, use SSL to connect and use the SSL port by default (default is false for the "smtp" protocol and true for the "smtps" protocol).
				otherProps.put("mail.smtp.ssl.enable", true);
				 
				//If true, enables the use of the STARTTLS command if it's supported by the server.
				otherProps.put("mail.smtp.starttls.enable", false);
				//If set to true and the mail.smtp.starttls.enable property is set to true, requires the use of the STARTTLS command. Fails if the server doesn' t support the STARTTLS command or if the command fails.
				otherProps.put("mail.smtp.starttls.required", false);
			}
			// the session attempts to connect to the SMTP server via
			// STARTTLS.
			// property specified in the JavaMail doc.
			else {
				//If set to true, use SSL to connect and use the SSL port by default (default is false for the "smtp" protocol and true for the "smtps" protocol).
				otherProps.put("mail.smtp.ssl.enable", false);
				 
				//If true, enables the use of the STARTTLS command if it's supported by the server.
				otherProps.put("mail.smtp.starttls.enable", true);
				//If set to true and the mail.smtp.starttls.enable property is set to true, requires the use of the STARTTLS command. Fails if the server doesn' t support the STARTTLS command or if the command fails.
				otherProps.put("mail.smtp.starttls.required", true);
			}
			// Only TLS 1.0, TLS 1.1, TLS 1.2 are allowed.
			TrustManager[] trustMgrs = sppRestClient.getTrustManagers(smtp.getCertificateHref());
			SSLSocketFactory factory = SmtpUtils.getSSLSocketFactory(trustMgrs);

			otherProps.put("mail.smtp.ssl.socketFactory", factory);
			otherProps.put("mail.smtp.ssl.protocols", "TLSv1 TLSv1.1 TLSv1.2");
			//If set to true, failure to create an SSL socket will cause us to fall back to a plain socket.
			otherProps.put("mail.smtp.socketFactory.fallback", false);

		} else {
			// no certificate: make the plain connection explicit
			otherProps.put("mail.smtp.ssl.enable", false);
			otherProps.put("mail.smtp.starttls.enable", false);
			otherProps.put("mail.smtp.starttls.required", false);
		}

		if (otherProps.size() > 0) {
			mailSender.setJavaMailProperties(otherProps);
		}
	}

	private void createMimeMessage(List<String> recipents, String subject,
								   String message) throws MessagingException {
		mimeMessage = mailSender.createMimeMessage();
		MimeMessageHelper helper = new MimeMessageHelper(mimeMessage, true, "UTF-8");
		if (smtp.getFromAddress() != null && !smtp.getFromAddress().isEmpty()) {
			helper.setFrom(smtp.getFromAddress());
		} else {
			mimeMessage.setFrom(InternetAddress.parseHeader(DEFAULT_FROM_ADDRESS, false)[0]);
		}

		//validate recipents
		String[] toAddrs = new String[0];
		List<String> verifiedAddrs = new ArrayList<>();
		for (String email : recipents) {
			if(isValidEmailAddress(email)){
				verifiedAddrs.add(email);
			}
			else{
				logger.error(INVALID_EMAIL_ADDRESS + email);
			}
		}
		toAddrs = verifiedAddrs.toArray(new String[verifiedAddrs.size()]);
		
		if(toAddrs.length < 1)
			throw new XSBException(NO_VALID_EMAIL_ADDRESS); 
		
		helper.setTo(toAddrs);

		if (smtp.getSubjectPrefix() != null)
			if (subject != null)
				subject = smtp.getSubjectPrefix() + " " + subject;
			else
				subject = smtp.getSubjectPrefix();

		if (subject != null)
			helper.setSubject(subject);

		// set isHtml to true
		if (message != null)
			helper.setText(message, true);
	}

	private void sendMessage() {
		mailSender.send(mimeMessage);
	}
	
	private static boolean isValidEmailAddress(String email) {
		boolean valid= false;

		if (email != null && email.trim().length() > 1) {
			try {
				InternetAddress emailAddr = new InternetAddress(email);
				emailAddr.validate();
				valid = true;
			} catch (AddressException ex) {
				// it is not an valid email
			}
		}

		return valid;
	}

}
