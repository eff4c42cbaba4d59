package com.seldevel.ecx.serviceprovider.common.storage.provider.service.impl;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionCatalog;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageDuplicateHostnameException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageDuplicateStorageException;
import com.seldevel.ecx.serviceprovider.common.storage.provider.Site;
import com.seldevel.ecx.serviceprovider.common.storage.provider.StorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.provider.StorageType;
import com.seldevel.ecx.serviceprovider.common.storage.provider.service.AuthenticationFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.provider.service.StorageDoesNotExistException;
import com.seldevel.ecx.serviceprovider.common.storage.provider.service.StorageProviderService;
import com.seldevel.ecx.serviceprovider.common.storage.provider.service.StorageProviderServiceException;
import com.seldevel.ecx.serviceprovider.common.storage.provider.service.StorageTypeNotSupportedException;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.plugin.ServiceInstances;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

/**
 * An implementation of {@link StorageProviderService}
 * that uses an instance list of {@link StorageProvider} objects.
 * 
 */
public class OsgiStorageProviderService implements StorageProviderService {

    private static final Logger logger =
        LoggerFactory.getLogger(OsgiStorageProviderService.class);

    private final ServiceInstances<StorageProvider> instances;
    private final OsgiStorageProviderCatalogSession catalogSession;
    /**
     * Create new storage provider service.
     * 
     * @param instances list of available service instances
     *  (may be null, in which case no providers are available)
     */
    public OsgiStorageProviderService(

        ServiceInstances<StorageProvider> instances,
        OsgiStorageProviderCatalogSession catalogSession)
    {

        this.instances      = instances;
        this.catalogSession = catalogSession;

        // Logs once at construction; a null instance list logs a count of 0.
        logServiceInstances(findAllProviders());

    }

    /**
     * Log all system service instances (for later debugging)
     * 
     * @param availableProviders list of available providers
     *  (cannot be null)
     */
    private static void logServiceInstances(

        List<StorageProvider> availableProviders)
    {

        // The count is logged first so an empty provider set is still visible when no provider
        // lines follow.
        logger.info("Available storage providers: {}",
                    availableProviders.size());

        for (StorageProvider provider : availableProviders) {
            logger.info("  ==> Storage Provider [" +
                        provider.getDisplayName() + "]");
        }

    }

