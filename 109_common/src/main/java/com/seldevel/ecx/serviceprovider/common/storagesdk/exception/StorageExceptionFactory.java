/*
 * Turns throwables from storage calls into typed storage exceptions. throwEx sends REST connection
 * failures to StorageConnectionException and everything else to the requested type, both through
 * get. get reuses an exception already of that type or builds one from the path object's storage
 * and server, and logs the result before returning it.
 */
package com.seldevel.ecx.serviceprovider.common.storagesdk.exception;

import com.seldevel.ecx.restclient.exception.RestException;
import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;

import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageExceptionFactory {
	private final static Logger logger = LoggerFactory
			.getLogger(StorageExceptionFactory.class);

	/**
	 * Never returns normally; the generic return type lets callers write return throwEx(...) in a
	 * method of any return type.
	 */
	public static <DummyReturnType, StorageExceptionType extends StorageException> DummyReturnType throwEx(BaseStoragePathObject obj, Throwable e, Class<StorageExceptionType> clazz) throws StorageExceptionType, StorageConnectionException {
        if (e instanceof RestException) {
            RestException restEx = (RestException)e;
            // A connection error overrides the requested class, so callers can catch lost
            // connections separately.
            if (restEx.isConnectionError()) {
                throw get(obj, e.getMessage(), e, StorageConnectionException.class);
            }
        }
        
        throw get(obj, e.getMessage(), e, clazz);
	}
	
	public static <StorageExceptionType extends StorageException> StorageExceptionType get(
			BaseStoragePathObject obj, Throwable e,
			Class<StorageExceptionType> clazz) {

		return get(obj, e.getMessage(), e, clazz);
	}

	public static <StorageExceptionType extends StorageException> StorageExceptionType get(
			BaseStoragePathObject obj, String message, Throwable e,
			Class<StorageExceptionType> clazz) {

		StorageExceptionType storageEx = null;
		// An exception already of the target type is passed through as is rather than wrapped
		// again.
		if (clazz.isInstance(e)) {
			storageEx = clazz.cast(e);
		} else if (clazz != null) {
			try {
				// The target class must declare an accessible constructor taking Storage,
				// StorageServer, String and Throwable in that order; otherwise a RuntimeException
				// carrying the original throwable is thrown.
				storageEx = clazz
						.getDeclaredConstructor(Storage.class, StorageServer.class,
								String.class, Throwable.class)
						.newInstance(obj.getStorage(),
								obj.getServer(), message, e);
			} catch (InstantiationException | IllegalAccessException
					| IllegalArgumentException | InvocationTargetException
					| NoSuchMethodException | SecurityException e1) {
				throw new RuntimeException("Failed to create exception", e);
			}
		}

		logException(storageEx);

		return storageEx;
	}

	public static void logException(Exception e) {
		logger.info("Storage SDK exception: ", e);
	}
}
