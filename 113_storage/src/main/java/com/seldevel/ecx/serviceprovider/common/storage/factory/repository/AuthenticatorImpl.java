/*
 * Supplies storage credentials and manages stored API keys. Credential lookup first checks that
 * the descriptor carries a user or a registration key, then takes one of two paths. Key-based
 * descriptors fetch the credential from the identity key REST client by user href. User-based ones
 * read an identity user record from the DAO and decrypt its password using that record's own
 * serialized properties. Key create, lookup and delete calls go straight to the REST client.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.repository;

import com.seldevel.ecx.serviceprovider.common.storage.StorageApiKey;
import com.seldevel.ecx.serviceprovider.common.storage.auth.UsernamePasswordAuthenticationData;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageIdentityNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.store.StorageDescriptor;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.security.PasswordUtils;
import com.syncsort.dp.xsb.persistence.dao.IdentityUserDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.IdentityUserDTO;

import org.springframework.beans.factory.annotation.Autowired;

public class AuthenticatorImpl implements Authenticator {

  @Autowired
  private IdentityUserDAO identityUserDao;

  @Autowired
  private IdentityKeyRestClient identityKeyRestClient;

  @Override
  public UsernamePasswordAuthenticationData createUsernamePasswordAuthenticationData(StorageDescriptor storage)
          throws StorageIdentityNotFoundException {
    // Runs before the branch, so a descriptor with neither a user nor a registration key fails
    // with StorageIdentityNotFoundException before reaching either lookup.
    validateStorageDescriptor(storage);
    if( storage.isUserKey() ) {
      return createUsernamePasswordAuthenticationDataKey(storage);
    }
    else {
      return createUsernamePasswordAuthenticationDataUser(storage);
    }
  }

  private UsernamePasswordAuthenticationData createUsernamePasswordAuthenticationDataUser(StorageDescriptor storage) {
    IdentityUserDTO dto = getIdentityUser(storage);
    return new UsernamePasswordAuthenticationData(dto.getUsername(), getPassword(dto));
  }

  private UsernamePasswordAuthenticationData createUsernamePasswordAuthenticationDataKey(StorageDescriptor storage) {
     return identityKeyRestClient.getCredential(storage.getUserHref());
  }

  /**
   * Passes when either a user or a non-null registration key is present; the only rejected case is
   * when both are missing.
   */
  private static void validateStorageDescriptor(StorageDescriptor descriptor) throws StorageIdentityNotFoundException {
      if( !descriptor.hasUser() && descriptor.getRegistrationKey() == null ) {
          throw new StorageIdentityNotFoundException(
                  "Could not find specified identity: Storage descriptor missing user information");
      }
  }

  private IdentityUserDTO getIdentityUser(StorageDescriptor descriptor)
          throws StorageIdentityNotFoundException {
    try {
      String userId = descriptor.getUserId();
      // The user id is held as a string and parsed to a long for the DAO read.
      IdentityUserDTO dto = identityUserDao.read(Long.valueOf(userId));

      // A null read result is turned into an XSBException rather than returned.
      if( dto == null ) {
        throw new XSBException();
      }

      return dto;
    } catch (XSBRecordDoesNotExistException | IllegalStateException e) {
      throw new StorageIdentityNotFoundException(descriptor.getId(), descriptor.getUserHref(), e);
    }
  }

  private static String getPassword(IdentityUserDTO dto) {
    // Decrypts the password with parameters deserialized from the same record's JSON properties,
    // so both fields must come from one DTO.
    ResourceProperties resourceProperties =
            ResourceProperties.deserializeFromJSONString(dto.getProperties());
    return PasswordUtils.decryptPassword(dto.getPassword(), resourceProperties);
  }

  @Override
  public String createKey(String name, StorageApiKey apiKey) {
    String identityHref = identityKeyRestClient.createKey(name,
            apiKey.getApiKey(),
            apiKey.getApiSecret(),
            apiKey.getType());
    return identityHref;
  }

  @Override
  public String getKeyHrefByNameAndType(String name, String type) {
    String identityHref = identityKeyRestClient.getKeyHrefByNameAndType(name, type);
    return identityHref;
  }

  @Override
  public void deleteKey(String href) {
    identityKeyRestClient.deleteKey(href);
  }
}
