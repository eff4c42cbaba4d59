package com.seldevel.ecx.cloud;

import com.seldevel.ecx.cloud.types.CloudContainer;
import com.seldevel.ecx.cloud.types.CloudContainerAccessDeniedException;
import com.seldevel.ecx.cloud.types.CloudDataObject;
import com.seldevel.ecx.cloud.types.CloudObjectGetException;
import com.seldevel.ecx.cloud.types.CloudSnapshot;
import com.seldevel.ecx.cloud.types.CloudVolume;
import com.seldevel.ecx.cloud.types.ContainerProtectionConfiguration;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * The Interface Storage.
 */
public interface Storage extends Service {

	/**
	 * Creates the container.
	 *
	 * @param containerId the container id
	 * @param props the props
	 * @throws Exception the exception
	 */
	void createContainer(String containerId, Map<String,String> props) throws Exception;
	
	/**
	 * Delete container.
	 *
	 * @param containerId the container id
	 * @throws Exception the exception
	 */
	void deleteContainer(String containerId) throws Exception;
	
	/**
	 * Gets the container list.
	 *
	 * @param deep the deep
	 * @return the container list
	 * @throws Exception the exception
	 */
	List<CloudContainer> getContainerList(boolean deep) throws Exception;
	
	/**
	 * Gets the container.
	 *
	 * @param containerId the container id
	 * @return the container
	 * @throws Exception the exception
	 */
	CloudContainer getContainer(String containerId) throws Exception;
	
	/**
	 * Gets the container protection.
	 *
	 * @param containerId the container id
	 * @return the container protection
	 * @throws CloudContainerAccessDeniedException the cloud container access denied exception
	 * @throws CloudObjectGetException the cloud object get exception
	 * @throws CloudObjectGetException the cloud object get exception
	 */
	ContainerProtectionConfiguration getContainerProtection(String containerId)
        throws CloudContainerAccessDeniedException, CloudObjectGetException, CloudObjectGetException;
	
	/**
	 * Upload data object.
	 *
	 * @param containerId the container id
	 * @param objectId the object id
	 * @param metadata the metadata
	 * @param stream the stream
	 * @param objectLength the object length
	 * @param sealed the sealed
	 * @param taskProperties the task properties
	 * @return the operation controller
	 * @throws Exception the exception
	 */
	OperationController uploadDataObject(String containerId, String objectId, Map<String,String> metadata,
            InputStream stream, long objectLength, boolean sealed, Map<String, String> taskProperties) throws Exception;

    /**
     * Upload data object.
     *
     * @param containerId the container id
     * @param objectId the object id
     * @param metadata the metadata
     * @param objectFile the object file
     * @param sealed the sealed
     * @param taskProperties the task properties
     * @return the operation controller
     * @throws Exception the exception
     */
    OperationController uploadDataObject(String containerId, String objectId, Map<String,String> metadata,
            File objectFile, boolean sealed, Map<String, String> taskProperties) throws Exception;

	/**
	 * Creates the data object.
	 *
	 * @param containerId the container id
	 * @param objectId the object id
	 * @param metadata the metadata
	 * @param stream the stream
	 * @param objectLength the object length
	 * @param sealed the sealed
	 * @param taskProperties the task properties
	 * @param monitor the monitor
	 * @throws Exception the exception
	 */
	void createDataObject(String containerId, String objectId, Map<String,String> metadata, 
            InputStream stream, long objectLength, boolean sealed, Map<String, String> taskProperties, OperationMonitor monitor) throws Exception;
	
	/**
	 * Creates the data object.
	 *
	 * @param containerId the container id
	 * @param objectId the object id
	 * @param metadata the metadata
	 * @param stream the stream
	 * @param objectLength the object length
	 * @param sealed the sealed
	 * @param taskProperties the task properties
	 * @throws Exception the exception
	 */
	void createDataObject(String containerId, String objectId, Map<String,String> metadata, 
            InputStream stream, long objectLength, boolean sealed, Map<String, String> taskProperties) throws Exception;

	/**
	 * Creates the data object.
	 *
	 * @param containerId the container id
	 * @param objectId the object id
	 * @param metadata the metadata
	 * @param inputFile the input file
	 * @param sealed the sealed
	 * @param taskProperties the task properties
	 * @param monitor the monitor
	 * @throws Exception the exception
	 */
	void createDataObject(String containerId, String objectId, Map<String,String> metadata, 
                    File inputFile, boolean sealed, Map<String, String> taskProperties, OperationMonitor monitor) throws Exception;

	/**
	 * Creates the data object.
	 *
	 * @param containerId the container id
	 * @param objectId the object id
	 * @param metadata the metadata
	 * @param inputFile the input file
	 * @param sealed the sealed
	 * @param taskProperties the task properties
	 * @throws Exception the exception
	 */
	void createDataObject(String containerId, String objectId, Map<String,String> metadata,
            File inputFile, boolean sealed, Map<String, String> taskProperties) throws Exception;

