/*
 * Registers, updates, refreshes, retrieves and unregisters storage systems. Each storage is kept
 * as a StorageDescriptor in the StorageStore and handed out wrapped in a StorageImpl. That wrapper
 * is bound to a StorageProvider, built on demand by the factory for the descriptor's storage type,
 * using credentials from the Authenticator. Registration maps the request to a descriptor, may
 * write a host key to a known_hosts file, runs the RegistrationPreprocessor, checks site rules,
 * persists, catalogs, applies the site's throttle and notifies the provider on a thread pool.
 * Updates change the stored record in place, while refresh pulls version, capacity and directory
 * info from the provider and marks the storage offline when it cannot connect. The site storage
 * type is shared state in the store: verifySiteRestrictions reads it before a storage joins a
 * site, and updateSiteStorageType sets or resets it after register and unregister.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.repository;

import com.seldevel.ecx.serviceprovider.common.storage.RegistrationContext;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageApiKey;
import com.seldevel.ecx.serviceprovider.common.storage.StorageClient;
import com.seldevel.ecx.serviceprovider.common.storage.StorageGetSshKeyRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StorageMetadata;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProviderFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProviderFactoryCollection;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSaveRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServerRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKey;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKeys;
import com.seldevel.ecx.serviceprovider.common.storage.StorageStatistics;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottleParam;
import com.seldevel.ecx.serviceprovider.common.storage.auth.UsernamePasswordAuthenticationData;
import com.seldevel.ecx.serviceprovider.common.storage.exception.AuthenticationDataNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.HostNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RegistrationFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageCommonSiteDoesNotExistException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageIdentityNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageProviderFactoryNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageThrottleException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.UnregistrationFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.UpdateFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.factory.Cataloger;
import com.seldevel.ecx.serviceprovider.common.storage.factory.StorageImpl;
import com.seldevel.ecx.serviceprovider.common.storage.factory.util.Assertion;
import com.seldevel.ecx.serviceprovider.common.storage.factory.util.StorageMapper;
import com.seldevel.ecx.serviceprovider.common.storage.store.StorageDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.store.StorageStore;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.UniqueKeyDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;
import com.syncsort.dp.xsb.persistence.dto.Throttle;
import com.syncsort.dp.xsb.persistence.dto.UniqueKeyDTO;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class keeps no provider cache: every provider-facing step builds a fresh StorageProvider
 * through getProvider, so each Storage it returns is built from the descriptor as read at that
 * moment.
 */
public final class StorageRepositoryImpl implements StorageRepository {
	private static final Logger logger = LoggerFactory.getLogger(StorageRepositoryImpl.class);
	/**
	 * Fixed pool of ten threads on which notifyRegistrationListeners runs provider onRegistration
	 * callbacks, so registration returns without waiting for them; callbacks beyond ten queue
	 * until a thread is free.
	 */
	private final ExecutorService listenerThreadPool = Executors.newFixedThreadPool(10);

	/**
	 * Persistence for storage descriptors and for each site's storage type; all descriptor reads,
	 * creates, updates and unregisters in this class go through it.
	 */
	private final StorageStore store;

	private final StorageProviderFactoryCollection providerFactories;

	/**
	 * Turns a descriptor into username/password data for provider creation, and looks up, creates
	 * and deletes the stored API keys that user hrefs point to.
	 */
	private final Authenticator authenticator;

	private final Cataloger cataloger;

	/**
	 * Built in the constructor from the same store, factories and authenticator, and run on each
	 * register call before anything is persisted.
	 */
	private final RegistrationPreprocessor registrationPreprocessor;

	private final StorageMapper mapper;

	/**
	 * siteDao supplies site throttles for onSiteIdChange; uniqueKeyDao below holds the
	 * per-storage-type id sent when creating API keys.
	 */
	private final SiteDAO siteDao;
	private final UniqueKeyDAO uniqueKeyDao;

	public StorageRepositoryImpl(StorageStore store,
								 Authenticator authenticator,
								 StorageProviderFactoryCollection providers,
								 Cataloger cataloger,
								 SiteDAO siteDao,
								 UniqueKeyDAO uniqueKeyDao) {
		this.store = store;
		this.authenticator = authenticator;
		this.providerFactories = providers;
		this.cataloger = cataloger;
		this.registrationPreprocessor = new RegistrationPreprocessor(store, providerFactories, authenticator);
		this.mapper = new StorageMapper();
		this.siteDao = siteDao;
		this.uniqueKeyDao = uniqueKeyDao;
	}

	//-------------------------------------------------------------------------


	@Override
	public Storage register(StorageSaveRequest request) throws RegistrationFailedException, StorageExistsException {
		try {
			// Runs first so that a registration key in the request becomes a user href on the
			// request before it is mapped into the descriptor and metadata below; an API key may
			// be created here even if a later step fails.
			configureUser(request);

			StorageDescriptor descriptor = mapper.mapToDescriptor(request);
			StorageMetadata metadata = mapper.mapToMetadata(request);

			// Build user inputted SSH key when available
			StorageSshKey userInputSSHKey = null;
			// A user key needs both a type and a fingerprint; the key body is not part of the
			// StorageSshKey and only decides whether known_hosts is written.
			if (request.getKeyType() != null && request.getKeyFingerprint() != null) {
				userInputSSHKey = new StorageSshKey(
						request.getKeyType(), null, request.getKeyFingerprint());

				// Add user inputted SSH key to known host file
				// TODO: make the file path common variable
				if (request.getKey() != null && !request.getKey().isEmpty()) {
					// Written before preprocessing and persistence, so a failed write raises
					// RegistrationFailedException and no storage record is created.
					UpdateKnownHostsFile("/data/log/known_hosts",
							request.getHostAddress(), request.getKeyType(),request.getKey());
				}
			}

			// Receives the user key, or null when the request lacks a key type or fingerprint.
			registrationPreprocessor.process(descriptor, metadata, userInputSSHKey);

			// The provider is contacted for version and status only when the mapper produced no
			// metadata; otherwise the storage is stored as initialized without a connection.
			Storage storage = createStorage(descriptor, metadata ==null, request.getAddToCatJob());
			// Applies the site's throttle, or clears throttles, on the new storage's servers;
			// createStorage has already rejected a null site id through verifySiteRestrictions.
			onSiteIdChange(storage, descriptor.getSiteId());
			// Pool initialization runs after the record is persisted and the listeners are queued,
			// so the storage stays registered whatever this step does.
			if ((request.getPoolId() != null) && (!request.getPoolId().isEmpty())) {
				final StorageProvider provider = getProvider(descriptor);
				provider.initializeStoragePool(request.getPoolId());
			}
			return storage;
		} catch (StorageConnectionException e) {
			throw new RegistrationFailedException(e.getMessage(), e);
		}
	}

	//-------------------------------------------------------------------------


