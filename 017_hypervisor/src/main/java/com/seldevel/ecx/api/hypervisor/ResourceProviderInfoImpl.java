/*
 * Describes hypervisors as one resource provider for the shared AbstractResourceProviderInfo
 * framework, giving a fixed name, display name and base REST endpoint. Per-record data comes
 * through the injected HypervisorDAO. getEnlisted turns every stored hypervisor record into an
 * Enlisted entry whose endpoint is the base endpoint plus the record id, and the edit and delete
 * endpoints then return that per-entry endpoint. getSiteId, getIdentityHrefs and findById each
 * read one record by id, so setHypervisorDAO must have been called before any of them.
 */
package com.seldevel.ecx.api.hypervisor;

import com.seldevel.ecx.api.hypervisor.rbac.Path;
import com.seldevel.ecx.api.hypervisor.rbac.Permission;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.persistence.dao.HypervisorDAO;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.HypervisorDTO;
import com.syncsort.dp.xsb.service.commons.AbstractResourceProviderInfo;
import com.syncsort.dp.xsb.service.commons.ResourceProviderInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ResourceProviderInfoImpl extends AbstractResourceProviderInfo {
    
    private static final String HYPERVISOR = "hypervisor";
    
    private HypervisorDAO hypervisorDAO;
    
    @Override
    public String getName() {
        return HYPERVISOR;
    }
    
    @Override
    public String getDisplayName() {
        return "Hypervisor";
    }
    
    @Override
    public String getEndpoint() {
        return "api/hypervisor";
    }
    
    @Override
    public String getRbacPath(String siteId) {
        // Hypervisors get an RBAC path only per enlisted entry, through the overload below;
        // callers of this site-only form get null.
        return null;
    }
    
    @Override
    public String getRbacPath(ResourceProviderInfo.Enlisted enlisted, String siteId) {
        // The path is built from the entry's id, which getEnlisted sets to the hypervisor record
        // id as a string.
        return Path.getHypervisorPath(enlisted.getId());
    }
    
    @Override
    public String getSiteId(long providerId) {
        return hypervisorDAO.read(providerId).getSiteId();
    }
    
    @Override
    public List<String> getIdentityHrefs(long providerId) {
        ObjWithHref identityHref = hypervisorDAO.read(providerId).getUser();
        // A record with no user gives an empty list; otherwise the result is a fixed-size
        // one-element list holding that user's href.
        return identityHref == null ? Collections.emptyList() : Arrays.asList(identityHref.getHref());
    }
    
    @Override
    public List<ResourceProviderInfo.Enlisted> getEnlisted() {
        List<HypervisorDTO> allPvds = this.hypervisorDAO.listAll();
        List<ResourceProviderInfo.Enlisted> retVal = new ArrayList<>();

        for (HypervisorDTO dto : allPvds) {
            ResourceProviderInfo.Enlisted e = new ResourceProviderInfo.Enlisted();
            e.setAddress(dto.getHostAddress());
            e.setComment(dto.getComment());
            e.setId(dto.getId().toString());
            e.setName(dto.getName());
            e.setProviderName(getName());
            // For example, a record with id 7 gets endpoint api/hypervisor/7, which
            // getEditEndpoint and getDeleteEndpoint return unchanged.
            e.setEndpoint(String.format("%s/%s", getEndpoint(), dto.getId()));
            retVal.add(e);
        }
        return retVal;
    }
    
    @Override
    public String getCreateEndpoint() {
        return getEndpoint();
    }
    
    @Override
    public String getEditEndpoint(ResourceProviderInfo.Enlisted enlisted) {
        return enlisted.getEndpoint();
    }
    
    @Override
    public String getDeleteEndpoint(ResourceProviderInfo.Enlisted enlisted) {
        return enlisted.getEndpoint();
    }
    
    @Override
    public String getCreatePermissionString() {
        // Each permission string appends an action suffix from Permission to the provider name, so
        // all three stay tied to the value getName returns.
        return HYPERVISOR + Permission.REGISTER;
    }
    
    @Override
    public String getEditPermissionString() {
        return HYPERVISOR + Permission.UPDATE;
    }
    
    @Override
    public String getDeletePermissionString() {
        return HYPERVISOR + Permission.DEREGISTER;
    }
    
    public HypervisorDAO getHypervisorDAO() {
        return hypervisorDAO;
    }
    
    public void setHypervisorDAO(HypervisorDAO hypervisorDAO) {
        this.hypervisorDAO = hypervisorDAO;
    }
    
    protected DTOBase findById(long id) {
        return hypervisorDAO.read(id);
    }

}
