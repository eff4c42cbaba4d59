package com.seldevel.ecx.ibmproviderfcm;

import com.seldevel.ecx.ibmproviderfcm.type.Client;
import com.seldevel.ecx.ibmproviderfcm.type.ClientParam;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmBackup;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmBackupDetail;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmDeviceClass;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmFlashCopy;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmVM;
import com.syncsort.dp.xsb.persistence.dto.IbmFcmNodeDTO;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;

import java.util.List;

/**
 * Purpose: Provide a well defined set of interfaces to interact with a FCM provider.
 */
public interface Provider {

	/**
	 * Establish a connection to the IBM FCM using the given parameters.
	 *
	 * @param clientParam
	 * @return {@link Client} - this object contains session object used to execute commands.
	 */
	Client createConnection(ClientParam clientParam);

	/**
	 * Validate connection and creates a new {@link Client} (connection) to the
	 * IBM FCM server using the specified {@link IbmFcmNodeDTO node}
	 *
	 * @param Node IBM FCM Node (connection to the server)
	 * @return {@link Client}
	 */
	Client createConnection(IbmFcmNodeDTO Node);

	/**
	 * The connection parameters of a registered node, with its user's credentials.
	 *
	 * @param node IBM FCM Node
	 * @return {@link ClientParam}
	 */
	ClientParam toClientParam(IbmFcmNodeDTO node);

	/**
	 * Creates a credential reference for secure access to the catalog.
	 *
	 * @param caymanKey The Cayman element's key.
	 * @return An instance of Credential.
	 */
	Credential getCred(String caymanKey);

	/**
	 * Creates a new {@link IbmFcmNodeDTO}.
	 *
	 * @param client
	 * @return ID Cayman key
	 */
	Long register(Client client);

	/**
	 * Refresh node's 'connection' (or session)
	 *
	 * @param client  - this object contains the refreshed session object.
	 * @param ibmProviderDtoId - dtoId to be refreshed.
	 */
	void refreshNode(Client client, long ibmProviderDtoId);
	
	/**
	 * Unregister a {@link IbmFcmNodeDTO} with the given id from the database.
	 *
	 * @param ecxInternalId Cayman key
	 */
	void unregister(long ecxInternalId);

	/**
	 * Get a {@link IbmFcmNodeDTO} object with the specified Cayman key.
	 *
	 * @param ecxInternalId Cayman key
	 * @return {@link IbmFcmNodeDTO}
	 */
	IbmFcmNodeDTO getNode(long ecxInternalId);

	/**
	 * Update a {@link IbmFcmNodeDTO} with the given id in the database.
	 * @param nodeDTO
	 */
	void updateNode(IbmFcmNodeDTO nodeDTO);

	/**
	 * invoke IBM CLI command s to list all backups stored in FCMs
	 * @param client
	 * @return A list of backups stored in FCMs
	 */
	List<IbmFcmBackup> listAllBackups(Client client);

	/**
	 * invoke IBM CLI command to List items of data based on the given arguments.
	 * @param client
	 * @param backupId
	 * @return Details corresponding to the input backupID
	 */
	IbmFcmBackupDetail inquireBackupDetail(Client client, String backupId);  

	/**
	 * invoke IBM CLI command to List VMs of data based on the given arguments.
	 * @param client
	 * @param backupId
	 * @return VMs corresponding to the input backupID
	 */
	List<IbmFcmVM> listAllVMs(Client client, String backupId);

	/**
	 * invoke IBM CLI command to list the FlashCopy relations of a backup.
	 * @param client
	 * @param backupId
	 * @return the FlashCopy relations of the backup's FLASH phase
	 */
	List<IbmFcmFlashCopy> listFlashCopies(Client client, String backupId);

	/**
	 * invoke IBM CLI command to list the device class
	 * @param client
	 * @return the device classes
	 */
	List<IbmFcmDeviceClass> listDeviceClass(Client client);

	/**
	 * Get list of all the nodes
	 *
	 * @return the list of nodes
	 */
	List<IbmFcmNodeDTO> listAll();

	/**
	 * Search IBM Node based on given parameters
	 *
	 * @param ibmProviderNickname
	 * @param hostAddress
	 * @param offset
	 * @param limit
	 * @return list of matching nodes
	 */
	List<IbmFcmNodeDTO> queryNodes(String ibmProviderNickname, String hostAddress, int offset, int limit);


}