	private void configureUser(StorageSaveRequest request) {
		// createApiKey returns null when the request carries no registration key, leaving any user
		// already on the request untouched.
		String userHref = createApiKey(request);
		if (userHref != null) {
			ObjWithHref user = new ObjWithHref();
			user.setHref(userHref);
			request.setUser(user);
		}
	}

	//-------------------------------------------------------------------------


	private Storage createStorage(StorageDescriptor descriptor, boolean connectToProvider, boolean addToCatalogJob) throws RegistrationFailedException {
		try {
			if (connectToProvider) {
				final StorageProvider provider = getProvider(descriptor);
				String version = provider.createClient().getSystemInfo().getVersion();
				String initializedStatus = provider.createClient().getSystemInfo().getInitalizedStatus();

				descriptor.setVersion(version);
				descriptor.setInitalizedStatus(initializedStatus);
			}
			else {
				// Without a provider connection the storage is recorded as initialized;
				// registerMulti always takes this path.
				descriptor.setInitalizedStatus(Storage.Status.INITIALIZED.toString());
			}

			// A null storage id selects the new-storage checks, which reject a null site id with
			// an XSBException.
			verifySiteRestrictions(null, descriptor.getStorageType(), null, descriptor.getSiteId());
			// Site rules are checked before the create, so a rejected site leaves nothing
			// persisted; a null result from the store becomes a RegistrationFailedException.
			final StorageDescriptor createdStorage = store.create(descriptor);
			Assertion.notNullOrThrow(createdStorage,
					new RegistrationFailedException("Registration failed to persist new storage"));

			// Gives an untyped or NONE site this storage's type after the record exists, so the
			// next verifySiteRestrictions sees it.
			updateSiteStorageType(descriptor.getStorageType(), descriptor.getSiteId(), false);
			if (addToCatalogJob) {
				cataloger.addToCatalogJob(createdStorage);
			}

			Storage registeredStorage = toStorage(createdStorage);
			// Listeners receive the Storage built from the persisted record; their callbacks run
			// later on the pool.
			notifyRegistrationListeners(descriptor, registeredStorage);
			return registeredStorage;
		} catch (RetrievalFailedException | StorageConnectionException e) {
			// RetrievalFailedException here comes from the provider lookup in getProvider or
			// toStorage.
			throw new RegistrationFailedException("Could not register storage: " + e.getMessage(), e);
		}
	}

	// Ensure vsnap are assigned to sites w/same storage type.  Different storage types may
	// share a site id.  But all vsnaps in one site must be same type and single OSSM per site.
	private void verifySiteRestrictions(String storageId, String storageType, String siteIdExisting, String siteId) {
		// Only two paths reach the site-type check below: a new storage (null storageId) with a
		// site id, and an existing storage whose site id changes from one non-null value to
		// another; every other update returns early. Example: moving a VSNAP from site 1 to site
		// 2, whose stored type is OSSM, fails with the storageType mismatch message, while moving
		// it to a site typed NONE or VSNAP passes.
		if (storageId == null) {
			// New storage creation condition
			// Need siteId to validate the previous created storage for the same site..
			if (siteId == null) {
				// should not be here but throw xsb exception here
				throw new XSBException("siteId is required for creating a new storage");
			}
		} else {
			// Existing storage update without a siteId: siteId is not modified, so nothing to check
			if (siteId == null) {
				return;
			}
			// Existing storage created without siteId.  It's not an error to update it with a siteId
			// NOTE: it may be a problem if there is an existing storage with no siteid out there.
			if (siteIdExisting == null) {
				logger.info(String.format("no siteId found in record for storageId %s. will set siteId to %s", storageId, siteId));
				return;
			}
			// Existing storage has a siteId.  We need the validation to prevent changing the siteId to an invalid one
			if (siteId.equals(siteIdExisting)) {
				return;
			}
		}
		// A null type means the store has no type for the site yet; only VSNAP is accepted there,
		// so an OSSM or SP storage cannot join a site with no type.
		String siteStorageType = store.getSiteStorageType(siteId);
		if (siteStorageType == null) {
			// This is a site we have never seen before.  But it may be a new OSSM (it may have no
			// vsnap yet).  So we have to assume it is the storage we are readding it for.
			// NOTE: there is a corner-bug where an OSSM that is no longer in the database (removed
			// by a delete) will have the same OSSM siteId now assigned to a vsnap.  We will accept this.
			if ("VSNAP".equalsIgnoreCase(storageType)) {
				return;
			} else {
				throw new XSBException(String.format("siteId %s is for vsnap, not for %s", siteId, storageType));
			}
		}
		if (siteStorageType.equalsIgnoreCase("NONE")) { // no vsnaps or osms in this site.  accept any vsnap or osm
			return;
		}
		// SP is compared as OSSM, matching the normalization in updateSiteStorageType, so an SP
		// storage fits a site typed OSSM.
		if ("SP".equalsIgnoreCase(storageType)) {
			storageType = "OSSM";
		}
		if (siteStorageType.equalsIgnoreCase(storageType)) {
			if ("OSSM".equalsIgnoreCase(storageType)) {
				// An OSSM site accepts a storage only while no non-deleted descriptor carries this
				// site id; a VSNAP site accepts any number.
				if (getSiteStorageIdsInUse(siteId).size() == 0) {
					return;
				} else {
					throw new XSBException("OSSM only allows one storage per site");
				}
			} else { // vsnap ok in this site
				return;
			}
		} else {
			throw new XSBException(String.format("siteId %s is for storageType: %s, not %s",
					siteId, siteStorageType, storageType));
		}
	}

	/**
	 * Adds each matching descriptor's site id, so the set holds at most one element; a size of
	 * zero means no non-deleted descriptor returned by the store has this site id.
	 */
	private Set<String> getSiteStorageIdsInUse(String siteId) {
		Set<String> storageIds = new HashSet<>();
		List<StorageDescriptor> descriptors = store.findAllBySiteId(siteId);
		for(StorageDescriptor d : descriptors) {
			// Re-checks the site id on each descriptor returned by findAllBySiteId and skips
			// logically deleted ones.
			if (siteId.equals(d.getSiteId())) {
				if (d.isLogicallyDeleted()) {
					continue;
				}
				storageIds.add(d.getSiteId());
			}
		}
		return storageIds;
	}

	/**
	 * On register the type is written only when the site has none or NONE, so the first storage
	 * decides it, uppercased and with SP stored as OSSM; on unregister the site goes back to NONE
	 * only when findAllBySiteId returns no descriptors. Example: registering a vsnap into a NONE
	 * site stores VSNAP. storageType must be non-null.
	 */
	private void updateSiteStorageType(String storageType, String siteId, boolean isUnregister) {
		String siteStorageType = store.getSiteStorageType(siteId);
		if (storageType.equalsIgnoreCase("SP")) {
			storageType = "OSSM";
		}

		if (isUnregister == false) {
			// Resgister storage
			if (siteStorageType == null || siteStorageType.equalsIgnoreCase("NONE")) {
				store.updateSiteStorageType(siteId, storageType.toUpperCase());
			}
		} else {
			// Unregister storage
			List<StorageDescriptor> storages = store.findAllBySiteId(siteId);
			//if this the last storage attached to this Site then update storage_type to none 
			if (storages.size() == 0) {
				store.updateSiteStorageType(siteId, "NONE");
			}
		}
	}

