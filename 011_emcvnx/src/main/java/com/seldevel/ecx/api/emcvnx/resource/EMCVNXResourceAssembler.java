package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNX;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXDoesNotExistException;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRbac;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXStore;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXProviderHelper;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXSiteDoesNotExistException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSystemInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * EMCVNX Resource Assembler
 *
 */
public class EMCVNXResourceAssembler {

  @Autowired
  private EMCVNXStore emcvnxStore;

  @Autowired
  private EMCVNXRbac rbac;

  /**
   * Assemble EMCVNXResource for the given EMC VNX object
   *
   * @param emcvnx
   * @return EMCVNXResource
   */
  public EMCVNXResource toResource(EMCVNX emcvnx) {

    // The store holds the registered data for this VNX. If the lookup fails with
    // EMCVNXDoesNotExistException, name and host fall back to the given object. Other fields come
    // only from the given object.
    EMCVNXResource resource = new EMCVNXResource();

    String emcvnxId = emcvnx.getId();
    resource.setEmcvnxId(emcvnxId);
    resource.setType(emcvnx.getModel());
    resource.setVersion(emcvnx.getVersion());
    // The RBAC path is looked up by VNX id. It is always set here, whether or not the VNX is in
    // the store.
    resource.setRbacPath(rbac.getRbacPath(emcvnxId));

    try {
      // Get the actual data for this VNX Appliance
      EMCVNX emcvnxDB = emcvnxStore.read(emcvnxId);
      resource.setName(emcvnxDB.getName());
      resource.setHostAddress(emcvnxDB.getHostAddress());
    } catch (EMCVNXDoesNotExistException ex) {

        // In case of VNX not registered, use the values of the given object
        resource.setName(emcvnx.getName());
        resource.setHostAddress(emcvnx.getHostAddress());

    }


    // Add site information
    if (emcvnx.getSiteId() != null) {
        // The site id is kept even when the site-name lookup fails. The links are then built with
        // a site id and a null title.
        resource.setSiteId(emcvnx.getSiteId());
        try {
          resource.setSiteName(emcvnxStore.getSiteName(emcvnx.getSiteId()));
        } catch (EMCVNXSiteDoesNotExistException ignoreEx) {
          // Supress if site not found
        }
    }

    // All HATEOAS links should be added now
    EMCVNXResourceLinks links = new EMCVNXResourceLinks();
    // The site values are read back from the resource, so the links match what was set above. Edit
    // and delete links appear only when the caller holds that permission on this VNX.
    links.buildLinks(emcvnxId, resource.getSiteId(), resource.getSiteName(), rbac.hasPermission(emcvnx, "emcvnx.edit"), rbac.hasPermission(emcvnx, "emcvnx.deregister"));
    resource.setLinks(links);

    return resource;
  }

  /**
   * Assemble EMCVNXResource for the given VNX Node object
   * @param systemInfo
   * @param queryOptions
   * @return EMCVNXResource
   */
  public EMCVNXResource toResource (EMCVNXSystemInfo systemInfo, BaseQueryOptions queryOptions) {
    // This builds a resource for a node reported by the provider. Type and RBAC path are set only
    // when the node is also registered in the store.
    EMCVNXResource resource = new EMCVNXResource();

    String id = systemInfo.getProviderNodeId();
    try {
      // Get the actual data for this VNX Appliance
      EMCVNX emcvnx = emcvnxStore.read(id);
      resource.setName(emcvnx.getName());
      resource.setHostAddress(emcvnx.getHostAddress());
      resource.setType(emcvnx.getModel());
      resource.setRbacPath(rbac.getRbacPath(id));
    } catch (EMCVNXDoesNotExistException ex) {
      // In case of VNX not registered, use the values reported by the VNX node
      resource.setName(systemInfo.getName());
      resource.setHostAddress(systemInfo.getHost());
    }

    // The id is set after the lookup, whether or not the store read succeeded.
    resource.setEmcvnxId(id);
    // Add site information
    if (systemInfo.getSiteId() != null) {
        resource.setSiteId(systemInfo.getSiteId());
        try {
            resource.setSiteName(emcvnxStore.getSiteName(systemInfo.getSiteId()));
        } catch (EMCVNXSiteDoesNotExistException ignoreEx) {
          // Supress if site not found
        }
    }

    // The same catalog request parameters go on every link built below.
    String requestParams = EMCVNXProviderHelper.getCatalogRelatedRequestParams(queryOptions);

    // All HATEOAS links should be added now
    EMCVNXResourceLinks links = new EMCVNXResourceLinks();
    links.buildCatalogLinks(id, requestParams, resource.getSiteId(), resource.getSiteName());
    resource.setLinks(links);

    return resource;
  }
}
