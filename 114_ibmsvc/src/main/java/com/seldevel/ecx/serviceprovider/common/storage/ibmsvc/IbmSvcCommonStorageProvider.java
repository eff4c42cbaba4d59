/*
 * Makes storage systems of a single type available to the common storage framework. Registration,
 * update, deletion, lookup by id, listing by site and listing of all storages are delegated to the
 * injected registrar, which keeps the storage records. Listing by user and href works differently:
 * it loads catalog entries, fetches a credential for each entry and builds a storage object from
 * it with the shared provider. All collaborators are field-injected, so Spring must fill them
 * before any method runs.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClientParam;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.provider.SingleTypeStorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.provider.Site;
import com.seldevel.ecx.serviceprovider.common.storage.provider.StorageType;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogLoad;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.utility.Optional;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.IBMMisc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class IbmSvcCommonStorageProvider extends SingleTypeStorageProvider {
    /**
     * Property name and path passed to the catalog loader; PATH is also the type name that
     * getSupportedTypes reports.
     */
    private static final String PROPERTY = "ibmsvcs";
    private static final String PATH = "ibmsvc";

    @Autowired
    private IBMSVCProvider ibmSvcProvider;

    @Autowired
    private StorageCatalogLoad storageCatalogLoad;

    @Autowired
    private IBMMisc ibmMisc;

    @Autowired
    private IbmSvcStorageRegistar ibmsvcStorageRegistar;

    /**
     * The registrar expects the numeric id as a decimal string, so 42 is passed as "42".
     */
    private Storage getStorage(long pureId){
    	
    	return ibmsvcStorageRegistar.read(String.valueOf(pureId));
    	    	
    }
    
    private List<Storage> getStorages(String siteId){
    	return ibmsvcStorageRegistar.getAllStorage(siteId);
    	
    }

    @Override
    public Storage registerStorage(StorageCreateParams storageCreateParams) {
    	return ibmsvcStorageRegistar.create(storageCreateParams);
    }

    @Override
    public Storage updateStorage(String id, StorageCreateParams storageCreateParams) {
    	return ibmsvcStorageRegistar.update(id,storageCreateParams);
    }

    @Override
    public void deleteStorage(String id) {
    	ibmsvcStorageRegistar.delete(id);
    }

    @Override
    public String getDisplayName() {
        return "IBM SVC Storage Provider";
    }

    @Override
    public List<StorageType> getSupportedTypes() {
        return Arrays.asList(new StorageType[] { new StorageType(PATH, "IBM SVC Storage", "1.0.0", null) });
    }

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
        List<Storage> storages = new ArrayList<>();
        // The loader returns an Object array for the requested catalog class, so it is cast; each
        // entry then becomes a storage object, in array order.
        IbmSvcStorage.Catalog[] catalogs = (IbmSvcStorage.Catalog[]) storageCatalogLoad.getObjects(user, href, PATH,
                PROPERTY, IbmSvcStorage.Catalog.class, null);
        for (IbmSvcStorage.Catalog catalog : catalogs) {
            Storage storage = getStorage(catalog);
            storages.add(storage);
        }
        return storages;
    }

    private Storage getStorage(IbmSvcStorage.Catalog catalog) {
        // The credential is looked up by the catalog id, not taken from the catalog's own username
        // and password fields.
        Credential credential = ibmMisc.getCredential(catalog.getId());
        String password = credential.getPassword();        
        IBMSVCClientParam param = new IBMSVCClientParam(catalog.getHostAddress(), credential.getUsername(), password);

        // Only the host address, name, site and comment come from the catalog; the SSL flag, port,
        // user and unique id are null, and the property map is empty.
        Storage storage = new IbmSvcStorage(ibmSvcProvider, param, catalog.getId(), catalog.getName(), catalog.getSiteId(),
                catalog.getHostAddress(), catalog.getComment(), null, null, null, new HashMap<>(), null);
        return storage;
    }

	@Override
	public List<Storage> findAllStorages() {
		return ibmsvcStorageRegistar.getAllStorages();
	}

}