	//-------------------------------------------------------------------------


	private void notifyRegistrationListeners(StorageDescriptor descriptor, Storage registeredStorage) {
		// The provider is built on the caller's thread and only onRegistration runs on the pool;
		// an exception thrown by the callback stays in the discarded Future instead of reaching
		// the caller.
		final StorageProvider provider = getProvider(descriptor);
		if (provider != null) {
			// The context gives the provider this repository, so the callback can call back into
			// it from a pool thread.
			RegistrationContext context = new StorageRepositoryRegistrationContext(this);
			listenerThreadPool.submit(() -> {
                provider.onRegistration(context, registeredStorage);
            });
		}
	}

	//-------------------------------------------------------------------------


	private void onSiteIdChange(Storage storage, String siteId) throws StorageConnectionException {
		// siteId must be a decimal number string, since Long.valueOf throws NumberFormatException
		// otherwise; when the DAO returns null for the site, throttles are left unchanged.
		SiteDTO site = siteDao.read(Long.valueOf(siteId));

		if (site != null) {
			// Only the first throttle associated with the site is applied.
			List<Throttle> throttles = site.getThrottles();
			if ((throttles != null) && (!throttles.isEmpty())) {
				Throttle throttle = throttles.get(0);

				// Throttle errors are logged per server and stop neither the loop nor the
				// surrounding register or update.
				storage.getAvailableStorageServers().forEach(server -> setThrottleWithoutException(throttle, server));
			} else {
				storage.getAvailableStorageServers().forEach(server -> clearThrottleWithoutException(server, siteId));
			}
		}
	}

	//-------------------------------------------------------------------------


	private void setThrottleWithoutException(Throttle throttle, StorageServer server) {
		try {
			server.setCurrentThrottle(toStorageThrottleParam(throttle));
			logger.info("Set throttle for storage server with ID " + server.getStorageServerId() + " to: " + throttle);
		} catch (StorageThrottleException | StorageNotSupportedException e) {
			logger.warn("Could not set throttle for storage server with ID " + server.getStorageServerId(), e);
		}
	}

	//-------------------------------------------------------------------------


	private void clearThrottleWithoutException(StorageServer server, String siteId) {
		try {
			// Used when the site has a null or empty throttle list, so servers moved into such a
			// site lose throttles set for their previous site.
			server.clearCurrentThrottle();
			logger.info("No throttles associated with site with ID " + siteId + ". Cleared current throttles from storage server with ID " + server.getStorageServerId() + " (storage ID: " + server.getStorageId() + ") instead.");
		} catch (StorageThrottleException | StorageNotSupportedException e) {
			logger.warn("Failed to clear throttles for storage server with ID " + server.getStorageServerId() + " (storage ID:" + server.getStorageId() + "): " + e.getMessage(), e);
		}
	}

	//-------------------------------------------------------------------------


	private static StorageThrottleParam toStorageThrottleParam(Throttle throttle) {
		// Copies the rate and each schedule's start and end into the provider-facing type;
		// throttle.getSchedules() must be non-null because toSchedules streams it.
		StorageThrottleParam params = new StorageThrottleParam();
		params.setRate(throttle.getRate());
		params.setSchedules(toSchedules(throttle.getSchedules()));
		return params;
	}

	//-------------------------------------------------------------------------


	private static List<StorageThrottleParam.Schedule> toSchedules(List<Throttle.Schedule> originals) {
		return originals.stream().map(StorageRepositoryImpl::toSchedule).collect(Collectors.toList());
	}

	//-------------------------------------------------------------------------


	private static StorageThrottleParam.Schedule toSchedule(Throttle.Schedule original) {
		StorageThrottleParam.Schedule schedule = new StorageThrottleParam.Schedule();
		schedule.setStart(original.getStart());
		schedule.setEnd(original.getEnd());
		return schedule;
	}


	//-------------------------------------------------------------------------


	@Override
	public List<Storage> retrieveAll() {
		// Descriptors whose provider cannot be built are logged and left out of the result instead
		// of failing the whole listing.
		List<Storage> retrievedStorages = mapToStorages(store.listAll());
		return retrievedStorages;
	}

	//-------------------------------------------------------------------------


	private List<Storage> mapToStorages(List<StorageDescriptor> descriptors) {
		List<Storage> storages = new ArrayList<>();
		for (StorageDescriptor descriptor: descriptors) {
			try {
				storages.add(toStorage(descriptor));
			} catch (Exception e) {
				// Any exception, checked or not, skips only this descriptor.
				logger.info("Could not load storage for: " + descriptor.getName() + "...continuing to load remaining storages", e);
			}
		}
		return storages;
	}

	//-------------------------------------------------------------------------


	private Storage toStorage(StorageDescriptor descriptor) throws RetrievalFailedException {
		try {
			// The timing covers provider creation and StorageImpl construction and is logged at
			// debug level; a StorageConnectionException becomes RetrievalFailedException, so
			// callers see one failure type.
			long start = System.currentTimeMillis();
			final StorageProvider provider = getProvider(descriptor);
			final StorageImpl storage = new StorageImpl(provider, descriptor);
			long end = System.currentTimeMillis();
			long loadTime = end - start;
			logger.debug("Loaded storage (ID: " + descriptor.getId() + ", name: " + descriptor.getName() + ") in " + loadTime + " ms");
			return storage;
		} catch (StorageConnectionException e) {
			throw RetrievalFailedException.withReasonMessage(e.getMessage(), e);
		}
	}

	//-------------------------------------------------------------------------


	private StorageProvider getProvider(StorageDescriptor descriptor) throws StorageConnectionException, RetrievalFailedException {
		// Credentials come from the Authenticator for this descriptor, then the factory for the
		// descriptor's storage type builds the provider against its endpoint; lookup and
		// credential failures become RetrievalFailedException.
		try {
			long start = System.currentTimeMillis();
			final UsernamePasswordAuthenticationData authData = authenticator.createUsernamePasswordAuthenticationData(descriptor);
			final StorageProvider provider = getProvider(descriptor, authData);
			long end = System.currentTimeMillis();
			long loadTime = end - start;
			logger.debug("Loaded storage provider (ID: " + descriptor.getId() + ", name: " + descriptor.getName() + ") in " + loadTime + " ms");
			return provider;
		} catch (StorageProviderFactoryNotFoundException | StorageIdentityNotFoundException | AuthenticationDataNotSupportedException e) {
			throw RetrievalFailedException.withReasonMessage(e.getMessage(), e);
		}
	}

