/*
 * Wraps a CloudProviderInfo as a hypermedia resource; @JsonUnwrapped flattens its fields into the
 * resource's own JSON, and getId delegates to it, so getId throws NullPointerException before
 * setCloudProviderInfo.
 */
package com.seldevel.ecx.api.identitymanagement.controller;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class CloudProviderInfoResource extends BaseResourceSupport {
  
  @JsonUnwrapped
  private CloudProviderInfo cloudProviderInfo;

  public String getId() {
    return this.cloudProviderInfo.getId();
  }

  public CloudProviderInfo getCloudProviderInfo() {
    return cloudProviderInfo;
  }

  public void setCloudProviderInfo(CloudProviderInfo cloudProviderInfo) {
    this.cloudProviderInfo = cloudProviderInfo;
  }
   
   
}
