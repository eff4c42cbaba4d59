/*
 * Plugs EMC VNX arrays into the common storage provider framework as one storage type with the
 * path "emcvnx". The injected EmcVnxStorageRegistar, which holds the persisted storages, handles
 * registration, update, deletion and the lookups by id and site. findAllStoragesByUserAndHref
 * works differently: it reads catalog entries listed under the "emcvnxs" property and builds a
 * fresh EmcVnxStorage from each one, getting its login from EMCMisc by catalog id. Spring injects
 * every collaborator into a field, so the class works only as a container-managed bean.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClientParam;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.provider.SingleTypeStorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.provider.Site;
import com.seldevel.ecx.serviceprovider.common.storage.provider.StorageType;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogLoad;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.utility.Optional;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.EMCMisc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class EmcVnxCommonStorageProvider extends SingleTypeStorageProvider {

	/**
	 * Catalog property under which the VNX entries are listed; it is passed to StorageCatalogLoad
	 * together with PATH.
	 */
	private static final String PROPERTY = "emcvnxs";

	/**
	 * Type path used both by getSupportedTypes and by the catalog load, so the two refer to the
	 * same storage type.
	 */
	private static final String PATH = "emcvnx";

	@Autowired
	private EMCVNXProvider emcVnxProvider;

	@Autowired
	private StorageCatalogLoad storageCatalogLoad;

	@Autowired
	private EMCMisc emcMisc;

	@Autowired
	private EmcVnxStorageRegistar emcvnxStorageRegistar;

	/**
	 * The registrar keys storages by string id, so the numeric id is converted first, e.g. 17
	 * becomes "17".
	 */
	private Storage getStorage(long id) {
		return emcvnxStorageRegistar.getStorage(String.valueOf(id));
	}

	private List<Storage> getStorages(String siteId) {
		return emcvnxStorageRegistar.getAllStorage(siteId);
	}

	@Override
	public Storage registerStorage(StorageCreateParams storageCreateParams) {
		return emcvnxStorageRegistar.create(storageCreateParams);
	}

	@Override
	public Storage updateStorage(String id, StorageCreateParams storageCreateParams) {
		return emcvnxStorageRegistar.update(id, storageCreateParams);
	}

	@Override
	public void deleteStorage(String id) {
		emcvnxStorageRegistar.delete(id);
	}

	@Override
	public String getDisplayName() {
		return "EMC VNX Storage Provider";
	}

	@Override
	public List<StorageType> getSupportedTypes() {
		return Arrays.asList(new StorageType(PATH, "EMC VNX Storage", "1.0.0", null));
	}

	@Override
	public Optional<Storage> findStorageByTypeAndId(String type, long id) {
		// The type argument is not consulted; the lookup uses the id alone, and a null result
		// becomes an empty Optional.
		return Optional.ofNullable(getStorage(id));
	}

	@Override
	public List<Storage> findAllStoragesBySite(Site site) {
		return getStorages(site.getId());
	}

	@Override
	public List<Storage> findAllStorages() {
		return emcvnxStorageRegistar.getAllStorages();
	}

	@Override
	public List<Storage> findAllStoragesByUserAndHref(UserContext user, String href) {
		List<Storage> storages = new ArrayList<>();
		// Results are built fresh from the catalog rather than taken from the registrar. Each
		// entry yields one storage, in catalog order.
		EmcVnxStorage.Catalog[] catalogs = storageCatalogLoad.getObjects(user, href, PATH, PROPERTY,
				EmcVnxStorage.Catalog.class, null);
		for (EmcVnxStorage.Catalog catalog : catalogs) {
			Storage storage = getStorage(catalog);
			storages.add(storage);
		}
		return storages;
	}

	private Storage getStorage(EmcVnxStorage.Catalog catalog) {
		// The login comes from EMCMisc keyed by the catalog id, not from the catalog's own
		// username and password fields.
		Credential credential = emcMisc.getCredential(catalog.getId());
		String password = credential.getPassword();
		EMCVNXClientParam param = new EMCVNXClientParam(catalog.getHostAddress(), credential.getUsername(), password);
		// Fixed defaults apply: SSL false, null port, user and unique id, and an empty property
		// map. The client param is only stored here, and no connection opens until getClient is
		// called.
		Storage storage = new EmcVnxStorage(emcVnxProvider, param, catalog.getId(), catalog.getName(),
				catalog.getSiteId(), catalog.getHostAddress(), catalog.getComment(), false, null, null,
				new HashMap<String, Object>(), null);
		return storage;
	}
}