	//-------------------------------------------------------------------------


	private StorageProvider getProvider(StorageDescriptor descriptor, UsernamePasswordAuthenticationData authData) {
		// Used directly when the caller supplies credentials, as getStorageSshKey does, bypassing
		// the Authenticator. The caught exceptions are not declared here, so they are unchecked.
		try {
			final StorageProviderFactory providerFactory = providerFactories.getStorageProviderFactory(descriptor.getStorageType());
			final StorageProvider provider = providerFactory.createStorageProvider(descriptor.getEndpoint(), authData);
			return provider;
		} catch (StorageProviderFactoryNotFoundException | StorageIdentityNotFoundException | AuthenticationDataNotSupportedException e) {
			throw RetrievalFailedException.withReasonMessage(e.getMessage(), e);
		}
	}

	//-------------------------------------------------------------------------


	@Override
	public Storage retrieve(String id) throws StorageNotFoundException, RetrievalFailedException {
		try {
			// A null id, an empty id (reported with a placeholder name) and a missing record all
			// map to StorageNotFoundException.
			Assertion.notNullOrThrow(id, StorageNotFoundException.forId(id));
			Assertion.notEmptyOrThrow(id, StorageNotFoundException.forId("<empty string>"));
			return toStorage(store.read(id));
		} catch (XSBRecordDoesNotExistException e) {
			throw StorageNotFoundException.forId(id, e);
		}
	}

	//-------------------------------------------------------------------------


	@Override
	public Storage unregister(String id) throws UnregistrationFailedException, StorageNotFoundException {
		try {
			Assertion.notNullOrThrow(id, StorageNotFoundException.forId(id));
			Assertion.notEmptyOrThrow(id, StorageNotFoundException.forId("<empty string>"));
			// Read before deletion because the site type reset, the catalog removal and the
			// returned Storage all need the descriptor after store.unregister.
			final StorageDescriptor descriptorBeforeDelete = store.read(id);
			try {
				// Pool cleanup failures, including provider lookup failures, are logged and do not
				// stop the unregister.
				deleteSppStoragePool(descriptorBeforeDelete);
			} catch (Exception e) {
				logger.info("Failed to delete storage pool", e);
			}

			store.unregister(id);

			updateSiteStorageType(descriptorBeforeDelete.getStorageType(), descriptorBeforeDelete.getSiteId(), true);
			cataloger.removeNode(descriptorBeforeDelete);

			// Building the returned Storage needs a working provider lookup; if it fails, the
			// record is already unregistered and the caller still gets
			// UnregistrationFailedException.
			return toStorage(descriptorBeforeDelete);
		} catch (XSBRecordDoesNotExistException e) {
			throw StorageNotFoundException.forId(id, e);
		} catch (RetrievalFailedException e) {
			throw UnregistrationFailedException.withReason(id, e.getMessage(), e);
		}
	}

	//-------------------------------------------------------------------------


	private void deleteSppStoragePool(StorageDescriptor descriptor) {
		// Deletes only the provider's pools flagged as valid SPP pools and leaves the rest in
		// place.
		final StorageProvider provider = getProvider(descriptor);
		final Storage storage = toStorage(descriptor);
		final StoragePool[] pools = provider.getStoragePools(storage);
		for (StoragePool pool: pools) {
			if (pool.isValidSppPool()) {
				provider.deleteStoragePool(pool.getStoragePoolId());
			}
		}
	}

	//-------------------------------------------------------------------------


	@Override
	public Storage update(String id, StorageSaveRequest request) throws StorageNotFoundException, UpdateFailedException {
		try {
			// The id checks run before the request check, so an invalid id is reported ahead of a
			// missing request.
			Assertion.notNullOrThrow(id, StorageNotFoundException.forId(id));
			Assertion.notEmptyOrThrow(id, StorageNotFoundException.forId("<empty string>"));
			Assertion.notNullOrThrow(request, UpdateFailedException.withMessage("Cannot update storage: Missing request"));
			return updateFromRequest(id, request);
		} catch (StorageConnectionException e) {
			throw UpdateFailedException.withReasonMessage(id, e.getMessage(), e);
		}
	}

	//-------------------------------------------------------------------------


	private Storage updateFromRequest(String id, StorageSaveRequest request)
			throws StorageNotFoundException, StorageConnectionException, UpdateFailedException {
		try {
			// existingStorage is changed by updateExistingStorage; storageBeforeUpdate is a
			// separate read taken first, the store is read again afterwards, and the cataloger
			// compares these two reads.
			final StorageDescriptor existingStorage = store.read(id);
			// The factory lookup happens before any change, so an unknown storage type fails the
			// update without writing.
			final StorageProviderFactory providerFactory = providerFactories.getStorageProviderFactory(existingStorage.getStorageType());
			final String existingSiteId = existingStorage.getSiteId();

			final StorageDescriptor storageBeforeUpdate = store.read(id);
			updateExistingStorage(existingStorage, request, providerFactory);
			StorageDescriptor updatedStorageDescriptor = store.read(id);
			cataloger.updateCatalogJobNode(storageBeforeUpdate, updatedStorageDescriptor);
			Storage updatedStorage = toStorage(updatedStorageDescriptor);

			// Throttles are reapplied only when the request names a site different from the stored
			// one.
			if (request.getSiteId() != null && !request.getSiteId().equals(existingSiteId)) {
				onSiteIdChange(updatedStorage, request.getSiteId());
			}

			// when there is nothing changed but user just pass in the same values to generate a
			// new UpdateKnownHostsFile call, we should still call it.
			String hostAddress = request.getHostAddress();
			if (hostAddress == null || hostAddress.isEmpty()) {
				hostAddress = existingStorage.getHostAddress();
			}
			String keyType = request.getKeyType();
			String key = request.getKey();
			if (keyType == null || key == null || keyType.isEmpty() || key.isEmpty()) {
				if (existingStorage.getSshKeys() != null) {
					if (existingStorage.getSshKeys().getKeys() != null) {
						if (existingStorage.getSshKeys().getKeys().size() > 0) {
							keyType = existingStorage.getSshKeys().getKeys().get(0).getKeyType();
							key = existingStorage.getSshKeys().getKeys().get(0).getKey();
						}
					}
				}
			}
			// Add user inputted SSH key to known host file
			if (hostAddress != null && !hostAddress.isEmpty() &&
					keyType != null && !keyType.isEmpty() &&
					key != null && !key.isEmpty()) {
				// TODO: make the file path common variable
				UpdateKnownHostsFile("/data/log/known_hosts",
						hostAddress, keyType, key);
			}
			// The descriptor is already updated in the store at this point, so a known_hosts write
			// failure reports UpdateFailedException while the record changes remain.
			return updatedStorage;
		} catch (XSBRecordDoesNotExistException e) {
			throw StorageNotFoundException.forId(id, e);
		} catch (RetrievalFailedException e) {
			throw UpdateFailedException.withReasonMessage(id, "Failed to retrieved updated storage from persistence", e);
		} catch (StorageProviderFactoryNotFoundException  |
				AuthenticationDataNotSupportedException  |
				StorageIdentityNotFoundException e) {
			throw UpdateFailedException.withReasonMessage(id, e.getMessage(), e);
		} catch (StorageCommonSiteDoesNotExistException e) {
			// Raised by store.verifySite when the requested site is unknown.
			throw UpdateFailedException.withReasonMessage(id, "Provided site does not exist", e);
		} catch (RegistrationFailedException e) {
			throw UpdateFailedException.withReasonMessage(id,
					"Failed to update the known_hosts file", e);
		}
	}

