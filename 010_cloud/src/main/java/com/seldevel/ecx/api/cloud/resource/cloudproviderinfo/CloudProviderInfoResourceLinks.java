/*
 * Holds the HATEOAS links for one cloud provider. All of them are derived from the CloudController
 * base link and the provider id. buildLinks must be called to fill them, and
 * CloudProviderInfoResourceAssembler does that once per resource. Self, up, refresh, usedby and
 * the permission-gated edit and delete links are stored on BaseResourceLinks. Bucket, inventory,
 * vmview, tagview and datacenters live only in this class's own fields. When hypervisor ids and a
 * from value are both supplied, three related links are built that point at the hypervisor API
 * with an IN filter over those ids.
 */
package com.seldevel.ecx.api.cloud.resource.cloudproviderinfo;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.cloud.controller.CloudController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class CloudProviderInfoResourceLinks extends BaseResourceLinks {

    /**
     * Serves as both the path segment and the rel name of the bucket link.
     */
    private static String CLOUD_BUCKET = "bucket";
    private Link bucket;
    private Link refresh;
    private Link inventory;
    private Link usedBy;
    private Link vmview;
    private Link tagview;
    private Link datacenters;

    public CloudProviderInfoResourceLinks() {
        super();
    }

    public Link getBucket() {
        return bucket;
    }

    public void setBucket(Link bucket) {
        this.bucket = bucket;
    }

    public Link getRefresh() {
        return refresh;
    }

    public void setRefresh(Link refresh) {
        this.refresh = refresh;
    }

    public Link getInventory() {
        return inventory;
    }

    public void setInventory(Link inventory) {
        this.inventory = inventory;
    }

    /**
     * The controller link is resolved again on each call. Calling this twice overwrites the
     * earlier links, except that optional links not rebuilt keep their old values.
     */
    void buildLinks(String cloudProviderId, boolean editPermission, boolean deletePermission, List<Integer> hypervisorIds, String from) {
        WebMvcLinkBuilder controllerLink = linkTo( CloudController.class );
        Link self = controllerLink.slash(cloudProviderId).withSelfRel();
        Link up = controllerLink.withRel( "up" );
        bucket = controllerLink.slash(cloudProviderId).slash(CLOUD_BUCKET).withRel(CLOUD_BUCKET);
        refresh = controllerLink.slash(cloudProviderId).slash("?action=refresh").withRel("action");
        usedBy = controllerLink.slash(cloudProviderId).slash("usedby").withRel("related");

         if (hypervisorIds != null) {
             // Any non-null list adds the inventory action, even an empty one.
             inventory = controllerLink.slash(cloudProviderId).slash("?action=inventory").withRel("action");
        }

        //if we have hypervisors and we have the original api called from,
        //build the links to the related pages for vm view, tag view and datacenters
        if (hypervisorIds != null && from != null) {
            // Ids are joined with commas and no spaces; for example, [3, 7] gives "3,7" and a
            // single id 5 gives "5".
            String ids = null;
            for (Integer hypervisorId : hypervisorIds) {
                if (ids == null) {
                    ids = hypervisorId.toString();
                } else {
                    ids = ids + "," + hypervisorId;
                }
            }
            // With "3,7", the filter reads
            // [{"property":"hypervisorKey","value":"[3,7]","op":"IN"}], with the id list quoted
            // inside the value string.
            String filter = "[{\"property\":\"hypervisorKey\",\"value\":\"[" + ids + "]\",\"op\":\"IN\"}]";
            // This value stays only if URLEncoder.encode throws.
            String encodedFilter = "[]";
            try {
                encodedFilter = URLEncoder.encode(filter, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                //do nothing
            }
            // The encoded filter and the raw from value are appended after the controller path.
            // All three related links therefore get the same href and differ only in the field
            // they are stored in.
            String params = "?filter=" + encodedFilter + "&from=" + from;
            vmview = controllerLink.slash(params).withRel("related");
            tagview = controllerLink.slash(params).withRel("related");
            datacenters = controllerLink.slash(params).withRel("related");
            //point the links at the hypervisor api instead of the cloud api
            vmview = Link.of(vmview.getHref().replace("/cloud", "/hypervisor"), vmview.getRel());
            tagview = Link.of(tagview.getHref().replace("/cloud", "/hypervisor"), tagview.getRel());
            datacenters = Link.of(datacenters.getHref().replace("/cloud", "/hypervisor"), tagview.getRel());
        }
        
        // Edit and delete below use the same URL as self and differ only in rel. When a permission
        // is false, that link is left unset.
        super.setSelf(self);
        super.setUp(up);
        setRefresh(refresh);
        super.setUsedby(usedBy);
        if (editPermission) {
            Link edit = controllerLink.slash(cloudProviderId).withRel( "edit" );
            super.setEdit(edit);
        }
        if (deletePermission) {
            Link delete = controllerLink.slash(cloudProviderId).withRel( "delete" );
            super.setDelete(delete);
        }
    }

    public Link getUsedBy() {
        return usedBy;
    }

    public void setUsedBy(Link usedBy) {
        this.usedBy = usedBy;
    }

    public Link getVmview() {
        return vmview;
    }

    public void setVmview(Link vmview) {
        this.vmview = vmview;
    }

    public Link getTagview() {
        return tagview;
    }

    public void setTagview(Link tagview) {
        this.tagview = tagview;
    }

    public Link getDatacenters() {
        return datacenters;
    }

    public void setDatacenters(Link datacenters) {
        this.datacenters = datacenters;
    }

}
