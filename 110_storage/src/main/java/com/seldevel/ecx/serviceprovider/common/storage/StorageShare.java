/*
 * Describes a share exported from a volume: its name, path, allowed hosts and read-only flag.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import java.util.List;

public interface StorageShare extends StoragePathObject {

    String getVolumeId();

    StorageVolume getVolume();

    String getShareName();

    String getSharePath();

    List<String> getAllowedHosts();

    boolean isShareReadOnly();

}