	//-------------------------------------------------------------------------

	private String updateRegistrationKey(StorageDescriptor descriptor,
										 StorageSaveRequest request,
										 StorageProviderFactory providerFactory) {
		// Unlike the public createApiKey, this does not look up an existing key by name: any
		// non-null registration key leads to a new API key.
		String registrationKey = request.getRegistrationKey();
		// No update is needed to registration key
		if (registrationKey == null) {
			return null;
		}

		String identityKeyHref = createApiKey(providerFactory, descriptor, registrationKey);
		return identityKeyHref;
	}

	//-------------------------------------------------------------------------

	private void deleteKey(String userHref) {
		// Deletion failures are logged and ignored, so a leftover key never fails an update that
		// has already been persisted.
		if (userHref == null) {
			return;
		}
		try {
			authenticator.deleteKey(userHref);
		} catch (Exception e) {
			logger.info("Failed to detlete old user key: {}", userHref);
		}
	}

	//-------------------------------------------------------------------------

	/*
	 *	This is not a nice method.  It is kind of a hybrid of Update and Reload
	 */
	private void updateExistingStorage(StorageDescriptor existingStorage,
									   StorageSaveRequest request,
									   StorageProviderFactory providerFactory)
			throws StorageIdentityNotFoundException, StorageConnectionException, AuthenticationDataNotSupportedException {
		/*
		 * updates to use storage.setXXX and them a store.update(storage) rather than deleting the storage
		 * and creating a new one because we have found a use case where
		 * if we remove a vsnap that has demo storages on it, it will remove the checks that let you add
		 * the same storage as another demo storage on a different vsnap in a different site.
		 * so once you removed the first vsnap, then added it back to a site, and then delete existing demo
		 * map, you won't be allowed to map the same storages again.
		 */

		String siteId = existingStorage.getSiteId(); // current site id

		// Each field is copied only when the request sets it; null, or zero for the port, keeps
		// the stored value.
		if (request.getHostAddress() != null) {
			existingStorage.setHostAddress(request.getHostAddress());
		}
		if (request.getName() != null) {
			existingStorage.setName(request.getName());
		}
		if (request.getUser() != null) {
			existingStorage.setUser(request.getUser());
		}
		if (request.getComment() != null) {
			existingStorage.setComment(request.getComment());
		}

		if (request.getPortNumber() != 0) {
			existingStorage.setPortNumber(request.getPortNumber());
		}
		if (request.getSslConnection() != null) {
			existingStorage.setSslConnection(request.getSslConnection());
		}

		// Can verify siteId immediately
		if (request.getSiteId() != null) {
			// The site must exist and satisfy the site rules before the descriptor's site id
			// changes; the stored site id read above is passed as the existing value.
			store.verifySite(request.getSiteId());
			verifySiteRestrictions(existingStorage.getId(), existingStorage.getStorageType(), siteId, request.getSiteId());
			existingStorage.setSiteId(request.getSiteId());
		}
		if (request.getMaxStreams() != null) {
			existingStorage.setMaxStreams(request.getMaxStreams());
		}
		if (request.getCertificate() != null) {
			existingStorage.setCertificate(request.getCertificate());
		}


		String oldUserHref = null;
		// A new registration key yields a new user href; the old href is kept so its key is
		// deleted only after store.update succeeds.
		String userHref = updateRegistrationKey(existingStorage, request, providerFactory);
		if (userHref != null) {
			// keep a copy for deletion
			oldUserHref = existingStorage.getUserHref();
			ObjWithHref user = new ObjWithHref();
			user.setHref(userHref);
			existingStorage.setUser(user);
		}

		// Build user inputted SSH key when available based on API call
		StorageSshKey userInputSSHKey = null;
		// Same rule as registration: a user key needs both a type and a fingerprint.
		if (request.getKeyType() != null && request.getKeyFingerprint() != null) {
			userInputSSHKey = new StorageSshKey(request.getKeyType(), null, request.getKeyFingerprint());
		}

		// Update run time metadata from provider
		// * user might have changed hostaddress and/or port
		// * run time metadata: storage properties (SSH keys)
		updateWithMetadata(existingStorage, providerFactory, request.getIsFromTofu(), userInputSSHKey, request.getSkipSshKeys());

		// Persists the field changes, new user, site id and fetched metadata as one update of the
		// existing record, which keeps its id.
		store.update(existingStorage);
		deleteKey(oldUserHref);
	}


	//-------------------------------------------------------------------------


	private void updateWithMetadata(StorageDescriptor existingStorage, StorageProviderFactory providerFactory,
									boolean isFromTofu, StorageSshKey userInputSshKey, boolean skipSshKeys)
			throws StorageIdentityNotFoundException, StorageConnectionException, AuthenticationDataNotSupportedException{
		// The provider is built from the descriptor after the field changes, so a new host, port
		// or user is used for the metadata fetch.
		UsernamePasswordAuthenticationData authData
				= authenticator.createUsernamePasswordAuthenticationData(existingStorage);
		StorageProvider provider = providerFactory.createStorageProvider(existingStorage.getEndpoint(), authData);

		// boolean value to iindicate whether is from tofu. If so, set TOFU to false
		provider.setTofu(!isFromTofu);

		// TOFU was set to the negation of isFromTofu just before this, so it applies to both the
		// metadata and the SSH key calls.
		StorageMetadata storageMetaData = provider.getMetadata();

		// Cataloguer doesn't need ssh keys. We only need to update ssh keys when we do registration.
		if (!skipSshKeys) {
			// When skipSshKeys is set, SSHKeys is left as whatever the provider metadata carries.
			StorageSshKeys sshKeys = provider.getSshKeys(userInputSshKey);

			if (sshKeys != null && sshKeys.getKeys() != null && sshKeys.getKeys().size() != 0) {
				if (storageMetaData.getProperties() != null) {
					if (userInputSshKey != null) {
						// Only the first provider key is compared with the user key. On a mismatch
						// the stored keys become just the user key, whose key body is null.
						// Example: the provider reports one key whose fingerprint differs from the
						// request, so SSHKeys holds only the user's type and fingerprint.
						if (!sshKeys.getKeys().get(0).equals(userInputSshKey)) {
							// If SSH key does not match user input, overwrite fingerprint to user input uyer input value
							List<StorageSshKey> userInputKeys = new ArrayList<>();
							userInputKeys.add(userInputSshKey);
							StorageSshKeys newKeys = new StorageSshKeys(userInputKeys);
							storageMetaData.getProperties().put("SSHKeys", newKeys);
						} else {
							// If SSH matches user input , leave vsnap ssh key value
							storageMetaData.getProperties().put("SSHKeys", sshKeys);
						}
					} else {
						// If user input is null ( such as cataloguer ), leave vsnap ssh key value
						storageMetaData.getProperties().put("SSHKeys", sshKeys);
					}
				}
			}
		}
		// The properties, with SSHKeys possibly replaced above, and the host id both come from the
		// metadata fetched in this call.
		existingStorage.setProperties(storageMetaData.getProperties());
		existingStorage.setHostId(storageMetaData.getHostId());
	}

