/*
 * Holds an Azure Blob storage account name and key, plus an optional "endpoint" option, and hands
 * them to a new AzureBlobStorageImpl whenever cloud storage is requested. The constructors
 * validate the account and key and read the endpoint once, so later calls reuse the same values.
 * getInfo reports the platform type and a fixed description. Region and gateway lookups are not
 * backed by anything and always throw CloudException.
 */
package com.seldevel.ecx.cloud.azure.impl;

import com.seldevel.ecx.cloud.CloudInfo;
import com.seldevel.ecx.cloud.CloudPlatform;
import com.seldevel.ecx.cloud.CloudProvider;
import com.seldevel.ecx.cloud.CloudType;
import com.seldevel.ecx.cloud.Region;
import com.seldevel.ecx.cloud.Storage;
import com.seldevel.ecx.cloud.StorageGateway;
import com.seldevel.ecx.cloud.impl.CloudInfoImpl;
import com.seldevel.ecx.cloud.impl.azuretypes.AzureBlobStorageCredentials;
import com.seldevel.ecx.cloud.types.CloudException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AzureBlobProviderImpl   implements CloudProvider {
  
  
  private static final Logger logger = LoggerFactory.getLogger(AzureBlobProviderImpl.class);
  private String endpoint = null;
  /**
   * Private copy of the caller's options; putAll copies the entries, so later edits to the
   * caller's map do not change the endpoint read here.
   */
  private Map<String,String> myOpts=new HashMap<String,String>();  
  
  /**
   * Set once by the constructor and never replaced, so every storage object from this provider
   * shares the same account and key.
   */
  private AzureBlobStorageCredentials  credentials;
  
  /**
   * 
   * @param storageAccount
   * @param storageAccountKey
   */
  public AzureBlobProviderImpl ( String storageAccount ,  String storageAccountKey ) {
    // Passes null options, which leaves the endpoint null and selects the default host.
    this (storageAccount,  storageAccountKey, null) ;
  }
    
  public AzureBlobProviderImpl ( String storageAccount ,  String storageAccountKey , Map<String,String> xOpts ) {
      // A null options map is allowed and is treated as empty.
      if (xOpts != null)
          myOpts.putAll(xOpts);
      
      // The endpoint is read before the credentials are checked, so the default-host message can
      // be logged even when construction then fails.
      endpoint= myOpts.get("endpoint"); // optional
      if (endpoint == null) {
          logger.info("Use Azure default host blob.core.windows.net/");
      }
      
      // Either value missing aborts construction, so no provider exists without credentials.
      if (storageAccount == null ||  storageAccountKey == null) {
          logger.debug("Azure storageAccount and key can't be null");
          throw new CloudException("Azure storageAccount and key can't be null");
      }
      
      logger.debug("Initializing Azure Blob Storage using supplied credentials");
      credentials = new AzureBlobStorageCredentials(storageAccount, storageAccountKey);
  }
  
  /**
   * Returns the instance built in the constructor, which is never null once construction succeeds.
   */
  public AzureBlobStorageCredentials getCloudCredtials() {
      return credentials;
  }
  
  @Override
  public CloudInfo getInfo() {
    // Builds a new info object on each call, always with an empty properties map.
    Map<String, String> props = new HashMap<>();
    CloudInfo info = new CloudInfoImpl();
    info.setType(CloudPlatform.AZURE);
    info.setDescription("Microsoft Azure Cloud Platform");
    info.setProperties(props);
    return info;
  }

  public Region getRegion(String regionName) {
    throw new CloudException("Not Support");
  }

  @Override
  public Storage getCloudStorage(String regionName) throws CloudException {
      Storage z;
      // regionName is ignored; the only setting forwarded is the endpoint, which is put under
      // "endpoint" even when it is null.
      Map <String ,String> m= new HashMap<String ,String> (); 
      m.put("endpoint", endpoint); 
      // Creates a new storage object on every call rather than caching one.
      z= new AzureBlobStorageImpl(credentials, m);
      return z;
  }

  public List<StorageGateway> getCloudGatewayList(String regionName) throws CloudException {
    throw new CloudException("Not Support");    
  }

  public StorageGateway getCloudGatewayByResourceName(String regionName,
                                                      String gatewayName) throws CloudException {
    throw new CloudException("Not Support");
  }

  public StorageGateway getCloudGatewayByName(String regionName,
                                              String gatewayName) throws CloudException {
    throw new CloudException("Not Support");
  }


  public StorageGateway getCloudGatewayById(String regionName,
                                            String gatewayId) throws CloudException {
    throw new CloudException("Not Support");
  }

  /**
   * The provider opens no connection of its own, so there is nothing to close.
   */
  @Override
  public void close() {
    // nothing to release
  }

 
  public List<Region> getRegionList(CloudType type) throws CloudException {
    throw new CloudException("Not Support");
  }

 
}
