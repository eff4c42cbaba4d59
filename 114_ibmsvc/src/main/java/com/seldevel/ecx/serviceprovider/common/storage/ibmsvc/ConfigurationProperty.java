/*
 * Spring passes two configuration values to setter methods, which store them in static fields, so
 * any code can read GfcPRE and GfcFcPrefix statically once this component has been created.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ConfigurationProperty {
  public static String  GfcPRE;
  public static String  GfcFcPrefix;

  @Autowired
  @Value("${common.storage.ibmsvc.GfcPre}")
  public void setGfcPRE(String gfcPre) {
    GfcPRE = gfcPre;
  }

  @Autowired
  @Value("${common.storage.ibmsvc.GfcFcPrefix}")
  public void setGfcFcPrefix(String gfcFcPrefix) {
    GfcFcPrefix = gfcFcPrefix;
  }

}
