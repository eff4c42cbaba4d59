package com.seldevel.ecx.serviceprovider.common.storage.catalogbackup;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * A storage could not be read while looking for catalog backups.
 */
public class StorageProviderException extends XSBException {

    private static final long serialVersionUID = 1L;

    public StorageProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
