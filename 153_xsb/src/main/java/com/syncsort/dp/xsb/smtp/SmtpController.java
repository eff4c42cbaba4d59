package com.syncsort.dp.xsb.smtp;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestAndConfigureResults;
import com.seldevel.ecx.serviceprovider.testvalidate.observer.TestValidateObserverService;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureParams;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureStatusHref;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureTypes;
import com.syncsort.dp.xsb.commons.SMTPBase;
import com.syncsort.dp.xsb.commons.translation.locale.Locales;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * The SMTP server records (/api/smtp) that 148's SMTP test reads and updates through the mail
 * notifier's client ({@code SppRestClient}: {@code GET} and {@code PUT /api/smtp/{id}}), made with
 * {@code POST}; and that SMTP test, started as the cloud and hypervisor tests are, with its status.
 */
@RestController
public class SmtpController {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	@Autowired
	private SmtpStore smtpStore;

	@Autowired
	private TestValidateObserverService testValidateObserver;

	@PostMapping("/")
	@ResponseStatus(HttpStatus.CREATED)
	public SMTPBase create(@RequestBody SMTPBase smtp) {
		return smtpStore.create(smtp);
	}

	@GetMapping("/{id}")
	public SMTPBase get(@PathVariable String id) {
		return smtpStore.read(id);
	}

	/** Sets the fields the body gives (the TOFU sends only the certificate). */
	@PutMapping("/{id}")
	public SMTPBase update(@PathVariable String id, @RequestBody JsonNode fields) throws IOException {
		SMTPBase smtp = MAPPER.readerForUpdating(smtpStore.read(id)).readValue(fields);
		smtp.setId(id);
		smtpStore.update(smtp);
		return smtp;
	}

	/** Sends a test mail through the server to the recipients; its status is at /test/{id}. */
	@PostMapping("/test")
	public TestAndConfigureStatusHref test(@RequestBody SmtpTest request, Locale locale) {
		String id = UUID.randomUUID().toString();
		TestAndConfigureParams params = new TestAndConfigureParams();
		params.setTypeOfTest(TestAndConfigureTypes.SMTP);
		params.setSmtp(request.getSmtp());
		params.setRecipients(request.getRecipients());
		params.setTranslationLocale(Locales.format(locale));
		testValidateObserver.register(id, params);
		return new TestAndConfigureStatusHref(ServletUriComponentsBuilder.fromCurrentRequestUri().path("/" + id).toUriString());
	}

	@GetMapping("/test/{validateId}")
	public TestAndConfigureResults getTestStatus(@PathVariable String validateId) {
		return testValidateObserver.getStatus(validateId);
	}

	/** What the SMTP test takes: the server and the addresses to mail. */
	public static class SmtpTest {
		private SMTPBase smtp;
		private List<String> recipients;

		public SMTPBase getSmtp() {
			return smtp;
		}

		public void setSmtp(SMTPBase smtp) {
			this.smtp = smtp;
		}

		public List<String> getRecipients() {
			return recipients;
		}

		public void setRecipients(List<String> recipients) {
			this.recipients = recipients;
		}
	}
}