	//-------------------------------------------------------------------------


	private StorageServer getStorageServer(Storage storage, StorageClient client, StorageProvider provider, String storageServerId) throws RetrievalFailedException, StorageConnectionException {
		// Fills the server request from the client's system info, so each server lookup calls
		// getSystemInfo twice.
		StorageServerRequest request = new StorageServerRequest(storage);
		request.setStorageClient(client);
		request.setSystemId(client.getSystemInfo().getSystemId());
		request.setServerName(client.getSystemInfo().getName());
		request.setServerId(storageServerId);

		return provider.createStorageServer(request);
	}

	//-------------------------------------------------------------------------


	private Capacity getCapacity(StorageServer storageServer) throws StorageConnectionException, StoragePoolGetException {
		// Sums free space and size over valid SPP pools only; a server with none contributes zero.
		StoragePool[] pools = storageServer.getStoragePools();
		Capacity retVal = new Capacity();
		for(StoragePool p: pools) {
			if (p.isValidSppPool()) {
				retVal.free += p.getFreeSpace();
				retVal.total += p.getSize();
			}
		}
		return retVal;
	}

	//-------------------------------------------------------------------------


	private Capacity getCapacity(StorageDescriptor desc, StorageProvider provider) throws RetrievalFailedException, StorageConnectionException, StoragePoolGetException {
		// Adds up the capacity of each storage server. Example: two servers, each with one valid
		// pool of size 100 and free 40, give total 200 and free 80.
		Capacity retVal = new Capacity();
		StorageClient client = provider.createClient();
		Storage storage = toStorage(desc);
		String[] serverIds = storage.getStorageServersIds();
		for(String s: serverIds) {
			StorageServer server = getStorageServer(storage, client, provider, s);
			Capacity c = getCapacity(server);
			retVal.free += c.free;
			retVal.total += c.total;
		}
		return retVal;
	}

	//-------------------------------------------------------------------------


	private ActiveDirectoryInfo getActiveDirectoryInfo(StorageDescriptor desc, StorageProvider provider) throws RetrievalFailedException, StorageConnectionException, StoragePoolGetException {
		/*
		 * All storage servers contain the same active directory information:
		 * Therefore, just fetch one storage server
		 */
		Storage storage = toStorage(desc);
		// Looks up the server by the descriptor's id and reads its ADS map; with no ads_domain the
		// method returns null, while the server and workgroup entries are optional.
		Map<String, String> props = storage.getStorageServer(desc.getId()).getAdsInfo();
		String domainProp = props.get("ads_domain");
		if (domainProp == null) {
			return null;
		}
		ActiveDirectoryInfo retVal = new ActiveDirectoryInfo();
		retVal.setDomain(domainProp);
		retVal.setServer(props.get("ads_server"));

		String workGroup = props.get("ads_workgroup");
		if (workGroup != null) {
			retVal.setWorkgroup(workGroup);
		}

		return retVal;
	}

	//-------------------------------------------------------------------------


	@Override
	public Storage refresh(String id) throws RetrievalFailedException, StorageNotFoundException {
		// Refresh first updates the stored descriptor from the provider, then fetches and stores
		// statistics; a connection failure in the first step marks the storage offline and skips
		// the statistics.
		logger.info("Refreshed storage with ID " + id);
		Storage retVal = refreshStore(id);
		updateStatisticsForStorage(retVal);
		return retVal;
	}

	//-------------------------------------------------------------------------


	private Storage refreshStore(String id)
			throws RetrievalFailedException, StorageNotFoundException {
		// Throws StorageNotFoundException for an unknown id before any provider contact.
		StorageDescriptor existingStorage = findById(id);
		try {
			Map<String, Object> props = existingStorage.getProperties();

			// A new map is used when the stored properties are null, so capacity and directory
			// info can still be added.
			if (props == null) {
				props = new HashMap<>();
			}

			StorageProvider provider = getProvider(existingStorage);

			String version = provider.createClient().getSystemInfo().getVersion();
			String initializedStatus = provider.createClient().getSystemInfo().getInitalizedStatus();

			// Capacity and directory info are best effort: their failures do not stop the refresh,
			// and only the capacity failure is logged.
			try {
				Capacity capacity = getCapacity(existingStorage, provider);
				props.put("capacity", JSONObject.fromObject(capacity));
			} catch (Exception e) {
				logger.warn(String.format("Unable to determine capacity for %s: %s", existingStorage.getHostAddress(), e.getMessage()));
			}

			try {
				ActiveDirectoryInfo adInfo = getActiveDirectoryInfo(existingStorage, provider);
				// A null result removes an activeDirectoryInfo entry left by an earlier refresh.
				if (adInfo != null) {
					props.put("activeDirectoryInfo", JSONObject.fromObject(adInfo));
				} else if (props.containsKey("activeDirectoryInfo")) {
					props.remove("activeDirectoryInfo");
				}
			} catch (Exception e) {

			}

			existingStorage.setProperties(props);
			existingStorage.setVersion(version);
			existingStorage.setInitalizedStatus(initializedStatus);

			store.update(existingStorage);
			// Returns a fresh read through retrieve rather than the changed descriptor.
			return retrieve(id);
		} catch (StorageConnectionException | HostNotFoundException e) {
			// Only connection and host lookup failures mark the storage offline; the offline state
			// is persisted before the exception is rethrown with the host address.
			existingStorage.markOffline();
			store.update(existingStorage);
			throw StorageConnectionException.withName(existingStorage.getHostAddress(), e);
		}
	}

	//-------------------------------------------------------------------------


