/*
 * Wraps another StorageRepository, passes each call through to it and writes an audit entry around
 * most calls. Mutating calls log a success entry with the storage type and host address. They log
 * a failure entry with the id, when one exists, and the exception message. Read calls log only
 * failures. In every logged case the original exception is rethrown unchanged, so callers see the
 * same results and errors as from the wrapped repository. The decorator holds no state beyond the
 * delegate and the logger.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.repository;

import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.Operation;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageGetSshKeyRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSaveRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKey;
import com.seldevel.ecx.serviceprovider.common.storage.StorageStatistics;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RegistrationFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.UnregistrationFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.UpdateFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.factory.logging.Messages;
import com.seldevel.ecx.serviceprovider.common.storage.store.StorageDescriptor;

import java.util.List;
import java.util.function.Predicate;

public class AuditLoggingStorageRepositoryDecorator implements StorageRepository {

  /**
   * The delegate that does the real work; it is final, so it is fixed at construction.
   */
  private final StorageRepository repository;
  private final HttpAuditLogger logger;

  public AuditLoggingStorageRepositoryDecorator(StorageRepository repository, HttpAuditLogger logger) {
    this.repository = repository;
    this.logger = logger;
  }

  /**
   * Failure entries carry only the exception message, because no storage id exists before
   * registration succeeds. An exception of any type not caught here is not logged and propagates
   * as is.
   */
  @Override
  public Storage register(StorageSaveRequest request) throws RegistrationFailedException, StorageExistsException {
    try {
      Storage storage = repository.register(request);
      logger.logByKeyWithParameters(Operation.REGISTER, Messages.Keys.REGISTER_SUCCESS,
          new Object[]{storage.getStorageType(), storage.getHostAddress()});
      return storage;
    } catch( RegistrationFailedException | StorageExistsException e ) {
      logger.logByKeyWithParameters(Operation.REGISTER, Messages.Keys.REGISTER_FAILURE,
          new Object[]{e.getMessage()});
      throw e;
    }
  }

  /**
   * Success is not audited. A failure logs the generic retrieve-all key, which lives outside
   * Messages.Keys and so has no storage prefix, with the label "storages" as its first parameter.
   */
  @Override
  public List<Storage> retrieveAll() throws RetrievalFailedException {
    try {
      return repository.retrieveAll();
    } catch (RetrievalFailedException e) {
      logger.logByKeyWithParameters(Operation.RETRIEVE_ALL, "AUDIT_LOG_RETRIEVE_ALL_FAILURE",
          new Object[]{Messages.RESOURCE_TYPES, e.getMessage()});
      throw e;
    }
  }

  /**
   * The requested id is logged on failure, for both a missing storage and a lower-level retrieval
   * error.
   */
  @Override
  public Storage retrieve(String id) throws StorageNotFoundException, RetrievalFailedException {
    try {
      return repository.retrieve(id);
    } catch (StorageNotFoundException | RetrievalFailedException e) {
      logger.logByKeyWithParameters(Operation.RETRIEVE, Messages.Keys.RETRIEVE_FAILURE,
          new Object[]{id, e.getMessage()});
      throw e;
    }
  }

  /**
   * Success parameters come from the returned storage rather than the id, so the entry names the
   * type and host of what was removed.
   */
  @Override
  public Storage unregister(String id) throws UnregistrationFailedException, StorageNotFoundException {
    try {
      Storage storage = repository.unregister(id);
      logger.logByKeyWithParameters(Operation.UNREGISTER, Messages.Keys.UNREGISTER_SUCCESS,
          new Object[]{storage.getStorageType(), storage.getHostAddress()});
      return storage;
    } catch( StorageNotFoundException | UnregistrationFailedException e ) {
      logger.logByKeyWithParameters(Operation.UNREGISTER, Messages.Keys.UNREGISTER_FAILURE,
          new Object[]{id, e.getMessage()});
      throw e;
    }
  }

  /**
   * Uses the same success and failure keys and parameters as the statistics and status setters
   * below, so audit entries from these three look alike.
   */
  @Override
  public Storage update(String id, StorageSaveRequest request)
          throws StorageNotFoundException, UpdateFailedException {
    try {
      Storage storage = repository.update(id, request);
      logger.logByKeyWithParameters(Operation.UPDATE, Messages.Keys.UPDATE_SUCCESS,
          new Object[]{storage.getStorageType(), storage.getHostAddress()});
      return storage;
    } catch (StorageNotFoundException | UpdateFailedException e) {
      logger.logByKeyWithParameters(Operation.UPDATE, Messages.Keys.UPDATE_FAILURE,
          new Object[]{id, e.getMessage()});
      throw e;
    }
  }

  @Override
  public Storage refresh(String id) throws RetrievalFailedException, StorageNotFoundException {
    // no audit trail, just move on.
    return repository.refresh(id);
  }

  /**
   * Logs the same retrieve-all failure entry as retrieveAll, so a failed filtered lookup reads
   * like an unfiltered one.
   */
  @Override
  public List<Storage> getStoragesBy(Predicate<StorageDescriptor> filter) throws RetrievalFailedException {
    try {
      return repository.getStoragesBy(filter);
    } catch (RetrievalFailedException e) {
      logger.logByKeyWithParameters(Operation.RETRIEVE_ALL, "AUDIT_LOG_RETRIEVE_ALL_FAILURE",
          new Object[]{Messages.RESOURCE_TYPES, e.getMessage()});
      throw e;
    }
  }

  /**
   * Only StorageNotFoundException is logged, because it is the one failure the signature declares.
   */
  @Override
  public Storage updateStatisticsById(String id, StorageStatistics statistics) throws StorageNotFoundException {
    try {
      Storage storage = repository.updateStatisticsById(id, statistics);
      logger.logByKeyWithParameters(Operation.UPDATE, Messages.Keys.UPDATE_SUCCESS,
          new Object[]{storage.getStorageType(), storage.getHostAddress()});
      return storage;
    } catch (StorageNotFoundException e) {
      logger.logByKeyWithParameters(Operation.UPDATE, Messages.Keys.UPDATE_FAILURE,
          new Object[]{id, e.getMessage()});
      throw e;
    }
  }

  @Override
  public Storage updateStatusById(String id, Storage.Status status) throws StorageNotFoundException {
    try {
      Storage storage = repository.updateStatusById(id, status);
      logger.logByKeyWithParameters(Operation.UPDATE, Messages.Keys.UPDATE_SUCCESS,
          new Object[]{storage.getStorageType(), storage.getHostAddress()});
      return storage;
    } catch (StorageNotFoundException e) {
      logger.logByKeyWithParameters(Operation.UPDATE, Messages.Keys.UPDATE_FAILURE,
          new Object[]{id, e.getMessage()});
      throw e;
    }
  }

  /**
   * Nothing is forwarded to the wrapped repository, so calling this through the decorator has no
   * effect.
   */
  @Override
  public void updateDemoDelete(String id) {
    // no audit trail for deleting demo type
  }

  /**
   * Writes one success entry per returned storage. For example, two created storages yield two
   * REGISTER_SUCCESS entries, and an empty list yields none.
   */
  @Override
  public List<Storage> registerMulti(StorageSaveRequest request)
          throws RegistrationFailedException, StorageExistsException {
    try {
      List<Storage> stgList = repository.registerMulti(request);
      for( Storage stg: stgList ) {
        logger.logByKeyWithParameters(Operation.REGISTER, Messages.Keys.REGISTER_SUCCESS,
            new Object[]{stg.getStorageType(), stg.getHostAddress()});
      }
      return stgList;
    } catch( RegistrationFailedException | StorageExistsException e ) {
      logger.logByKeyWithParameters(Operation.REGISTER, Messages.Keys.REGISTER_FAILURE,
          new Object[]{e.getMessage()});
      throw e;
    }
  }

  /**
   * Same failure handling as retrieveAll, applied to the listing used for statistics updates.
   */
  @Override
  public List<Storage> retrieveAllForStatisticsUpdate() throws RetrievalFailedException {
    try {
      return repository.retrieveAllForStatisticsUpdate();
    } catch (RetrievalFailedException e) {
      logger.logByKeyWithParameters(Operation.RETRIEVE_ALL, "AUDIT_LOG_RETRIEVE_ALL_FAILURE",
          new Object[]{Messages.RESOURCE_TYPES, e.getMessage()});
      throw e;
    }
  }

  /**
   * The method declares no checked exceptions yet catches and rethrows RetrievalFailedException,
   * which the compiler allows only if that exception is unchecked.
   */
  @Override
  public List<Storage> findAllBySiteId(String siteId) {
    try {
      return repository.findAllBySiteId(siteId);
    } catch (RetrievalFailedException e) {
      logger.logByKeyWithParameters(Operation.RETRIEVE_ALL, "AUDIT_LOG_RETRIEVE_ALL_FAILURE",
          new Object[]{Messages.RESOURCE_TYPES, e.getMessage()});
      throw e;
    }
  }

  /**
   * The delegate returns only an id, so the success entry takes type and host from the request
   * instead of a stored Storage.
   */
  @Override
  public String createApiKey(StorageSaveRequest request) {
    try {
      String id = repository.createApiKey(request);
      logger.logByKeyWithParameters(Operation.REGISTER, Messages.Keys.REGISTER_SUCCESS,
          new Object[]{request.getStorageType(), request.getHostAddress()});
      return id;
    } catch (RegistrationFailedException | StorageExistsException e) {
      logger.logByKeyWithParameters(Operation.REGISTER, Messages.Keys.REGISTER_FAILURE,
          new Object[]{e.getMessage()});
      throw e;
    }
  }

  /**
   * Logged under the REGISTER operation and register keys, with type and host taken from the
   * request, because only the pool array comes back.
   */
  @Override
  public StoragePool[] getStoragePools(StorageSaveRequest request) {
    try {
      StoragePool[] pools = repository.getStoragePools(request);
      logger.logByKeyWithParameters(Operation.REGISTER, Messages.Keys.REGISTER_SUCCESS,
          new Object[]{request.getStorageType(), request.getHostAddress()});
      return pools;
    } catch (RegistrationFailedException | StorageExistsException e) {
      logger.logByKeyWithParameters(Operation.REGISTER, Messages.Keys.REGISTER_FAILURE,
          new Object[]{e.getMessage()});
      throw e;
    }
  }

  /**
   * Passed straight through with no audit entry on success or failure.
   */
  @Override
  public StorageSshKey getStorageSshKey(StorageGetSshKeyRequest request) {
    return repository.getStorageSshKey(request);
  }

}
