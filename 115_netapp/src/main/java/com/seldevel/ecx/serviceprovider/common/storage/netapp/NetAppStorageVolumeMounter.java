package com.seldevel.ecx.serviceprovider.common.storage.netapp;

import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageCifsShareCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.syncsort.dp.xsb.netappprovider.type.NetappCifsShare;
import com.syncsort.dp.xsb.netappprovider.type.NetappCifsShareCreate;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a NetApp specific implementation of the
 * StorageVolumeMounter interface definition. It is an 
 * implementation for mounting storage volumes on NetApp
 * storage systems.
 * <p/>
 * A mounter is created for the volume that should be 
 * mounted.
 * <p/>
 * Only CIFS shares are supported; the NFS related methods
 * have no effect.
 * The share must have a share name, that is used to access the
 * share on that client. Optionally a description, share
 * properties and an offline availability mode can be set.
 * <p/>
 * Configure this mounter then call <code>mount()</code> to
 * create the CIFS share at the junction path of the volume.
 */

public class NetAppStorageVolumeMounter extends BaseStorageVolumeMounter implements StorageVolumeMounter {
    private static final Logger logger = LoggerFactory.getLogger(NetAppStorageVolumeMounter.class);
    
    private NetAppStorageVolume myVolume;
    private String nfsPath;
    private NetappCifsShareCreate cifsParms;
    private List<String> shareProps;
    private NetappCifsShare    myShare;
    
    /**
     * Creates and configures a mounter object for a storage volume.
     * 
     * @param vol 
     *    a storage volume
     */
    public NetAppStorageVolumeMounter(NetAppStorageVolume vol) {
        myVolume = vol;
        // Every mounter has its own parameters and property list, so settings never carry over
        // between mounters.
        cifsParms = new NetappCifsShareCreate();
        shareProps= new ArrayList<String>();
    }

    /**
     * This method has no effect for this NetApp mounter
     * 
     * @see StorageVolumeMounter#setNfsPath(String)
     */
    @Override
    public void setNfsPath(String path) {
    }

    /**
     * This method has no effect for this NetApp mounter
     * 
     * @see StorageVolumeMounter#setNfsDescription(String)
     */
    @Override
    public void setNfsDescription(String description) {
    }

    /**
     * This method has no effect for this NetApp mounter
     * 
     * @see StorageVolumeMounter#addNfsClientAccess(String, com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter.NfsAccess)
     */
    @Override
    public void addNfsClientAccess(String address, NfsAccess nfsAccess) {
    }

    /**
     * Sets the name used to access the CIFS share from clients.
     * 
     * @see StorageVolumeMounter#setCifsShareName(String)
     */
    @Override
    public void setCifsShareName(String name) {
        cifsParms.setShareName(name);
    }


    /**
     * Sets the description (comment) of the CIFS share.
     * 
     * @see StorageVolumeMounter#setCifsDescription(String)
     */
    @Override
    public void setCifsDescription(String description) {
        cifsParms.setComment(description);
    }

    /**
     * Enables the continuous availability option of the mounted share. This
     * option allows continuity during failovers.
     * 
     * @see StorageVolumeMounter#setCifsContinousAvailbility(Boolean)
     * 
     */
    @Override
    public void setCifsContinousAvailbility(Boolean isEnabled) {
        // A null argument throws NullPointerException on unboxing. Each true call appends the
        // property again, so repeated calls add duplicate entries. False never removes an earlier
        // entry.
        if (isEnabled) {
            shareProps.add("continuously_available");
        }
    }
    
    /**
     * Enables the encryption option of the mounted share.
     * 
     * @see StorageVolumeMounter#setCifsProtocolEncryption(Boolean)
     */
    @Override
    public void setCifsProtocolEncryption(Boolean isEnabled) {
        // The same rules apply as for continuous availability: null throws, repeated true calls
        // add duplicates, and false removes nothing.
        if (isEnabled) {
            shareProps.add("encrypt_data");
        }
    }

