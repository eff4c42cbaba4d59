/*
 * Describes why a proxy request is in its current state. Each status carries a human-readable
 * message and a short type tag. Each nested subclass fixes the type tag, builds the message from
 * its own parameters and keeps those parameters for callers to read separately.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.type;

import com.syncsort.dp.xsb.commons.XSBException;

public class ProxyRequestStatus {

	private final String message;
	private final String type;

	public ProxyRequestStatus(String message, String type) {
		this.message = message;
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public String getType() {
		return type;
	}

	/**
	 * Default status given to every newly created ProxyRequester. The type tag is spelled the same
	 * way as the class name.
	 */
	public static class IntialQueued extends ProxyRequestStatus {

		public IntialQueued() {
			super("Initial queued", "IntialQueued");
		}

	}

	public static class HostTooManySessions extends ProxyRequestStatus {

		private final String host;
		private final int count;
		private final int limit;

		/**
		 * The message shows the count but not the limit. Callers that need the limit read it from
		 * getLimit.
		 */
		public HostTooManySessions(String host, int count, int limit) {
			super("Host: " + host + " has too many active sessions: " + count,
					"HostTooManySessions");
			this.host = host;
			this.count = count;
			this.limit = limit;
		}

		public String getHost() {
			return host;
		}

		public int getCount() {
			return count;
		}

		public int getLimit() {
			return limit;
		}

	}

	public static class RequestTimeout extends ProxyRequestStatus {

		private final long waitTimeInMillis;

		public RequestTimeout(long waitTimeInMillis) {
			// The message shows whole seconds through integer division, so 90500 ms becomes "90".
			// The exact milliseconds are kept in the field.
			super("Request is timed out: " + waitTimeInMillis / 1000L,
					"RequestTimeout");
			this.waitTimeInMillis = waitTimeInMillis;
		}

		public long getWaitTimeInMillis() {
			return waitTimeInMillis;
		}

	}

	public static class AllProxiesBusy extends ProxyRequestStatus {

		public AllProxiesBusy() {
			super("All proxies are busy", "AllProxiesBusy");
		}

	}

	public static class AssignedToProxy extends ProxyRequestStatus {

		private final String proxyName;
		private final String proxyId;

		/**
		 * The message is formatted as "Assigned to proxy: name, id".
		 */
		public AssignedToProxy(String proxyName, String proxyId) {
			super("Assigned to proxy: " + proxyName + ", " + proxyId,
					"AssignedToProxy");
			this.proxyName = proxyName;
			this.proxyId = proxyId;
		}

		public String getProxyName() {
			return proxyName;
		}

		public String getProxyId() {
			return proxyId;
		}

	}

	public static class Skipped extends ProxyRequestStatus {

		public Skipped() {
			super("Request has been skipped", "Skipped");
		}

	}

	public static class Unknown extends ProxyRequestStatus {

		private final String exceptionName;
		private final String exceptionMessage;

		/**
		 * Keeps the exception's simple class name and message as plain strings, so the status does
		 * not hold the exception itself. A null message appears as "null" in the text.
		 */
		public Unknown(XSBException e) {
			super("Unknown exception: " + e.getClass().getSimpleName() + " ("
					+ e.getMessage() + ")", "Unknown");
			exceptionName = e.getClass().getSimpleName();
			exceptionMessage = e.getMessage();
		}

		public String getExceptionName() {
			return exceptionName;
		}

		public String getExceptionMessage() {
			return exceptionMessage;
		}

	}

	public static class NoEnabledProxySite extends ProxyRequestStatus {

		private final String siteName;

		public NoEnabledProxySite(String siteName) {
			super("There is no proxy on site " + siteName, "NoEnabledProxySite");
			this.siteName = siteName;
		}

		public String getSiteName() {
			return siteName;
		}

	}

	public static class NoProxyAvailableBackupException extends
			ProxyRequestStatus {

		private final String siteName;

		public NoProxyAvailableBackupException(String siteName) {
			super("There is no backup proxy on site " + siteName,
					"NoProxyAvailableBackupException");
			this.siteName = siteName;
		}

		public String getSiteName() {
			return siteName;
		}

	}

	public static class NoEnabledProxySelection extends ProxyRequestStatus {

		private final String proxyName;

		public NoEnabledProxySelection(String proxyName) {
			super("The selected proxy " + proxyName + " is not enabled",
					"NoEnabledProxySelection");
			this.proxyName = proxyName;
		}

		public String getProxyName() {
			return proxyName;
		}

	}

	public static class NoEnabledProxySiteHotadd extends ProxyRequestStatus {

		private final String siteName;

		public NoEnabledProxySiteHotadd(String siteName) {
			super("There is no hotadd capable proxy on site " + siteName,
					"NoEnabledProxySiteHotadd");
			this.siteName = siteName;
		}

		public String getSiteName() {
			return siteName;
		}

	}

	public static class NoEnabledProxySelectionHotadd extends
			ProxyRequestStatus {

		private final String proxyName;

		/**
		 * Covers two cases in one status: the selected proxy is disabled, or it cannot do hotadd.
		 */
		public NoEnabledProxySelectionHotadd(String proxyName) {
			super("The selected proxy " + proxyName
					+ " is not enabled or capable of hotadd",
					"NoEnabledProxySelectionHotadd");
			this.proxyName = proxyName;
		}

		public String getProxyName() {
			return proxyName;
		}

	}

	public static class NoProxyAvailable extends ProxyRequestStatus {

		public NoProxyAvailable() {
			super("There is no proxy currently available", "NoProxyAvailable");
		}

	}

}
