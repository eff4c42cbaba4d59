/*
 * Describes cloud providers as a resource provider. It turns every stored cloud provider record
 * into an enlisted entry whose endpoint is "api/cloud/<id>". It also answers the RBAC paths,
 * permission strings and identity hrefs for those entries. Methods that read records depend on the
 * DAO being set through setCloudProviderDAO before they are called.
 */
package com.seldevel.ecx.api.cloud;

import com.seldevel.ecx.api.cloud.rbac.Path;
import com.seldevel.ecx.api.cloud.rbac.Permission;
import com.syncsort.dp.xsb.persistence.dao.CloudProviderDAO;
import com.syncsort.dp.xsb.persistence.dto.CloudProviderDTO;
import com.syncsort.dp.xsb.service.commons.AbstractResourceProviderInfo;
import com.syncsort.dp.xsb.service.commons.ResourceProviderInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceProviderInfoImpl extends AbstractResourceProviderInfo {

    /**
     * Set only through the setter, so it stays null until then; reading methods called before that
     * throw a NullPointerException.
     */
    private CloudProviderDAO cloudProviderDAO;

    @Override
    public String getName() {
        return "cloud";
    }

    @Override
    public String getDisplayName() {
        return "Cloud";
    }

    public String getEndpoint() {
        return "api/cloud";
    }

    @Override
    public String getRbacPath(String siteId) {
        return Path.getCloudProviderPath();
    }

    @Override
    public String getRbacPath(ResourceProviderInfo.Enlisted enlisted, String siteId) {
        // The enlisted id is the record id as a string, so it is parsed back to a long; the stored
        // type then goes into the path next to that id.
        CloudProviderDTO dto = cloudProviderDAO.read(Long.valueOf(enlisted.getId()));
        return Path.getCloudProviderPath(dto.getType(), enlisted.getId());
    }

    public List<ResourceProviderInfo.Enlisted> getEnlisted() {
        List<CloudProviderDTO> dtos = cloudProviderDAO.listAll();
        List<ResourceProviderInfo.Enlisted> retVal = new ArrayList<ResourceProviderInfo.Enlisted>();
        for(CloudProviderDTO dto : dtos) {
            ResourceProviderInfo.Enlisted e = new ResourceProviderInfo.Enlisted();
            // Only a String value under the "endpoint" property becomes the address; a missing or
            // non-string value leaves the address empty.
            Object endpoint = dto.getProperties().get("endpoint");
            if(endpoint != null && endpoint instanceof String) {
                e.setAddress((String)endpoint);
            } else {
                e.setAddress("");
            }
            e.setComment(dto.getComment());
            e.setId(dto.getId().toString());
            e.setName(dto.getName());
            e.setProviderName(getName());
            // For a record with id 7 this gives "api/cloud/7", which the edit and delete endpoints
            // return unchanged.
            e.setEndpoint(String.format("%s/%s", this.getEndpoint(), dto.getId()));
            retVal.add(e);
        }
        return retVal;
    }

    @Override
    public String getCreateEndpoint() {
        return getEndpoint();
    }

    @Override
    public String getCreatePermissionString() {
        return Permission.REGISTER.toString();
    }

    @Override
    public String getEditEndpoint(ResourceProviderInfo.Enlisted enlisted) {
        return enlisted.getEndpoint();
    }

    @Override
    public String getEditPermissionString() {
        return Permission.UPDATE.toString();
    }

    @Override
    public String getDeleteEndpoint(ResourceProviderInfo.Enlisted enlisted) {
        return enlisted.getEndpoint();
    }

    @Override
    public String getDeletePermissionString() {
        return Permission.DEREGISTER.toString();
    }

    @Override
    public boolean useDefaultDeletionInUseCheck() {
        // Returns false, so the default deletion in-use check is not applied to cloud providers.
        return false;
    }

    public String getSiteId(long providerId) {
        return "";
    }

    @Override
    public List<String> getIdentityHrefs(long providerId) {
        // Builds a one-element list holding the href of the record's access key.
        return Arrays.asList(this.cloudProviderDAO.read(providerId).getAccesskey().getHref());
    }

    public CloudProviderDAO getCloudProviderDAO() {
        return cloudProviderDAO;
    }

    public void setCloudProviderDAO(CloudProviderDAO cloudProviderDAO) {
        this.cloudProviderDAO = cloudProviderDAO;
    }

}