    /**
     * Enables the access based enumeration option of the mounted share.
     * This option indicates whether directories and files for users with 
     * insufficient permissions are hidden.  
     * 
     * @see StorageVolumeMounter#setCifsAccessBasedEnumeraion(Boolean)
     */
    @Override
    public void setCifsAccessBasedEnumeraion(Boolean isEnabled) {
        if (isEnabled) {
            shareProps.add("access_based_enumeration");
        }
    }
    
    /**
     * Enables the branchcache option of the mounted share.
     * 
     * @see StorageVolumeMounter#setCifsBranchCacheEnabled(Boolean)
     */
    @Override
    public void setCifsBranchCacheEnabled(Boolean isEnabled) {
        if (isEnabled) {
            shareProps.add("branchcache");
        }
    }

    /**
     * Sets the offlineFilesMode option of the mounted share.
     * This option indicates how file's contents in the shared folder
     * are made available for offline client access.
     * 
     * @see StorageVolumeMounter#setCifsOfflineAvailability(CifsOfflineAvailability)
     */
    @Override
    public void setCifsOfflineAvailability(CifsOfflineAvailability coa) {
        // The mode is sent as the enum's toString value. A null argument throws
        // NullPointerException.
        cifsParms.setOfflineFilesMode(coa.toString());
    }

    /**
     * The volume, that is linked by the mounter object, gets mounted with the
     * given parameters at the time this method is executed. 
     * 
     * @see StorageVolumeMounter#mount()
     */
    @Override
    public void mount() throws StorageConnectionException, StorageVolumeMountException {
        try {
            if (nfsPath == null) {
                logger.info("No NFS path given. Skipping NFS maping...");
            } else {
                logger.warn("NetAppStorageVolumeMounter does not support NFS mapping currently...");
            }
            String shareName = cifsParms.getShareName();
            // Without a share name nothing is created, myShare stays null, and getMountedCifsShare
            // returns null.
            if (shareName == null) {
                logger.warn("No CIFS share name given. Skipping CIFS maping...");
            } else {
                // The share path is taken from the volume's junction path at mount time, not when
                // the mounter is configured.
                String sharePath = myVolume.getNetAppVolume()
                                        .getVolume().getJunctionPath();
                cifsParms.setPath(sharePath);
                int propCount = shareProps.size();
                // Share properties are only set when at least one option was enabled; otherwise
                // the create parameters carry no property list.
                if (propCount > 0) {
                    String[] props = new String[propCount];
                    props = shareProps.toArray(props);
                    cifsParms.setShareProperties(props);
                }
                // Each call creates a new share from the same parameters. Calling mount again
                // repeats the creation and replaces myShare.
                myShare = myVolume.createCifsShare(cifsParms);
                logger.debug("Created CIFS share({}) at volume path({})",
                        myShare.getAccessPath(),sharePath);
            }
        } catch (StorageCifsShareCreateException scsce) {
            logger.error("CIFS share creation failed. Exception({})",
                    scsce.toString());
            // The share-creation failure is rethrown as a mount failure, tagged with the volume's
            // storage and server so callers can tell which system failed.
            throw new StorageVolumeMountException(
                    myVolume.getServer().getStorage(),
                    myVolume.getServer(),
                    scsce.getMessage(),scsce);
        }
    }

    /**
     * Always returns null, since this is not used for NetApp mounters
     * 
     * @see StorageVolumeMounter#getMountedNfsPath()
     */
    public String getMountedNfsPath() {
        return null;
    }

    /**
     * Always returns null, since this is not used for NetApp mounters
     * 
     * @see StorageVolumeMounter#getMountedNfsClients()
     */
    public String[] getMountedNfsClients() {
        return null;
    }

    /**
     * Always returns null, since this is not used for NetApp mounters
     * 
     * @see StorageVolumeMounter#getUnmountedNfsClients()
     */
    public String[] getUnmountedNfsClients() {
        return null;
    }
    
    /**
     * Returns the access path of the created CIFS share, or null if
     * no share has been created.
     * 
     * @see StorageVolumeMounter#getMountedCifsShare()
     */
    @Override
    public String getMountedCifsShare() {
        String accessPath = null;
        // This is null until mount has created a share.
        if (myShare != null)
            accessPath = myShare.getAccessPath();
        return accessPath;
    }
}