	/**
	 * Retrieve data object.
	 *
	 * @param containerId the container id
	 * @param objectId the object id
	 * @param outputStream the output stream
	 * @param taskProperties the task properties
	 * @throws Exception the exception
	 */
	void retrieveDataObject(String containerId, String objectId, OutputStream outputStream, Map<String,String> taskProperties) throws Exception;
	
	  /**
  	 * Retrieve data object.
  	 *
  	 * @param containerId the container id
  	 * @param objectId the object id
  	 * @param outputFile the output file
  	 * @param overwrite the overwrite
  	 * @param taskProperties the task properties
  	 * @throws Exception the exception
  	 */
	  void retrieveDataObject(String containerId, String objectId, File outputFile, boolean overwrite, Map<String, String> taskProperties) throws Exception;
	  
	  /**
  	 * Data object exists.
  	 *
  	 * @param containerId the container id
  	 * @param objectId the object id
  	 * @return true, if successful
  	 * @throws Exception the exception
  	 */
	  boolean dataObjectExists(String containerId, String objectId) throws Exception;
	  
	  /**
  	 * Gets the data object.
  	 *
  	 * @param containerId the container id
  	 * @param objectId the object id
  	 * @return the data object
  	 * @throws Exception the exception
  	 */
	  CloudDataObject getDataObject(String containerId, String objectId) throws Exception;
	  
	  /**
  	 * Delete data object.
  	 *
  	 * @param containerId the container id
  	 * @param objectId the object id
  	 * @throws Exception the exception
  	 */
	  void deleteDataObject(String containerId, String objectId) throws Exception;

	  /**
  	 * Gets the data object list.
  	 *
  	 * @param containerId the container id
  	 * @param objectPrefix the object prefix
  	 * @return the data object list
  	 * @throws Exception the exception
  	 */
	  List<CloudDataObject> getDataObjectList(String containerId, String objectPrefix) throws Exception;
	
	  /**
  	 * Creates the volume.
  	 *
  	 * @param size the size
  	 * @param props the props
  	 * @return the cloud volume
  	 * @throws Exception the exception
  	 */
	  CloudVolume createVolume(long size, Map<String,String> props) throws Exception;
	  
	  /**
  	 * Delete volume.
  	 *
  	 * @param resourceName the resource name
  	 * @throws Exception the exception
  	 */
	  void deleteVolume(String resourceName) throws Exception;

	  /**
  	 * Gets the volume list.
  	 *
  	 * @return the volume list
  	 * @throws Exception the exception
  	 */
	  List<CloudVolume> getVolumeList() throws Exception;
	  
	  /**
  	 * Gets the volume.
  	 *
  	 * @param resourceName the resource name
  	 * @return the volume
  	 * @throws Exception the exception
  	 */
	  CloudVolume getVolume(String resourceName) throws Exception;
	  
	  /**
  	 * Creates the snapshot.
  	 *
  	 * @param resourceName the resource name
  	 * @param props the props
  	 * @return the cloud snapshot
  	 * @throws Exception the exception
  	 */
	  CloudSnapshot createSnapshot(String resourceName, Map<String,String> props) throws Exception;
	  
	  /**
  	 * Delete snapshot.
  	 *
  	 * @param snapshotId the snapshot id
  	 * @throws Exception the exception
  	 */
	  void deleteSnapshot(String snapshotId) throws Exception;
	  
	  /**
  	 * Delete snapshots for volume.
  	 *
  	 * @param volumeId the volume id
  	 */
	  void deleteSnapshotsForVolume(String volumeId);
	  
	  /**
  	 * Gets the snapshot list.
  	 *
  	 * @return the snapshot list
  	 * @throws Exception the exception
  	 */
	  List<CloudSnapshot> getSnapshotList() throws Exception;
	  
	  /**
  	 * Gets the snapshots for volume.
  	 *
  	 * @param volumeId the volume id
  	 * @return the snapshots for volume
  	 */
	  List<CloudSnapshot> getSnapshotsForVolume(String volumeId);
	  
	  /**
  	 * Gets the snapshot.
  	 *
  	 * @param snapshotId the snapshot id
  	 * @return the snapshot
  	 * @throws Exception the exception
  	 */
	  CloudSnapshot getSnapshot(String snapshotId) throws Exception;

	  /**
	   * Declares no checked exception, unlike most Storage methods. An implementation must handle
	   * lookup failures itself and answer with the boolean. It takes a container name, where the
	   * other container methods here take a container id. importPegasusFlag is passed through as
	   * given.
	   */
	  boolean hasLifeCycleProtecionPoliciesForCloudContainer(String containerName, boolean importPegasusFlag);

	/**
	 * Declares no checked exception, so callers can query it without a try block. Implementations
	 * must answer without throwing a checked exception.
	 */
	boolean isSupportSPArchive();

}
