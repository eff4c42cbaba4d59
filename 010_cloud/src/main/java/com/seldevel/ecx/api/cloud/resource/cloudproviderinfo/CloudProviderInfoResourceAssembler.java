/*
 * Turns one CloudProviderInfo into a CloudProviderInfoResource for the cloud API. Along the way it
 * rewrites the access key href against the CloudController base URI and attaches an RBAC path. It
 * can also attach a cached capacity value. Last, it builds HATEOAS links through
 * CloudProviderInfoResourceLinks. Callers choose one of three toResource overloads, and all of
 * them end in the four-argument one.
 */
package com.seldevel.ecx.api.cloud.resource.cloudproviderinfo;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.cloud.controller.CloudController;
import com.seldevel.ecx.api.cloud.domain.CloudCapacityCache;
import com.seldevel.ecx.api.cloud.domain.CloudProviderInfo;
import com.seldevel.ecx.api.cloud.rbac.Authorize;
import com.seldevel.ecx.api.cloud.rbac.Path;
import com.seldevel.ecx.api.cloud.rbac.Permission;
import com.syncsort.dp.xsb.api.commons.util.LinkUtility;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.net.MalformedURLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class CloudProviderInfoResourceAssembler {
    @Autowired
    Authorize authorize;
    
    @Autowired
    CloudCapacityCache cloudCapacityCache;
    
  /**
   * List-style entry point: no capacity lookup and no cache update, while the caller's from value
   * is kept so that hypervisor view links can be built.
   */
  public CloudProviderInfoResource toResource(CloudProviderInfo cloudProviderInfo, String from) {
        return toResource(cloudProviderInfo, false, false, from);
    }
    
  public CloudProviderInfoResource toResource(CloudProviderInfo cloudProviderInfo, boolean update, boolean isGetCapacity, String from) {
        
        CloudProviderInfoResource resource = new CloudProviderInfoResource();
         
        WebMvcLinkBuilder controllerLinkBuilder = linkTo( CloudController.class );
        UriComponentsBuilder uriComponentsBuilder = controllerLinkBuilder.toUriComponentsBuilder();
        ObjWithHref accessKey = cloudProviderInfo.getAccesskey();
        try {
            // The controller's URI builder and the access key's current href go to
            // LinkUtility.replaceAuthority. The result is written back with setHref on the object
            // the getter returned. If a MalformedURLException is thrown, the href is left as it
            // was.
            String newHref = LinkUtility.replaceAuthority(uriComponentsBuilder, accessKey.getHref());
            accessKey.setHref(newHref);
        } catch (MalformedURLException e) {
        }
        
        resource.setCloudProviderInfo(cloudProviderInfo);
        if (isGetCapacity) {
            // Capacity is read only when asked for, and the update flag goes straight to the cache
            // lookup.
            resource.setCloudCapacity(cloudCapacityCache.getValue(cloudProviderInfo.getId(), update));
        }
        resource.setRbacPath(Path.getCloudProviderPath(cloudProviderInfo.getType(), cloudProviderInfo.getId()));
                       
        //build links
        CloudProviderInfoResourceLinks links = new CloudProviderInfoResourceLinks();
        
        // The UPDATE and DEREGISTER permission checks decide whether the edit and delete links are
        // added. A null from suppresses the vmview, tagview and datacenters links.
        links.buildLinks(cloudProviderInfo.getId(), 
        		authorize.hasPermission(Permission.UPDATE, cloudProviderInfo.getType(), cloudProviderInfo.getId()),
        		authorize.hasPermission(Permission.DEREGISTER, cloudProviderInfo.getType(), cloudProviderInfo.getId()),
        		cloudProviderInfo.getHypervisorIds(),
        		from);

        resource.setLinks(links);
        
        return resource;
    }
    
  /**
   * Single-item entry point: it always fetches capacity but passes a null from, so no hypervisor
   * view links are built.
   */
  public CloudProviderInfoResource toResource(CloudProviderInfo cloudProviderInfo, boolean update) {
      return toResource(cloudProviderInfo, update, true, null);
  }

}
