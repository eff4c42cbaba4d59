package com.syncsort.dp.xsb.smtp;

import com.syncsort.dp.xsb.commons.SMTPBase;
import com.syncsort.dp.xsb.persistence.store.StoreDAOSupport;

import org.springframework.stereotype.Repository;

/** The SMTP server records, one per {@link SMTPBase}, kept in the record store. */
@Repository
public class SmtpStore extends StoreDAOSupport<SMTPBase> {

	public SmtpStore() {
		super(SMTPBase.class);
	}

	public SMTPBase create(SMTPBase smtp) {
		createRecord(smtp);
		return smtp;
	}

	public SMTPBase read(String id) {
		return readRecord(id);
	}

	public void update(SMTPBase smtp) {
		updateRecord(smtp);
	}
}
