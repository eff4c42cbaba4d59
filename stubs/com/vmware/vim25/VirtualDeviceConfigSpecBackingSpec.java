// Stand-in for the vSphere 6.5 API data object com.vmware.vim25.VirtualDeviceConfigSpecBackingSpec, which yavijava 6.0.05 (the newest yavijava on
// Maven Central) lacks; yavijava data-object style (public fields + accessors), as yavijava fills them by reflection.
package com.vmware.vim25;

public class VirtualDeviceConfigSpecBackingSpec extends DynamicData {
  public CryptoSpec crypto;

  public CryptoSpec getCrypto() {
    return crypto;
  }
  public void setCrypto(CryptoSpec crypto) {
    this.crypto = crypto;
  }
}
