/*
 * Exposes storages stored as RestPluginStorageDTO rows through the StorageProvider interface,
 * binding each row to the plugin that supports the row's type. Every lookup runs from the
 * repository into findSessionedPluginByDto. That method wraps the row in a SessionableDto and
 * pairs the matching Plugin with the shared SessionManager through a SessionedPluginAdapter. Rows
 * whose type no plugin supports are left out of lists. Register and update both open a fresh
 * plugin session to fetch the remote PluginStorage before writing, so the stored plugin storage id
 * is what the remote side reports. Deletion checks associations first, deletes the row, then
 * clears the associations.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageCreationException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageDuplicateHostnameException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageDuplicateStorageException;
import com.seldevel.ecx.serviceprovider.common.storage.provider.Site;
import com.seldevel.ecx.serviceprovider.common.storage.provider.StorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.provider.StorageType;
import com.seldevel.ecx.serviceprovider.common.storage.provider.service.AuthenticationFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.provider.service.StorageDoesNotExistException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.RestPluginCatalogStorageObject;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.RestPluginStorage;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.internal.AssociationManager;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.internal.CatalogJobService;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.internal.SessionableDto;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.internal.SiteManager;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.Plugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.PluginManager;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginStorage;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.validator.PluginStorageValidator;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.FailedToConnectException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.FailedToFindRemoteStorageException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.IncorrectUsernameAndPasswordException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionManager;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Sessionable;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedPlugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedPluginAdapter;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.util.Strings;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogLoad;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.utility.Optional;
import com.syncsort.dp.xsb.persistence.dto.RestPluginStorageDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;

public class RestPluginStorageProvider implements StorageProvider {

	/**
	 * Property and path names handed to storageCatalogLoad.getObjects when listing a user's
	 * storages from the catalog.
	 */
	private static final String PROPERTY = "storages";
	private static final String PATH = "storage";
	
	private final PluginManager pluginManager;
	private final RestPluginStorageRepository repository;
	private final SiteManager siteManager;
	private final CatalogJobService catalogJobService;
	private final SessionManager sessionManager;
	private final AssociationManager associationManager;
	private final StorageCatalogLoad storageCatalogLoad;

	@Autowired
	public RestPluginStorageProvider(PluginManager pluginManager,
			RestPluginStorageRepository repository, SiteManager siteManager,
			CatalogJobService catalogJobService, SessionManager sessionManager,
			AssociationManager associationManager, StorageCatalogLoad storageCatalogLoad) {
		// Every collaborator is mandatory, so construction fails with a NullPointerException if
		// any is missing.
		this.pluginManager = Objects.requireNonNull(pluginManager);
		this.repository = Objects.requireNonNull(repository);
		this.siteManager = Objects.requireNonNull(siteManager);
		this.catalogJobService = Objects.requireNonNull(catalogJobService);
		this.sessionManager = Objects.requireNonNull(sessionManager);
		this.associationManager = Objects.requireNonNull(associationManager);
		this.storageCatalogLoad = Objects.requireNonNull(storageCatalogLoad);
	}
	
	public String getDisplayName() {
		return "REST Plugin";
	}

	public List<StorageType> getSupportedTypes() {
		return pluginManager.getSupportedTypes();
	}

	/**
	 * The lookup is by id alone, and the plugin is chosen from the row's stored type; the type
	 * argument only labels the returned RestPluginStorage. An unknown id gives the repository's
	 * empty Optional, and the mapping function returns null when no plugin supports the row's
	 * type.
	 */
	public Optional<Storage> findStorageByTypeAndId(final String type, long id) {
		return repository
			.findById(id)
			.map(new Optional.Function<RestPluginStorageDTO, Storage>() {
				@Override
				public Storage apply(RestPluginStorageDTO dto) {
					Optional<SessionedPlugin> possiblePluginStorage = findSessionedPluginByDto(dto);
					if (possiblePluginStorage.isPresent()) {
						return new RestPluginStorage(type, dto, possiblePluginStorage.get());
					} else {
						return null;
					}
				}
			});
	}

	/**
	 * Each call builds a new adapter, but all of them share the one sessionManager.
	 */
	private SessionedPluginAdapter createSessionablePlugin(Plugin plugin, Sessionable sessionable) {
		return new SessionedPluginAdapter(plugin, sessionManager, sessionable);
	}

	public List<Storage> findAllStoragesBySite(Site site) {
		return findStoragesForDtos(repository.findAllBySite(site));
	}

	/**
	 * Keeps input order and silently drops rows whose type has no plugin, so an empty or fully
	 * unsupported input gives an empty list.
	 */
	private List<Storage> findStoragesForDtos(List<RestPluginStorageDTO> dtos) {
		List<Storage> foundStorages = new ArrayList<Storage>();
		for (RestPluginStorageDTO dto : dtos) {
			Optional<RestPluginStorage> storageForDto = findStorageByDto(dto);
			if (storageForDto.isPresent()) {
				foundStorages.add(storageForDto.get());
			}
		}
		return foundStorages;
	}

	public List<Storage> findAllStoragesByTypeAndSite(String type, Site site) {
		return findStoragesForDtos(repository.findAllByTypeAndSite(type, site));
	}

	@Override
	public RestPluginStorage registerStorage(String type,
			StorageCreateParams storageCreateParams)
			throws StorageCreationException {

		final String methodName = "registerStorage";
		Objects.requireNonNull(type);
		Objects.requireNonNull(storageCreateParams);
		
		// The hostname duplicate check runs before any site or remote work, so a repeated host
		// fails without contacting the plugin.
		assertStorageWithSameHostNotAlreadyRegistered(storageCreateParams);
		// Must run before toDto, because it may write the default site id into the params that
		// toDto reads the site from.
		verifySite(storageCreateParams);
		
		try {
			RestPluginStorageDTO storage = toDto(type, storageCreateParams);
			SessionedPlugin plugin = findSessionedPluginOrFail(storage);
			// A fresh session is opened to reach the remote storage; if the plugin returns
			// nothing, registration stops with FailedToConnectException and nothing has been
			// persisted yet.
			PluginStorage pluginStorage = plugin.storage().findWithNewSession()
					.orElseThrow(new FailedToConnectException());
			// The remote id and vendor are copied onto the unsaved DTO before validation, because
			// the duplicate check below needs the plugin storage id.
			storage.setPluginStorageId(pluginStorage.getId());
			storage.setVendor(pluginStorage.getVendor());
			PluginStorageValidator.validate(methodName, pluginStorage);
			// Second duplicate guard: two different hostnames can reach the same remote storage,
			// which is caught here by its plugin storage id.
			if (repository.existsWithPluginStorageId(storage.getPluginStorageId())) {
				throw new StorageDuplicateStorageException();
			} else {
				RestPluginStorageDTO createdStorage = repository.create(storage);
				// The catalog job is added only after the row exists, and it receives the re-read
				// DTO carrying the id assigned by the DAO.
				catalogJobService.addToCatalogJob(storageCreateParams, createdStorage);
				return new RestPluginStorage(type, createdStorage, plugin);
			}
		} catch (IncorrectUsernameAndPasswordException e) {
			throw new AuthenticationFailedException("Could not register new storage due to incorrect credentials");
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Mutates the caller's params: a null site id is replaced by the default site id as a string,
	 * while a supplied id is only verified.
	 */
	private void verifySite(StorageCreateParams storageCreateParams) {
		// validate entered site
		if (storageCreateParams.getSiteId() != null) {
			siteManager.verifySite(storageCreateParams.getSiteId());
		} else {
			storageCreateParams.setSiteId(String.valueOf(siteManager.getDefaultSiteId()));
		}
	}

	/**
	 * Host names are compared case-insensitively by the repository, so "Host1" blocks "host1".
	 */
	private void assertStorageWithSameHostNotAlreadyRegistered(
			StorageCreateParams storageCreateParams)
					throws StorageCreationException {

		String hostname = storageCreateParams.getHostAddress();
		if (repository.existsWithHostname(hostname)) {
			throw StorageDuplicateHostnameException.forHostname(hostname);
		}
	}

	/**
	 * The host address fills both hostAddress and ipAddress, and the identity URL is stored as the
	 * user.
	 */
	private RestPluginStorageDTO toDto(String type, StorageCreateParams storageCreateParams) {
		long siteId = siteManager.extractSiteId(storageCreateParams);
		RestPluginStorageDTO storage = new RestPluginStorageDTO();
		storage.setName(storageCreateParams.getName());
		storage.setHostAddress(storageCreateParams.getHostAddress());
		storage.setIpAddress(storageCreateParams.getHostAddress());
		storage.setComment(storageCreateParams.getComment());
		storage.setUser(storageCreateParams.getIdentityUrl());
		storage.setPortNumber(storageCreateParams.getPortNumber());
		storage.setType(type);
		storage.setSiteId(siteId);
		storage.setProperties(storageCreateParams.getPropertiesJson());
		return storage;
	}

	/**
	 * Turns a missing plugin for the DTO's type into FailedToFindRemoteStorageException.
	 */
	private SessionedPlugin findSessionedPluginOrFail(
			RestPluginStorageDTO dto) {
		return findSessionedPluginByDto(dto)
				.orElseThrow(new FailedToFindRemoteStorageException());
	}

	/**
	 * Partial update: each field is overwritten only when supplied. That means a non-null site id
	 * or name (an empty name is accepted), populated host and comment, an identity URL with a
	 * populated href, a non-zero port and non-null properties. A port of 0 therefore cannot be
	 * stored this way. An unknown id throws StorageDoesNotExistException from findByIdIfExists.
	 */
	@Override
	public RestPluginStorage updateStorage(String type, String id,
			StorageCreateParams update) {

		long uid = toId(id);
		RestPluginStorageDTO existingStorage = repository.findByIdIfExists(uid);
		if (update.getSiteId() != null) {
			existingStorage.setSiteId(siteManager.extractSiteId(update));
		}
		if (update.getName() != null) {
			existingStorage.setName(update.getName());
		}
		if (Strings.isPopulated(update.getHostAddress())) {
			existingStorage.setHostAddress(update.getHostAddress());
		}
		if (Strings.isPopulated(update.getComment())) {
			existingStorage.setComment(update.getComment());
		}
		if (update.getIdentityUrl() != null && Strings.isPopulated(update.getIdentityUrl().getHref())) {
			existingStorage.setUser(update.getIdentityUrl());
		}
		if (update.getPortNumber() != 0) {
			existingStorage.setPortNumber(update.getPortNumber());
		}
		if (update.getPropertiesJson() != null) {
			existingStorage.setProperties(update.getPropertiesJson());
		}
		// The type is always replaced and is set before the plugin lookup, so the plugin is chosen
		// by the new type.
		existingStorage.setType(type);

		SessionedPlugin plugin = findSessionedPluginOrFail(existingStorage);
		// The remote storage is re-resolved with the updated fields; if that fails, the repository
		// is untouched because the write happens afterwards.
		PluginStorage pluginStorage = plugin.storage().findWithNewSession()
				.orElseThrow(new FailedToConnectException());
		existingStorage.setPluginStorageId(pluginStorage.getId());
		RestPluginStorageDTO updatedStorage = repository.update(uid, existingStorage);
		return new RestPluginStorage(type, updatedStorage, plugin);
	}

	/**
	 * Non-numeric input such as "abc", or null, makes Long.valueOf throw NumberFormatException,
	 * which is reported as StorageDoesNotExistException; otherwise the Long is unboxed.
	 */
	private static long toId(String id) {
		try {
			return Long.valueOf(id);
		} catch (NumberFormatException e) {
			throw new StorageDoesNotExistException("Invalid storage ID (expected long value): " + id);
		}
	}

	public void deleteStorage(String type, String id) {

		// Order matters: associations are checked before the row is removed, and cleared only
		// after the delete succeeds.
		associationManager.assertNoAssociations(type, id);
		repository.delete(toId(id));
		associationManager.removeAllAssociation(type, id);
	}

	/**
	 * Catalog entries are loaded for the user and href, and each entry's id is resolved against
	 * the repository. Entries with no matching row or no supporting plugin are skipped.
	 */
	public List<Storage> findAllStoragesByUserAndHref(UserContext user,
			String userHref) {
		final List<Storage> storages = new ArrayList<Storage>();
		RestPluginCatalogStorageObject[] catalogs = 
				storageCatalogLoad.getObjects(user, userHref, PATH, PROPERTY, 
						RestPluginCatalogStorageObject.class, null);
		for (RestPluginCatalogStorageObject catalog: catalogs) {
			findStorageById(Long.valueOf(catalog.getId()))
				.ifPresent(new Optional.Consumer<Storage>() {
					@Override
					public void accept(Storage storage) {
						storages.add(storage);
					}
				});
		}
		return storages;
	}
	
	/**
	 * Same as findStorageByTypeAndId, except that the result is labelled with the row's own stored
	 * type.
	 */
	private Optional<Storage> findStorageById(long id) {
		return repository
				.findById(id)
				.map(new Optional.Function<RestPluginStorageDTO, Storage>() {
					@Override
					public Storage apply(RestPluginStorageDTO dto) {
						Optional<SessionedPlugin> possiblePluginStorage = findSessionedPluginByDto(dto);
						if (possiblePluginStorage.isPresent()) {
							return new RestPluginStorage(dto.getType(), dto, possiblePluginStorage.get());
						} else {
							return null;
						}
					}
				});
	}

	public List<Storage> findAllStoragesByType(String type) {
		List<Storage> storages = new ArrayList<Storage>();
		// If no plugin supports the type, an empty list is returned without reading the
		// repository.
		Optional<Plugin> plugin = pluginManager.findBySupportedType(type);
		if (plugin.isPresent()) {
			// The repository matches the type case-insensitively, and each row is then bound
			// through its own stored type.
			List<RestPluginStorageDTO> dtos = findAllDtosByType(type);
			for (RestPluginStorageDTO dto : dtos) {
				Optional<RestPluginStorage> storage = findStorageByDto(dto);
				if (storage.isPresent()) {
					storages.add(storage.get());
				}
			}
		}
		return storages;
	}

	private Optional<RestPluginStorage> findStorageByDto(
			final RestPluginStorageDTO dto) {
		// Captured as a final local so the anonymous function can label the storage.
		final String type = dto.getType();
			return findSessionedPluginByDto(dto)
				.map(new Optional.Function<SessionedPlugin, RestPluginStorage>() {
					@Override
					public RestPluginStorage apply(SessionedPlugin plugin) {
						return new RestPluginStorage(type, dto, plugin);
					}
				});
	}

	private Optional<SessionedPlugin> findSessionedPluginByDto(
			RestPluginStorageDTO dto) {
		// The row is exposed as a Sessionable, so the plugin is picked by the row's type and the
		// session is keyed to that row.
		Sessionable sessionable = new SessionableDto(dto);
		Optional<Plugin> plugin = pluginManager.findBySupportedType(sessionable
				.getType());
		if (plugin.isPresent()) {
			SessionedPlugin sessionedPlugin = createSessionablePlugin(
					plugin.get(), sessionable);
			return Optional.of(sessionedPlugin);
		}
		return Optional.empty();
	}

	private List<RestPluginStorageDTO> findAllDtosByType(String type) {
		return repository.findAllByType(type);
	}

	/**
	 * Lists every row, dropping those whose type no plugin supports.
	 */
	public List<Storage> findAllStorages() {
		return findStoragesForDtos(repository.findAll());
	}
}
