// Stand-in for the vSphere 6.5 API data object com.vmware.vim25.CryptoKeyId, which yavijava 6.0.05 (the newest yavijava on
// Maven Central) lacks; yavijava data-object style (public fields + accessors), as yavijava fills them by reflection.
package com.vmware.vim25;

public class CryptoKeyId extends DynamicData {
  public String keyId;
  public KeyProviderId providerId;

  public String getKeyId() {
    return keyId;
  }
  public void setKeyId(String keyId) {
    this.keyId = keyId;
  }
  public KeyProviderId getProviderId() {
    return providerId;
  }
  public void setProviderId(KeyProviderId providerId) {
    this.providerId = providerId;
  }
}