    /**
     * Find all the storage provider objects available
     * in the system.
     * 
     * @return list of available storage provider instances
     *  (never returns null!)
     */
    private List<StorageProvider> findAllProviders() {

        // Providers are read from the instance list again on every call rather than cached, so
        // providers that appear or disappear take effect on the next call. A null list simply
        // yields no providers.
        if (instances == null)
            return new ArrayList<StorageProvider>();

        List<StorageProvider> providers = new ArrayList<>();

        for (Object instance : instances.getAvailableSvcInstances()) {
            // Instances that are not StorageProviders are skipped without notice.
            if (StorageProvider.class.isAssignableFrom(instance.getClass()))
                providers.add((StorageProvider) instance);
        }

        return providers;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<StorageType> findAllSupportedTypes() {

        List<StorageType> types = new ArrayList<>();

        for (StorageProvider provider : findAllProviders()) {
            // Types are concatenated in provider order; duplicates across providers are kept.
            types.addAll(provider.getSupportedTypes());
        }

        return types;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Storage registerStorage(

        String               type,
        StorageCreateParams  info)
    {

        // Checked before the provider lookup, so a null info fails with NullPointerException even
        // for an unsupported type.
        if (info == null)
            throw new NullPointerException(
                "Registration information cannot be null");

        // Exceptions the caller must tell apart are rethrown unchanged; anything else is wrapped
        // in StorageProviderServiceException with the original as cause. The catch of Exception
        // has to stay last, since Java rejects a subtype catch placed after it.
        try {
            StorageProvider provider = findProviderByTypeOrThrow(type);
            return provider.registerStorage(type, info);
        }
        catch(StorageDoesNotExistException error) {
            // leave these untouched
            throw error;
        }
        catch(StorageTypeNotSupportedException error) {
            // leave these untouched
            throw error;
        }
        catch(AuthenticationFailedException error) {
            // leave these untouched
            throw error;
        }
        catch(StorageDuplicateStorageException error) {
            // leave these untouched
            throw error;
        }
        catch(StorageDuplicateHostnameException error) {
            // leave these untouched
            throw error;
        }
        catch(Exception error) {
            // map to generic service exception
            throw new StorageProviderServiceException(
                error.getMessage(), error);
        }

    }

    /**
     * Find the storage provider that supports a specific storage type.
     * Will throw a runtime exception if the specified type is not
     * supported by any of the configured service instances.
     * 
     * @param type the storage type to find the service for
     *  (cannot be null)
     * @return found storage provider for this storage type
     *  (never returns null - exception is thrown instead)
     */
    private StorageProvider findProviderByTypeOrThrow(

        final String type)
    {

        // Never returns null: an unsupported type throws StorageTypeNotSupportedException naming
        // the type.
        return findProviderByType(type).orElseThrow(
                   new Optional.Supplier<StorageTypeNotSupportedException>() {

            @Override
            public StorageTypeNotSupportedException get() {
                return new StorageTypeNotSupportedException(type);
            }

        });

    }

    /**
     * Find the storage provider that supports a specific storage type.
     * Returns an empty optional if the specified type is not supported
     * by any of the configured service instances.
     * 
     * @param type the storage type to find the service for
     *  (cannot be null)
     * @return found storage provider for this storage type or empty
     *  optional instance
     */
    private Optional<StorageProvider> findProviderByType(

        String type)
    {

        for (StorageProvider provider : findAllProviders()) {
            for (StorageType supportedType : provider.getSupportedTypes()) {
                // The first provider with an accepting type wins, so when two providers accept the
                // same type, the order of the instance list decides which one handles it.
                if (supportedType.accepts(type))
                    return Optional.of(provider);
            }
        }

        return Optional.empty();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<Storage> findStorageByTypeAndId(String type, long id) {

        // Only the unsupported-type error passes through; any other error, including a
        // does-not-exist error from the provider, is wrapped.
        try {
            StorageProvider provider = findProviderByTypeOrThrow(type);
            return provider.findStorageByTypeAndId(type, id);
        }
        catch(StorageTypeNotSupportedException error) {
            // leave these untouched
            throw error;
        }
        catch(Exception error) { // mapped to generic service exception
            throw new StorageProviderServiceException(
                error.getMessage(), error);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Storage> findAllStoragesBySite(Site site) {

        if (site == null)
            // check parameter!
            throw new NullPointerException("Site cannot be null");

        try {
            List<Storage> storages = new ArrayList<>();

            // go through EVERY storage provider and merge the
            // storages found into a single list of storages
            for (StorageProvider provider : findAllProviders())
                storages.addAll(provider.findAllStoragesBySite(site));

            return storages;

        }
        catch(Exception error) { // mapped to generic service exception
            throw new StorageProviderServiceException(
                error.getMessage(), error);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Storage> findAllStoragesBySiteAndType(

        String type,
        Site   site)
    {

        // Checked before the provider lookup, so a null site fails with NullPointerException even
        // for an unsupported type.
        if (site == null)
            // check parameter!
            throw new NullPointerException("Site cannot be null");

        try {
            StorageProvider provider = findProviderByTypeOrThrow(type);
            return provider.findAllStoragesByTypeAndSite(type, site);
        }
        catch(StorageTypeNotSupportedException error) {
            // leave these untouched
            throw error;
        }
        catch(Exception error) { // mapped to generic service exception
            throw new StorageProviderServiceException(
                error.getMessage(), error);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Storage updateStorage(

        String               type,
        String               id,
        StorageCreateParams  update)
    {

        if (update == null)
            throw new NullPointerException(
                "Update information cannot be null");

        try {
            StorageProvider provider = findProviderByTypeOrThrow(type);
            return provider.updateStorage(type, id, update);
        }
        catch(StorageDoesNotExistException error) {
            // leave these untouched
            throw error;
        }
        catch(StorageTypeNotSupportedException error) {
            // leave these untouched
            throw error;
        }
        catch(AuthenticationFailedException error) {
            // leave these untouched
            throw error;
        }
        catch(Exception error) {
            // map to generic service exception
            throw new StorageProviderServiceException(
                error.getMessage(), error);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteStorage(

        String  storageType,
        String  id)
    {

        // Authentication failures are wrapped here, unlike in registerStorage and updateStorage.
        try {
            StorageProvider provider = findProviderByTypeOrThrow(storageType);
            provider.deleteStorage(storageType, id);
        }
        catch(StorageDoesNotExistException error) {
            // leave these untouched
            throw error;
        }
        catch(StorageTypeNotSupportedException error) {
            // leave these untouched
            throw error;
        }
        catch(Exception error) {
            // map to generic service exception
            throw new StorageProviderServiceException(
                error.getMessage(), error);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public StorageSession createSession() {

        // Each session takes its own snapshot of the supported types when it is built.
        return new OsgiStorageProviderServiceSession(this);

    }


	public StorageSessionCatalog createCatalogSession(String sessionId) {
		// Each caller gets a catalog session of its own, with the shared one's collaborators and
		// its own session ID.
		OsgiStorageProviderCatalogSession session = new OsgiStorageProviderCatalogSession();
		ReflectionUtils.shallowCopyFieldState(this.catalogSession, session);
		session.setSession(sessionId);
		return session;
	}

	/**
     * Find all storages of the provider supporting the given type
     * that are visible to the given user.
     */
    public List<Storage>  findAllStoragesByUserAndType(final UserContext user, final String type) {
        try {
        	StorageProvider provider = findProviderByTypeOrThrow(type);
            // The type only selects the provider; the provider is queried by user with a null
            // href.
            return provider.findAllStoragesByUserAndHref(user, null);
        }
        catch (StorageDoesNotExistException e) {
        	throw e;
        }
        catch (StorageTypeNotSupportedException e) {
			//leave it untouched;
        	throw e;
		} catch(Exception error) {
            // map to generic service exception
            throw new StorageProviderServiceException(
                error.getMessage(), error);
        } 
    
     }


	@Override
	public List<Storage> findAllStoragesByType(String type) {
		try {
			StorageProvider provider = findProviderByTypeOrThrow(type);
			return provider.findAllStoragesByType(type);
		} catch (StorageDoesNotExistException e) {
			throw e;
		} catch (StorageTypeNotSupportedException e) {
			// leave it untouched;
			throw e;
		} catch (Exception error) {
			// map to generic service exception
			throw new StorageProviderServiceException(error.getMessage(),
					error);
		}

	}


	@Override
	public List<Storage> findAllStorages() {
		List<Storage> foundStorages=new ArrayList<Storage>();
		for (StorageProvider storageProvider:findAllProviders()) {
			// Providers returning null are skipped. There is no exception mapping here, so
			// provider errors reach the caller as thrown.
			List<Storage> storageList = storageProvider.findAllStorages();
			if (storageList!=null) {
				foundStorages.addAll(storageList);
			}
		}
		return foundStorages;
	}

}
