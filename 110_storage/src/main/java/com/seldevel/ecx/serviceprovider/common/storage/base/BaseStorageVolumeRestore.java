/*
 * Provides a concrete default StorageVolumeRestore in which every method throws
 * UnsupportedOperationException. Its setters take the relationship type, snapshot, destination
 * volume, server, new name, pool ids and session, and start and getVolumeRestoreTask return a
 * StorageVolumeRestoreTask. A subclass overrides the ones its storage uses, and any it skips fail
 * when called.
 */
package com.seldevel.ecx.serviceprovider.common.storage.base;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeRestore;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeRestoreTask;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeRestoreException;

public class BaseStorageVolumeRestore implements StorageVolumeRestore
{
    @Override
    public void setRelationshipType(RelationshipType rt)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSnapshot(StorageSnapshot snapshot)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDestinationVolume(StorageVolume dv)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setNewStorageServer(StorageServer storageServer)
    {
        throw new UnsupportedOperationException(); 
    }

    @Override
    public void setNewName(String newVolumeName)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * poolIds is an array reference, so an override may receive it null or empty.
     */
    @Override
    public void setStoragePoolIds(String[] poolIds)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setStorageSession(StorageSession storageSession) 
    {
    	throw new UnsupportedOperationException();
    }

    /**
     * start declares the widest set of checked exceptions in this class, covering pool lookup,
     * volume creation and mounting as well as restore failures; an override may throw any subset
     * of these but no others.
     */
    @Override
    public StorageVolumeRestoreTask start() throws StorageConnectionException, StorageVolumeRestoreException, StorageVolumeCreateException, StoragePoolGetException, StorageVolumeMountException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Declares fewer checked exceptions than start, so an override cannot report pool, creation or
     * mount failures from here except as unchecked exceptions.
     */
    @Override
    public StorageVolumeRestoreTask getVolumeRestoreTask() throws StorageConnectionException, StorageVolumeRestoreException
    {
        throw new UnsupportedOperationException();
    }
}
