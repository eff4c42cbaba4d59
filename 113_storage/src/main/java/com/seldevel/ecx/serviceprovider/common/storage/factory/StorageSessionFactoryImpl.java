/*
 * Builds storage sessions and per-session catalogs from injected collaborators. A session is built
 * in three layers: a StorageSessionImpl over the provider factory collection, using a repository
 * wrapped in an audit-logging decorator, and then the whole session wrapped in
 * CachedStorageSessionDecorator. Each call produces a fresh session with its own decorators, while
 * the factory collection, repository and audit logger behind them are shared.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory;

import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProviderFactoryCollection;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionCatalog;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.factory.repository.AuditLoggingStorageRepositoryDecorator;
import com.seldevel.ecx.serviceprovider.common.storage.factory.repository.StorageRepository;
import com.syncsort.dp.xsb.commons.UserContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ReflectionUtils;

public class StorageSessionFactoryImpl implements StorageSessionFactory {

    @Autowired
    private StorageSessionCatalogImpl storageSessionCatalogImpl;
    @Autowired
    private StorageProviderFactoryCollection storageProviderFactories;
    @Autowired
    private StorageRepository storageRepository;
    @Autowired
    private HttpAuditLogger auditLogger;
    
    @Override
    public StorageSession getStorageSession(UserContext userId) {
        return createCachedStorageSession();
    }

    public StorageSessionCatalog getStorageSessionCatalog(String sessionId) {
        // Each caller gets a catalog of its own, with the shared one's collaborators and its own
        // session id.
        StorageSessionCatalogImpl catalog = new StorageSessionCatalogImpl();
        // Copies the injected catalog's fields into the new one by reflection as a shallow copy,
        // so collaborator references are shared and the session id set next changes only the copy.
        ReflectionUtils.shallowCopyFieldState(storageSessionCatalogImpl, catalog);
        catalog.setSession(sessionId);
        return catalog;
    }

    protected StorageSession createStorageSession() {
        return new StorageSessionImpl(storageProviderFactories, decoratedStorageRepository());
    }


    /**
     * A new audit-logging wrapper is created for each session around the one injected repository.
     */
    private StorageRepository decoratedStorageRepository() {
        return new AuditLoggingStorageRepositoryDecorator(storageRepository, auditLogger);
    }

    protected StorageSession createCachedStorageSession() {
        return new CachedStorageSessionDecorator(createStorageSession());
    }
}
