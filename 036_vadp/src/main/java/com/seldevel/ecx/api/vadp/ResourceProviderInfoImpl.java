/*
 * Describes the VADP resource provider to the shared provider framework: its fixed name, display
 * name, endpoints, RBAC paths and create, edit and delete permission strings. The only state is
 * the injected VadpDAO, which getSiteId and findById use to load a stored VADP by id, so
 * setStorageDao must run before either is called. No identities or enlisted providers are
 * reported.
 */
package com.seldevel.ecx.api.vadp;

import com.seldevel.ecx.api.vadp.rbac.Path;
import com.seldevel.ecx.vadp.common.domain.security.Permission;
import com.syncsort.dp.xsb.persistence.dao.VadpDAO;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.service.commons.AbstractResourceProviderInfo;
import com.syncsort.dp.xsb.service.commons.ResourceProviderInfo;

import java.util.ArrayList;
import java.util.List;

public class ResourceProviderInfoImpl extends AbstractResourceProviderInfo {

    /**
     * Used both as the provider name and as the prefix of every permission string built below.
     */
    private static final String VADP = "vadp";

    private VadpDAO vadpDao;

    @Override
    public String getName() {
        return VADP;
    }

    @Override
    public String getDisplayName() {
        return "VADP";
    }

    @Override
    public String getEndpoint() {
        return "api/vadp";
    }

    @Override
    public String getRbacPath(String siteId) {
        // Long.parseLong throws NumberFormatException when siteId is null or not a decimal number.
        return Path.getVadpPath(Long.parseLong(siteId));
    }

    /**
     * The enlisted provider is ignored; the path depends only on the site.
     */
    @Override
    public String getRbacPath(ResourceProviderInfo.Enlisted enlisted, String siteId) {
        return Path.getVadpPath(Long.parseLong(siteId));
    }

    @Override
    public String getSiteId(long providerId) {
        // Loads the stored record for providerId and returns its site id.
        return this.vadpDao.read(providerId).getSiteId();
    }

    @Override
    public List<String> getIdentityHrefs(long providerId) {
        return new ArrayList<>(); // Do not support any identities
    }

    @Override
    public List<ResourceProviderInfo.Enlisted> getEnlisted() {
        return new ArrayList<>(); // Do not support any enlisted providers
    }

    @Override
    public String getCreateEndpoint() {
        return getEndpoint(); // same as 'get'
    }

    @Override
    public String getEditEndpoint(ResourceProviderInfo.Enlisted enlisted) {
        // The endpoint comes from the enlisted entry itself, so this and getDeleteEndpoint rely on
        // the caller supplying one even though getEnlisted reports none.
        return enlisted.getEndpoint();
    }

    @Override
    public String getDeleteEndpoint(ResourceProviderInfo.Enlisted enlisted) {
        return enlisted.getEndpoint();
    }

    @Override
    public String getCreatePermissionString() {
        // The name is joined directly to Permission.REGISTER with no separator; the edit and
        // delete strings below are built the same way.
        return VADP + Permission.REGISTER;
    }

    @Override
    public String getEditPermissionString() {
        return VADP + Permission.UPDATE;
    }

    @Override
    public String getDeletePermissionString() {
        return VADP + Permission.DEREGISTER;
    }

    public VadpDAO getVadpDao() {
        return vadpDao;
    }

    /**
     * This is the only place vadpDao is assigned, despite the setter's name.
     */
    public void setStorageDao(VadpDAO vadpDao) {
        this.vadpDao = vadpDao;
    }

    @Override
    protected DTOBase findById(long id) {
        // The DAO result is cast, so a record that is not a DTOBase fails with ClassCastException.
        return (DTOBase) this.vadpDao.read(id);
    }

}
