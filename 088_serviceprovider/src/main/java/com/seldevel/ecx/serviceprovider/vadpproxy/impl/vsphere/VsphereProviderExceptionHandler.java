package com.seldevel.ecx.serviceprovider.vadpproxy.impl.vsphere;

import com.syncsort.dp.xsb.commons.XSBException;

import java.rmi.RemoteException;

/**
 * Maps exceptions thrown by the vSphere API to XSB exceptions. <br/><br/>
 *
 * java.rmi.RemoteException / java.lang.RuntimeException may wrap a vSphere API
 * failure. Such exceptions have a message like this:
 *
 * <code>VI SDK invoke exception:&lt;exception class name&gt;</code> <br/><br/>
 *
 * The class name after the prefix is matched against the known failure types.
 */
public class VsphereProviderExceptionHandler {
	/**
	 * Make sure no one can instantiate.
	 */
	private VsphereProviderExceptionHandler() {}
	
	/**
	 * Hard coded known mapped failures.
	 */
	private enum VijavaApiFailureType {
		
		// lowest common denominator - XSBException should be the most "abstract" entity we need to throw.
		ERROR_NOT_LISTED(XSBException.class, null) {
			// Catch-all mapping that keeps both the message and the cause.
			public XSBException toXsbException(String msg, Throwable cause) {
				return new XSBException(msg, cause);
			}
		};
		
		/**
		 * A null expectedMsg matches any message; otherwise the message must contain it.
		 */
		private final String expectedMsg;
		
		private final Class<? extends Exception> expectedException;
		
		private VijavaApiFailureType(Class<? extends Exception> apiExceptionType, String errno) {
			this.expectedException = apiExceptionType;
			this.expectedMsg = errno;
		}
		
		/**
		 * cause must be non-null, because the message is read from it first.
		 */
		public static XSBException create(Throwable cause) {
			return create(getErrorMessageSafe(cause), cause);
		}
		
		public static XSBException create(String msg, Throwable cause) {
			if (cause != null) {
				// values() runs in declaration order, so the first matching constant wins.
				for (VijavaApiFailureType knownType : VijavaApiFailureType.values()) {
					// the same exception type might be used for more than one failure,
					// so the message is matched as well when one is expected.
					if (knownType.expectedException.isInstance(cause) && (
								knownType.expectedMsg == null // no message knowledge is needed
								|| (knownType.expectedMsg != null && msg.contains(knownType.expectedMsg))
							) // end of the && sequence
						) { // end of if
						return knownType.toXsbException(msg, cause);
					}
				}
			}
			// not a well known error
			// we can't leave a null XSB exception, leaving us with minimal info.
			return ERROR_NOT_LISTED.toXsbException(msg, cause);
		}
		
		/**
		 * The localized message is tried first, then the plain message, then a fixed text. Empty
		 * counts as missing.
		 */
		private static String getErrorMessageSafe(Throwable cause) {
			if (cause.getLocalizedMessage() != null && ! cause.getLocalizedMessage().isEmpty()) {
				return cause.getLocalizedMessage();
			}
			if (cause.getMessage() != null && ! cause.getMessage().isEmpty()) {
				return cause.getMessage();
			}
			return "Unknown error.";
		}

		abstract public XSBException toXsbException(String msg, Throwable cause);
	} // end of the mapper
	
	/**
	 * Creates the specific exception based on the cause.
	 *
	 * @param e the vSphere API exception
	 * @return XSB specific exception.
	 */
	public static XSBException createSpecificException(Exception e) {
		
		// The class is compared exactly, so subclasses of these two skip name matching and go
		// straight to create.
		if (e.getClass() == RemoteException.class
				|| e.getClass() == RuntimeException.class) {

			// rule out the exceptions from VSPHERE's side.
			String errMsg = e.getMessage();
			
			if (errMsg != null && errMsg.startsWith("VI SDK invoke exception:")) {
				// For example, "VI SDK invoke exception:com.vmware.vim25.InvalidProperty" yields
				// "com.vmware.vim25.InvalidProperty". It must equal a fully qualified class name
				// exactly, with nothing trimmed.
				String exceptionName = errMsg.substring("VI SDK invoke exception:".length());
				for (VijavaApiFailureType knownType : VijavaApiFailureType.values()) {
					if (knownType.expectedException.getName().equals(exceptionName)) {
						// A match by name drops the original message and cause.
						return knownType.toXsbException(null, null);
					}
				} // end of for each
			}
		}

		// defer the implementation if nothing met
		return VijavaApiFailureType.create(e);
	}

	/**
	 * Creates the specific exception based on the cause.
	 *
	 * @param msg the message
	 * @param e the vSphere API exception
	 * @return XSB specific exception.
	 */
	public static XSBException createSpecificException(String msg, Exception e) {
		if (e.getClass() == RemoteException.class
				|| e.getClass() == RuntimeException.class) {

			// rule out the exceptions from VSPHERE's side.
			String errMsg = e.getMessage();
			
			// the prefix may appear anywhere in the message
			int idx = errMsg == null ? -1 : errMsg.indexOf("VI SDK invoke exception:");
			
			if (idx >= 0) {
				// For example, "call failed VI SDK invoke
				// exception:com.vmware.vim25.InvalidProperty" also yields
				// "com.vmware.vim25.InvalidProperty".
				String exceptionName = errMsg.substring(idx + "VI SDK invoke exception:".length());
				for (VijavaApiFailureType knownType : VijavaApiFailureType.values()) {
					if (knownType.expectedException.getName().equals(exceptionName)) {
						// The caller's message is kept, but the cause is dropped.
						return knownType.toXsbException(msg, null);
					}
				} // end of for each
			}
		}
		
		// defer the implementation if nothing met
		return VijavaApiFailureType.create(msg, e);
	}
}