	private void updateStatisticsForStorage(Storage storage) {
		StorageStatistics statistics = storage.findLatestStatistics().join();
		// Reaching here means refreshStore connected, so an offline storage is set back to READY
		// before its statistics are stored.
		if (storage.isOffline()) {
			updateStatusById(storage.getId(), Storage.Status.READY);
			logger.info("Updated state of storage with ID " + storage.getId() + " to ready (was offline) since connection can be established to storage");
		}
		updateStatisticsById(storage.getId(), statistics);
		logger.info("Updated statistics for storage with ID " + storage.getId());
	}

	//-------------------------------------------------------------------------


	private StorageDescriptor findById(String id)  {
		// Same not-found mapping as retrieve, without the null and empty id checks.
		try {
			return store.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			throw StorageNotFoundException.forId(id, e);
		}
	}

	//-------------------------------------------------------------------------


	@Override
	public List<Storage> getStoragesBy(Predicate<StorageDescriptor> filter) throws RetrievalFailedException {
		// Filters all descriptors first, then builds a Storage for each match; unlike retrieveAll,
		// one failing descriptor aborts the call with RetrievalFailedException.
		final List<StorageDescriptor> descriptors = store.listAll()
				.stream()
				.filter(filter)
				.collect(Collectors.toList());

		final List<Storage> storages = new ArrayList<>();
		for (StorageDescriptor descriptor: descriptors) {
			storages.add(toStorage(descriptor));
		}

		return storages;
	}

	//-------------------------------------------------------------------------


	@Override
	public Storage updateStatisticsById(String id, StorageStatistics statistics) throws StorageNotFoundException {
		try {
			Assertion.notNullOrThrow(id, StorageNotFoundException.forId(id));
			Assertion.notEmptyOrThrow(id, StorageNotFoundException.forId("<empty string>"));

			// Re-reads after the update so the returned Storage reflects what was persisted; a
			// provider lookup failure is also reported as not found.
			StorageDescriptor storage = store.read(id);
			if (storage == null) {
				throw StorageNotFoundException.forId(id);
			}
			storage.setStatistics(statistics);
			store.update(storage);

			return toStorage(store.read(id));
		} catch (XSBRecordDoesNotExistException | RetrievalFailedException e) {
			throw StorageNotFoundException.forId(id, e);
		}
	}

	//-------------------------------------------------------------------------


	@Override
	public Storage updateStatusById(String id, Storage.Status status) throws StorageNotFoundException {
		try {
			Assertion.notNullOrThrow(id, StorageNotFoundException.forId(id));
			Assertion.notEmptyOrThrow(id, StorageNotFoundException.forId("<empty string>"));

			StorageDescriptor storage = store.read(id);
			if (storage == null) {
				throw StorageNotFoundException.forId(id);
			}

			// The status tag goes into the descriptor's initialized-status field, the same field
			// that registration and refresh set.
			storage.setInitalizedStatus(status.getTag());
			store.update(storage);

			return toStorage(store.read(id));
		} catch (XSBRecordDoesNotExistException | RetrievalFailedException e) {
			throw StorageNotFoundException.forId(id, e);
		}
	}


	//-------------------------------------------------------------------------


	@Override
	public void updateDemoDelete(String id) {
		// Reads and rewrites the record with its demo flag cleared; there is no id check, so an
		// unknown id yields whatever the store throws.
		StorageDescriptor demoVsnap = store.read(id);
		demoVsnap.setDemo(false);
		store.update(demoVsnap);
	}

	//-------------------------------------------------------------------------


	@Override
	public List<Storage> registerMulti (StorageSaveRequest request) throws RegistrationFailedException, StorageExistsException {
		// Builds one descriptor per region from the same request and creates each without
		// contacting the provider; no preprocessing, metadata, known_hosts or throttle step runs.
		// On a StorageConnectionException the storages created so far are unregistered before the
		// failure is thrown.
		final List<Storage> stgList = new ArrayList<Storage>();
		for(String i : request.getRegionList()) {
			try {
				StorageDescriptor descriptor = mapper.mapToDescriptorForEachRegion(request, i);

				logger.debug("THREAD create stg started");
				Storage storage = createStorage(descriptor, false, request.getAddToCatJob());
				logger.debug("THREAD create stg ended");

				stgList.add(storage);
			} catch (StorageConnectionException e) {
				deleteStorages(stgList);
				throw new RegistrationFailedException(e.getMessage(), e);
			}
		}
		return stgList;
	}

	//-------------------------------------------------------------------------


	public void deleteStorages(List<Storage> storages) {
		// Each unregister failure is logged and the loop moves on to the next storage.
		for (Storage storage: storages) {
			try {
				unregister(storage.getId());
			} catch (Exception e1) {
				logger.info("Failed to remove storage: " + storage.getId(), e1);
			}
		}
	}

	//-------------------------------------------------------------------------


	@Override
	public List<Storage> retrieveAllForStatisticsUpdate() throws RetrievalFailedException {
		List<Storage> storages = new ArrayList<>();
		// Keeps only storages whose provider reports automatic statistics updates; descriptors
		// whose provider cannot be built are logged as errors and skipped.
		for (StorageDescriptor descriptor : store.listAll()) {
			try {
				StorageProvider provider = getProvider(descriptor);
				if (provider.supports().autoUpdateOfStatistics()) {
					storages.add(new StorageImpl(provider, descriptor));
				}
			} catch (StorageConnectionException | RetrievalFailedException e) {
				logger.error(e.getMessage(), e);
			}
		}

		return storages;
	}

	//-------------------------------------------------------------------------


	@Override
	public List<Storage> findAllBySiteId(String siteId) {
		// A descriptor whose provider cannot be built fails the whole call, since the exception
		// escapes the stream.
		return store.findAllBySiteId(siteId).stream().map(this::toStorage).collect(Collectors.toList());
	}


	//-------------------------------------------------------------------------


	@Override
	public String createApiKey(StorageSaveRequest request) {
		// Returns null when no registration key is given. Otherwise a stored key with this
		// registration key's name and the factory's key type is reused, and a new one is created
		// only when none exists. Example: two registrations of the same storage type with one
		// registration key share one key href.
		String registrationKey = request.getRegistrationKey();
		if (registrationKey == null) {
			return null;
		}

		final StorageDescriptor descriptor = mapper.mapToDescriptor(request);
		final String storageType = descriptor.getStorageType();
		StorageProviderFactory providerFactory = providerFactories.getStorageProviderFactory(storageType);
		String keyType = providerFactory.getKeyType();
		String identityKeyHref = authenticator.getKeyHrefByNameAndType(registrationKey, keyType);
		if (identityKeyHref != null) {
			return identityKeyHref;
		}

		identityKeyHref = createApiKey(providerFactory, descriptor, registrationKey);
		return identityKeyHref;
	}

	//-------------------------------------------------------------------------


