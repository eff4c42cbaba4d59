/*
 * Spring-style storage provider for Pure arrays. It forwards registering, updating, deleting and
 * listing storage records to the injected registrar. It can also build live PureStorage objects
 * from catalog entries loaded for a user and href. For each catalog entry it looks up the stored
 * credential by the entry's id and pairs it with the entry's host address to form the client
 * parameters. Every storage it creates shares the single injected PureStorageProvider.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure;

import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.seldevel.ecx.purestorageprovider.type.PureClientParam;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.provider.SingleTypeStorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.provider.Site;
import com.seldevel.ecx.serviceprovider.common.storage.provider.StorageType;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogLoad;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.utility.Optional;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.PureMisc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class PureCommonStorageProvider extends SingleTypeStorageProvider {
    private static final Logger logger = LoggerFactory.getLogger(PureCommonStorageProvider.class);
    private static final String PROPERTY = "purestorages";
    private static final String PATH = "pure";

    @Autowired
    private PureStorageProvider pureStorageProvider;

    @Autowired
    private PureStorageRegistar pureStorageRegistar;

    @Autowired
    private StorageCatalogLoad storageCatalogLoad;

    @Autowired
    private PureMisc pureMisc;
    
    /**
     * The registrar is keyed by string, so the numeric id is converted first; for example, 42
     * becomes "42". A null result is passed through to findStorageByTypeAndId, which wraps it in
     * an empty Optional.
     */
    private Storage getStorage(long pureId) {
		logger.info("KJMDBG: [Pure.Common]getStorage(): ");
		return pureStorageRegistar.read(String.valueOf(pureId));
    }

    private List<Storage> getStorages(String siteId) {
    	logger.info("KJMDBG: [Pure.Common]getStorages(): ");
        return pureStorageRegistar.getAllStorage(siteId);
    }

    public Storage registerStorage(StorageCreateParams params) {
    	logger.info("KJMDBG: [Pure.Common]registerStorage(): ");
    	return pureStorageRegistar.create(params);
    }

    public Storage updateStorage(String resourceId, StorageCreateParams params) {
    	logger.info("KJMDBG: [Pure.Common]updateStorage(): ");
    	return pureStorageRegistar.update(resourceId, params);
    }
    
    public void deleteStorage(String storageId) {
    	logger.info("KJMDBG: [Pure.Common]deleteStorage(): ");
    	pureStorageRegistar.delete(storageId);
    }

    public String getDisplayName() {
        return "Pure Storage Provider";
    }

    /**
     * Only one type, "pure", is advertised, the same value as PureStorage.TYPE; the raw cast lets
     * the single-element list be returned as a List of StorageType.
     */
    public List<StorageType> getSupportedTypes() {
        return (List)Arrays.asList(new StorageType("pure", "Pure Storage", "1.0.0", null));
    }

    /**
     * The type argument is not used; the id alone selects the record.
     */
    public Optional<Storage> findStorageByTypeAndId(String type, long id) {
        return Optional.ofNullable(getStorage(id));
    }

    public List<Storage> findAllStoragesBySite(Site site) {
        return getStorages(site.getId());
    }

    /**
     * One storage is built per catalog entry, in catalog order. An empty catalog array gives an
     * empty list.
     */
    public List<Storage> findAllStoragesByUserAndHref(UserContext userContext, String hrefStr) {
    	logger.info("KJMDBG: [Pure.Common]getAllStorageById(): ");
    	
        List<Storage> pures = new ArrayList<Storage>();
        // The catalog is read under the "pure" path and the "purestorages" property and
        // deserialized into the nested Catalog class.
        PureStorage.Catalog[] catalogs = (PureStorage.Catalog[]) storageCatalogLoad.getObjects(userContext, hrefStr, "pure", "purestorages", PureStorage.Catalog.class, null);
        for (PureStorage.Catalog catalog : catalogs) {
            Storage pure = getStorage(catalog);
            pures.add(pure);
        }
        return pures;
    }

    /**
     * The username and password come from the credential store, keyed by the catalog id, and not
     * from the catalog entry's own username and password fields. The storage gets SSL false, no
     * port, no user, an empty mutable property map and no unique id, so its getPort returns 0.
     */
    private Storage getStorage(PureStorage.Catalog catalog) {
        Credential cred = pureMisc.getCredential(catalog.getId());
        PureClientParam param = new PureClientParam(catalog.getHostAddress(), cred.getUsername(), cred.getPassword());
        Storage pure = new PureStorage(pureStorageProvider, param, catalog.getId(), catalog.getName(), catalog.getSiteId(), catalog.getHostAddress(), catalog.getComment(), Boolean.valueOf(false), null, null, new HashMap<String, Object>(), null);
        return pure;
    }


	/**
	 * Unlike findAllStoragesBySite, no site id is passed, so records from every site are returned.
	 */
	public List<Storage> findAllStorages() {
	    return pureStorageRegistar.getAllStorage();
    }
}
