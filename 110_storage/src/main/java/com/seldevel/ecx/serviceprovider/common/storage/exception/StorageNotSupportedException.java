/*
 * Unchecked exception for an operation that a storage type does not offer. The constructor formats
 * the message, keeps the storage type, interface name and method name for the getters, and logs an
 * error each time an instance is created, even if it is never thrown.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageNotSupportedException extends RuntimeException {

    private static final Logger logSNSE = LoggerFactory.getLogger(StorageNotSupportedException.class);
    private static final long serialVersionUID = -5672301447575468019L;
    /**
     * For ("nfs", "Exporter", "create") MessageFormat fills the placeholders in order, giving
     * "Storage(nfs): interface(Exporter), method(create) not supported".
     */
    public static final String FMT_MESSAGE = "Storage({0}): interface({1}), method({2}) not supported";
    private String storageType = null;
    private String interfaceName = null;
    private String methodName = null;

    public StorageNotSupportedException(String storageType, String interfaceName, String methodName) {
        super(MessageFormat.format(FMT_MESSAGE, storageType, interfaceName, methodName));
        this.storageType = storageType;
        this.interfaceName = interfaceName;
        this.methodName = methodName;
        logSNSE.error("Storage type({}) does not support method({}) of interface({})", storageType, methodName, interfaceName);

    }

    public String getStorageType() {
        return storageType;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public String getMethodName() {
        return methodName;
    }

    /**
     * Frame 0 is getStackTrace and frame 1 is this method, so frame 2 normally holds the method
     * that called getCallerMethodName.
     */
    public static String getCallerMethodName() {
        return Thread.currentThread().getStackTrace()[2].getMethodName();
    }

}