	private String createApiKey(final StorageProviderFactory providerFactory,
								final StorageDescriptor descriptor, String registrationKey) {
		// The registration key serves as the password and is also passed to the provider's
		// createApiKey together with the local canonical hostname and the per-type unique id; the
		// authenticator stores the resulting key and returns its href.
		final UsernamePasswordAuthenticationData authData
				= new UsernamePasswordAuthenticationData("", registrationKey);
		final StorageProvider provider = providerFactory.createStorageProvider(descriptor.getEndpoint(), authData);
		final String hostname = getHostName();
		final String uniqueId = getUniqueId(descriptor.getStorageType());
		StorageApiKey apiKey = provider.createApiKey(hostname, uniqueId, registrationKey);
		final String identityKeyHref = authenticator.createKey(registrationKey, apiKey);
		return identityKeyHref;
	}

	//-------------------------------------------------------------------------


	@Override
	public StoragePool[] getStoragePools(StorageSaveRequest request) {
		// Registers nothing: it maps the request, possibly creating an API key through
		// configureUser, and asks the provider for the pools of an unsaved StorageImpl.
		configureUser(request);
		final StorageDescriptor descriptor = mapper.mapToDescriptor(request);
		final StorageProvider provider = getProvider(descriptor);
		final StorageImpl storage = new StorageImpl(provider, descriptor);
		final StoragePool[] pools = provider.getStoragePools(storage);
		return pools;
	}

	//-------------------------------------------------------------------------


	private synchronized String getUniqueId(String storageType) {
		// Synchronized so two calls on this instance cannot both create the key for a type. The
		// key is the first 20 characters of StringUtils.getMD5Hash of a random UUID, stored under
		// a name such as STORAGE_TYPE:VSNAP and returned on every later call; a failed read counts
		// as missing.
		final String name = "STORAGE_TYPE:" + storageType;

		UniqueKeyDTO uniqueKey = null;
		try {
			uniqueKey = uniqueKeyDao.readByName(name);
		} catch (Exception e) {
			// Ignore and try to create it
		}
		if (uniqueKey == null) {
			String key = StringUtils.getMD5Hash(UUID.randomUUID().toString()).substring(0, 20);
			uniqueKey = new UniqueKeyDTO();
			uniqueKey.setName(name);
			uniqueKey.setPrimaryKey(name);
			uniqueKey.setKey(key);
			uniqueKeyDao.create(uniqueKey);
		}

		return uniqueKey.getKey();
	}

	//-------------------------------------------------------------------------


	private String getHostName() {
		String hostname;
		try {
			// Failure to resolve the local host becomes an unchecked XSBException, which aborts
			// API key creation.
			hostname = InetAddress.getLocalHost().getCanonicalHostName();
		} catch (UnknownHostException e) {
			throw new XSBException("Failed to get local hostname", e);
		}

		return hostname;
	}

	//-------------------------------------------------------------------------


	@Override
	public StorageSshKey getStorageSshKey(StorageGetSshKeyRequest request) {
		// Builds an unsaved descriptor from the request only to choose a provider and endpoint;
		// nothing is persisted. An explicit username and password take precedence, otherwise the
		// authenticator derives credentials from the request's user.
		StorageDescriptor descriptor = new StorageDescriptor();
		descriptor.setStorageType(request.getStorageType());
		descriptor.setUser(request.getUser());
		descriptor.setHostAddress(request.getHostAddress());

		descriptor.setPortNumber(request.getPort());
		descriptor.setCertificate(request.getCertificate());
		final StorageProvider provider;
		if (request.getUsername() != null && request.getPassword() != null) {
			logger.debug("Use username/password to get provider");
			provider = getProvider(descriptor,
					new UsernamePasswordAuthenticationData(
							request.getUsername(), request.getPassword()));
		} else {
			logger.debug("Use user link to get provider");
			provider = getProvider(descriptor);
		}
		if (provider == null) {
			throw new XSBException("Cannot get storage provider.");
		}
		return provider.getPrimarySshKey();
	}

	//-------------------------------------------------------------------------


	private synchronized void UpdateKnownHostsFile(String fileName, String host, String keyType, String key)
			 throws RegistrationFailedException {
		// Rewrites the file so it holds exactly one entry for the host: every existing line naming
		// the host is dropped and the new entry is appended. When fileName is missing or empty,
		// the current user's ~/.ssh/known_hosts is read instead, but the result is always written
		// to fileName. Example: with lines "h1 ssh-rsa A" and "h1,h2 ssh-ed25519 B", updating h1
		// keeps neither and appends "h1 ssh-rsa C". Synchronized so concurrent updates on this
		// instance do not interleave.
		StringBuffer fileContent = new StringBuffer();
		logger.info(String.format("Updating file %s with '%s %s %s'", fileName, host, keyType, key));
		try {
			// Whitespace inside a value would split the entry into extra fields.
			if (!isKnownHostsField(host) || !isKnownHostsField(keyType) || !isKnownHostsField(key)) {
				throw new IllegalArgumentException("Host, key type and key must not contain whitespace");
			}
			File knownHostsFile = new File(fileName);
			if (!knownHostsFile.exists() || knownHostsFile.length() == 0) {
				logger.info(String.format("%s file is empty", fileName));
				// Fall back to the current user's known_hosts file
				knownHostsFile = new File(System.getProperty("user.home") + "/.ssh/known_hosts");
			}

			if (knownHostsFile.exists() && knownHostsFile.length() > 0) {
				try (Scanner scanner = new Scanner(knownHostsFile)) {
					while (scanner.hasNextLine()) {
						String line = scanner.nextLine();
						if (isEntryForHost(line, host)) {
							continue;
						}
						fileContent.append(line + System.lineSeparator());
					}
				}
			}

			String knownHostEntry = host + " " + keyType + " " + key;
			fileContent.append(knownHostEntry + System.lineSeparator());
			logger.info(String.format("Writing to %s file:\n%s", fileName, fileContent.toString()));
			try (FileWriter fw = new FileWriter(fileName)) {
				fw.write(fileContent.toString());
			}

		} catch (Exception e) {
			// Any failure, including the whitespace check, is reported as
			// RegistrationFailedException carrying the exception's text.
			logger.error(String.format("Failed to update %s, error: %s", fileName, e.toString()));
			throw new RegistrationFailedException(e.toString());
		}
	}

	private static boolean isKnownHostsField(String value) {
		// Null passes; any other value must contain no whitespace character.
		return value == null || value.chars().noneMatch(Character::isWhitespace);
	}

	private static boolean isEntryForHost(String line, String host) {
		// The host field is the text before the first whitespace, split on commas. Hashed names,
		// bracketed host:port forms and lines starting with a marker such as @cert-authority do
		// not match a plain host, and blank lines never match a non-empty host.
		String[] fields = line.trim().split("\\s+", 2);
		for (String name : fields[0].split(",")) {
			if (name.equals(host)) {
				return true;
			}
		}
		return false;
	}

}
