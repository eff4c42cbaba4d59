// Stand-in for the vSphere 6.5 API data object com.vmware.vim25.KeyProviderId, which yavijava 6.0.05 (the newest yavijava on
// Maven Central) lacks; yavijava data-object style (public fields + accessors), as yavijava fills them by reflection.
package com.vmware.vim25;

public class KeyProviderId extends DynamicData {
  public String id;

  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }
}
