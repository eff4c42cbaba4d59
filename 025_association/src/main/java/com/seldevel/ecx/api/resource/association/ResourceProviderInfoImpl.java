/*
 * Describes the resource-association provider to the shared provider framework with a fixed name,
 * label, endpoint, RBAC paths and permission strings. It lists no enlisted items and no identity
 * links, and returns a new empty list on each call.
 */
package com.seldevel.ecx.api.resource.association;

import com.seldevel.ecx.vadp.common.domain.security.Permission;
import com.syncsort.dp.xsb.service.commons.AbstractResourceProviderInfo;
import com.syncsort.dp.xsb.service.commons.ResourceProviderInfo;

import java.util.ArrayList;
import java.util.List;

public class ResourceProviderInfoImpl extends AbstractResourceProviderInfo {

  private static final String RESOURCE_ASSOCIATION = "resource/association";
  
  @Override
  public String getName() {
    return RESOURCE_ASSOCIATION;
  }

  @Override
  public String getDisplayName() {
    return "RESOURCE_ASSOCIATION";
  }

  @Override
  public String getEndpoint() {
    return "api/resource/association";
  }

  /**
   * The site ID is ignored, so every site gets the same root path.
   */
  @Override
  public String getRbacPath(String siteId) {
    return "root:0";
  }

  /**
   * Each enlisted item sits under the root. For example, an item whose ID is 7 gets
   * "root:0/resourceassociation:7".
   */
  @Override
  public String getRbacPath(ResourceProviderInfo.Enlisted enlisted, String siteId) {
    return "root:0/resourceassociation:" + enlisted.getId();
  }

  @Override
  public String getSiteId(long providerId) {
    return "";
  }

  @Override
  public List<String> getIdentityHrefs(long providerId) {
    return new ArrayList<>();
  }

  @Override
  public List<ResourceProviderInfo.Enlisted> getEnlisted() {
    return new ArrayList<>();
  }

  /**
   * Creation goes to the same endpoint as listing.
   */
  @Override
  public String getCreateEndpoint() {
    return getEndpoint();
  }

  /**
   * Edit and delete use the endpoint carried by the enlisted item rather than one built here.
   */
  @Override
  public String getEditEndpoint(ResourceProviderInfo.Enlisted enlisted) {
    return enlisted.getEndpoint();
  }

  @Override
  public String getDeleteEndpoint(ResourceProviderInfo.Enlisted enlisted) {
    return enlisted.getEndpoint();
  }

  /**
   * Each permission string is the name with a Permission constant appended, so all three share the
   * "resource/association" prefix.
   */
  @Override
  public String getCreatePermissionString() {
    return RESOURCE_ASSOCIATION + Permission.REGISTER;
  }

  @Override
  public String getEditPermissionString() {
    return RESOURCE_ASSOCIATION + Permission.UPDATE;
  }

  @Override
  public String getDeletePermissionString() {
    return RESOURCE_ASSOCIATION + Permission.DEREGISTER;
  }

}
