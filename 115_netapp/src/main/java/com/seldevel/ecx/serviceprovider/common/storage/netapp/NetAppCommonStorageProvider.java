/*
 * Exposes NetApp storage to the storage framework as a single storage type, passing register,
 * update, delete and lookup calls to the injected registrar. Lookups by id, by site and for all
 * storages read stored entries from the registrar and then give each NetApp entry the
 * consistency-group DAO, so callers get storages that can reach it. Lookup by user and href
 * instead builds NetAppStorage objects straight from the NetApp map the utility returns, without
 * the DAO, and turns its two failure types into an XSBException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.provider.SingleTypeStorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.provider.Site;
import com.seldevel.ecx.serviceprovider.common.storage.provider.StorageType;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.utility.Optional;
import com.syncsort.dp.xsb.persistence.dao.NetappConsistencyGroupDAO;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetApp;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppUtil;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetNetAppException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class NetAppCommonStorageProvider extends SingleTypeStorageProvider {

    private static final Logger logger = LoggerFactory.getLogger(NetAppCommonStorageProvider.class);

    /**
     * Type key used in the supported type list and as both prefix and type of each NetAppStorage
     * key, so a storage with id 42 gets the key netapp:42.
     */
    public static final String RESOURCE_TYPE = "netapp";
    
    @Autowired 
    NetAppUtil netAppUtil;
    
    @Autowired
    private NetappConsistencyGroupDAO netappConsistencyGroupDAO;

    @Autowired
    private NetAppStorageRegistar netappStorageRegistar;

    /**
     * Reads the registrar entry keyed by the decimal string of id, so 42 becomes "42", and casts
     * it to NetAppStorage before handing it the consistency-group DAO.
     */
    private Storage getStorage(long id) {
        logger.info("KJMDBG:[Netapp.Common]getStorage(): ");
        NetAppStorage storage = (NetAppStorage) netappStorageRegistar.read(String.valueOf(id));
        storage.setNetappConsistencyGroupDAO(netappConsistencyGroupDAO);
        return storage;
    }

    private List<Storage> getStorages(String siteId) {
        logger.info("KJMDBG:[Netapp.Common]getStorages(): ");
        List<Storage> storageList = netappStorageRegistar.getAllStorage(siteId);
        addConsistencyGroupDao(storageList);
        return storageList;
    }

    /**
     * Only NetAppStorage entries get the DAO; other Storage types pass through untouched. The list
     * is changed in place, so callers return the same list they passed in.
     */
    private void addConsistencyGroupDao(List<Storage> storages) {
        for (Storage storage : storages) {
            if (storage instanceof NetAppStorage) {
                NetAppStorage netAppStorage = (NetAppStorage) storage;
                netAppStorage.setNetappConsistencyGroupDAO(netappConsistencyGroupDAO);
            }
        }
    }

    /**
     * Creation is left to the registrar; unlike the lookup paths, the storage returned here is not
     * given the DAO.
     */
    @Override
    public Storage registerStorage(StorageCreateParams storageCreateParams) {
        logger.info("KJMDBG:[Netapp.Common]registerStorage(): ");
        Storage storage = netappStorageRegistar.create( storageCreateParams);
        return storage;
    }

    @Override
    public Storage updateStorage(String id, StorageCreateParams storageCreateParams) {
        logger.info("KJMDBG:[Netapp.Common]updateStorage(): ");
        // The registrar takes the params before the id, the reverse of this method's argument
        // order.
        Storage storage = netappStorageRegistar.update( storageCreateParams, id);
        return storage;
    }

    @Override
    public void deleteStorage(String id) {
        logger.info("KJMDBG:[Netapp.Common]deleteStorage(): ");
        netappStorageRegistar.delete( id);
    }

    @Override
    public String getDisplayName() {
        return "NetApp Storage Provider";
    }

    @Override
    public List<StorageType> getSupportedTypes() {
        // One type is supported: the netapp key with its display name, a version string and a null
        // last argument.
        return Arrays.asList(new StorageType[] { new StorageType(RESOURCE_TYPE, "NetApp Storage", "1.0.0", null) });
    }

    /**
     * The type argument is not read; the lookup goes by id alone.
     */
    @Override
    public Optional<Storage> findStorageByTypeAndId(String type, long id) {
        return Optional.ofNullable(getStorage(id));
    }

    @Override
    public List<Storage> findAllStoragesBySite(Site site) {
        return getStorages(site.getId());
    }

	@Override
	public List<Storage> findAllStoragesByUserAndHref(UserContext user, String href) {
		// Asks the utility for every NetApp visible to the user under href and wraps each map
		// value in a NetAppStorage. Map keys are ignored and the order follows the map's iteration
		// order. These storages take node and site from the live NetApp but carry no
		// consistency-group DAO.
		logger.info("KJMDBG:[Netapp.Common]getAllStorageById(): ");
		try {
			List<Storage> storages = new ArrayList<>();
			Map<String, NetApp> netappMap= netAppUtil.getAllNetAppsById(user, href);
			for(Map.Entry<String, NetApp> netapp: netappMap.entrySet()) {
				Storage storage = new NetAppStorage(netapp.getValue());
				storages.add(storage);
			}
			
			return storages;
		} catch (NetAppCreateSessionException | NetAppGetNetAppException e) {
            // Both caught exception types are rethrown as XSBException with the same message and
            // the original exception as cause.
            throw new XSBException(((NetAppException) (Object) e).getMessage(), e);
        }
	}

	@Override
	public List<Storage> findAllStorages() {
		// Same flow as findAllStoragesBySite but with no site filter.
		List<Storage> storages = netappStorageRegistar.getAllStorage();
        addConsistencyGroupDao(storages);
        return storages;
	}
}
