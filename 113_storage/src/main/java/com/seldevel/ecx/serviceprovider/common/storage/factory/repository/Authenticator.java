package com.seldevel.ecx.serviceprovider.common.storage.factory.repository;

import com.seldevel.ecx.serviceprovider.common.storage.StorageApiKey;
import com.seldevel.ecx.serviceprovider.common.storage.auth.UsernamePasswordAuthenticationData;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageIdentityNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.store.StorageDescriptor;

/**
 * Supplies storage credentials and manages identity keys. createKey returns an href;
 * getKeyHrefByNameAndType looks one up by name and type; deleteKey takes an href.
 */
public interface Authenticator {
  /**
   * Include user name and password. If the password was encrypted by the API,
   * it must be returned decrypted.
   *
   * @param storage
   *          the user from which the username and password will be derived.
   * @return a holder for the listed properties
   */
  public UsernamePasswordAuthenticationData
      createUsernamePasswordAuthenticationData(StorageDescriptor storage) throws StorageIdentityNotFoundException;

  public String createKey(String name, StorageApiKey apiKey);

  public String getKeyHrefByNameAndType(String name, String type);

  public void deleteKey(String href);
}
