// Stand-in for the vSphere 6.5 API data object com.vmware.vim25.CryptoSpec, which yavijava 6.0.05 (the newest yavijava on
// Maven Central) lacks; yavijava data-object style (public fields + accessors), as yavijava fills them by reflection.
package com.vmware.vim25;

/**
 * Base of the crypto specs; the fields typed with it make yavijava send the concrete spec's xsi:type.
 */
public class CryptoSpec extends DynamicData {
}
