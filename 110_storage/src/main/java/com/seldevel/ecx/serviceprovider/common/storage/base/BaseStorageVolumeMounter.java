/*
 * Gives a concrete default StorageVolumeMounter in which every method throws
 * UnsupportedOperationException; a subclass overrides the NFS or CIFS setters, mount and the
 * result getters that its storage supports. Because the class is not abstract, an instance created
 * directly constructs without error but fails on its first method call.
 */
package com.seldevel.ecx.serviceprovider.common.storage.base;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;

import java.util.List;

public class BaseStorageVolumeMounter implements StorageVolumeMounter
{
    /**
     * setNfsPath, setNfsDescription and addNfsClientAccess are independent overrides; any that a
     * subclass leaves alone still throws, even when the others work.
     */
    @Override
    public void setNfsPath(String path)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setNfsDescription(String description)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addNfsClientAccess(String address, NfsAccess nfsAccess)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * The CIFS setters take boxed Booleans, so an override must handle null as well as true and
     * false.
     */
    @Override
    public void setCifsShareName(String name)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCifsDescription(String description)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCifsContinousAvailbility(Boolean isEnabled)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCifsProtocolEncryption(Boolean isEnabled)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCifsAccessBasedEnumeraion(Boolean isEnabled)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCifsBranchCacheEnabled(Boolean isEnabled)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCifsOfflineAvailability(CifsOfflineAvailability coa)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * mount returns nothing, so any result a caller needs must come from the getters below, which
     * also throw unless they are overridden.
     */
    @Override
    public void mount() throws StorageConnectionException, StorageVolumeMountException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getMountedPath()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String[] getMountedClients()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String[] getUnmountedClients()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getMountedCifsShare()
    {
        throw new UnsupportedOperationException();
    }

	/**
	 * Unlike the setters, updateShare declares checked lookup exceptions; the three lists are
	 * references and may arrive null or empty.
	 */
	@Override
	public void updateShare(List<String> allowedHosts,
			List<String> allowedUsers, List<String> allowedGroups)
			throws StorageConnectionException, StorageVolumeGetException,
			StorageVolumeNotFoundException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addCifsClientAccess(String address, CifsAccess cifsAccess) {
		throw new UnsupportedOperationException();
	}
}
