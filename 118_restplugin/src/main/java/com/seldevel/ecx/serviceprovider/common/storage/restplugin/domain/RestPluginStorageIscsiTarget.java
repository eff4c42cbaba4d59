/*
 * Wraps a plugin iSCSI target reached from a RestPluginStorageLun. Id, name, IP address and IQN
 * come from the plugin target, while storage, server and site ids and the path parent come from
 * the LUN. The SSH keys, the SSH user href and the address list throw
 * StorageNotSupportedException, so getAddress is the only way to get an address here.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import java.util.List;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKeys;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginIscsiTarget;

import java.util.Objects;

public class RestPluginStorageIscsiTarget implements StorageIscsiTarget {

    private final RestPluginStorageLun lun;
    private final PluginIscsiTarget target;
    
    public RestPluginStorageIscsiTarget(final RestPluginStorageLun lun,
                                        final PluginIscsiTarget target) {
        this.lun = Objects.requireNonNull(lun);
        this.target = Objects.requireNonNull(target);
    }
    
    /**
     * Key and id are both the plugin target id.
     */
    @Override
    public String getKey() {
        return target.getId();
    }

    @Override
    public String getId() {
        return target.getId();
    }

    @Override
    public String getName() {
        return target.getName();
    }
    
    @Override
    public String getStorageType() {
        return lun.getStorageType();
    }

    @Override
    public String getStorageId() {
        return lun.getStorageId();
    }

    @Override
    public String getStorageServerId() {
        return lun.getStorageServerId();
    }

    @Override
    public String getSiteId() {
        return lun.getSiteId();
    }

    @Override
    public String getAddress() {
        return target.getIpAddress();
    }

    @Override
    public String getIqn() {
        return target.getIqn();
    }

    @Override
    public String getUnpackedId() {
        return null;
    }
    

	/**
	 * The exception names this type, the interface and the calling method, which makes it clear
	 * which operation is unsupported.
	 */
	public StorageSshKeys getSshKeys() {
		throw new StorageNotSupportedException(getStorageType(), "StorageIscsiTarget",
				StorageNotSupportedException.getCallerMethodName());
	}

	public String getSshUserHref() {
		throw new StorageNotSupportedException(getStorageType(), "StorageIscsiTarget",
				StorageNotSupportedException.getCallerMethodName());
	}

	public List<String> getAddresses() {
		throw new StorageNotSupportedException(getStorageType(), "StorageIscsiTarget",
				StorageNotSupportedException.getCallerMethodName());
	}

	/**
	 * The target sits under its LUN in the object path, and the parent key is the LUN key.
	 */
	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.ISCSI_TARGET;
	}

	public StoragePathObject getPathParent() {
		return lun;
	}

	public boolean isInPath() {
		return true;
	}

	public String getParentKey() {
		return lun.getKey();
	}
}
