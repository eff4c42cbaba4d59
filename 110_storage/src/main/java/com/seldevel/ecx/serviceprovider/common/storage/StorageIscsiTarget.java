/*
 * Defines an iSCSI target in the path tree: its address, address list, IQN, SSH user link and SSH
 * keys.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import java.util.List;

public interface StorageIscsiTarget extends StoragePathObject {

	public String getAddress();
	public List<String> getAddresses();
	public String getIqn();
	
	public String getSshUserHref();
	public StorageSshKeys getSshKeys();
	
}
