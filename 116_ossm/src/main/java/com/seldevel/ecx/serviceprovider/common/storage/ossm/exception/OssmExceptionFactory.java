/*
 * Turns throwables from OSSM calls into typed StorageException instances tied to a storage path
 * object. throwEx chooses the exception type and always throws. The get overloads either reuse the
 * given exception or build a new one by reflection, then log it at info level before returning it.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.exception;

import com.seldevel.ecx.restclient.exception.RestException;
import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;

import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OssmExceptionFactory {

	private static final Logger logger = LoggerFactory.getLogger(OssmExceptionFactory.class);
	
	/**
	 * Never returns normally; the generic return type only lets callers write return throwEx(...).
	 * A RestException flagged as a connection error becomes a StorageConnectionException whatever
	 * clazz is, and any other throwable becomes clazz.
	 */
	public static <DummyReturnType, StorageExceptionType extends StorageException> DummyReturnType throwEx(BaseStoragePathObject obj, Throwable e, Class<StorageExceptionType> clazz) throws StorageExceptionType, StorageConnectionException {
		if (e instanceof RestException){
			RestException restEx = (RestException) e;
			if (restEx.isConnectionError()){
				throw get(obj, e.getMessage(), e, StorageConnectionException.class);
			}
		}
		throw get(obj, e.getMessage(), e, clazz);
	}
	
	public static <StorageExceptionType extends StorageException> StorageExceptionType get(BaseStoragePathObject obj, Throwable e, Class<StorageExceptionType> clazz){
		return get(obj, e.getMessage(), e, clazz);
	}
	
	public static <StorageExceptionType extends StorageException> StorageExceptionType get(BaseStoragePathObject obj, String message, Throwable e, Class<StorageExceptionType> clazz){
		StorageExceptionType storageEx = null;
		// If e already has the requested type it is reused as is, so passing in an existing
		// storage exception does not wrap it a second time.
		if (clazz.isInstance(e)){
			storageEx = clazz.cast(e);
		}else if (clazz != null) {
			try {
				// The target class must declare a (Storage, StorageServer, String, Throwable)
				// constructor, with storage and server taken from obj. Any reflection failure is
				// rethrown as a RuntimeException.
				storageEx = clazz.getDeclaredConstructor(new Class[] {Storage.class, StorageServer.class, String.class, Throwable.class} )
					.newInstance(obj.getStorage(), obj.getServer(), message, e);
			} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException reflectionEx) {
				throw new RuntimeException("Failed to create exception", reflectionEx);
			}
		}
		logException(storageEx);
		return storageEx;
	}
	
	public static void logException(Exception e){
		logger.info("OSSM storage exception: ", e);
	}
}
