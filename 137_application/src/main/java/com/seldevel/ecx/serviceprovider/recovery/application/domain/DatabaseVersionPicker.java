/*
 * Chooses a database version either by point in time or by transaction id behind one interface.
 * get prefers the point in time when both are given and returns null when neither is. Each
 * subclass says how to read the comparable value from a catalog ProtectionInfo, how to print a
 * value and which LogMessages to use for each outcome, so callers never branch on the kind of
 * picker.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;

public abstract class DatabaseVersionPicker {

	public abstract Long getPit();

	public abstract Long getVersionPit(Catalog.ProtectionInfo pi);

	public abstract String getPitStr(Long pit);

	/**
	 * Formats the requested value with the subclass formatter; TransactionId overrides this to
	 * print its raw input.
	 */
	public String getPitStr() {
		return getPitStr(getPit());
	}

	public String getVersionPitStr(Catalog.ProtectionInfo pi) {
		return getPitStr(getVersionPit(pi));
	}

	public abstract LogMessages getPitVersionInvalidMessage();

	public abstract LogMessages getPitVersionMessage();

	public abstract LogMessages getPitVersionNoDBMessage();

	public abstract LogMessages getPitVersionSiteNoDBMessage();

	public abstract LogMessages getPitVersionaNotEligableMessage();

	public abstract LogMessages getPitVersionNoSiteMessage();

	public abstract LogMessages getPitVersionNoLogMessage();

	public static DatabaseVersionPicker get(Long pit, String transactionId) {
		// A point in time takes precedence, so a transaction id passed alongside it is ignored.
		if (pit != null)
			return new Pit(pit);
		if (transactionId != null)
			return new TransactionId(transactionId);
		return null;
	}

	public static class Pit extends DatabaseVersionPicker {

		private final Long pit;

		public Pit(Long pit) {
			this.pit = pit;
		}

		@Override
		public Long getPit() {
			return pit;
		}

		@Override
		public Long getVersionPit(Catalog.ProtectionInfo pi) {
			// Versions are compared by their protection time.
			return pi.getProtectionTime();
		}

		@Override
		public String getPitStr(Long pit) {
			// The value is treated as epoch time when formatted.
			return Util.getEpochTimeToString(pit);
		}

		@Override
		public LogMessages getPitVersionInvalidMessage() {
			return LogMessages.ERROR_PIT_VERSION_INVALID_TIME;
		}

		@Override
		public LogMessages getPitVersionMessage() {
			return LogMessages.INFO_PIT_VERSION_TIME;
		}

		@Override
		public LogMessages getPitVersionNoDBMessage() {
			return LogMessages.ERROR_NO_DATABASE_PIT_TIME;
		}

		@Override
		public LogMessages getPitVersionSiteNoDBMessage() {
			return LogMessages.ERROR_NO_DATABASE_PIT_SITE_TIME;
		}

		@Override
		public LogMessages getPitVersionaNotEligableMessage() {
			return LogMessages.ERROR_NOT_ELIGIBLE_PIT_TIME;
		}

		@Override
		public LogMessages getPitVersionNoSiteMessage() {
			return LogMessages.ERROR_NO_LOG_PIT_SITE_TIME;
		}

		@Override
		public LogMessages getPitVersionNoLogMessage() {
			return LogMessages.ERROR_NO_LOG_PIT_TIME;
		}
	}

	public static class TransactionId extends DatabaseVersionPicker {

		private final Long tid;
		private final String tidStr;

		/**
		 * A non-numeric id leaves tid null but keeps the text: "abc" gives getPit() null and
		 * getPitStr() "abc", while "42" gives 42 for both.
		 */
		public TransactionId(String transactionId) {
			tidStr = transactionId;
			Long value = null;
			try {
				value = Long.valueOf(transactionId);
			} catch (NumberFormatException e) {
				// ignore
			}
			tid = value;
		}

		@Override
		public Long getPit() {
			return tid;
		}

		@Override
		public Long getVersionPit(Catalog.ProtectionInfo pi) {
			// A version with no recovery transaction id, or a non-numeric one, yields null and so
			// has no comparable value.
			String rtid = pi.getRecoveryTransactionId();
			if (rtid == null)
				return null;
			try {
				return Long.valueOf(rtid);
			} catch (NumberFormatException e) {
				return null;
			}
		}

		@Override
		public String getPitStr(Long pit) {
			// Null-safe, since getVersionPit may return null.
			if (pit == null)
				return null;
			return pit.toString();
		}

		/**
		 * Returns the caller's original text, so an input of "007" prints as "007" even though tid
		 * holds 7.
		 */
		@Override
		public String getPitStr() {
			return tidStr;
		}

		@Override
		public LogMessages getPitVersionInvalidMessage() {
			return LogMessages.ERROR_PIT_VERSION_INVALID_TRANSACTION;
		}

		@Override
		public LogMessages getPitVersionMessage() {
			return LogMessages.INFO_PIT_VERSION_TRANSACTION;
		}

		@Override
		public LogMessages getPitVersionNoDBMessage() {
			return LogMessages.ERROR_NO_DATABASE_PIT_TRANSACTION;
		}

		@Override
		public LogMessages getPitVersionSiteNoDBMessage() {
			return LogMessages.ERROR_NO_DATABASE_PIT_SITE_TRANSACTION;
		}

		@Override
		public LogMessages getPitVersionaNotEligableMessage() {
			return LogMessages.ERROR_NOT_ELIGIBLE_PIT_TRANSACTION;
		}

		@Override
		public LogMessages getPitVersionNoSiteMessage() {
			return LogMessages.ERROR_NO_LOG_PIT_SITE_TRANSACTION;
		}

		@Override
		public LogMessages getPitVersionNoLogMessage() {
			return LogMessages.ERROR_NO_LOG_PIT_TRANSACTION;
		}

	}
}
