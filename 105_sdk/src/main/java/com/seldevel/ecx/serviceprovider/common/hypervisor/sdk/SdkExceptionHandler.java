/*
 * Converts any throwable raised while working with the SDK into a HypervisorException tied to the
 * object's management server. A HypervisorException is returned unchanged. REST not-found,
 * forbidden and connection errors map to fixed subtypes. Otherwise the caller's preferred subtype
 * is built by reflection, with a plain HypervisorException as the last resort. Each result is
 * logged at info level and returned, not thrown, so callers write "throw
 * getHypervisorException(...)".
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk;

import com.seldevel.ecx.restclient.exception.ForbiddenRestException;
import com.seldevel.ecx.restclient.exception.NotFoundRestException;
import com.seldevel.ecx.restclient.exception.RestException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorAuthException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectNotFoundException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdkExceptionHandler {
	private static final Logger logger = LoggerFactory.getLogger(SdkExceptionHandler.class);

	public static HypervisorException getHypervisorException(SdkObject obj, Throwable e, Class<? extends HypervisorException> clazz) {
		// Uses the throwable's own message, which may be null.
		return getHypervisorException(obj, e.getMessage(), e, clazz);
	}

	public static HypervisorException getHypervisorException(SdkObject obj, String message, Throwable e,
			Class<? extends HypervisorException> clazz) {
		HypervisorException hypervisorException = null;
		// A null obj, as SdkFactoryType passes, gives an exception with a null server.
		HypervisorManagementServer server = obj != null ? obj.getManagementServer() : null;
		// This check comes first so an exception that is already mapped is not wrapped a second
		// time.
		if (e instanceof HypervisorException) {
			hypervisorException = (HypervisorException) e;
		} else if (e instanceof NotFoundRestException) {
			hypervisorException = new HypervisorObjectNotFoundException(server, message, e);
		} else if (e instanceof ForbiddenRestException) {
			hypervisorException = new HypervisorAuthException(server, message, e);
		} else if (e instanceof RestException && ((RestException) e).isConnectionError()) {
			hypervisorException = new HypervisorConnectionException(server, message, e);
		} else if (clazz != null) {
			try {
				// The subtype needs a (server, message, cause) constructor; if it lacks one or
				// construction fails, the result stays null.
				Constructor<? extends HypervisorException> c = clazz.getDeclaredConstructor(HypervisorManagementServer.class,
						String.class, Throwable.class);
				hypervisorException = (HypervisorException) c.newInstance(server, message, e);
			} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException
					| NoSuchMethodException | SecurityException ignored) {
				// falls back to a plain HypervisorException below
			}
		}
		// Reached when clazz is null or reflection failed.
		if (hypervisorException == null) {
			hypervisorException = new HypervisorException(server, message, e);
		}
		logger.info("Hypervisor SDK exception: ", hypervisorException);
		return hypervisorException;
	}

}
